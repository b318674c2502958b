/*
 * Application subclass that, on process start, stores the application context in a static field,
 * sets up the HTTP client, requests the app config for GlobalConfigManager, and starts
 * FileDownloader and StatService. The stored context backs static helpers that read and write
 * typed values in one private SharedPreferences file. Any class can then share settings by key
 * without holding a Context. These helpers work only after onCreate has stored the context.
 */
package com.evralix.lmsq.base;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.content.SharedPreferencesCompat;

import com.liulishuo.filedownloader.FileDownloader;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;
import com.evralix.lmsq.api.ApiHttpClient;
import com.evralix.lmsq.api.GlobalConfigManager;
import com.evralix.lmsq.api.LmsqMockAPI;
import com.evralix.lmsq.api.ResultCallback;
import com.evralix.lmsq.api.bean.AppConfig;

import okhttp3.Call;
import okhttp3.Response;

public class BaseApplication extends Application {

    private final static String TAG = "BaseApplication";

    private final static String PREF_NAME = "lmsq_pref";

    /**
     * Set in onCreate and read through context(); before that it is null, and any of the
     * preference helpers below throws NullPointerException.
     */
    static Context _context;

    @Override
    public void onCreate() {
        super.onCreate();

        _context = getApplicationContext();

        /* Init http client */
        ApiHttpClient.init();

        /* Load the app config; a failed load leaves it null */
        LmsqMockAPI.getAppConfig(new ResultCallback<AppConfig>() {
            @Override
            public void onSuccess(Response response, AppConfig result) {
                // Reached only on a successful response; it hands the parsed config to
                // GlobalConfigManager.
                GlobalConfigManager.get().setAppConfig(result);
            }

            @Override
            public void onFailure(Call call, Exception e) {
            }
        });

        FileDownloader.setup(this);

        // close debug info
        StatConfig.setDebugEnable(false);
        // bind lifecycle automatically
        StatService.registerActivityLifecycleCallbacks(this);
    }

    /**
     * Returns the stored context cast to BaseApplication, or null if onCreate has not run yet.
     */
    public static synchronized BaseApplication context() {
        return (BaseApplication) _context;
    }

    public static SharedPreferences getPreferences() {
        // Looked up by name in private mode on every call, so every set and get here uses the same
        // file.
        return context().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Each set overload opens an editor, writes one value and applies it through EditorCompat. The
     * value is stored in memory at once and written to disk in the background, so a get right
     * after already sees it.
     */
    public static void set(String key, int value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putInt(key, value);
        SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
    }

    /**
     * Pass a long literal such as 5L: a bare 5 picks the int overload and stores an int, which
     * getLong cannot read back.
     */
    public static void set(String key, long value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putLong(key, value);
        SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
    }

    public static void set(String key, float value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putFloat(key, value);
        SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
    }

    public static void set(String key, String value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(key, value);
        SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
    }

    public static void set(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(key, value);
        SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
    }

    /**
     * Each get overload returns defValue when the key is absent. Reading a key stored with another
     * type, say set("k", 1) followed by get("k", ""), throws ClassCastException.
     */
    public static int get(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public static long get(String key, long defValue) {
        return getPreferences().getLong(key, defValue);
    }

    public static float get(String key, float defValue) {
        return getPreferences().getFloat(key, defValue);
    }

    public static boolean get(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public static String get(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

}
