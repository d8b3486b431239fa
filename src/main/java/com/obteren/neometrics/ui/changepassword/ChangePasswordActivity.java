/*
 * Shows the change-password form, sends both entered passwords to its presenter and renders what
 * it answers. A boolean intent extra reveals an explanatory message and, through the presenter,
 * picks the exit after success: on to organization units or just closing. Resource-id validation
 * errors become strings and then share one display path with server messages.
 */
package com.obteren.neometrics.ui.changepassword;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obteren.neometrics.R;
import com.obteren.neometrics.ui.base.BaseActivity;
import com.obteren.neometrics.ui.base.BaseContract;
import com.obteren.neometrics.ui.organizationunits.OrganizationUnitsActivity;

import java.util.HashMap;
import java.util.Map;

public class ChangePasswordActivity extends BaseActivity implements ChangePasswordContract.View {
    /**
     * Key shared by newIntent and loadIntentExtras; if the two differ the flag reads as false.
     */
    private static final String EXTRA_MUST_CHANGE_PASSWORD = "com.obteren.neometrics.user.must_change_password";

    private boolean mustChangePassword;
    private TextInputLayout currentPasswordTextInputLayout;
    private TextInputLayout newPasswordTextInputLayout;

    //region New Instance
    public static Intent newIntent(Context packageContext, boolean mustChangePassword) {
        // Launch intent carrying the must-change flag; true sends the user on to organization
        // units after success.
        Intent intent = new Intent(packageContext, ChangePasswordActivity.class);
        intent.putExtra(EXTRA_MUST_CHANGE_PASSWORD, mustChangePassword);
        return intent;
    }
    //endregion

    //region Activity Lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        // bindViews reads mustChangePassword, so the message appears only if loadIntentExtras has
        // already run.
        bindViews();
    }
    //endregion

    //region BaseView
    @Override
    public void loadIntentExtras() {
        // A missing extra reads as false, so the screen then just closes on success.
        mustChangePassword = getIntent().getBooleanExtra(EXTRA_MUST_CHANGE_PASSWORD, false);
    }

    @Override
    public BaseContract.Presenter createPresenter() {
        // Gets the flag filled in by loadIntentExtras, so that must run first for a true value to
        // reach the presenter.
        return new ChangePasswordPresenter(getApplicationContext(), mustChangePassword);
    }
    //endregion

    //region Helpers
    private ChangePasswordContract.Presenter getPresenter() {
        return (ChangePasswordContract.Presenter) presenter;
    }

    private void bindViews() {
        currentPasswordTextInputLayout = (TextInputLayout) findViewById(R.id.text_input_layout_current_password);
        newPasswordTextInputLayout = (TextInputLayout) findViewById(R.id.text_input_layout_new_password);
        if (mustChangePassword) {
            TextView messageTextView = (TextView) findViewById(R.id.text_view_message);
            messageTextView.setVisibility(View.VISIBLE);
        }
        Button changePasswordButton = (Button) findViewById(R.id.button_change_password);
        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passwords go through unchecked; the presenter applies the length rule.
                String currentPassword = currentPasswordTextInputLayout.getEditText().getText().toString();
                String newPassword = newPasswordTextInputLayout.getEditText().getText().toString();
                getPresenter().changePassword(currentPassword, newPassword);
            }
        });
    }
    //endregion

    //region ChangePasswordView
    @Override
    public void showValidationErrors(Map<String, Integer> errors) {
        // Turns each resource id into text, e.g. a newPassword entry holding the invalid-password
        // id becomes its localized message.
        Map<String, String> mappedErrors = new HashMap<>();
        for (Map.Entry<String, Integer> entry : errors.entrySet()) {
            mappedErrors.put(entry.getKey(), getString(entry.getValue()));
        }
        showErrors(mappedErrors);
    }

    @Override
    public void showErrors(Map<String, String> errors) {
        // Each field key either sets its message or disables the error, so marks from an earlier
        // attempt vanish when the new map omits them.
        if (errors.containsKey("currentPassword")) {
            currentPasswordTextInputLayout.setError(errors.get("currentPassword"));
        } else {
            currentPasswordTextInputLayout.setErrorEnabled(false);
        }
        if (errors.containsKey("newPassword")) {
            newPasswordTextInputLayout.setError(errors.get("newPassword"));
        } else {
            newPasswordTextInputLayout.setErrorEnabled(false);
        }
        // The generic error key belongs to no field, so it goes to an alert instead.
        if (errors.containsKey("error")) {
            showErrorAlert(R.string.error_title_unexpected, errors.get("error"));
        }
    }

    @Override
    public void clearErrors() {
        currentPasswordTextInputLayout.setErrorEnabled(false);
        newPasswordTextInputLayout.setErrorEnabled(false);
    }

    @Override
    public void showOrganizationUnitsActivity() {
        Intent intent = new Intent(this, OrganizationUnitsActivity.class);
        startActivity(intent);
        // Finishing after the start drops this form from the back stack.
        finish();
    }

    @Override
    public void close() {
        finish();
    }
    //endregion
}
