/*
 * Pairs the reset-password view and presenter: the presenter takes the two entered strings, and
 * the view shows field errors, clears them, or moves on to organization units.
 */
package com.obteren.neometrics.ui.resetpassword;

import com.obteren.neometrics.ui.base.BaseContract;

import java.util.Map;

public interface ResetPasswordContract {

    interface View extends BaseContract.View {
        void showValidationErrors(Map<String, Integer> errors);
        void showOrganizationUnitsActivity();
        void showErrors(Map<String, String> errors);
        void clearErrors();
    }

    interface Presenter extends BaseContract.Presenter {
         void resetPassword(String resetCode, String newPassword);
    }
}
