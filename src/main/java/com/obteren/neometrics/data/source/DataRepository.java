/*
 * Sits between callers and two data sources: most calls go to the remote source, and the caller's
 * callback is wrapped in a ForwardingDataSourceCallback so results can be sorted, cached or saved
 * locally before being passed on. The auth token and current organization are pushed into the
 * remote source on login, password reset, user load and getCurrentUser, and mirrored into the
 * local source. Read-only organization units and report tag types are cached in a DataCache, which
 * login, logout and resetPassword clear, and the forms from the last getForms call are kept for
 * getForm.
 */
package com.obteren.neometrics.data.source;

import android.support.annotation.NonNull;

import com.obteren.neometrics.data.AppVersion;
import com.obteren.neometrics.data.DataTable;
import com.obteren.neometrics.data.Field;
import com.obteren.neometrics.data.Form;
import com.obteren.neometrics.data.Organization;
import com.obteren.neometrics.data.OrganizationUnit;
import com.obteren.neometrics.data.Report;
import com.obteren.neometrics.data.Section;
import com.obteren.neometrics.data.Session;
import com.obteren.neometrics.data.Submission;
import com.obteren.neometrics.data.Tag;
import com.obteren.neometrics.data.TagType;
import com.obteren.neometrics.data.User;
import com.crashlytics.android.Crashlytics;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Repository to handle switching between remote and local data sources.
 */
public class DataRepository extends DefaultDataSource {

	private static DataRepository INSTANCE = null;

	private final DataSource remoteDataSource;
	private final DataSource localDataSource;

	/**
	 * Cleared on login, logout and password reset, so lists loaded under one session are not
	 * returned under the next.
	 */
	private DataCache cache = new DataCache();
	/**
	 * Forms from the most recent successful getForms call, already sorted; getForm searches only
	 * this list.
	 */
	private List<Form> cachedForms;


	/**
	 * Returns the singleton instance of this class, first creating it if needed.
	 */
	public static DataRepository getInstance(DataSource remoteDataSource,
	                                         DataSource localDataStore) {
		// The sources passed in are used only on the first call; later calls return the existing
		// instance and ignore their arguments.
		if (INSTANCE == null) {
			INSTANCE = new DataRepository(remoteDataSource, localDataStore);
		}
		return INSTANCE;
	}

	/**
	 * Prevent direct instantiation, require singleton instance.
	 */
	private DataRepository(@NonNull DataSource remoteDataSource,
	                       @NonNull DataSource localDataStore) {
		this.remoteDataSource = remoteDataSource;
		this.localDataSource = localDataStore;
	}

	@Override
	public void login(@NonNull String email, @NonNull String password,
	                  @NonNull Callback<Session> callback) {
		// Clears the token and organization in both sources before the request, so a failed login
		// leaves no earlier session in place.
		remoteDataSource.setAuthToken(null);
		remoteDataSource.setCurrentOrganization(null);
		localDataSource.saveAuthToken(null);
		localDataSource.saveCurrentOrganization(null);
		cache.clear();
		// On success the new token is set on the remote source for later requests and saved
		// locally before the caller sees the session; failures pass straight through to the
		// caller.
		remoteDataSource.login(email, password, new ForwardingDataSourceCallback<Session>(callback) {
			@Override
			public void onDataLoaded(Session data) {
				remoteDataSource.setAuthToken(data.getAuthToken());
				localDataSource.saveAuthToken(data.getAuthToken());
				super.onDataLoaded(data);
			}
		});
	}

	@Override
	public void logout(Callback<Void> callback) {
		// The remote logout receives the caller's callback and is called while the remote source
		// still holds its token; the local source is logged out with a null callback, so only the
		// remote result reaches the caller.
		remoteDataSource.logout(callback);
		remoteDataSource.setAuthToken(null);
		remoteDataSource.setCurrentOrganization(null);
		localDataSource.logout(null);
		cache.clear();
	}

	@Override
	public void changePassword(@NonNull final String currentPassword, @NonNull final String newPassword,
	                         @NonNull Callback<Void> callback) {
		remoteDataSource.changePassword(currentPassword, newPassword,
				new ForwardingDataSourceCallback<Void>(callback) {
					@Override
					public void onDataLoaded(Void data) {
						// The locally saved must-change-password flag is cleared only once the
						// server accepts the change.
						localDataSource.saveMustChangePassword(false);
						super.onDataLoaded(data);
					}
				});
	}

