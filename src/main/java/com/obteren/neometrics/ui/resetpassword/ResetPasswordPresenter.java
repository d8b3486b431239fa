/*
 * Validates a password reset locally, sends it through dataRepository, and on success loads the
 * user before navigating. resetPassword is the entry point. A successful reset triggers getUser,
 * which stores the user and calls updateView, and only a non-null user leads to
 * showOrganizationUnitsActivity. View calls are skipped whenever no view is attached.
 */
package com.obteren.neometrics.ui.resetpassword;

import android.content.Context;
import android.support.annotation.NonNull;

import com.obteren.neometrics.R;
import com.obteren.neometrics.data.Session;
import com.obteren.neometrics.data.User;
import com.obteren.neometrics.ui.DefaultDataSourceCallback;
import com.obteren.neometrics.ui.base.BasePresenter;

import java.util.HashMap;
import java.util.Map;

public class ResetPasswordPresenter extends BasePresenter implements ResetPasswordContract.Presenter {

    private static final int RESET_CODE_LENGTH = 6;

    private static final int MIN_PASSWORD_LENGTH = 6;

    private String userEmail;

    private User user;

    public ResetPasswordPresenter(@NonNull Context context, String userEmail) {
        super(context);
        this.userEmail = userEmail;
    }

    @Override
    public ResetPasswordContract.View getView() {
        return (ResetPasswordContract.View) view;
    }

    @Override public void start() {
    }

    @Override
    public void resetPassword(String resetCode, String newPassword) {
        // Local errors are reported as string resource ids and stop the request; the repository is
        // called only when the map is empty.
        Map<String, Integer> errors = validate(resetCode, newPassword);
        if (errors.size() > 0) {
            if (getView() != null) {
                getView().showValidationErrors(errors);
            }
        } else {
            if (getView() != null) {
                getView().clearErrors();
            }

            dataRepository.resetPassword(userEmail, resetCode, newPassword, new DefaultDataSourceCallback<Session>(this) {
                @Override
                public void onDataLoaded(Session data) {
                    getUser();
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

    private void getUser() {
        dataRepository.getUser(new DefaultDataSourceCallback<User>(this) {
            @Override
            public void onDataLoaded(User user) {
                ResetPasswordPresenter.this.user = user;
                updateView();
            }
        });
    }

    private Map<String, Integer> validate(String resetCode, String newPassword) {
        Map<String, Integer> errors = new HashMap<>();

        // The code must be exactly RESET_CODE_LENGTH characters long: "12345" and "1234567" are
        // rejected, and "123456" passes.
        if (resetCode.isEmpty() || resetCode.length() != RESET_CODE_LENGTH) {
            errors.put("resetCode", R.string.error_invalid_reset_code);
        }

        // Passwords need at least MIN_PASSWORD_LENGTH characters, so "abcde" fails and "abcdef"
        // passes.
        if (newPassword.isEmpty() || newPassword.length() < MIN_PASSWORD_LENGTH) {
            errors.put("newPassword", R.string.error_invalid_password);
        }

        return errors;
    }

    @Override
    public void updateView() {
        if (getView() != null) {
            // Until getUser has stored a user, updateView does nothing, so calling it early leaves
            // the screen unchanged.
            if (user != null) {
                getView().showOrganizationUnitsActivity();
            }
        }
    }
}
