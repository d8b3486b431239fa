/*
 * Defines the startup view and presenter. The view reports the installed version number, shows
 * upgrade alerts and opens the next screen. The presenter receives the user's alert choice as one
 * of the three RESPONSE_ codes.
 */
package com.obteren.neometrics.ui.startup;

import com.obteren.neometrics.ui.base.BaseContract;

public interface StartupContract {

    interface View extends BaseContract.View {

        Integer getAppVersionNo();

        void launchPlayStoreAppPage();

        void showMustUpgradeAlert(String versionName);

        void showRecommendedUpgradeAlert(String versionName);

        void showOrganizationUnitsActivity();

        void showChangePasswordActivity(boolean fromStorage);

        void showReportsActivity();

        void close();
    }

    interface Presenter extends BaseContract.Presenter {

        int RESPONSE_DOWNLOAD = 1;

        int RESPONSE_IGNORE = 2;

        int RESPONSE_REMIND_ME = 3;

        void onUpgradeAlertResponse(int response);
    }
}
