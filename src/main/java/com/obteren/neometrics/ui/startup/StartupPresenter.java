/*
 * Decides at launch whether to require or suggest an app upgrade, then which screen to open for
 * the stored user. start checks the version with the repository. A required upgrade stops at an
 * alert, a recommended one may show an alert, and otherwise loadCurrentUser runs.
 * onUpgradeAlertResponse resumes the flow after an alert. appVersion is shared between the version
 * check and the IGNORE response.
 */
package com.obteren.neometrics.ui.startup;

import android.content.Context;
import android.support.annotation.NonNull;

import com.obteren.neometrics.data.AppVersion;
import com.obteren.neometrics.data.User;
import com.obteren.neometrics.ui.DefaultDataSourceCallback;
import com.obteren.neometrics.ui.base.BasePresenter;

public class StartupPresenter extends BasePresenter implements StartupContract.Presenter {

    private static final String OS_NAME = "Android";

    /**
     * Gate for updateView: it stays false until loadCurrentUser has looked up the user, so earlier
     * updateView calls show nothing.
     */
    private boolean authTokenLookupDone;

    private User user;

    private AppVersion appVersion;

    public StartupPresenter(@NonNull Context context) {
        super(context);
    }

    @Override
    public StartupContract.View getView() {
        return (StartupContract.View) view;
    }

    @Override
    public void start() {
        checkAppVersion();
    }

    private void checkAppVersion() {
        // Unlike the callbacks, this call expects a view to be attached already.
        Integer versionNo = getView().getAppVersionNo();
        dataRepository.getAppVersion(OS_NAME, versionNo, new DefaultDataSourceCallback<AppVersion>(this) {
            @Override
            public void onDataLoaded(AppVersion appVersion) {
                StartupPresenter.this.appVersion = appVersion;

                if (appVersion.isUpgradeMust()) {
                    if (getView() != null) {
                        getView().showMustUpgradeAlert(appVersion.getLatestVersionName());
                    }
                } else if (appVersion.isUpgradeRecommended()) {
                    dataRepository.getAppVersionIgnoredByUser(new DefaultDataSourceCallback<Integer>(StartupPresenter.this) {
                        @Override
                        public void onDataLoaded(Integer appVersionNoIgnoredByUser) {
                            // The alert shows only when a stored ignored version is older than the
                            // latest, e.g. ignored 5 with latest 7. An ignored 7, or nothing
                            // stored, goes straight to loadCurrentUser.
                            if (appVersionNoIgnoredByUser != null &&
                                    appVersionNoIgnoredByUser < appVersion.getLatestVersionNo()) {
                                if (getView() != null) {
                                    getView().showRecommendedUpgradeAlert(appVersion.getLatestVersionName());
                                }
                            } else {
                                loadCurrentUser();
                            }
                        }
                    });
                } else {
                    loadCurrentUser();
                }
            }
        });
    }

    @Override
    public void onUpgradeAlertResponse(int response) {
        // Any code other than the three constants is ignored, and the flow stops here.
        switch (response) {
            case RESPONSE_DOWNLOAD:
                getView().launchPlayStoreAppPage();
                getView().close();
                break;
            case RESPONSE_IGNORE:
                // Storing the latest number makes the check above skip this version on the next
                // launch, since it is no longer smaller than the latest.
                dataRepository.saveAppVersionIgnoredByUser(appVersion.getLatestVersionNo());
                // falls through: continue with the current user
            case RESPONSE_REMIND_ME:
                loadCurrentUser();
                break;
        }
    }

    private void loadCurrentUser() {
        authTokenLookupDone = false;

        user = dataRepository.getCurrentUser();

        authTokenLookupDone = true;

        updateView();
    }

    @Override
    public void updateView() {
        if (authTokenLookupDone) {
            if (getView() != null) {
                // Order matters: a missing user goes to login, a forced password change wins over
                // permissions, and submit-data wins over view-reports. A user with none of these
                // sees no new screen.
                if (user == null) {
                    getView().showLoginActivity();
                } else if (user.getMustChangePassword()) {
                    getView().showChangePasswordActivity(true);
                } else if (user.hasSubmitDataPermission()) {
                    getView().showOrganizationUnitsActivity();
                } else if (user.hasViewReportsPermission()) {
                    getView().showReportsActivity();
                }
            }
        }
    }
}
