/*
 * Collects a reset code and a new password for the e-mail passed in by newIntent, and hands them
 * to ResetPasswordPresenter. The button click reads both fields and calls the presenter. The
 * presenter answers in one of three ways: showValidationErrors with string resource ids,
 * showErrors with ready text keyed by field, or showOrganizationUnitsActivity. The presenter is
 * built from userEmail, so loadIntentExtras must run before createPresenter.
 */
package com.obteren.neometrics.ui.resetpassword;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;

import com.obteren.neometrics.R;
import com.obteren.neometrics.ui.base.BaseActivity;
import com.obteren.neometrics.ui.base.BaseContract;
import com.obteren.neometrics.ui.organizationunits.OrganizationUnitsActivity;

import java.util.HashMap;
import java.util.Map;

public class ResetPasswordActivity extends BaseActivity implements ResetPasswordContract.View {

    /**
     * Extra key shared by newIntent and loadIntentExtras; both must use the same string or
     * userEmail stays null.
     */
    private static final String EXTRA_USER_EMAIL = "com.obteren.neometrics.user.email";
    private String userEmail;

    private TextInputLayout resetCodeTextInputLayout;
    private TextInputLayout newPasswordTextInputLayout;

    public static Intent newIntent(Context packageContext, String userEmail) {
        Intent intent = new Intent(packageContext, ResetPasswordActivity.class);
        intent.putExtra(EXTRA_USER_EMAIL, userEmail);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        bindViews();
    }

    @Override
    public void loadIntentExtras() {
        userEmail = getIntent().getStringExtra(EXTRA_USER_EMAIL);
    }

    @Override
    public BaseContract.Presenter createPresenter() {
        // userEmail is null here unless loadIntentExtras has already run, and the presenter keeps
        // whatever value it is given.
        return new ResetPasswordPresenter(getApplicationContext(), userEmail);
    }

    private ResetPasswordContract.Presenter getPresenter() {
        // The cast relies on createPresenter having produced a ResetPasswordPresenter.
        return (ResetPasswordContract.Presenter) presenter;
    }

    private void bindViews() {
        resetCodeTextInputLayout = findViewById(R.id.text_input_layout_reset_code);
        newPasswordTextInputLayout = findViewById(R.id.text_input_layout_new_password);

        Button resetPasswordButton = findViewById(R.id.button_reset_password);
        resetPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Raw text is passed without trimming; the presenter does all length checks.
                String resetCode = resetCodeTextInputLayout.getEditText().getText().toString();
                String newPassword = newPasswordTextInputLayout.getEditText().getText().toString();
                getPresenter().resetPassword(resetCode, newPassword);
            }
        });
    }

    @Override
    public void showValidationErrors(Map<String, Integer> errors) {
        Map<String, String> mappedErrors = new HashMap<>();
        for (Map.Entry<String, Integer> entry : errors.entrySet()) {
            // Turns each resource id into its text, so showErrors handles local and server errors
            // the same way.
            mappedErrors.put(entry.getKey(), getString(entry.getValue()));
        }
        showErrors(mappedErrors);
    }

    @Override
    public void showErrors(Map<String, String> errors) {
        // Each field is set from its own key and cleared when the key is absent, so an error from
        // an earlier attempt disappears once that field passes.
        if (errors.containsKey("resetCode")) {
            resetCodeTextInputLayout.setError(errors.get("resetCode"));
        } else {
            resetCodeTextInputLayout.setErrorEnabled(false);
        }
        
        if (errors.containsKey("newPassword")) {
            newPasswordTextInputLayout.setError(errors.get("newPassword"));
        } else {
            newPasswordTextInputLayout.setErrorEnabled(false);
        }

        // A general error under the key "error" belongs to no field, so it is shown as an alert
        // instead.
        if (errors.containsKey("error")) {
            showErrorAlert(R.string.error_title_unexpected, errors.get("error"));
        }
    }

    @Override
    public void clearErrors() {
        resetCodeTextInputLayout.setErrorEnabled(false);
        newPasswordTextInputLayout.setErrorEnabled(false);
    }

    @Override
    public void showOrganizationUnitsActivity() {
        Intent intent = new Intent(this, OrganizationUnitsActivity.class);
        startActivity(intent);
        // finish removes this screen, so going back does not return to the reset form.
        finish();
    }
}
