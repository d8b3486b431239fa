/*
 * Gives data-source callbacks a shared fallback: unauthorized, network and unexpected failures go
 * to the presenter's current view, while the not-available and validation callbacks throw unless a
 * subclass overrides them.
 */
package com.obteren.neometrics.ui;

import com.obteren.neometrics.data.source.DataSource;
import com.obteren.neometrics.ui.base.BaseContract;

import java.util.Map;

public abstract class DefaultDataSourceCallback<T> implements DataSource.Callback<T> {
    /**
     * The view is looked up on each callback, so a view detached before the response arrives is
     * skipped rather than called.
     */
    BaseContract.Presenter presenter;

    public DefaultDataSourceCallback(BaseContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onDataNotAvailable() {
        throw new UnsupportedOperationException("This operation is not supported");
    }

    @Override
    public void onValidationError(Map<String, String> errors) {
        throw new UnsupportedOperationException("This operation is not supported");
    }

    @Override
    public void onUnauthorizedError() {
        if (presenter.getView() != null) {
            presenter.getView().showLoginActivity();
        }
    }

    @Override
    public void onNetworkError() {
        if (presenter.getView() != null) {
            presenter.getView().showNetworkErrorAlert();
        }
    }

    @Override
    public void onUnexpectedError() {
        if (presenter.getView() != null) {
            presenter.getView().showUnexpectedErrorAlert();
        }
    }
}
