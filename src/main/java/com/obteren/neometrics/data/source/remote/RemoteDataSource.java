/*
 * Serves data from the REST server: initApi builds one OkHttp client and one Retrofit Api, and
 * each data method turns its arguments into an Api call and enqueues it. Results arrive
 * asynchronously through RetrofitCallback, which passes a successful body to onDataLoaded and maps
 * 401, 422, other error statuses and network failures to the matching DataSource.Callback methods.
 * The auth token and current organization live only in the shared HeaderInterceptor, so they must
 * be set before the calls that need them.
 */
package com.obteren.neometrics.data.source.remote;

import android.content.Context;
import android.support.annotation.NonNull;

import com.obteren.neometrics.R;
import com.obteren.neometrics.data.AppVersion;
import com.obteren.neometrics.data.DataTable;
import com.obteren.neometrics.data.Form;
import com.obteren.neometrics.data.Organization;
import com.obteren.neometrics.data.OrganizationUnit;
import com.obteren.neometrics.data.Report;
import com.obteren.neometrics.data.Session;
import com.obteren.neometrics.data.Submission;
import com.obteren.neometrics.data.TagType;
import com.obteren.neometrics.data.User;
import com.obteren.neometrics.data.source.DataSource;
import com.obteren.neometrics.data.source.DefaultDataSource;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RemoteDataSource extends DefaultDataSource {

    private static RemoteDataSource INSTANCE = null;
    private Api api;
    private HeaderInterceptor headerInterceptor;

    /**
     * Builds the instance on the first call only; later calls return it even when given a
     * different context.
     */
    public static RemoteDataSource getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new RemoteDataSource(context);
        }
        return INSTANCE;
    }

    private RemoteDataSource(Context context) {
        initApi(context);
    }

    /**
     * The client, converter and Api are built once per instance; header values change through
     * headerInterceptor without rebuilding anything.
     */
    private void initApi(Context context) {
        headerInterceptor = new HeaderInterceptor();
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // Request and response lines only, so passwords and auth tokens stay out of the log
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        // Interceptors run in the order added, so the logging interceptor sees requests after the
        // headers are attached; a connect, write or read that exceeds 60 seconds fails with an
        // IOException, which RetrofitCallback reports as a network error.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(headerInterceptor)
                .addInterceptor(loggingInterceptor)
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
        // Date fields in request and response bodies use this pattern, with milliseconds and a
        // numeric zone offset such as +0000.
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                .create();
        // Retrofit rejects a base URL that does not end with a slash, and the relative paths in
        // Api are resolved against it.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.api_base_url))
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        api = retrofit.create(Api.class);
    }

    @Override
    public void setAuthToken(String authToken) {
        // Takes effect for requests sent after this call; passing null stops both headers.
        headerInterceptor.setAuthToken(authToken);
    }

    @Override
    public void setCurrentOrganization(Organization organization) {
        // A null organization drops the X-Current-Organization header from later requests but
        // keeps the Authorization header.
        if (organization != null) {
            headerInterceptor.setCurrentOrganizationUuid(organization.getUuid());
        } else {
            headerInterceptor.setCurrentOrganizationUuid(null);
        }
    }

    @Override
    public void login(@NonNull String userEmail, @NonNull String password, @NonNull DataSource.Callback<Session> callback) {
        // The credentials travel in the body of the session request, not in headers.
        User user = new User(userEmail, password);
        Call<Session> call = api.createSession(user);
        call.enqueue(new RetrofitCallback<>(callback));
    }

    @Override
    public void logout(DataSource.Callback<Void> callback) {
        // The request carries whatever headers are set when it is sent, and the locally held token
        // is left as it is.
        Call<Void> call = api.deleteSession();
        call.enqueue(new RetrofitCallback<>(callback));
    }

    @Override
    public void changePassword(@NonNull String currentPassword, @NonNull String newPassword, @NonNull DataSource.Callback<Void> callback) {
        // Gson serializes the map as a JSON object with exactly these two keys.
        HashMap<String, String> body = new HashMap<>();
        body.put("currentPassword", currentPassword);
        body.put("newPassword", newPassword);
        Call<Void> call = api.changePassword(body);
        call.enqueue(new RetrofitCallback<>(callback));
    }

    @Override
    public void forgotPassword(@NonNull String userEmail, @NonNull DataSource.Callback<Void> callback) {
        HashMap<String, String> body = new HashMap<>();
        body.put("email", userEmail);
        // The source field is fixed to App for every request from this class.
        body.put("source", "App");
        Call<Void> call = api.forgotPassword(body);
        call.enqueue(new RetrofitCallback<>(callback));
    }

    @Override
    public void resetPassword(@NonNull String userEmail, @NonNull String resetCode, @NonNull String newPassword, @NonNull DataSource.Callback<Session> callback) {
        HashMap<String, String> body = new HashMap<>();
        body.put("email", userEmail);
        body.put("resetCode", resetCode);
        body.put("newPassword", newPassword);
        // Unlike forgotPassword, a successful reset returns a Session.
        Call<Session> call = api.resetPassword(body);
        call.enqueue(new RetrofitCallback<>(callback));
    }

    @Override
    public void getAppVersion(@NonNull String osName, @NonNull Integer appVersionNo, DataSource.Callback<AppVersion> callback) {
        Call<AppVersion> call = api.getAppVersion(osName, appVersionNo);
        call.enqueue(new RetrofitCallback<>(callback));
    }

    @Override
    public void getUser(@NonNull DataSource.Callback<User> callback) {
        Call<User> call = api.getUser();
        call.enqueue(new RetrofitCallback<>(callback));
    }

    @Override
    public void getOrganizationUnits(@NonNull DataSource.Callback<List<OrganizationUnit>> callback) {
        Call<List<OrganizationUnit>> call = api.getOrganizationUnits();
        call.enqueue(new RetrofitCallback<>(callback));
    }

    @Override
    public void getOrganizationUnitsForRead(@NonNull DataSource.Callback<List<OrganizationUnit>> callback) {
        Call<List<OrganizationUnit>> call = api.getOrganizationUnitsForRead();
        call.enqueue(new RetrofitCallback<>(callback));
    }

    @Override
    public void getForms(OrganizationUnit organizationUnit, @NonNull DataSource.Callback<List<Form>> callback) {
        // Only the unit's id is sent, so organizationUnit must not be null.
        Call<List<Form>> call = api.getForms(organizationUnit.getId());
        call.enqueue(new RetrofitCallback<>(callback));
    }

    @Override
    public void createSubmission(Integer organizationUnitId, Integer formId, @NonNull Form form, @NonNull DataSource.Callback<Submission> callback) {
        Call<Submission> call = api.createSubmission(organizationUnitId, formId, form);
        call.enqueue(new RetrofitCallback<>(callback));
    }

    @Override
    public void updateSubmission(Integer organizationUnitId, Integer formId, Integer submissionId, @NonNull Form form, @NonNull DataSource.Callback<Submission> callback) {
        Call<Submission> call = api.updateSubmission(organizationUnitId, formId, submissionId, form);
        call.enqueue(new RetrofitCallback<>(callback));
    }

    @Override
    public void getReports(@NonNull DataSource.Callback<List<Report>> callback) {
        Call<List<Report>> call = api.getReports();
        call.enqueue(new RetrofitCallback<>(callback));
    }

    @Override
    public void getReportTags(@NonNull Integer reportId, @NonNull DataSource.Callback<List<TagType>> callback) {
        Call<List<TagType>> call = api.getReportTags(reportId);
        call.enqueue(new RetrofitCallback<>(callback));
    }

    @Override
    public void getReportData(@NonNull Report report, String date, Set<Integer> tagIds, Integer organizationUnitId, @NonNull DataSource.Callback<DataTable> callback) {
        // Only the id is taken from the report; a null date, tagIds or organizationUnitId is left
        // out of the query.
        Call<DataTable> call = api.getReportData(report.getId(), date, tagIds, organizationUnitId);
        call.enqueue(new RetrofitCallback<>(callback));
    }
}
