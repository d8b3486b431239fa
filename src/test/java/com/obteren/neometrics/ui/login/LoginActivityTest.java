/*
 * Checks the login screen: where a successful login leads for each seeded user, that the session
 * outlives a process restart, that local checks stop a request from going out, and how server and
 * network errors appear.
 */
package com.obteren.neometrics.ui.login;

import android.support.design.widget.TextInputLayout;
import android.widget.TextView;

import com.obteren.neometrics.R;
import com.obteren.neometrics.stub.StubServer;
import com.obteren.neometrics.ui.changepassword.ChangePasswordActivity;
import com.obteren.neometrics.ui.organizationunits.OrganizationUnitsActivity;
import com.obteren.neometrics.ui.reports.ReportsActivity;
import com.obteren.neometrics.ui.startup.StartupActivity;

import java.util.Collections;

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
import static com.obteren.neometrics.TestSupport.restartProcess;
import static com.obteren.neometrics.TestSupport.type;
import static com.obteren.neometrics.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts with StubServer running and no stored session.
        freshStart();
    }

    @Test
    public void logInLeadsOnAndIsRememberedAtNextStart() throws Exception {
        LoginActivity login = logIn("ana@example.org", "secret1");
        follow(login, OrganizationUnitsActivity.class);
        // The login screen finishes itself after starting the next screen, so back does not return
        // to it.
        assertTrue(login.isFinishing());

        // Only singletons are dropped and stored preferences remain, so startup goes straight to
        // the units screen with no login.
        restartProcess();
        follow(launch(StartupActivity.class), OrganizationUnitsActivity.class);
    }

    @Test
    public void logInLeadsOnByUser() throws Exception {
        // Each seeded user leads to a different screen: units, reports or change password.
        follow(logIn("rita@example.org", "secret2"), ReportsActivity.class);
        ChangePasswordActivity change = follow(logIn("nick@example.org", "secret3"), ChangePasswordActivity.class);
        // A user who must change the password gets the change screen with its message shown.
        assertEquals(android.view.View.VISIBLE, change.findViewById(R.id.text_view_message).getVisibility());
    }

    @Test
    public void localChecksShowErrorsWithoutNetworkCall() throws Exception {
        LoginActivity activity = launch(LoginActivity.class);
        TextInputLayout email = activity.findViewById(R.id.text_input_layout_email);
        TextInputLayout password = activity.findViewById(R.id.text_input_layout_password);
        // An empty email and a five-character password both fail the local checks.
        password.getEditText().setText("12345");
        // Stopped before the click, so a request that did go out would fail.
        StubServer.stop();

        activity.findViewById(R.id.button_log_in).performClick();
        // The sleep gives a stray request time to fail before the looper runs its callbacks.
        Thread.sleep(200);
        shadowOf(activity.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.error_invalid_email), email.getError());
        assertEquals(activity.getString(R.string.error_invalid_password), password.getError());
        // A call to the server, which is stopped here, would have ended in the network alert.
        assertNull(ShadowDialog.getLatestDialog());
        // No screen was started either.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void serverErrorsShowOnTheFields() throws Exception {
        final LoginActivity login = launch(LoginActivity.class);
        final TextInputLayout password = login.findViewById(R.id.text_input_layout_password);
        type(login, R.id.text_input_layout_email, "ana@example.org");
        type(login, R.id.text_input_layout_password, "wrong-password");
        login.findViewById(R.id.button_log_in).performClick();

        // The error appears only after the server replies, so wait for it.
        waitUntil(() -> password.getError() != null);
        assertEquals("The password is wrong", password.getError().toString());
        // The server named only the password, so the email field stays clear.
        assertNull(((TextInputLayout) login.findViewById(R.id.text_input_layout_email)).getError());

        // An error under the key error names no field, so it goes to an alert instead of a field.
        login.showErrors(Collections.singletonMap("error", "This account is locked"));
        assertEquals("This account is locked", ((TextView) alert().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void serverDownShowsNetworkAlert() throws Exception {
        // The server is stopped before launch, so the login request fails and the network alert
        // appears.
        StubServer.stop();
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.text_input_layout_email, "ana@example.org");
        type(login, R.id.text_input_layout_password, "secret1");
        login.findViewById(R.id.button_log_in).performClick();

        // The alert's message view holds the network error text.
        assertEquals(login.getString(R.string.error_message_network),
                ((TextView) alert().findViewById(android.R.id.message)).getText().toString());
    }
}
