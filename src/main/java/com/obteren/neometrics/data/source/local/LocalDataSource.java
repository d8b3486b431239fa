/*
 * Persists the signed-in user's session, current organization and skipped app version through one
 * PreferencesHelper, which holds the values in memory and writes them to SharedPreferences. Each
 * save method sets one or more fields on the helper and then calls savePreferences, so each change
 * is written out in the same call. getCurrentUser rebuilds a User and its Organization from those
 * cached values, and logout wipes them all.
 */
package com.obteren.neometrics.data.source.local;

import android.content.Context;
import android.support.annotation.NonNull;

import com.obteren.neometrics.data.Organization;
import com.obteren.neometrics.data.User;
import com.obteren.neometrics.data.source.DataSource;
import com.obteren.neometrics.data.source.DefaultDataSource;

import java.util.Set;

public class LocalDataSource extends DefaultDataSource {

    private static LocalDataSource INSTANCE = null;
    private PreferencesHelper preferencesHelper;

    /**
     * Creates the instance lazily on the first call; later calls return that instance and ignore
     * the context they pass, because the helper was already built from the first one.
     */
    public static LocalDataSource getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new LocalDataSource(context);
        }
        return INSTANCE;
    }

    private LocalDataSource(Context context) {
        preferencesHelper = new PreferencesHelper(context);
    }

    @Override
    public void saveAuthToken(String authToken) {
        preferencesHelper.setAuthToken(authToken);
        preferencesHelper.savePreferences();
    }

    @Override
    public void saveCurrentOrganization(Organization organization) {
        // A null organization clears the stored name, UUID and permissions together, so
        // getCurrentUser returns null until another organization is saved.
        if (organization != null) {
            preferencesHelper.setCurrentOrganizationName(organization.getName());
            preferencesHelper.setCurrentOrganizationUuid(organization.getUuid());
            preferencesHelper.setCurrentOrganizationPermissions(organization.getPermissions());
        } else {
            preferencesHelper.setCurrentOrganizationName(null);
            preferencesHelper.setCurrentOrganizationUuid(null);
            preferencesHelper.setCurrentOrganizationPermissions(null);
        }
        preferencesHelper.savePreferences();
    }

    @Override
    public void saveCurrentUser(@NonNull User user) {
        preferencesHelper.setUserId(user.getId());
        preferencesHelper.setUserName(user.getName());
        preferencesHelper.setUserEmail(user.getEmail());
        preferencesHelper.setMustChangePassword(user.getMustChangePassword());
        preferencesHelper.savePreferences();
    }

    @Override
    public void saveMustChangePassword(boolean mustChangePassword) {
        preferencesHelper.setMustChangePassword(mustChangePassword);
        preferencesHelper.savePreferences();
    }

    @Override
    public void saveAppVersionIgnoredByUser(@NonNull Integer versionNoIgnoredByUser) {
        preferencesHelper.setAppVersionNoIgnoredByUser(versionNoIgnoredByUser);
        preferencesHelper.savePreferences();
    }

    @Override
    public void getAppVersionIgnoredByUser(@NonNull DataSource.Callback<Integer> callback) {
        // Yields 0 when no version was ever saved, because 0 is the default the helper loads; the
        // callback runs at once on the calling thread.
        Integer versionNoIgnoredByUser = preferencesHelper.getAppVersionNoIgnoredByUser();
        callback.onDataLoaded(versionNoIgnoredByUser);
    }

    @Override
    public User getCurrentUser() {
        String authToken = preferencesHelper.getAuthToken();
        String organizationUuid = preferencesHelper.getCurrentOrganizationUuid();

        // A session counts as present only when both the token and the organization UUID are
        // stored; a saved token with no organization, for example, yields null.
        if (authToken == null || organizationUuid == null) {
            return null;
        }

        // If no user was saved, the id reads back as 0 and the name and email as null.
        Integer userId = preferencesHelper.getUserId();
        String userName = preferencesHelper.getUserName();
        String userEmail = preferencesHelper.getUserEmail();
        boolean mustChangePassword = preferencesHelper.getMustChangePassword();
        String organizationName = preferencesHelper.getCurrentOrganizationName();
        Set<String> permissions = preferencesHelper.getCurrentOrganizationPermissions();

        User user = new User();
        user.setId(userId);
        user.setName(userName);
        user.setEmail(userEmail);
        user.setMustChangePassword(mustChangePassword);
        user.setAuthToken(authToken);

        Organization organization = new Organization();
        organization.setUuid(organizationUuid);
        organization.setName(organizationName);
        organization.setPermissions(permissions);
        user.setCurrentOrganization(organization);

        return user;
    }

    @Override
    public void logout(DataSource.Callback<Void> callback) {
        // Clearing only resets the in-memory values; the save that follows writes those empty
        // values out, which also resets the ignored app version to 0.
        preferencesHelper.clearPreferences();
        preferencesHelper.savePreferences();
        // The callback is optional here and receives null once the local data is wiped.
        if (callback != null) {
            callback.onDataLoaded(null);
        }
    }
}
