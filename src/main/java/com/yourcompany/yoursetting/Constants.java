/*
 * Reads this package's manifest versionCode through the package manager; the class holds only
 * static members and cannot be instantiated.
 */
package com.yourcompany.yoursetting;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Values shared by the plug-in's classes.
 */
public final class Constants {

    /**
     * The versionCode of this package, as the manifest gives it.
     */
    public static int getVersionCode(Context context) {
        try {
            // Flags 0 asks for the basic package info, which already carries versionCode.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The running package is always installed.
            throw new IllegalStateException(e);
        }
    }

    private Constants() {
        throw new UnsupportedOperationException("This class is non-instantiable");
    }
}
