/*
 * Shared helpers for Robolectric screen tests: resetting app state, running the main looper until
 * a condition holds, launching screens and following the intents they start, and reading alerts,
 * list rows and icons. Tests call freshStart before each case, then chain logIn, follow or
 * nextIntent to walk from one screen to the next.
 */
package com.obteren.neometrics;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.obteren.neometrics.data.source.DataRepository;
import com.obteren.neometrics.data.source.local.LocalDataSource;
import com.obteren.neometrics.data.source.remote.RemoteDataSource;
import com.obteren.neometrics.stub.StubServer;
import com.obteren.neometrics.ui.login.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a user does, under Robolectric and against the stand-in API server.
 */
public final class TestSupport {

    /** A new install: the server reloads its seed, and the app starts with nothing stored. */
    public static void freshStart() throws Exception {
        StubServer.start();
        restartProcess();
    }

    /**
     * Drops the app's singletons, as a new process would; what SharedPreferences hold stays.
     * Robolectric keeps static fields from one test to the next.
     */
    public static void restartProcess() throws Exception {
        // Each class must declare a static field named INSTANCE, or getDeclaredField throws
        // NoSuchFieldException; passing null as the target works because the field is static.
        for (Class<?> type : new Class<?>[] {DataRepository.class, RemoteDataSource.class, LocalDataSource.class}) {
            Field instance = type.getDeclaredField("INSTANCE");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** Runs the main looper until the condition holds, while network calls come back. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // 200 rounds with a 25 ms sleep give about five seconds, plus the time each idle and check
        // take, before the test fails.
        for (int i = 0; i < 200; i++) {
            // Idling comes first so posted callbacks run before the check; the sleep then gives
            // work on other threads, such as network replies, time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("The screen did not change in time");
    }

    public static <T extends Activity> T launch(Class<T> type) {
        // setup runs create, start, postCreate, resume and visible, so presenter.start has already
        // run when this returns.
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Waits for the activity to start another one, and returns that one's intent. */
    public static Intent nextIntent(final Activity from) throws Exception {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        // peek leaves the intent queued while get removes it, so a second call sees the next
        // started screen.
        return shadowOf(from).getNextStartedActivity();
    }

    /** Waits for the activity to open the expected screen, and opens it. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) throws Exception {
        Intent intent = nextIntent(from);
        // Compares class names taken from the intent's component, so an intent without an explicit
        // component throws NullPointerException here.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Built from the started intent so its extras reach loadIntentExtras.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    public static AlertDialog alert() throws Exception {
        // Only the most recent dialog counts, so an alert followed by some other dialog is missed.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Lays the list out on a phone-sized screen and returns its rows. */
    public static List<View> rows(RecyclerView list) {
        // A RecyclerView has no child views until it is measured and laid out; only the rows that
        // fit in 1080 by 1920 pixels are returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    public static boolean ticked(ImageView status) {
        // Compares the resource the drawable was created from, so a tick drawn any other way reads
        // as not ticked.
        return shadowOf(status.getDrawable()).getCreatedFromResId() == R.drawable.ic_done_green;
    }

    public static void type(Activity activity, int textInputLayoutId, String text) {
        ((TextInputLayout) activity.findViewById(textInputLayoutId)).getEditText().setText(text);
    }

    /** Logs in from the login screen and returns it; follow or nextIntent waits for the next screen. */
    public static LoginActivity logIn(String email, String password) throws Exception {
        // launch runs setup, so the screen is resumed and its presenter attached before the fields
        // are typed.
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.text_input_layout_email, email);
        type(login, R.id.text_input_layout_password, password);
        login.findViewById(R.id.button_log_in).performClick();
        return login;
    }
}