	@Override
	public void forgotPassword(@NonNull String email, @NonNull Callback<Void> callback) {
		remoteDataSource.forgotPassword(email, callback);
	}

	@Override
	public void resetPassword(@NonNull String email, @NonNull String resetCode,
	                          @NonNull String newPassword, @NonNull Callback<Session> callback) {
		// Only the remote token is dropped before the request; the current organization and the
		// locally saved token stay as they are until success replaces the token.
		remoteDataSource.setAuthToken(null);
		cache.clear();
		remoteDataSource.resetPassword(email, resetCode, newPassword,
				new ForwardingDataSourceCallback<Session>(callback) {
					@Override
					public void onDataLoaded(Session data) {
						remoteDataSource.setAuthToken(data.getAuthToken());
						localDataSource.saveAuthToken(data.getAuthToken());
						super.onDataLoaded(data);
					}
				});
	}

    /**
     * Version checks ask the server, while the version the user chose to skip is kept only in the
     * local source, as the next two methods show.
     */
    @Override
    public void getAppVersion(@NonNull String osName, @NonNull Integer versionNo,
                              Callback<AppVersion> callback) {
        remoteDataSource.getAppVersion(osName, versionNo, callback);
    }

    @Override
    public void saveAppVersionIgnoredByUser(@NonNull Integer versionNoIgnoredByUser) {
        localDataSource.saveAppVersionIgnoredByUser(versionNoIgnoredByUser);
    }

    @Override
    public void getAppVersionIgnoredByUser(@NonNull Callback<Integer> callback) {
        localDataSource.getAppVersionIgnoredByUser(callback);
    }

    /**
     * Restores a session from the local source. A stored user counts only with a current
     * organization holding at least one permission; otherwise both sources are logged out and null
     * is returned. Else the user's token and organization are loaded into the remote source and
     * the user is tagged in Crashlytics reports.
     */
    @Override
	public User getCurrentUser() {
		User currentUser = localDataSource.getCurrentUser();

		// Any null along this chain, or an empty permission set, is treated as no usable session.
		if (currentUser == null
				|| currentUser.getCurrentOrganization() == null
				|| currentUser.getCurrentOrganization().getPermissions() == null
				|| currentUser.getCurrentOrganization().getPermissions().size() == 0) {
			remoteDataSource.setAuthToken(null);
			remoteDataSource.setCurrentOrganization(null);
			localDataSource.logout(null);
			currentUser = null;
		} else {
			remoteDataSource.setAuthToken(currentUser.getAuthToken());
			remoteDataSource.setCurrentOrganization(currentUser.getCurrentOrganization());
			// The user's id must be non-null here, since toString is called on it.
			Crashlytics.setUserIdentifier(currentUser.getId().toString());
			Crashlytics.setUserName(currentUser.getName());
		}

		return currentUser;
	}

	@Override
	public void getUser(@NonNull Callback<User> callback) {
		remoteDataSource.getUser(new ForwardingDataSourceCallback<User>(callback) {
			@Override
			public void onDataLoaded(User data) {
				// The first organization in the user's list becomes the current one: it is set on
				// the user and the remote source and saved locally, and the user is saved locally
				// too, all before the caller is told.
				Organization currentOrganization = data.getOrganizations().get(0);
				data.setCurrentOrganization(currentOrganization);
				remoteDataSource.setCurrentOrganization(currentOrganization);
				localDataSource.saveCurrentOrganization(currentOrganization);
				localDataSource.saveCurrentUser(data);
				Crashlytics.setUserIdentifier(data.getId().toString());
				Crashlytics.setUserName(data.getName());
				super.onDataLoaded(data);
			}
		});
	}

	/**
	 * Fetched from the remote source and sorted on every call, with no caching, unlike the read
	 * variant below.
	 */
	@Override
	public void getOrganizationUnits(@NonNull Callback<List<OrganizationUnit>> callback) {
		remoteDataSource.getOrganizationUnits(new ForwardingDataSourceCallback<List<OrganizationUnit>>(callback) {
			@Override
			public void onDataLoaded(List<OrganizationUnit> data) {
				sortOrganizationUnits(data);
				super.onDataLoaded(data);
			}
		});
	}

