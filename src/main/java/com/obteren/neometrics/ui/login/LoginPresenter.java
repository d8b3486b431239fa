/*
 * Checks the email and password locally, then logs in through dataRepository, then fetches the
 * user, and finally routes to a screen chosen from the user's flags. Each step starts only from
 * the previous one's success callback, so updateView sees a user only after both requests succeed.
 */
package com.obteren.neometrics.ui.login;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Patterns;

import com.obteren.neometrics.R;
import com.obteren.neometrics.data.Session;
import com.obteren.neometrics.data.User;
import com.obteren.neometrics.ui.DefaultDataSourceCallback;
import com.obteren.neometrics.ui.base.BasePresenter;

import java.util.HashMap;
import java.util.Map;

public class LoginPresenter extends BasePresenter implements LoginContract.Presenter {
    /**
     * A password shorter than six characters, such as "abc12", is rejected before any request is
     * made.
     */
    private static final int MIN_PASSWORD_LENGTH = 6;
    private User user;

    public LoginPresenter(@NonNull Context context) {
        super(context);
    }

    @Override public LoginContract.View getView() {
        return (LoginContract.View) view;
    }

    @Override public void start() {
    }

    /**
     * Input that fails local validation never reaches dataRepository; errors that the login call
     * reports come back as text and go to showErrors.
     */
    @Override public void login(String email, String password) {
        Map<String, Integer> errors = validate(email, password);
        if (errors.size() > 0) {
            if (getView() != null) {
                getView().showValidationErrors(errors);
            }
        } else {
            if (getView() != null) {
                getView().clearErrors();
            }
            dataRepository.login(email, password, new DefaultDataSourceCallback<Session>(this) {
                @Override public void onDataLoaded(Session data) {
                    getUser();
                }

                @Override public void onValidationError(Map<String, String> errors) {
                    if (getView() != null) {
                        getView().showErrors(errors);
                    }
                }
            });
        }
    }

    private void getUser() {
        dataRepository.getUser(new DefaultDataSourceCallback<User>(this) {
            @Override public void onDataLoaded(User user) {
                LoginPresenter.this.user = user;
                updateView();
            }
        });
    }

    /**
     * Both checks run independently, so an empty email and a short password are reported together
     * in one map.
     */
    private Map<String, Integer> validate(String email, String password) {
        Map<String, Integer> errors = new HashMap<String, Integer>();
        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            errors.put("email", R.string.error_invalid_email);
        }
        if (password.isEmpty() || password.length() < MIN_PASSWORD_LENGTH) {
            errors.put("password", R.string.error_invalid_password);
        }
        return errors;
    }

    @Override public void forgotPassword() {
        if (getView() != null) {
            getView().showForgotPasswordActivity();
        }
    }

    /**
     * Order sets priority: a required password change wins over the permissions, and submit
     * permission wins over reports. A user with none of these flags stays on the login screen.
     */
    @Override public void updateView() {
        if (getView() != null && user != null) {
            if (user.getMustChangePassword()) {
                getView().showChangePasswordActivity(true);
            } else if (user.hasSubmitDataPermission()) {
                getView().showOrganizationUnitsUi();
            } else if (user.hasViewReportsPermission()) {
                getView().showReportsActivity();
            }
        }
    }
}
