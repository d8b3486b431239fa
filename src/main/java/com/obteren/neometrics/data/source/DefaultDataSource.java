/*
 * Implements every DataSource method by throwing UnsupportedOperationException, so a subclass
 * overrides only the operations it supports and any other call fails at once instead of doing
 * nothing. DataRepository extends it, so calling a method the repository does not override, such
 * as setAuthToken, saveAuthToken or saveCurrentUser, on the repository throws. The exception is
 * thrown before any callback method runs, so a caller sees an unsupported call as a thrown
 * exception, not as a failure callback such as onUnexpectedError.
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
import java.util.Set;

/**
 * Default Data Source implementation to provide a base for other implementations to extend.
 */
public class DefaultDataSource implements DataSource {

	/**
	 * Setting and saving the token are separate methods, so a source can support one without the
	 * other; DataRepository overrides neither.
	 */
	public void setAuthToken(String authToken) {
		unsupported();
	}


	public void saveAuthToken(String authToken) {
		unsupported();
	}


    public void setCurrentOrganization(Organization organization) {
        unsupported();
    }


    public void saveCurrentOrganization(Organization organization) {
        unsupported();
    }


    @Override
    public void getAppVersion(@NonNull String osName, @NonNull Integer versionNo,
                              Callback<AppVersion> callback) {
        unsupported();
    }


    @Override
    public void saveAppVersionIgnoredByUser(@NonNull Integer versionNoIgnoredByUser) {
        unsupported();
    }


    @Override
    public void getAppVersionIgnoredByUser(@NonNull Callback<Integer> callback) {
        unsupported();
    }


    /**
     * Never returns normally, since unsupported always throws; the return is there only because
     * Java requires a non-void method to end with one.
     */
    public User getCurrentUser() {
        unsupported();
        return null;
    }


    public void saveMustChangePassword(boolean mustChangePassword) {
        unsupported();
    }


	public void login(@NonNull String email, @NonNull String password, @NonNull Callback<Session> callback) {
		unsupported();
	}


	public void logout(Callback<Void> callback) {
		unsupported();
	}


	@Override
	public void changePassword(@NonNull String currentPassword, @NonNull String newPassword,
	                         @NonNull Callback<Void> callback) {
		unsupported();
	}


	@Override
	public void forgotPassword(@NonNull String email, @NonNull Callback<Void> callback) {
		unsupported();
	}


	@Override
	public void resetPassword(@NonNull String email, @NonNull String resetCode,
	                          @NonNull String newPassword, @NonNull Callback<Session> callback) {
		unsupported();
	}


	public void saveCurrentUser(@NonNull User user) {
		unsupported();
	}


	public void getUser(@NonNull Callback<User> callback) {
		unsupported();
	}


	public void getOrganizationUnits(@NonNull Callback<List<OrganizationUnit>> callback) {
		unsupported();
	}


	@Override
	public void getOrganizationUnitsForRead(@NonNull Callback<List<OrganizationUnit>> callback) {
		unsupported();
	}


	public void getForms(OrganizationUnit organizationUnit, @NonNull Callback<List<Form>> callback) {
		unsupported();
	}


	@Override
	public void getForm(Integer formId, Date submittedFor, @NonNull Callback<Form> callback) {
		unsupported();
	}


    @Override
    public void createSubmission(Integer organizationUnitId, Integer formId, @NonNull Form form,
                                 @NonNull Callback<Submission> callback) {
        unsupported();
    }


    @Override
    public void updateSubmission(Integer organizationUnitId, Integer formId, Integer submissionId,
                                 @NonNull Form form, @NonNull Callback<Submission> callback) {
        unsupported();
    }


    public void getReports(@NonNull Callback<List<Report>> callback) {
        unsupported();
    }


    @Override
    public void getReportTags(@NonNull Integer reportId, @NonNull Callback<List<TagType>> callback) {
        unsupported();
    }


    @Override
    public void getReportData(@NonNull Report report, String date, Set<Integer> tagIds,
                              Integer organizationUnitId, @NonNull Callback<DataTable> callback) {
		 unsupported();
	}
	
	/**
	 * Every stub calls this, and the message is the same for each operation, so only the stack
	 * trace tells which method was called.
	 */
	private void unsupported() {
		throw new UnsupportedOperationException("This operation is not supported.");
	}
}
