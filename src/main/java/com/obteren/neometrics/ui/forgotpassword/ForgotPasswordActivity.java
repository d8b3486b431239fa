/*
 * Shows a single email field, passes its text to the presenter, and displays the errors it
 * reports. After a successful request it opens the reset-password screen with the same email and
 * finishes itself. Validation errors arrive as string resource ids and are converted before
 * sharing the display path with server messages.
 */
package com.obteren.neometrics.ui.forgotpassword;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;

import com.obteren.neometrics.R;
import com.obteren.neometrics.ui.base.BaseActivity;
import com.obteren.neometrics.ui.base.BaseContract;
import com.obteren.neometrics.ui.resetpassword.ResetPasswordActivity;

import java.util.HashMap;
import java.util.Map;

public class ForgotPasswordActivity extends BaseActivity implements ForgotPasswordContract.View {
    private TextInputLayout emailTextInputLayout;

    //region Activity Lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        bindViews();
    }
    //endregion

    //region BaseView
    @Override
    public BaseContract.Presenter createPresenter() {
        return new ForgotPasswordPresenter(getApplicationContext());
    }
    //endregion

    //region Helpers

    private ForgotPasswordContract.Presenter getPresenter() {
        return (ForgotPasswordContract.Presenter) presenter;
    }

    private void bindViews() {
        emailTextInputLayout = (TextInputLayout) findViewById(R.id.text_input_layout_email);
        Button forgotPasswordButton = (Button) findViewById(R.id.button_forgot_password);
        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Raw text goes to the presenter, which applies the email pattern check.
                String email = emailTextInputLayout.getEditText().getText().toString();
                getPresenter().forgotPassword(email);
            }
        });
    }
    //endregion

    //region ForgotPasswordView
    @Override
    public void showValidationErrors(Map<String, Integer> errors) {
        // Resolves each resource id, e.g. the invalid-email id under key email, into localized
        // text.
        Map<String, String> mappedErrors = new HashMap<>();
        for (Map.Entry<String, Integer> entry : errors.entrySet()) {
            mappedErrors.put(entry.getKey(), getString(entry.getValue()));
        }
        showErrors(mappedErrors);
    }

    @Override
    public void showErrors(Map<String, String> errors) {
        // Disabling the error when the key is absent clears a message left by an earlier attempt.
        if (errors.containsKey("email")) {
            emailTextInputLayout.setError(errors.get("email"));
        } else {
            emailTextInputLayout.setErrorEnabled(false);
        }
        // The generic error key has no field, so it is shown as an alert.
        if (errors.containsKey("error")) {
            showErrorAlert(R.string.error_title_unexpected, errors.get("error"));
        }
    }

    @Override
    public void clearErrors() {
        emailTextInputLayout.setErrorEnabled(false);
    }

    @Override
    public void showResetPasswordActivity(String email) {
        // Hands the submitted email to the reset-password launch intent; finishing removes this
        // form from the back stack.
        Intent intent = ResetPasswordActivity.newIntent(this, email);
        startActivity(intent);
        finish();
    }
    //endregion
}
