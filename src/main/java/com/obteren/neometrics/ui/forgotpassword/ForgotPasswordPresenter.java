/*
 * Validates the email locally against the platform email pattern, sends a valid one to the
 * repository, and on success stores it and moves the view to reset-password. Server validation
 * errors go straight to the view as text.
 */
package com.obteren.neometrics.ui.forgotpassword;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Patterns;

import com.obteren.neometrics.R;
import com.obteren.neometrics.ui.DefaultDataSourceCallback;
import com.obteren.neometrics.ui.base.BasePresenter;

import java.util.HashMap;
import java.util.Map;

public class ForgotPasswordPresenter extends BasePresenter implements ForgotPasswordContract.Presenter {
    /**
     * Set only when the repository reports success; updateView forwards whatever it holds.
     */
    private String email;

    public ForgotPasswordPresenter(@NonNull Context context) {
        super(context);
    }

    @Override
    public ForgotPasswordContract.View getView() {
        return (ForgotPasswordContract.View) view;
    }

    @Override
    public void start() {
    }

    //region Forgot Password
    @Override
    public void forgotPassword(final String email) {
        Map<String, Integer> errors = validate(email);
        if (errors.size() > 0) {
            if (getView() != null) {
                getView().showValidationErrors(errors);
            }
        } else {
            if (getView() != null) {
                getView().clearErrors();
            }
            dataRepository.forgotPassword(email, new DefaultDataSourceCallback<Void>(this) {
                @Override
                public void onDataLoaded(Void data) {
                    // Stored on the presenter rather than read from the view, so updateView can
                    // navigate later even if the view was detached meanwhile.
                    ForgotPasswordPresenter.this.email = email;
                    updateView();
                }

                @Override
                public void onValidationError(Map<String, String> errors) {
                    if (getView() != null) {
                        getView().showErrors(errors);
                    }
                }
            });
        }
    }

    private Map<String, Integer> validate(String email) {
        Map<String, Integer> errors = new HashMap<>();
        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            errors.put("email", R.string.error_invalid_email);
        }
        return errors;
    }
    //endregion

    //region BasePresenter
    @Override
    public void updateView() {
        if (getView() != null) {
            getView().showResetPasswordActivity(email);
        }
    }
    //endregion
}
