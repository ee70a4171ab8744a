/*
 * Stores account data and app options in two SharedPreferences files and exposes a typed getter
 * and setter for each key. Account fields, registration and activation flags, the last fragment,
 * the last sync time and the rating date live in the private "prefs" file. Only the
 * call-interception switch lives in the default preferences. init must run before any getter or
 * setter, because both handles are set only there.
 */
package com.ixtatia.dialcoapp.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;

import java.util.Date;

/**
 * Classe d'aide aux préférences
 **/
public class PrefsHelper {

    /**
     * Replaced on every init call and never read here, so callers keep the object that init
     * returns.
     */
    private static PrefsHelper instance;
    private SharedPreferences prefs;
    private SharedPreferences options;


    /**
     * Builds a new helper on each call instead of reusing the stored instance, so different
     * callers may hold separate objects backed by the same files.
     */
    public static synchronized PrefsHelper init(Context context) {
        instance = new PrefsHelper();
        // Account data lives in the "prefs" file, and options live in the default preferences.
        instance.prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        instance.options = PreferenceManager.getDefaultSharedPreferences(context);
        return instance;
    }

    /**
     * The string getters return null when the key has never been written.
     */
    public String getUsername() {
        return prefs.getString("username", null);
    }

    public String getPassword() {
        return prefs.getString("password", null);
    }

    public String getFirstname() {
        return prefs.getString("firstname", null);
    }

    public String getLastname() {
        return prefs.getString("lastname", null);
    }

    public String getPhone() {
        return prefs.getString("phone", null);
    }

    public String getTokenReset() {
        return prefs.getString("tokenReset", null);
    }

    public String getEmail() {
        return prefs.getString("email", null);
    }

    public boolean isRegistered() {
        return prefs.getBoolean("registered", false);
    }

    /**
     * Phone activation is stored under "activated" and email activation under "mail_activated".
     */
    public boolean isPhoneActivated() {
        return prefs.getBoolean("activated", false);
    }

    public boolean isEmailActivated() {
        return prefs.getBoolean("mail_activated", false);
    }

    public boolean isDisabledCallInterception() {
        return options.getBoolean("disable_call_interception", false);
    }

    public void setDisabledCallInterception(boolean disabledCallInterception) {
        options.edit().putBoolean("disable_call_interception", disabledCallInterception).apply();
    }

    /**
     * commit writes synchronously; its result is not checked, so these account setters return true
     * whatever commit reports.
     */
    public boolean setUsername(String username) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("username", username);
        editor.commit();
        return true;
    }

    public boolean setPassword(String password) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("password", password);
        editor.commit();
        return true;
    }

    public boolean setFirstname(String firstname) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("firstname", firstname);
        editor.commit();
        return true;
    }

    public boolean setLastname(String lastname) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("lastname", lastname);
        editor.commit();
        return true;
    }

    public boolean setEmail(String email) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("email", email);
        editor.commit();
        return true;
    }

    public boolean setPhone(String phone) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("phone", phone);
        editor.commit();
        return true;
    }

    public boolean setRegistered(boolean registered) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("registered", registered);
        editor.commit();
        return true;
    }

    public boolean setPhoneActivated(boolean activated) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("activated", activated);
        editor.commit();
        return true;
    }

    public boolean setEmailActivated(boolean activated) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("mail_activated", activated);
        editor.commit();
        return true;
    }

    /**
     * apply writes in the background, unlike the account setters, which use commit.
     */
    public void setLastFragment(String fragName) {
        prefs.edit().putString("lastFragment", fragName).apply();
    }

    public String getLastFragment() {
        return prefs.getString("lastFragment", "");
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        prefs.edit().putString("last_uptade_time", lastUpdateTime).apply();
    }

    /**
     * Returns an empty string until a sync has stored a time; SyncTask writes it in the
     * dateTimeFormat layout.
     */
    public String getLastUpdateTime() {
        return prefs.getString("last_uptade_time", "");
    }

    public void setTokenReset(String resetToken) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("tokenReset", resetToken);
        editor.commit();
    }

    /**
     * Stored as epoch milliseconds, with 0 meaning unset, so a Date exactly at the epoch would
     * also read back as null.
     */
    public Date getAppRateDate() {
        long lTime = prefs.getLong("app_launch_rate", 0);
        if (lTime == 0)
            return null;
        else
            return new Date(lTime);
    }

    /**
     * date must be non-null, because its time is read directly.
     */
    public void setAppRateDate(Date date) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("app_launch_rate", date.getTime());
        editor.commit();
    }
}
