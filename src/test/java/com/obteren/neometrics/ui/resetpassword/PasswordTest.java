/*
 * Walks the forgot, reset and change password screens under Robolectric against StubServer. Forgot
 * password stores a six-character code on the user in the server's store, and the test reads it
 * from there to type into the reset screen. A correct reset answers with a new session, so the app
 * goes on signed in. Other tests cover the local and server checks of the reset code, the alert
 * for a server error keyed "error" on each screen, and a forced change that clears the server's
 * flag against a voluntary change that returns to its caller.
 */
package com.obteren.neometrics.ui.resetpassword;

import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.obteren.neometrics.R;
import com.obteren.neometrics.stub.StubServer;
import com.obteren.neometrics.ui.changepassword.ChangePasswordActivity;
import com.obteren.neometrics.ui.forgotpassword.ForgotPasswordActivity;
import com.obteren.neometrics.ui.login.LoginActivity;
import com.obteren.neometrics.ui.organizationunits.OrganizationUnitsActivity;
import com.obteren.neometrics.ui.startup.StartupActivity;

import java.util.Collections;
import java.util.Map;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Forgot password, reset password and change password.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    @Before
    public void setUp() throws Exception {
        freshStart();
    }

    @Test
    public void forgotThenResetLeadsOnAndTheNewPasswordLogsIn() throws Exception {
        LoginActivity login = launch(LoginActivity.class);
        login.findViewById(R.id.button_forgot_password).performClick();
        ForgotPasswordActivity forgot = follow(login, ForgotPasswordActivity.class);
        type(forgot, R.id.text_input_layout_email, "ana@example.org");
        forgot.findViewById(R.id.button_forgot_password).performClick();
        ResetPasswordActivity reset = follow(forgot, ResetPasswordActivity.class);

        // The code that the server printed in place of the email.
        String code = StubServer.store().users.get(0).resetCode;
        type(reset, R.id.text_input_layout_reset_code, code);
        type(reset, R.id.text_input_layout_new_password, "brand-new");
        reset.findViewById(R.id.button_reset_password).performClick();
        // resetPassword answers with an authToken, so the app goes straight to the units.
        follow(reset, OrganizationUnitsActivity.class);

        restartProcess();
        // After a restart the new password logs in, so the server kept it.
        follow(logIn("ana@example.org", "brand-new"), OrganizationUnitsActivity.class);
    }

    @Test
    public void resetChecksTheCodeLocallyAndOnTheServer() throws Exception {
        final ResetPasswordActivity reset = launch(ResetPasswordActivity.class);
        final TextInputLayout code = reset.findViewById(R.id.text_input_layout_reset_code);
        // The new password is filled first, so only the code can fail the checks below.
        type(reset, R.id.text_input_layout_new_password, "brand-new");

        type(reset, R.id.text_input_layout_reset_code, "12345");
        reset.findViewById(R.id.button_reset_password).performClick();
        // Five characters fail in the app with its own message, before any request; the server's
        // codes have six.
        assertEquals(reset.getString(R.string.error_invalid_reset_code), code.getError());

        // Six characters pass the app's check, so the server decides, answering 422 keyed
        // 'resetCode' when no stored code matches.
        type(reset, R.id.text_input_layout_reset_code, "123456");
        reset.findViewById(R.id.button_reset_password).performClick();
        // The server's message appears under the code field; the wait covers the asynchronous
        // answer.
        waitUntil(() -> "The reset code is wrong".equals(String.valueOf(code.getError())));
        // A failed reset starts no screen.
        assertNull(shadowOf(reset).getNextStartedActivity());
    }

    @Test
    public void aGeneralServerErrorShowsInAnAlert() throws Exception {
        // "error" is also the key StubServer.handle uses for the message of a 500 answer.
        Map<String, String> errors = Collections.singletonMap("error", "Try again in an hour");
        launch(ForgotPasswordActivity.class).showErrors(errors);
        assertEquals("Try again in an hour", message(alert()));
        // Clearing the dialogs between screens makes each check read the alert of the screen just
        // launched.
        ShadowDialog.reset();
        launch(ResetPasswordActivity.class).showErrors(errors);
        assertEquals("Try again in an hour", message(alert()));
        ShadowDialog.reset();
        launch(ChangePasswordActivity.class).showErrors(errors);
        assertEquals("Try again in an hour", message(alert()));
    }

    @Test
    public void forcedChangeLeadsOnToOrganizationUnits() throws Exception {
        // This account must change its password, so its login leads to the change screen.
        ChangePasswordActivity change = follow(logIn("nick@example.org", "secret3"), ChangePasswordActivity.class);
        type(change, R.id.text_input_layout_current_password, "secret3");
        type(change, R.id.text_input_layout_new_password, "changed");
        change.findViewById(R.id.button_change_password).performClick();
        // changePassword on the server also sets mustChangePassword to false.
        follow(change, OrganizationUnitsActivity.class);

        restartProcess();
        // After a restart startup goes to the units, not the change screen, because the flag is
        // now false.
        follow(launch(StartupActivity.class), OrganizationUnitsActivity.class);
    }

    @Test
    public void voluntaryChangeFromTheDrawerClosesAndReturns() throws Exception {
        OrganizationUnitsActivity units = follow(logIn("ana@example.org", "secret1"), OrganizationUnitsActivity.class);
        shadowOf(units).getNextStartedActivity();
        android.support.design.widget.NavigationView drawer = units.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_change_password, 0);
        final ChangePasswordActivity change = follow(units, ChangePasswordActivity.class);

        final TextInputLayout current = change.findViewById(R.id.text_input_layout_current_password);
        type(change, R.id.text_input_layout_current_password, "not-my-password");
        type(change, R.id.text_input_layout_new_password, "changed");
        change.findViewById(R.id.button_change_password).performClick();
        waitUntil(() -> current.getError() != null);
        // A wrong current password gets 422 keyed 'currentPassword', and the app shows that text
        // under the field.
        assertEquals("The current password is wrong", current.getError().toString());

        type(change, R.id.text_input_layout_current_password, "secret1");
        change.findViewById(R.id.button_change_password).performClick();
        waitUntil(change::isFinishing);
        assertNull(shadowOf(change).getNextStartedActivity());
        // A correct change finishes the screen without starting another, and the units screen
        // stays open to return to.
        assertFalse(units.isFinishing());
    }

    private static String message(AlertDialog alert) {
        // Reads the alert's text from the platform's message view.
        return ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
    }
}
