/*
 * Keeps the user session and app settings as fields in memory, mirrored to one private
 * SharedPreferences file. The constructor loads every key once; after that the getters and setters
 * touch only the fields, and nothing reaches storage until savePreferences writes all keys in one
 * edit. Callers therefore set values and then save, and clearPreferences followed by
 * savePreferences is how stored data is wiped. Every read, write, load and save holds the same
 * lock object.
 */
package com.obteren.neometrics.data.source.local;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

@SuppressWarnings("CanBeFinal")
// Class used to help saving preferences to the Android SharedPreferences.
public class PreferencesHelper {

    /**
     * Name of the preferences file; changing it or any key below makes previously stored values
     * unreachable, since loads would fall back to their defaults.
     */
    private static final String PREFS_NAME = "com.obteren.neometrics.prefs";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_USER_NAME = "userName";
    private static final String KEY_USER_EMAIL = "userEmail";
    private static final String KEY_AUTH_TOKEN = "authToken";
    private static final String KEY_MUST_CHANGE_PASSWORD = "mustChangePassword";
    private static final String KEY_CURRENT_ORGANIZATION_NAME = "currentOrganizationName";
    private static final String KEY_CURRENT_ORGANIZATION_UUID = "currentOrganizationUuid";
    private static final String KEY_CURRENT_ORGANIZATION_PERMISSIONS = "currentOrganizationPermissions";
    private static final String KEY_APP_VERSION_NO_IGNORED_BY_USER = "appVersionNoIgnoredByUser";

    /**
     * No setter can run while a save is copying the fields, but a sequence of setters from another
     * thread is not grouped into one step.
     */
    private final Object lock = new Object(); // Use for synchronization
    private Context context;
    /**
     * Boxed, but written with putInt, so it must hold a value whenever savePreferences runs; an id
     * never saved loads as 0.
     */
    private Integer userId;
    private String userName;
    private String userEmail;
    private String authToken;
    private boolean mustChangePassword;
    private String currentOrganizationName;
    private String currentOrganizationUuid;
    private Set<String> currentOrganizationPermissions;
    /**
     * Same rule as userId: read and written as an int, with default 0.
     */
    private Integer appVersionIgnoredByUser;

    public PreferencesHelper(Context context) {
        this.context = context;
        loadPreferences();
    }

    /**
     * The defaults decide what callers see for missing keys: 0 for the two integers, false for the
     * flag, and null for the strings and the permission set.
     */
    private void loadPreferences() {
        synchronized (lock) {
            // MODE_PRIVATE keeps the file readable only by this app.
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            userId = prefs.getInt(KEY_USER_ID, 0);
            userName = prefs.getString(KEY_USER_NAME, null);
            userEmail = prefs.getString(KEY_USER_EMAIL, null);
            authToken = prefs.getString(KEY_AUTH_TOKEN, null);
            mustChangePassword = prefs.getBoolean(KEY_MUST_CHANGE_PASSWORD, false);
            currentOrganizationName = prefs.getString(KEY_CURRENT_ORGANIZATION_NAME, null);
            currentOrganizationUuid = prefs.getString(KEY_CURRENT_ORGANIZATION_UUID, null);
            currentOrganizationPermissions = prefs.getStringSet(KEY_CURRENT_ORGANIZATION_PERMISSIONS, null);
            appVersionIgnoredByUser = prefs.getInt(KEY_APP_VERSION_NO_IGNORED_BY_USER, 0);
        }
    }

    /**
     * Resets the fields to the same values loadPreferences uses as defaults, so after a save and a
     * reload the helper matches a fresh install.
     */
    public void clearPreferences() {
        synchronized (lock) {
            userId = 0;
            userName = null;
            userEmail = null;
            authToken = null;
            mustChangePassword = false;
            currentOrganizationName = null;
            currentOrganizationUuid = null;
            currentOrganizationPermissions = null;
            appVersionIgnoredByUser = 0;
        }
    }

    /**
     * Writes every field, not just changed ones, so any value set in memory since the last save
     * goes out with it.
     */
    public void savePreferences() {
        synchronized (lock) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(KEY_USER_ID, userId);
            // Putting a null string or set removes the key, which then loads back as null through
            // the defaults above.
            editor.putString(KEY_USER_NAME, userName);
            editor.putString(KEY_USER_EMAIL, userEmail);
            editor.putString(KEY_AUTH_TOKEN, authToken);
            editor.putBoolean(KEY_MUST_CHANGE_PASSWORD, mustChangePassword);
            editor.putString(KEY_CURRENT_ORGANIZATION_NAME, currentOrganizationName);
            editor.putString(KEY_CURRENT_ORGANIZATION_UUID, currentOrganizationUuid);
            editor.putStringSet(KEY_CURRENT_ORGANIZATION_PERMISSIONS, currentOrganizationPermissions);
            editor.putInt(KEY_APP_VERSION_NO_IGNORED_BY_USER, appVersionIgnoredByUser);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so no result or error reaches the caller.
            editor.apply();
        }
    }

    public Integer getUserId() {
        synchronized (lock) {
            return userId;
        }
    }

    public void setUserId(Integer userId) {
        synchronized (lock) {
            this.userId = userId;
        }
    }

    public String getUserName() {
        synchronized (lock) {
            return userName;
        }
    }

    public void setUserName(String userName) {
        synchronized (lock) {
            this.userName = userName;
        }
    }

    public String getUserEmail() {
        synchronized (lock) {
            return userEmail;
        }
    }

    public void setUserEmail(String userEmail) {
        synchronized (lock) {
            this.userEmail = userEmail;
        }
    }

    public String getAuthToken() {
        synchronized (lock) {
            return authToken;
        }
    }

    public void setAuthToken(String authToken) {
        synchronized (lock) {
            this.authToken = authToken;
        }
    }

    public boolean getMustChangePassword() {
        synchronized (lock) {
            return mustChangePassword;
        }
    }

    public void setMustChangePassword(boolean mustChangePassword) {
        synchronized (lock) {
            this.mustChangePassword = mustChangePassword;
        }
    }

    public String getCurrentOrganizationName() {
        synchronized (lock) {
            return currentOrganizationName;
        }
    }

    public void setCurrentOrganizationName(String currentOrganizationName) {
        synchronized (lock) {
            this.currentOrganizationName = currentOrganizationName;
        }
    }

    public String getCurrentOrganizationUuid() {
        synchronized (lock) {
            return currentOrganizationUuid;
        }
    }

    public void setCurrentOrganizationUuid(String currentOrganizationUuid) {
        synchronized (lock) {
            this.currentOrganizationUuid = currentOrganizationUuid;
        }
    }

    public Set<String> getCurrentOrganizationPermissions() {
        synchronized (lock) {
            return currentOrganizationPermissions;
        }
    }

    public void setCurrentOrganizationPermissions(Set<String> currentOrganizationPermissions) {
        synchronized (lock) {
            this.currentOrganizationPermissions = currentOrganizationPermissions;
        }
    }

    public Integer getAppVersionNoIgnoredByUser() {
        synchronized (lock) {
            return appVersionIgnoredByUser;
        }
    }

    public void setAppVersionNoIgnoredByUser(Integer appVersionNoIgnoredByUser) {
        synchronized (lock) {
            this.appVersionIgnoredByUser = appVersionNoIgnoredByUser;
        }
    }
}
