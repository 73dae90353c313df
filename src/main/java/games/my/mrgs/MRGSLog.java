package games.my.mrgs;

import android.util.Log;

/**
 * The SDK's log, tag "MRGS".
 */
public final class MRGSLog {

    private static final String TAG = "MRGS";

    private MRGSLog() {}

    /**
     * Logs the calling method, for example "AmazonImpl#login".
     */
    public static void function() {
        final StackTraceElement caller = new Throwable().getStackTrace()[1];
        final String name = caller.getClassName();
        d(name.substring(name.lastIndexOf('.') + 1) + "#" + caller.getMethodName());
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void vp(String message) {
        Log.v(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void error(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
