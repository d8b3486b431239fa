/*
 * Declares the login screen's view and presenter. Errors travel as maps keyed by field name, with
 * Integer values as string resource ids and String values as ready messages.
 */
package com.obteren.neometrics.ui.login;

import com.obteren.neometrics.ui.base.BaseContract;

import java.util.Map;

public interface LoginContract {
    interface View extends BaseContract.View {
        void showErrors(Map<String, String> errors);
        void showValidationErrors(Map<String, Integer> errors);
        void clearErrors();
        void showChangePasswordActivity(boolean mustChangePassword);
        void showForgotPasswordActivity();
        void showOrganizationUnitsUi();
        void showReportsActivity();
    }

    interface Presenter extends BaseContract.Presenter {
        void login(String email, String password);
        void forgotPassword();
    }
}
