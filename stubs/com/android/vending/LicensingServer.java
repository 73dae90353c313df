package com.android.vending;

/**
 * Stand-in for the Play licensing server, which the Play store asks whether the user holds a
 * licence for an app version before it hands out that app's expansion files. This stand-in holds no
 * licence for any app and can be given none: every check is refused.
 */
public final class LicensingServer {
    private LicensingServer() {
    }

    public static boolean isLicensed(String packageName, int versionCode) {
        return false;
    }
}