	@Override
	public void getOrganizationUnitsForRead(@NonNull Callback<List<OrganizationUnit>> callback) {
		// A cached list is returned at once with no remote call, and it is the same list object
		// earlier callers got, until the DataCache is cleared.
		if (cache.getOrganizationUnits() != null) {
			callback.onDataLoaded(cache.getOrganizationUnits());
		} else {
			remoteDataSource.getOrganizationUnitsForRead(new ForwardingDataSourceCallback<List<OrganizationUnit>>(callback) {
				@Override
				public void onDataLoaded(List<OrganizationUnit> data) {
					sortOrganizationUnits(data);
					cache.setOrganizationUnits(data);
					super.onDataLoaded(data);
				}
			});
		}
	}

	/**
	 * Sorts in place by name, ignoring case by lowercasing both names; for example "beta" comes
	 * before "Gamma".
	 */
	private void sortOrganizationUnits(List<OrganizationUnit> organizationUnits) {
		Collections.sort(organizationUnits, new Comparator<OrganizationUnit>() {
			@Override
			public int compare(OrganizationUnit o1, OrganizationUnit o2) {
				return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
			}
		});
	}

	@Override
	public void getForms(OrganizationUnit organizationUnit, @NonNull Callback<List<Form>> callback) {
		remoteDataSource.getForms(organizationUnit, new ForwardingDataSourceCallback<List<Form>>(callback) {
			@Override
			public void onDataLoaded(List<Form> data) {
				sortForms(data);
				// Replaced only when a load succeeds, so a failed call leaves the previous forms
				// available to getForm.
				cachedForms = data;
				super.onDataLoaded(data);
			}
		});
	}

	/**
	 * Non-adhoc forms come first and adhoc forms last, adhoc ones by ascending sequence. Two
	 * non-adhoc forms with the same id are ordered by submittedFor time, oldest first, and
	 * different ids by sequence; for example form 7 due on two dates comes out earlier date first.
	 * Sections and fields of each form are then sorted as well.
	 */
	private void sortForms(List<Form> forms) {
		Collections.sort(forms, new Comparator<Form>() {
			@Override
			public int compare(Form f1, Form f2) {
				int compareVal;
				if (f1.isAdhoc() && f2.isAdhoc()) {
					compareVal = f1.getSequence() - f2.getSequence();
				} else if (f1.isAdhoc()) {
					compareVal = 1;
				} else if (f2.isAdhoc()) {
					compareVal = -1;
				} else {
					// The == test also matches two null ids, which equals could not, since equals
					// is only called when f1's id is non-null.
					if (f1.getId() == f2.getId()
							|| (f1.getId() != null && f1.getId().equals(f2.getId()))) {
						// Non-adhoc forms that share an id must carry a submittedFor date, since
						// getTime is called on it.
						long f1Timestamp = f1.getSubmittedFor().getTime();
						long f2Timestamp = f2.getSubmittedFor().getTime();
						if (f1Timestamp < f2Timestamp) {
							compareVal = -1;
						} else if (f1Timestamp > f2Timestamp) {
							compareVal = 1;
						} else {
							compareVal = 0;
						}
					} else {
						compareVal = f1.getSequence() - f2.getSequence();
					}
				}
				return compareVal;
			}
		});
		for (Form form : forms) {
			sortFormSections(form.getSections());
		}
	}

	/**
	 * Sections go by ascending sequence, then each section's fields are sorted in turn.
	 */
	private void sortFormSections(List<Section> sections) {
		Collections.sort(sections, new Comparator<Section>() {
			@Override
			public int compare(Section s1, Section s2) {
				return s1.getSequence() - s2.getSequence();
			}
		});
		for (Section section : sections) {
			sortFormFields(section.getFields());
		}
	}

	/**
	 * Ascending sequence, so fields with sequences 3, 1, 2 come out as 1, 2, 3.
	 */
	private void sortFormFields(List<Field> fields) {
		Collections.sort(fields, new Comparator<Field>() {
			@Override
			public int compare(Field f1, Field f2) {
				return f1.getSequence() - f2.getSequence();
			}
		});
	}

