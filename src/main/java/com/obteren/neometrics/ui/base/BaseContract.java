/*
 * Base view and presenter pair that the screen contracts extend; the view side covers intent
 * extras, presenter creation and the shared error screens.
 */
package com.obteren.neometrics.ui.base;

public interface BaseContract {
    interface View {
        Presenter createPresenter();

        void loadIntentExtras();

        void showLoginActivity();

        void showNetworkErrorAlert();

        void showUnexpectedErrorAlert();
    }

    interface Presenter {
        void start();

        void attachView(View view);

        void detachView();

        View getView();

        void updateView();
    }
}
