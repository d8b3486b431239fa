/*
 * Declares the operations the repository and its remote and local sources share: session and token
 * handling, app version checks, users, organization units, forms and submissions, and reports.
 * Apart from getCurrentUser, every method returns nothing, and those that fetch data deliver a
 * result or a failure through a Callback. In the repository, set methods are called on the remote
 * source and save methods on the local one.
 */
package com.obteren.neometrics.data.source;

import android.support.annotation.NonNull;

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

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Source of the app's data.
 */
public interface DataSource {

    void setAuthToken(String authToken);

    void saveAuthToken(String authToken);

    void setCurrentOrganization(Organization organization);

    void saveCurrentOrganization(Organization organization);

    void getAppVersion(@NonNull String osName, @NonNull Integer versionNo,
                       Callback<AppVersion> callback);

    void saveAppVersionIgnoredByUser(@NonNull Integer versionNoIgnoredByUser);

    void getAppVersionIgnoredByUser(@NonNull Callback<Integer> callback);

    /**
     * The one member that returns its result directly instead of through a Callback; the
     * repository treats null as no stored session.
     */
    User getCurrentUser();

    void saveMustChangePassword(boolean mustChangePassword);

    void login(@NonNull String email, @NonNull String password, @NonNull Callback<Session> callback);

    /**
     * The callback may be null: the repository passes null when logging out the local source.
     */
    void logout(Callback<Void> callback);

    void changePassword(@NonNull String currentPassword, @NonNull String newPassword,
                        @NonNull Callback<Void> callback);

    void forgotPassword(@NonNull String email, @NonNull Callback<Void> callback);

    void resetPassword(@NonNull String email, @NonNull String resetCode,
                       @NonNull String newPassword, @NonNull Callback<Session> callback);

    void saveCurrentUser(@NonNull User user);

    void getUser(@NonNull Callback<User> callback);

    void getOrganizationUnits(@NonNull Callback<List<OrganizationUnit>> callback);

    void getOrganizationUnitsForRead(@NonNull Callback<List<OrganizationUnit>> callback);

    void getForms(OrganizationUnit organizationUnit, @NonNull Callback<List<Form>> callback);

    void getForm(Integer formId, Date submittedFor, @NonNull Callback<Form> callback);

    void createSubmission(Integer organizationUnitId, Integer formId, @NonNull Form form,
                          @NonNull Callback<Submission> callback);

    void updateSubmission(Integer organizationUnitId, Integer formId, Integer submissionId,
                          @NonNull Form form, @NonNull Callback<Submission> callback);

    void getReports(@NonNull Callback<List<Report>> callback);

    void getReportTags(@NonNull Integer reportId, @NonNull Callback<List<TagType>> callback);

    void getReportData(@NonNull Report report, String date, Set<Integer> tagIds,
                       Integer organizationUnitId, @NonNull Callback<DataTable> callback);


    /**
     * Receives the outcome of a request, either onDataLoaded with the result or one of the failure
     * methods; validation errors arrive as a map from string to string.
     */
    public interface Callback<T> {

        void onDataLoaded(T data);

        void onDataNotAvailable();

        void onValidationError(Map<String, String> errors);

        void onUnauthorizedError();

        void onNetworkError();

        void onUnexpectedError();
    }
}
