/*
 * Gives the startup presenter its view: it reports the installed version code, shows the
 * must-upgrade or recommended-upgrade alert, and passes the button the user taps back through
 * onUpgradeAlertResponse. Every navigation method starts the next screen and then finishes this
 * one, so back never returns here; close only finishes.
 */
package com.obteren.neometrics.ui.startup;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.obteren.neometrics.R;
import com.obteren.neometrics.ui.base.BaseActivity;
import com.obteren.neometrics.ui.base.BaseContract;
import com.obteren.neometrics.ui.changepassword.ChangePasswordActivity;
import com.obteren.neometrics.ui.organizationunits.OrganizationUnitsActivity;
import com.obteren.neometrics.ui.reports.ReportsActivity;

/**
 * The launcher. It has no layout of its own: it shows an upgrade alert when the server asks for
 * one, then replaces itself with the screen that fits the stored session.
 */
public class StartupActivity extends BaseActivity implements StartupContract.View {

    @Override
    public BaseContract.Presenter createPresenter() {
        // Gets the application context rather than this activity, so the presenter does not keep
        // the activity alive.
        return new StartupPresenter(getApplicationContext());
    }

    /**
     * The cast relies on createPresenter's StartupPresenter being a StartupContract.Presenter.
     */
    private StartupContract.Presenter getPresenter() {
        return (StartupContract.Presenter) presenter;
    }

    @Override
    public Integer getAppVersionNo() {
        try {
            // versionCode is the integer build number from the manifest, not the version name.
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void launchPlayStoreAppPage() {
        // Opens the store page for this package with an ACTION_VIEW intent; if no app handles that
        // scheme, startActivity throws ActivityNotFoundException.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
    }

    @Override
    public void showMustUpgradeAlert(String versionName) {
        // Not cancelable and with only a download button, so the user can leave this alert only
        // through that button.
        new AlertDialog.Builder(this)
                .setTitle(R.string.upgrade_title)
                .setMessage(getString(R.string.upgrade_must_message, versionName))
                .setCancelable(false)
                .setPositiveButton(R.string.upgrade_download, onUpgradeAlertResponse(StartupContract.Presenter.RESPONSE_DOWNLOAD))
                .show();
    }

    @Override
    public void showRecommendedUpgradeAlert(String versionName) {
        // Each of the three buttons reports its own response constant; with cancelable off, back
        // or an outside tap cannot close it without a response reaching the presenter.
        new AlertDialog.Builder(this)
                .setTitle(R.string.upgrade_title)
                .setMessage(getString(R.string.upgrade_recommended_message, versionName))
                .setCancelable(false)
                .setPositiveButton(R.string.upgrade_download, onUpgradeAlertResponse(StartupContract.Presenter.RESPONSE_DOWNLOAD))
                .setNegativeButton(R.string.upgrade_ignore, onUpgradeAlertResponse(StartupContract.Presenter.RESPONSE_IGNORE))
                .setNeutralButton(R.string.upgrade_remind_me, onUpgradeAlertResponse(StartupContract.Presenter.RESPONSE_REMIND_ME))
                .show();
    }

    /**
     * response is final so the anonymous listener can capture it; the which argument goes unused
     * because each button gets its own listener.
     */
    private DialogInterface.OnClickListener onUpgradeAlertResponse(final int response) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getPresenter().onUpgradeAlertResponse(response);
            }
        };
    }

    @Override
    public void showOrganizationUnitsActivity() {
        startActivity(OrganizationUnitsActivity.newIntent(this));
        finish();
    }

    @Override
    public void showReportsActivity() {
        startActivity(ReportsActivity.newIntent(this));
        finish();
    }

    @Override
    public void showChangePasswordActivity(boolean fromStorage) {
        startActivity(ChangePasswordActivity.newIntent(this, fromStorage));
        finish();
    }

    @Override
    public void showLoginActivity() {
        // The base method clears the task, and finish also ends this activity directly.
        super.showLoginActivity();
        finish();
    }

    @Override
    public void close() {
        finish();
    }
}
