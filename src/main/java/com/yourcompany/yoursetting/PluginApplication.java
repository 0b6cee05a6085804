/*
 * Application subclass whose onCreate only calls the superclass. It also holds two static
 * debugging helpers: StrictMode defaults for API level 9, and loader and fragment manager debug
 * logging for API level 11.
 */
package com.yourcompany.yoursetting;

import android.annotation.TargetApi;
import android.app.Application;
import android.app.FragmentManager;
import android.app.LoaderManager;
import android.os.StrictMode;

public final class PluginApplication extends Application {

    @Override
    public void onCreate() {

        super.onCreate();
    }

    @TargetApi(9)
    private static void enableApiLevel9Debugging() {
        StrictMode.enableDefaults();
    }

    @TargetApi(11)
    private static void enableApiLevel11Debugging() {
        LoaderManager.enableDebugLogging(true);
        FragmentManager.enableDebugLogging(true);
    }
}
