/*
 * Contract between the change-password screen and its presenter: one command goes in, and the view
 * shows field errors, clears them, or leaves by one of two exits.
 */
package com.obteren.neometrics.ui.changepassword;

import com.obteren.neometrics.ui.base.BaseContract;

import java.util.Map;

public interface ChangePasswordContract {
    interface View extends BaseContract.View {
        void showValidationErrors(Map<String, Integer> errors);

        void showErrors(Map<String, String> errors);

        void clearErrors();

        void showOrganizationUnitsActivity();

        void close();
    }

    interface Presenter extends BaseContract.Presenter {
        void changePassword(String currentPassword, String newPassword);
    }
}