	@Override
	public void getForm(Integer formId, Date submittedFor, @NonNull Callback<Form> callback) {
		// Looks the form up among those loaded by the last getForms call.
		Form form = null;
		if (cachedForms != null) {
			for (Form f : cachedForms) {
				// An adhoc form matches on id alone, while any other form must also match
				// submittedFor exactly, so one form id can stand for several dated forms. No
				// remote call is made: with no loaded forms or no match the caller gets
				// onDataNotAvailable. Each cached form's id must be non-null here.
				if (f.getId().equals(formId)
						&& (f.isAdhoc() || f.getSubmittedFor().equals(submittedFor))) {
					form = f;
					break;
				}
			}
		}
		if (form != null) {
			callback.onDataLoaded(form);
		} else {
			callback.onDataNotAvailable();
		}
	}

	@Override
	public void createSubmission(Integer organizationUnitId, Integer formId, @NonNull Form form,
	                             @NonNull Callback<Submission> callback) {
		// Submissions pass straight to the remote source with the caller's callback; nothing is
		// cached or sorted.
		remoteDataSource.createSubmission(organizationUnitId, formId, form, callback);
	}

	@Override
	public void updateSubmission(Integer organizationUnitId, Integer formId, Integer submissionId,
	                             @NonNull Form form, @NonNull Callback<Submission> callback) {
		remoteDataSource.updateSubmission(organizationUnitId, formId, submissionId, form, callback);
	}

	@Override
	public void getReports(@NonNull Callback<List<Report>> callback) {
		// Fetched on every call and sorted by name, ignoring case.
		remoteDataSource.getReports(new ForwardingDataSourceCallback<List<Report>>(callback) {
			@Override
			public void onDataLoaded(List<Report> data) {
				sortReports(data);
				super.onDataLoaded(data);
			}
		});
	}

	private void sortReports(List<Report> reports) {
		Collections.sort(reports, new Comparator<Report>() {
			@Override
			public int compare(Report o1, Report o2) {
				return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
			}
		});
	}

	@Override
	public void getReportTags(@NonNull final Integer reportId,
	                          @NonNull Callback<List<TagType>> callback) {
		// A cached hit returns at once. On a miss the types are sorted by name, each type's tags
		// are sorted too, and the list is cached under the report id before the caller sees it, so
		// later calls for that report skip the server until the cache is cleared.
		if (cache.getTagTypes(reportId) != null) {
			callback.onDataLoaded(cache.getTagTypes(reportId));
		} else {
			remoteDataSource.getReportTags(reportId, new ForwardingDataSourceCallback<List<TagType>>(callback) {
				@Override
				public void onDataLoaded(List<TagType> data) {
					sortTagTypes(data);
					for (TagType tagType : data) {
						// A type sent without tags gets an empty list, which the screens skip.
						if (tagType.getTags() == null) {
							tagType.setTags(Collections.<Tag>emptyList());
						}
						sortTags(tagType.getTags());
					}
					cache.addTagTypes(reportId, data);
					super.onDataLoaded(data);
				}
			});
		}
	}

	private void sortTagTypes(List<TagType> tagTypes) {
		Collections.sort(tagTypes, new Comparator<TagType>() {
			@Override
			public int compare(TagType o1, TagType o2) {
				return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
			}
		});
	}

	private void sortTags(List<Tag> tags) {
		Collections.sort(tags, new Comparator<Tag>() {
			@Override
			public int compare(Tag o1, Tag o2) {
				return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
			}
		});
	}

	@Override
	public void getReportData(@NonNull Report report, String date, Set<Integer> tagIds,
	                          Integer organizationUnitId,
	                          @NonNull Callback<DataTable> callback) {
		// The report data reaches the caller unchanged; the override only calls super.
		remoteDataSource.getReportData(report, date, tagIds, organizationUnitId,
				new ForwardingDataSourceCallback<DataTable>(callback) {
					@Override
					public void onDataLoaded(DataTable data) {
						super.onDataLoaded(data);
					}
				});
	}
}
