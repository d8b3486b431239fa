/*
 * Declares the REST endpoints as Retrofit methods, each returning a Call that RemoteDataSource
 * enqueues. Paths are relative to the base URL set there, and the authentication and organization
 * headers come from HeaderInterceptor rather than from these declarations.
 */
package com.obteren.neometrics.data.source.remote;

import com.obteren.neometrics.data.AppVersion;
import com.obteren.neometrics.data.DataTable;
import com.obteren.neometrics.data.Form;
import com.obteren.neometrics.data.OrganizationUnit;
import com.obteren.neometrics.data.Report;
import com.obteren.neometrics.data.Session;
import com.obteren.neometrics.data.Submission;
import com.obteren.neometrics.data.TagType;
import com.obteren.neometrics.data.User;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The REST API interface for the remote data source.
 */
public interface Api {

    /**
     * Login: the User body carries the email and password, and the reply is a Session.
     */
    @POST("sessions")
    Call<Session> createSession(@Body User user);

    @DELETE("sessions")
    Call<Void> deleteSession();

    @PUT("change-password")
    Call<Void> changePassword(@Body HashMap<String, String> body);

    @POST("forgot-password")
    Call<Void> forgotPassword(@Body HashMap<String, String> body);

    @PUT("reset-password")
    Call<Session> resetPassword(@Body HashMap<String, String> body);

    @GET("app/os/{osName}/version/{versionNo}")
    Call<AppVersion> getAppVersion(@Path("osName") String osName, @Path("versionNo") Integer versionNo);

    @GET("users/me")
    Call<User> getUser();

    /**
     * The fixed query string is part of the path; this list and the one below differ only in
     * access, write here and read there.
     */
    @GET("organization-units?manage=no&access=write")
    Call<List<OrganizationUnit>> getOrganizationUnits();

    @GET("organization-units?manage=no&access=read")
    Call<List<OrganizationUnit>> getOrganizationUnitsForRead();

    /**
     * Path values are placed into the URL, so an id of 12 gives organization-units/12/forms.
     */
    @GET("organization-units/{organizationUnitId}/forms")
    Call<List<Form>> getForms(@Path("organizationUnitId") Integer organizationUnitId);

    @POST("organization-units/{organizationUnitId}/forms/{formId}/submissions")
    Call<Submission> createSubmission(@Path("organizationUnitId") Integer organizationUnitId, @Path("formId") Integer formId, @Body Form form);

    /**
     * Same path as createSubmission plus the submission id, sent with PUT and the full form body.
     */
    @PUT("organization-units/{organizationUnitId}/forms/{formId}/submissions/{submissionId}")
    Call<Submission> updateSubmission(@Path("organizationUnitId") Integer organizationUnitId, @Path("formId") Integer formId, @Path("submissionId") Integer submissionId, @Body Form form);

    @GET("reports?manage=no&client=mobile")
    Call<List<Report>> getReports();

    @GET("reports/{reportId}/tags")
    Call<List<TagType>> getReportTags(@Path("reportId") Integer reportId);

    /**
     * Retrofit repeats a set query parameter once per element, so tags 3 and 7 become
     * tags=3&tags=7, and it drops any query parameter whose value is null, so date, tags and
     * organization-unit can each be left out.
     */
    @GET("reports/{reportId}/generate")
    Call<DataTable> getReportData(@Path("reportId") Integer reportId, @Query("date") String date, @Query("tags") Set<Integer> tagIds, @Query("organization-unit") Integer organizationUnitId);
}
