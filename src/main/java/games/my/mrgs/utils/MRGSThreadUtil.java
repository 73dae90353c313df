package games.my.mrgs.utils;

import android.os.Handler;
import android.os.Looper;

public final class MRGSThreadUtil {

    private static final Handler UI = new Handler(Looper.getMainLooper());

    private MRGSThreadUtil() {}

    /**
     * Runs at once when called on the UI thread, else posts to it.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run();
        else UI.post(runnable);
    }

    /**
     * Always posts to the UI thread, so it runs after the caller returns.
     */
    public static void invokeInUiThread(Runnable runnable) {
        UI.post(runnable);
    }

    /**
     * Runs on a new background thread.
     */
    public static void invokeInBackground(Runnable runnable) {
        new Thread(runnable, "MRGS-background").start();
    }
}
