/*
 * Base drawer screen that sets up the toolbar, the drawer toggle and the navigation menu. A
 * presenter decides which menu items the current user may see. Item taps become presenter calls,
 * which come back as the show methods that start the next activity. When the current screen is the
 * organization units or reports screen, tapping its own entry only closes the drawer.
 */
package com.obteren.neometrics.ui.navigation;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.obteren.neometrics.R;
import com.obteren.neometrics.ui.base.BaseActivity;
import com.obteren.neometrics.ui.base.BaseContract;
import com.obteren.neometrics.ui.changepassword.ChangePasswordActivity;
import com.obteren.neometrics.ui.organizationunits.OrganizationUnitsActivity;
import com.obteren.neometrics.ui.reports.ReportsActivity;

public class NavigationActivity extends BaseActivity implements
        NavigationContract.View, NavigationView.OnNavigationItemSelectedListener {

    private DrawerLayout drawer;
    private NavigationView navigationView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        // Views are bound here, and prepareMenuItems needs navigationView to be bound before it
        // can reach the menu.
        bindViews();
    }

    @Override
    public BaseContract.Presenter createPresenter() {
        return new NavigationPresenter(getApplicationContext());
    }

    private NavigationContract.Presenter getPresenter() {
        return (NavigationContract.Presenter) presenter;
    }

    private void bindViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState matches the toggle icon to the drawer's current open or closed state.
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }

    @Override
    public void prepareMenuItems() {
        Menu menu = navigationView.getMenu();
        // The submit data and reports entries are shown or hidden according to the user's
        // permissions as reported by the presenter.
        menu.findItem(R.id.nav_submit_data).setVisible(getPresenter().isSubmitDataMenuItemShown());
        menu.findItem(R.id.nav_reports).setVisible(getPresenter().isReportsMenuItemShown());
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch(item.getItemId()) {
            case R.id.nav_submit_data:
                // When this screen is already the organization units screen, the tap only closes
                // the drawer. Otherwise the next screen starts and this one finishes, so drawer
                // screens do not pile up on the back stack.
                if (!(this instanceof OrganizationUnitsActivity)) {
                    getPresenter().onSubmitData();
                    finish();
                }
                break;

            case R.id.nav_reports:
                // Same rule for the reports screen.
                if (!(this instanceof ReportsActivity)) {
                    getPresenter().onReports();
                    finish();
                }
                break;

            // Change password and log out leave this activity running; the change password screen
            // opens on top of it.
            case R.id.nav_change_password:
                getPresenter().onChangePassword();
                break;

            case R.id.nav_log_out:
                getPresenter().onLogout();
                break;
        }

        // The drawer closes after every item, and returning true marks the item as handled.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void showOrganizationUnitsActivity() {
        Intent intent = OrganizationUnitsActivity.newIntent(this);
        startActivity(intent);
    }

    @Override
    public void showReportsActivity() {
        Intent intent = ReportsActivity.newIntent(this);
        startActivity(intent);
    }

    @Override
    public void showChangePasswordActivity(boolean mustChangePassword) {
        Intent intent = ChangePasswordActivity.newIntent(this, mustChangePassword);
        startActivity(intent);
    }
}
