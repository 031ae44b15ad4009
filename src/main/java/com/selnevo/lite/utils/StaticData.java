/*
 * Holds process-wide Android handles (application context, default preferences, resources, display
 * metrics) that init sets once from the first activity, plus an online/offline flag kept in
 * preferences. isOnlineMode, switchMode and getUDID dereference pref or appContext, so init must
 * run before them.
 */
package com.selnevo.lite.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.selnevo.lite.database.DbHelper;

public class StaticData {
    public static SharedPreferences pref;
    public static Context appContext;
    public static Resources res;
    public static boolean isRunning;

    public static float density;
    public static int width;
    public static int screenSize;

    private StaticData() {
    }

    /**
     * The isRunning guard makes later calls do nothing, and the application context is stored
     * instead of the activity itself.
     */
    public static void init(Activity activity) {
        if (!isRunning) {
            appContext = activity.getApplicationContext();
            pref = PreferenceManager.getDefaultSharedPreferences(appContext);
            res = appContext.getResources();
            density = res.getDisplayMetrics().density;
            width = res.getDisplayMetrics().widthPixels;
            screenSize = res.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            isRunning = true;

            if (!DbHelper.isOpen())
                DbHelper.init(appContext);
        }
    }

    public static boolean isOnlineMode() {
        return pref.getBoolean("appOnlineMode", true);
    }

    public static void switchMode() {
        // A missing key reads as true, so the first switch stores false; commit writes
        // synchronously.
        pref.edit().putBoolean("appOnlineMode", !isOnlineMode()).commit();
    }

    public static String getUDID() {
        return Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The flag is reset before the process is terminated.
     */
    public static void clear() {
        DbHelper.close();
        isRunning = false;
        System.exit(0);
    }

}
