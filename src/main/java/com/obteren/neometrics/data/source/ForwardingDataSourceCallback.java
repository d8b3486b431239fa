/*
 * Passes every Callback method to the target unchanged. DataRepository's anonymous subclasses
 * override only onDataLoaded to sort, cache or save the result and then call super to hand it on,
 * so failures skip that work and reach the target directly.
 */
package com.obteren.neometrics.data.source;

import android.support.annotation.NonNull;

import java.util.Map;

/**
 * Data source callback implementation that relays each method to a target callback.
 */
public class ForwardingDataSourceCallback<T> implements DataSource.Callback<T> {

	private DataSource.Callback<T> target;


	public ForwardingDataSourceCallback(@NonNull DataSource.Callback<T> target) {
		this.target = target;
	}


	@Override
	public void onDataLoaded(T data) {
		target.onDataLoaded(data);
	}


	@Override
	public void onDataNotAvailable() {
		target.onDataNotAvailable();
	}


	@Override
	public void onValidationError(Map<String, String> errors) {
		target.onValidationError(errors);
	}


	@Override
	public void onUnauthorizedError() {
		target.onUnauthorizedError();
	}


	@Override
	public void onNetworkError() {
		target.onNetworkError();
	}


	@Override
	public void onUnexpectedError() {
		target.onUnexpectedError();
	}

}
