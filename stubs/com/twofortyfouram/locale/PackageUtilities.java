/*
 * Stand-in for the helper of Locale's plug-in API library, which no registry serves, written from
 * this app's call: finds an installed plug-in host.
 */
package com.twofortyfouram.locale;

import android.content.pm.PackageManager;

public final class PackageUtilities {

    /** Locale's package, then Tasker's two. */
    private static final String[] HOST_PACKAGES = {
            "com.twofortyfouram.locale", "net.dinglisch.android.taskerm", "net.dinglisch.android.tasker"};

    /**
     * The hint when that package is installed, else the first installed host of HOST_PACKAGES, or
     * null when there is none.
     */
    public static String getCompatiblePackage(PackageManager manager, String packageHint) {
        if (packageHint != null && isInstalled(manager, packageHint)) {
            return packageHint;
        }
        for (String host : HOST_PACKAGES) {
            if (isInstalled(manager, host)) {
                return host;
            }
        }
        return null;
    }

    private static boolean isInstalled(PackageManager manager, String packageName) {
        try {
            manager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private PackageUtilities() {
    }
}
