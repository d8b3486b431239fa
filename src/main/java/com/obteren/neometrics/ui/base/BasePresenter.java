/*
 * Gives each presenter the repository from Injection and a single attached view; detachView sets
 * it back to null, which is why subclasses null-check getView before view calls.
 */
package com.obteren.neometrics.ui.base;

import android.content.Context;
import android.support.annotation.NonNull;

import com.obteren.neometrics.Injection;
import com.obteren.neometrics.data.source.DataRepository;

public abstract class BasePresenter implements BaseContract.Presenter {
    protected DataRepository dataRepository;
    protected BaseContract.View view;

    public BasePresenter(@NonNull Context context) {
        dataRepository = Injection.provideDataRepository(context);
    }

    @Override
    public final void attachView(BaseContract.View view) {
        this.view = view;
    }

    @Override
    public final void detachView() {
        view = null;
    }
}
