/*
 * Ties every screen's lifecycle to its presenter: onCreate reads the extras and then builds the
 * presenter, onResume attaches the view and starts the presenter, and onPause detaches it. It also
 * supplies the shared error alerts and the jump to the login screen.
 */
package com.obteren.neometrics.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.obteren.neometrics.R;
import com.obteren.neometrics.ui.login.LoginActivity;

/**
 * Base of every screen. The intent extras are read and the presenter created before the
 * subclass's own onCreate code runs; the view is attached to the presenter while the screen is in
 * front.
 */
public abstract class BaseActivity extends AppCompatActivity implements BaseContract.View {
    protected BaseContract.Presenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read first, so createPresenter, which subclasses supply, can use what they
        // read; code in a subclass's onCreate after its super call finds presenter already built.
        loadIntentExtras();
        presenter = createPresenter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Attach comes before start, so whatever start shows finds a view. Start runs on every
        // resume, not only the first.
        presenter.attachView(this);
        presenter.start();
    }

    @Override
    protected void onPause() {
        // Detached before super.onPause, so the presenter holds no view while the screen is in the
        // background.
        presenter.detachView();
        super.onPause();
    }

    @Override
    public void loadIntentExtras() {
    }

    @Override
    public void showLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK removes every screen in the task, so back from the login screen
        // cannot return to a signed-in screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void showNetworkErrorAlert() {
        showErrorAlert(R.string.error_title_network, R.string.error_message_network);
    }

    @Override
    public void showUnexpectedErrorAlert() {
        showErrorAlert(R.string.error_title_unexpected, R.string.error_message_unexpected);
    }

    public void showErrorAlert(int titleId, int messageId) {
        showErrorAlert(titleId, getString(messageId));
    }

    /**
     * For a message that the server wrote, such as a general error that belongs to no field.
     */
    public void showErrorAlert(int titleId, String message) {
        // The OK button has no listener; tapping it only dismisses the dialog.
        new AlertDialog.Builder(this)
                .setTitle(titleId)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
