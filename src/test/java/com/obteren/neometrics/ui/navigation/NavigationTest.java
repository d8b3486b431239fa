/*
 * Checks the navigation drawer under Robolectric against StubServer. It covers which items each
 * user sees, that picking an item replaces the current screen, that logging out leads to login and
 * still does after a process restart, and that a refused token sends the app to login. Each test
 * signs in with a seeded account after freshStart.
 */
package com.obteren.neometrics.ui.navigation;

import android.support.design.widget.NavigationView;
import android.view.Menu;

import com.obteren.neometrics.R;
import com.obteren.neometrics.stub.StubServer;
import com.obteren.neometrics.ui.login.LoginActivity;
import com.obteren.neometrics.ui.organizationunits.OrganizationUnitsActivity;
import com.obteren.neometrics.ui.reports.ReportsActivity;
import com.obteren.neometrics.ui.startup.StartupActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.obteren.neometrics.TestSupport.follow;
import static com.obteren.neometrics.TestSupport.freshStart;
import static com.obteren.neometrics.TestSupport.launch;
import static com.obteren.neometrics.TestSupport.logIn;
import static com.obteren.neometrics.TestSupport.restartProcess;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @Before
    public void setUp() throws Exception {
        freshStart();
    }

    @Test
    public void drawerSwitchesScreensAndLogsOut() throws Exception {
        // This user's login lands on organization units, and the drawer shows both data entry and
        // reports.
        OrganizationUnitsActivity units = follow(logIn("ana@example.org", "secret1"), OrganizationUnitsActivity.class);
        Menu menu = ((NavigationView) units.findViewById(R.id.nav_view)).getMenu();
        assertTrue(menu.findItem(R.id.nav_submit_data).isVisible());
        assertTrue(menu.findItem(R.id.nav_reports).isVisible());

        menu.performIdentifierAction(R.id.nav_reports, 0);
        ReportsActivity reports = follow(units, ReportsActivity.class);
        // Switching screens from the drawer finishes the screen it started from.
        assertTrue(units.isFinishing());

        ((NavigationView) reports.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_submit_data, 0);
        units = follow(reports, OrganizationUnitsActivity.class);

        ((NavigationView) units.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_log_out, 0);
        follow(units, LoginActivity.class);

        restartProcess();
        // After a restart startup still leads to login, so logging out also removed the stored
        // session.
        follow(launch(StartupActivity.class), LoginActivity.class);
    }

    @Test
    public void drawerItemsFollowPermissions() throws Exception {
        ReportsActivity reports = follow(logIn("rita@example.org", "secret2"), ReportsActivity.class);
        Menu menu = ((NavigationView) reports.findViewById(R.id.nav_view)).getMenu();
        // This user lacks the submit-data permission, so that item is hidden and login lands on
        // reports.
        assertFalse(menu.findItem(R.id.nav_submit_data).isVisible());
        assertTrue(menu.findItem(R.id.nav_reports).isVisible());
    }

    @Test
    public void unauthorizedLeadsToLogin() throws Exception {
        follow(logIn("ana@example.org", "secret1"), OrganizationUnitsActivity.class);
        // The server forgets every session, so the stored token is refused.
        StubServer.reset();

        // route answers 401 to a token it doesn't hold, and the app must then open login instead
        // of the units list.
        follow(launch(OrganizationUnitsActivity.class), LoginActivity.class);
    }
}
