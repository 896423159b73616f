/*
 * Holds process-wide state in statics. These are the Application instance used as a context, a
 * shared ApiResult that screens read and replace, and flags and selected codes that screens set to
 * signal one another. onCreate stores the instance before running AppInitializer, so getAppContext
 * and showErrorToast work only once it has run.
 */
package com.telderix.mobile.sei;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import model.ApiResult;

import setup.AppInitializer;

public class MyApplication extends Application {

    private static MyApplication instance;

    /**
     * Created eagerly, so readers get an object before any setDataStore call.
     */
    private static ApiResult dataStore = new ApiResult();

    public static Context getAppContext() {
        return instance;
    }

    public static ApiResult getDataStore() {
        return dataStore;
    }

    public static void setDataStore(ApiResult data) {
        dataStore = data;
    }

    public static boolean refreshNeeded = false;
    public static boolean quotesUpdated = false;
    public static boolean portfolioListChanged = false;
    public static boolean holdingsChanged = false;
    public static boolean dataChanged = false;

    public static String watchlistCode = null;
    public static String watchlistName = null;
    public static String selectedPortfolioCode = null;
    public static String selectedPortfolioName = null;

    // user preference changed?
    public static boolean settingsChanged = false;

    /**
     * display a red colored toast
     *
     * @param message
     */
    public static void showErrorToast(String message) {
        // Uses the application context, so it works without a visible activity, provided onCreate
        // has already set instance.
        Toast toast = Toast.makeText(instance, message, Toast.LENGTH_LONG);
        View view = toast.getView();
        // Android 11 and later give a text toast no view of its own; it is shown uncoloured.
        if (view != null) {
            view.setBackgroundColor(ContextCompat.getColor(instance, android.R.color.holo_red_dark));
            TextView text = (TextView) view.findViewById(android.R.id.message);
            text.setTextColor(ContextCompat.getColor(instance, android.R.color.white));
        }
        toast.show();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before AppInitializer.init, so code run during initialization can already use
        // getAppContext.
        instance = this;

        AppInitializer.init(this);
    }

}
