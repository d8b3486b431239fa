package com.obteren.neometrics.data.source.remote;

import com.obteren.neometrics.data.source.DataSource;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

// Class responsible in converting Retrofit responses and errors into appropriate callback methods
// in the DataSource.Callback class.
public class RetrofitCallback<T> implements Callback<T> {

    private static final int HTTP_UNAUTHORIZED = 401;
    private static final int HTTP_UNPROCESSABLE_ENTITY = 422;
    private static final int HTTP_INTERNAL_SERVER_ERROR = 500;

    private DataSource.Callback<T> dataSourceCallback;

    public RetrofitCallback(DataSource.Callback<T> dataSourceCallback) {
        this.dataSourceCallback = dataSourceCallback;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // Any 2xx code counts as success, and the body can be null, for example for Call<Void>.
        if (response.isSuccessful()) {
            T data = response.body();
            dataSourceCallback.onDataLoaded(data);
        } else if (response.code() == HTTP_UNAUTHORIZED) {
            dataSourceCallback.onUnauthorizedError();
        } else if (response.code() == HTTP_UNPROCESSABLE_ENTITY) {
            // A 422 body is read as a flat JSON object of field name to message.
            Map<String, String> errors = getErrors(response);
            dataSourceCallback.onValidationError(errors);
        } else if (response.code() == HTTP_INTERNAL_SERVER_ERROR) {
            dataSourceCallback.onUnexpectedError();
        } else {
            // Any other error status, such as 403, 404 or 503, ends the request the same way.
            dataSourceCallback.onUnexpectedError();
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        if (t instanceof HttpException) {
            dataSourceCallback.onUnexpectedError();
        } else if (t instanceof IOException) {
            // Network and I/O failures go to onNetworkError, kept apart from server-side errors.
            dataSourceCallback.onNetworkError();
        } else {
            // Any other failure, such as a body that could not be converted.
            dataSourceCallback.onUnexpectedError();
        }
    }

    private Map<String, String> getErrors(Response response) {
        Map<String, String> errors = new HashMap<>();
        try {
            // The error body can be read only once, so it is turned into a string a single time
            // here.
            JSONObject json = new JSONObject(response.errorBody().string());
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // getString turns each value into a string, so nested values become their JSON
                // text.
                errors.put(key, json.getString(key));
            }
        } catch (JSONException | IOException e) {
            // An unreadable or malformed error body leaves the collected errors as they are
        }
        return errors;
    }
}
