/*
 * Pairs the navigation drawer's view and presenter: the presenter reports which menu items the
 * current user may see and turns each drawer choice into one of the view's show calls.
 */
package com.obteren.neometrics.ui.navigation;

import com.obteren.neometrics.ui.base.BaseContract;

public interface NavigationContract {

    interface View extends BaseContract.View {
        void prepareMenuItems();
        void showOrganizationUnitsActivity();
        void showReportsActivity();
        void showChangePasswordActivity(boolean mustChangePassword);
    }

    interface Presenter extends BaseContract.Presenter {
        boolean isSubmitDataMenuItemShown();
        boolean isReportsMenuItemShown();
        void onSubmitData();
        void onReports();
        void onChangePassword();
        void onLogout();
    }

}
