/*
 * Builds the app's data repository from the remote and local data source singletons, both created
 * from the given context; the repository it returns is itself a singleton.
 */
package com.obteren.neometrics;

import android.content.Context;
import android.support.annotation.NonNull;

import com.obteren.neometrics.data.source.DataRepository;
import com.obteren.neometrics.data.source.local.LocalDataSource;
import com.obteren.neometrics.data.source.remote.RemoteDataSource;

public class Injection {

	public static DataRepository provideDataRepository(@NonNull Context context) {
		return DataRepository.getInstance(
				RemoteDataSource.getInstance(context),
				LocalDataSource.getInstance(context)
		);
	}
}
