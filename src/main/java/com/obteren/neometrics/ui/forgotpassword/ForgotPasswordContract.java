/*
 * Contract for the forgot-password screen: the presenter takes one email, and the view shows or
 * clears errors or opens reset with that email.
 */
package com.obteren.neometrics.ui.forgotpassword;

import com.obteren.neometrics.ui.base.BaseContract;

import java.util.Map;

public interface ForgotPasswordContract {
    interface View extends BaseContract.View {
        void showValidationErrors(Map<String, Integer> errors);

        void showErrors(Map<String, String> errors);

        void clearErrors();

        void showResetPasswordActivity(String email);
    }

    interface Presenter extends BaseContract.Presenter {
        void forgotPassword(String email);
    }
}
