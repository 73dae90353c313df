package games.my.heart.obbdownloader;

import android.app.Activity;
import android.content.Context;

/**
 * Interface for ObbDownloaderProxy.
 */
public interface IObbDownloader {
    /**
     * Interface for proxy to OBBDownloader callbacks.
     */
    interface Callbacks {
        /**
         * Called when the main activity should be started.
         */
        void startMainActivity();
    }

    /**
     * The settings carry views from the caller's inflated layout. Progress is reported through
     * those views.
     */
    void Init(Activity activity, Context context, Callbacks callbacks, ObbDownloaderSettings settings);

    /**
     * PreloadActivity calls OnStart and OnStop before its own super.onStart and super.onStop.
     */
    void OnStart();

    void OnStop();

    /**
     * Method for call from PreloadActivity.onRequestPermissionsResult().
     */
    void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults);
}
