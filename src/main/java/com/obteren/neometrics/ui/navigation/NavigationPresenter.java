package com.obteren.neometrics.ui.navigation;

import android.content.Context;

import com.obteren.neometrics.data.User;
import com.obteren.neometrics.ui.DefaultDataSourceCallback;
import com.obteren.neometrics.ui.base.BasePresenter;

/**
 * Reads the current user at each start. With no user it goes to login, otherwise it sets the
 * drawer items from the user's permissions.
 */
public class NavigationPresenter extends BasePresenter implements NavigationContract.Presenter {

    private User user;

    public NavigationPresenter(Context context) {
        super(context);
    }

    @Override
    public NavigationContract.View getView() {
        return (NavigationContract.View) view;
    }

    @Override
    public void start() {
        // Re-read on every start, so a login or logout elsewhere takes effect when this screen
        // returns.
        user = dataRepository.getCurrentUser();
        updateView();
    }

    @Override
    public void updateView() {
        if (getView() != null) {
            if (user == null) {
                // not signed in, navigate to loginActivity
                getView().showLoginActivity();
            } else {
                // prepares the side navigation drawer to show/hide buttons based on which modules
                // the current user has permission to access (view reports vs. submit data)
                getView().prepareMenuItems();
            }
        }
    }

    @Override
    public boolean isSubmitDataMenuItemShown() {
        // user is non-null here when reached through prepareMenuItems, which updateView calls only
        // after a user was found.
        return user.hasSubmitDataPermission();
    }

    @Override
    public boolean isReportsMenuItemShown() {
        return user.hasViewReportsPermission();
    }

    @Override
    public void onSubmitData() {
        getView().showOrganizationUnitsActivity();
    }

    @Override
    public void onReports() {
        getView().showReportsActivity();
    }

    @Override
    public void onChangePassword() {
        // opened from the side navigation, so the password change is not mandatory
        getView().showChangePasswordActivity(false);
    }

    @Override
    public void onLogout() {
        dataRepository.logout(new DefaultDataSourceCallback<Void>(this) {
            @Override
            public void onDataLoaded(Void data) {
                // The view may have detached while logout was in progress.
                if (NavigationPresenter.this.getView() != null) {
                    NavigationPresenter.this.getView().showLoginActivity();
                }
            }
        });
    }
}
