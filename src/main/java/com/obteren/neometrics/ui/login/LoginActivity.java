/*
 * Login screen that reads email and password, hands them to the presenter, shows the errors it
 * returns and moves on to the next screen. Errors come as maps keyed "email", "password" and
 * "error"; showValidationErrors turns string resource ids into text and then goes through the same
 * showErrors path as messages that arrive as text. Each navigation method starts the next activity
 * and finishes this one, so Back does not return to login.
 */
package com.obteren.neometrics.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;

import com.obteren.neometrics.R;
import com.obteren.neometrics.ui.base.BaseActivity;
import com.obteren.neometrics.ui.base.BaseContract;
import com.obteren.neometrics.ui.changepassword.ChangePasswordActivity;
import com.obteren.neometrics.ui.forgotpassword.ForgotPasswordActivity;
import com.obteren.neometrics.ui.organizationunits.OrganizationUnitsActivity;
import com.obteren.neometrics.ui.reports.ReportsActivity;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity implements LoginContract.View {
    private TextInputLayout emailTextInputLayout;
    private TextInputLayout passwordTextInputLayout;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        bindViews();
    }

    @Override public BaseContract.Presenter createPresenter() {
        return new LoginPresenter(getApplicationContext());
    }

    private LoginContract.Presenter getPresenter() {
        return (LoginContract.Presenter) presenter;
    }

    private void bindViews() {
        emailTextInputLayout = (TextInputLayout) findViewById(R.id.text_input_layout_email);
        passwordTextInputLayout = (TextInputLayout) findViewById(R.id.text_input_layout_password);
        Button logInButton = (Button) findViewById(R.id.button_log_in);
        // Text is read when the button is clicked, not when views are bound, so the current input
        // is sent.
        logInButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                String email = emailTextInputLayout.getEditText().getText().toString();
                String password = passwordTextInputLayout.getEditText().getText().toString();
                getPresenter().login(email, password);
            }
        });

        Button forgotPasswordButton = (Button) findViewById(R.id.button_forgot_password);
        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                getPresenter().forgotPassword();
            }
        });
    }

    /**
     * Example: {"password": R.string.error_invalid_password} becomes {"password": the resolved
     * message}, then showErrors sets the password error and clears any email error.
     */
    @Override public void showValidationErrors(Map<String, Integer> errors) {
        Map<String, String> mappedErrors = new HashMap<String, String>();
        for (Map.Entry<String, Integer> entry : errors.entrySet()) {
            mappedErrors.put(entry.getKey(), getString(entry.getValue()));
        }
        showErrors(mappedErrors);
    }

    /**
     * A field whose key is absent has its error disabled, which removes a message left from an
     * earlier attempt; only the "error" key raises an alert with the unexpected-error title.
     */
    @Override public void showErrors(Map<String, String> errors) {
        if (errors.containsKey("email")) {
            emailTextInputLayout.setError(errors.get("email"));
        } else {
            emailTextInputLayout.setErrorEnabled(false);
        }
        if (errors.containsKey("password")) {
            passwordTextInputLayout.setError(errors.get("password"));
        } else {
            passwordTextInputLayout.setErrorEnabled(false);
        }
        if (errors.containsKey("error")) {
            showErrorAlert(R.string.error_title_unexpected, errors.get("error"));
        }
    }

    /**
     * Runs before a request is sent, so field errors from a previous attempt disappear while it is
     * in progress.
     */
    @Override public void clearErrors() {
        emailTextInputLayout.setErrorEnabled(false);
        passwordTextInputLayout.setErrorEnabled(false);
    }

    @Override public void showChangePasswordActivity(boolean mustChangePassword) {
        Intent intent = ChangePasswordActivity.newIntent(this, mustChangePassword);
        startActivity(intent);
        finish();
    }

    @Override public void showForgotPasswordActivity() {
        Intent intent = new Intent(this, ForgotPasswordActivity.class);
        startActivity(intent);
        finish();
    }

    @Override public void showOrganizationUnitsUi() {
        Intent intent = new Intent(this, OrganizationUnitsActivity.class);
        startActivity(intent);
        finish();
    }

    @Override public void showReportsActivity() {
        Intent intent = ReportsActivity.newIntent(this);
        startActivity(intent);
        finish();
    }
}
