/*
 * Checks for main.<versionCode>.<packageName>.obb in the OBB dir and starts the game at once when
 * it exists. Otherwise Init creates an ExpansionDelivery and wires the pause, Wi-Fi and
 * mobile-data buttons. OnStart connects this object as the delivery's client and OnStop
 * disconnects it. onState starts the game on completion and otherwise shows the state in the
 * settings' views. While mDelivery stays null, OnStart and OnStop do nothing.
 */
package games.my.heart.obbdownloader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;

import com.android.vending.ExpansionDelivery;

import java.io.File;

/**
 * Starts the game when the main expansion file is in the app's OBB dir; otherwise has the Play
 * store deliver it and shows each state of the delivery in the settings' views.
 */
public class ObbDownloaderProxy implements IObbDownloader, ExpansionDelivery.Client {
    /**
     * Set only when a delivery is needed. onState relies on both.
     */
    private Callbacks mCallbacks;
    private ObbDownloaderSettings mSettings;
    /** Null when the expansion file was already there. */
    private ExpansionDelivery mDelivery;
    /**
     * True only while the last reported state was paused by request. The pause button resumes or
     * pauses according to it.
     */
    private boolean mPaused;

    public void Init(Activity activity, Context context, Callbacks callbacks, ObbDownloaderSettings settings) {
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Rethrown as an unchecked exception, so Init declares no checked exception.
            throw new IllegalStateException(e);
        }
        // With versionCode 5, for example, the name checked is main.5.<package name>.obb.
        if (new File(context.getObbDir(), "main." + info.versionCode + "." + info.packageName + ".obb").exists()) {
            callbacks.startMainActivity();
            // Returns before any field is set, so the callbacks, settings and delivery stay null.
            return;
        }
        mCallbacks = callbacks;
        mSettings = settings;
        mDelivery = new ExpansionDelivery(info.packageName, info.versionCode);
        settings.PauseButton.setOnClickListener(v -> {
            if (mPaused)
                mDelivery.resume();
            else
                mDelivery.pause();
        });
        settings.WifiButton.setOnClickListener(v -> activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS)));
        // Going on from the wait for mobile data allows the delivery to use mobile data.
        settings.CellButton.setOnClickListener(v -> mDelivery.resume());
    }

    public void OnStart() {
        if (mDelivery != null)
            mDelivery.connect(this);
    }

    public void OnStop() {
        if (mDelivery != null)
            mDelivery.disconnect();
    }

    /**
     * The OBB dir needs no permission, so the proxy asks for none and gets no result here.
     */
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {
    }

    public void onState(int state, long done, long total) {
        // Completion starts the game and leaves the views as they were.
        if (state == ExpansionDelivery.STATE_COMPLETED) {
            mCallbacks.startMainActivity();
            return;
        }
        // Besides the explicit cases, the default text covers the licence failure and any other
        // state.
        boolean failed = state == ExpansionDelivery.STATE_FAILED_UNLICENSED;
        boolean cellular = state == ExpansionDelivery.STATE_PAUSED_NEED_CELLULAR;
        mPaused = state == ExpansionDelivery.STATE_PAUSED_BY_REQUEST;
        String text;
        switch (state) {
            case ExpansionDelivery.STATE_FETCHING_URL:
                text = "Asking Google Play for the game data";
                break;
            case ExpansionDelivery.STATE_DOWNLOADING:
                text = "Downloading the game data";
                break;
            case ExpansionDelivery.STATE_PAUSED_BY_REQUEST:
                text = "Download paused";
                break;
            case ExpansionDelivery.STATE_PAUSED_NEED_CELLULAR:
                text = "Waiting for Wi-Fi";
                break;
            default:
                text = "Download failed: Google Play refused the licence for this app";
                break;
        }
        mSettings.StatusText.setText(text);
        mSettings.StatusText.setVisibility(View.VISIBLE);
        // When total is 0 the bar is indeterminate and progress is 0, which avoids dividing by
        // zero. Otherwise done * 100 / total is computed in long, so done 30 MB of 120 MB gives
        // 25.
        mSettings.ProgressBar.setIndeterminate(total == 0);
        mSettings.ProgressBar.setMax(100);
        mSettings.ProgressBar.setProgress(total == 0 ? 0 : (int) (done * 100 / total));
        mSettings.ProgressBar.setVisibility(failed ? View.GONE : View.VISIBLE);
        mSettings.PauseButton.setText(mPaused ? "Resume" : "Pause");
        // Hidden while failed or waiting for Wi-Fi. In the Wi-Fi wait, CellButton resumes the
        // delivery instead.
        mSettings.PauseButton.setVisibility(failed || cellular ? View.GONE : View.VISIBLE);
        if (cellular)
            mSettings.MobileInfo.setText("The game data (" + (total >> 20) + " MB) waits for Wi-Fi. Turn on Wi-Fi or go on over mobile data.");
        mSettings.CellMessage.setVisibility(cellular ? View.VISIBLE : View.GONE);
    }
}
