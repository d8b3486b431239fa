/*
 * Checks both passwords locally, sends a valid pair to the repository, and on success moves the
 * view to its exit. Local failures carry string resource ids, server validation failures carry
 * ready text, and both reach the view. The passwordChanged flag lets a later updateView call still
 * navigate if no view was attached when the response came.
 */
package com.obteren.neometrics.ui.changepassword;

import android.content.Context;
import android.support.annotation.NonNull;

import com.obteren.neometrics.R;
import com.obteren.neometrics.ui.DefaultDataSourceCallback;
import com.obteren.neometrics.ui.base.BasePresenter;

import java.util.HashMap;
import java.util.Map;

public class ChangePasswordPresenter extends BasePresenter implements ChangePasswordContract.Presenter {
    /**
     * Length floor for both fields: "abc12" (5) fails, "abcdef" (6) passes.
     */
    private static final int MIN_PASSWORD_LENGTH = 6;

    private boolean mustChangePassword;
    /**
     * Set only after the repository succeeds, and kept so updateView can act whenever it is next
     * called.
     */
    private boolean passwordChanged;

    public ChangePasswordPresenter(@NonNull Context context, boolean mustChangePassword) {
        super(context);
        this.mustChangePassword = mustChangePassword;
    }

    @Override
    public ChangePasswordContract.View getView() {
        return (ChangePasswordContract.View) view;
    }

    @Override
    public void start() {
    }

    //region Change Password
    @Override
    public void changePassword(String currentPassword, String newPassword) {
        Map<String, Integer> errors = validate(currentPassword, newPassword);
        if (errors.size() > 0) {
            if (getView() != null) {
                getView().showValidationErrors(errors);
            }
        } else {
            if (getView() != null) {
                // Clears stale field errors before the request, since a later failure may come
                // back by the network or unexpected path, which leaves fields alone.
                getView().clearErrors();
            }
            dataRepository.changePassword(currentPassword, newPassword, new DefaultDataSourceCallback<Void>(this) {
                @Override
                public void onDataLoaded(Void data) {
                    passwordChanged = true;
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

    private Map<String, Integer> validate(String currentPassword, String newPassword) {
        Map<String, Integer> errors = new HashMap<>();
        if (currentPassword.isEmpty() || currentPassword.length() < MIN_PASSWORD_LENGTH) {
            errors.put("currentPassword", R.string.error_invalid_password);
        }
        if (newPassword.isEmpty() || newPassword.length() < MIN_PASSWORD_LENGTH) {
            errors.put("newPassword", R.string.error_invalid_password);
        }
        return errors;
    }
    //endregion

    //region BasePresenter
    @Override
    public void updateView() {
        if (getView() != null && passwordChanged) {
            // The intent flag picks the exit: forced changes continue to organization units,
            // voluntary ones just close.
            if (mustChangePassword) {
                getView().showOrganizationUnitsActivity();
            } else {
                getView().close();
            }
        }
    }
    //endregion
}
