/*
 * Sets up image loading and the push service once per process and owns the login state.
 * getLoginUser restores the saved user lazily, at most once per process, under the object lock.
 * setLoginUser and exitLogin update both memory and the preferences file and also mark the state
 * as restored, so a later getLoginUser never rereads an entry they have just replaced.
 */
package com.evderen.huimei.logistics;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.evderen.huimei.logistics.model.SPUser;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * The application: initialises Fresco and the push service, and keeps the logged-in user.
 * The user is held in memory and saved as Gson JSON in the SharedPreferences file "login_user",
 * so a restarted process finds it again on the first getLoginUser().
 */
public class MyApplication extends Application {

    private static final String PREFS_LOGIN_USER = "login_user";
    private static final String KEY_USER_JSON = "user_json";

    /**
     * Assigned in onCreate, so it is null until the Application has been created;
     * SPMobileHttptRequest.addToken checks for that.
     */
    private static MyApplication instance;

    private SPUser loginUser;
    /** True once the saved user has been read (or replaced) in this process. */
    private boolean userRestored;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Fresco.initialize(this);
        PushServiceFactory.init(this);
    }

    /**
     * The logged-in user, or null when nobody is logged in.
     */
    public synchronized SPUser getLoginUser() {
        // The flag is set before reading, so a missing key or a damaged entry is tried only once
        // per process, and later calls return the cached value, null included.
        if (!userRestored) {
            userRestored = true;
            String json = getLoginPrefs().getString(KEY_USER_JSON, null);
            if (json != null) {
                try {
                    loginUser = new Gson().fromJson(json, SPUser.class);
                } catch (JsonParseException e) {
                    // A damaged entry counts as logged out.
                    loginUser = null;
                    getLoginPrefs().edit().remove(KEY_USER_JSON).apply();
                }
            }
        }
        return loginUser;
    }

    /**
     * Keeps the user in memory and saves it; null logs out like exitLogin().
     */
    public synchronized void setLoginUser(SPUser user) {
        if (user == null) {
            exitLogin();
            return;
        }
        loginUser = user;
        userRestored = true;
        // apply writes in the background, so other calls see the new user through the in-memory
        // field straight away, before the file is written.
        getLoginPrefs().edit().putString(KEY_USER_JSON, new Gson().toJson(user)).apply();
    }

    /**
     * Forgets the user in memory and in the preferences.
     */
    public synchronized void exitLogin() {
        loginUser = null;
        userRestored = true;
        getLoginPrefs().edit().remove(KEY_USER_JSON).apply();
    }

    private SharedPreferences getLoginPrefs() {
        return getSharedPreferences(PREFS_LOGIN_USER, Context.MODE_PRIVATE);
    }
}
