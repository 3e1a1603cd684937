/*
 * Reads and writes the login name and password in a private preferences file; setLoginName always
 * stores both together in one edit.
 */
package com.evderen.huimei.logistics.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The last login name and password, kept in SharedPreferences to prefill the login form.
 */
public class SPSaveData {

    private static final String PREFS_NAME = "sp_save_data";
    private static final String KEY_LOGIN_NAME = "login_name";
    private static final String KEY_LOGIN_PSW = "login_psw";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The saved login name, "" when none. */
    public static String loadLoginName(Context context) {
        // The empty default lets the login form be prefilled without a null check.
        return prefs(context).getString(KEY_LOGIN_NAME, "");
    }

    /** The saved password, "" when none. */
    public static String loadLoginPsw(Context context) {
        return prefs(context).getString(KEY_LOGIN_PSW, "");
    }

    public static void setLoginName(Context context, String name, String password) {
        // Both values go into one edit; apply writes to disk asynchronously, and a null value
        // removes that key.
        prefs(context).edit()
                .putString(KEY_LOGIN_NAME, name)
                .putString(KEY_LOGIN_PSW, password)
                .apply();
    }
}
