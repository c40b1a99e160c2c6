/*
 * Reads and writes the app's login state, API token, branch id and notification settings in one
 * private preferences file. Setters write through apply, so the getters see the value at once
 * while it is saved to disk in the background.
 */
package com.galmebex.merchant.dao.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceManager {
    private static final String KEY_USER_LOGGED_IN = "is_user_logged_in";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_BRANCH_ID = "branch_id";
    private static final String KEY_NOTIFICATION_REGISTERED = "is_notification_registered";
    private static final String KEY_NOTIFICATION_ENABLED = "pref_is_notification_enabled";
    private static final String KEY_FCM_TOKEN = "fcm_token";

    private final SharedPreferences preferences;

    public SharedPreferenceManager(Context context) {
        // The file name is the package name plus _preferences, the same file that
        // PreferenceManager.getDefaultSharedPreferences opens.
        preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Each call returns a fresh Editor; its changes are kept only when apply or commit is called
     * on it.
     */
    public SharedPreferences.Editor getEditor() {
        return preferences.edit();
    }

    public boolean isUserLoggedIn() {
        return preferences.getBoolean(KEY_USER_LOGGED_IN, false);
    }

    public void setUserLoggedIn(boolean loggedIn) {
        getEditor().putBoolean(KEY_USER_LOGGED_IN, loggedIn).apply();
    }

    public String getToken() {
        return preferences.getString(KEY_TOKEN, null);
    }

    /**
     * Passing null removes the key, so getToken returns null again.
     */
    public void setToken(String token) {
        putString(KEY_TOKEN, token);
    }

    public int getBranchId() {
        // Returns 0 when no id is stored. There is no setter here, so the key branch_id is written
        // through getEditor.
        return preferences.getInt(KEY_BRANCH_ID, 0);
    }

    public boolean isNotificationRegistered() {
        return preferences.getBoolean(KEY_NOTIFICATION_REGISTERED, false);
    }

    public boolean getNotificationRegistered() {
        return isNotificationRegistered();
    }

    public void setNotificationRegistered(boolean registered) {
        getEditor().putBoolean(KEY_NOTIFICATION_REGISTERED, registered).apply();
    }

    public boolean isNotificationEnabled() {
        // Defaults to true: notifications count as enabled until a stored value says otherwise.
        return getBoolean(KEY_NOTIFICATION_ENABLED, true);
    }

    public String getFcmToken() {
        return preferences.getString(KEY_FCM_TOKEN, null);
    }

    public void setFcmToken(String fcmToken) {
        putString(KEY_FCM_TOKEN, fcmToken);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public void putString(String key, String value) {
        getEditor().putString(key, value).apply();
    }
}
