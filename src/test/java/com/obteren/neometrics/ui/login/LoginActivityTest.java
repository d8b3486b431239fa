package com.obteren.neometrics.ui.login;

import android.support.design.widget.TextInputLayout;

import com.obteren.neometrics.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void localChecksShowErrorsWithoutNetworkCall() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextInputLayout email = activity.findViewById(R.id.text_input_layout_email);
        TextInputLayout password = activity.findViewById(R.id.text_input_layout_password);
        password.getEditText().setText("12345");

        activity.findViewById(R.id.button_log_in).performClick();
        Thread.sleep(200);
        shadowOf(activity.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.error_invalid_email), email.getError());
        assertEquals(activity.getString(R.string.error_invalid_password), password.getError());
        // A call to the server, which does not run here, would have ended in the network alert.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
