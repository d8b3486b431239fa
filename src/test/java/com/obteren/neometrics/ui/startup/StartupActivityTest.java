/*
 * Checks where StartupActivity leads: to login without a session, to the store page when an
 * upgrade is required, and to organization units when a recommended upgrade is declined. Whether
 * an upgrade is required or recommended comes from StubServer.appVersion, which compares the app's
 * version number with the store's minimum and latest numbers, set here per test.
 */
package com.obteren.neometrics.ui.startup;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.obteren.neometrics.stub.StubServer;
import com.obteren.neometrics.ui.login.LoginActivity;
import com.obteren.neometrics.ui.organizationunits.OrganizationUnitsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.obteren.neometrics.TestSupport.alert;
import static com.obteren.neometrics.TestSupport.follow;
import static com.obteren.neometrics.TestSupport.freshStart;
import static com.obteren.neometrics.TestSupport.launch;
import static com.obteren.neometrics.TestSupport.logIn;
import static com.obteren.neometrics.TestSupport.nextIntent;
import static com.obteren.neometrics.TestSupport.restartProcess;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {

    @Before
    public void setUp() throws Exception {
        freshStart();
    }

    @Test
    public void withoutSessionLandsOnLogin() throws Exception {
        StartupActivity startup = launch(StartupActivity.class);

        follow(startup, LoginActivity.class);
        // Startup finishes once it hands off to the next screen.
        assertTrue(startup.isFinishing());
    }

    @Test
    public void mustUpgradeOpensStorePageAndCloses() throws Exception {
        // With a minimum of 2, upgradeMust is true for any app version number below 2.
        StubServer.store().appVersion.minimumVersionNo = 2;
        StubServer.store().appVersion.latestVersionNo = 2;
        StubServer.store().appVersion.latestVersionName = "2.0";
        StartupActivity startup = launch(StartupActivity.class);

        AlertDialog alert = alert();
        assertTrue(((TextView) alert.findViewById(android.R.id.message)).getText().toString().contains("2.0"));
        // The required-upgrade alert cannot be dismissed.
        assertFalse(shadowOf(alert).isCancelable());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent store = nextIntent(startup);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The view intent opens the store page for the app's package, and startup closes.
        assertEquals("market://details?id=com.obteren.neometrics", store.getDataString());
        assertTrue(startup.isFinishing());
    }

    @Test
    public void ignoredRecommendedUpgradeIsNotOfferedAgain() throws Exception {
        // Signing in first gives a stored session, so startup can go on to the units; the intent
        // the login started is taken off first.
        nextIntent(logIn("ana@example.org", "secret1"));
        // Only the latest number rises, so the answer recommends an upgrade without requiring one.
        StubServer.store().appVersion.latestVersionNo = 2;
        StartupActivity first = launch(StartupActivity.class);

        alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Declining goes on to the units.
        follow(first, OrganizationUnitsActivity.class);

        restartProcess();
        StartupActivity second = launch(StartupActivity.class);
        assertEquals(OrganizationUnitsActivity.class.getName(), nextIntent(second).getComponent().getClassName());
        // After the restart only the first alert was ever shown, so a declined version is not
        // offered again.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
