package com.android.vending;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Play store's expansion-file delivery: its download of one app's expansion files
 * and the app's client connection to it. As the store does, it first asks the Play licensing server
 * (one round trip) for the files' address; the licensing stand-in refuses every app, so the
 * delivery ends in STATE_FAILED_UNLICENSED and fetches nothing. The later states (downloading,
 * waiting for mobile data, completed) follow only a granted licence: they are named for the client
 * but never reached here. States reach the connected client on the main looper.
 */
public final class ExpansionDelivery {
    public static final int STATE_FETCHING_URL = 1;
    public static final int STATE_DOWNLOADING = 2;
    public static final int STATE_PAUSED_BY_REQUEST = 3;
    public static final int STATE_PAUSED_NEED_CELLULAR = 4;
    public static final int STATE_COMPLETED = 5;
    public static final int STATE_FAILED_UNLICENSED = 6;
    private static final long LICENCE_ROUND_TRIP_MS = 500;

    /**
     * The app's side of the connection. done and total count bytes of the files; total is 0 while
     * unknown.
     */
    public interface Client {
        void onState(int state, long done, long total);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mPackageName;
    private final int mVersionCode;
    private Client mClient;
    private int mState;

    /**
     * Starts the delivery for the given app version.
     */
    public ExpansionDelivery(String packageName, int versionCode) {
        mPackageName = packageName;
        mVersionCode = versionCode;
        askLicence();
    }

    /**
     * The client is told the current state at once, then every change until disconnect.
     */
    public void connect(Client client) {
        mClient = client;
        client.onState(mState, 0, 0);
    }

    public void disconnect() {
        mClient = null;
    }

    public void pause() {
        if (mState == STATE_FETCHING_URL) {
            mHandler.removeCallbacksAndMessages(null);
            set(STATE_PAUSED_BY_REQUEST);
        }
    }

    /**
     * Goes on after a pause. (From the wait for mobile data, which this stand-in never reaches, the
     * store would go on over mobile data.)
     */
    public void resume() {
        if (mState == STATE_PAUSED_BY_REQUEST)
            askLicence();
    }

    private void askLicence() {
        set(STATE_FETCHING_URL);
        mHandler.postDelayed(() -> {
            if (!LicensingServer.isLicensed(mPackageName, mVersionCode))
                set(STATE_FAILED_UNLICENSED);
        }, LICENCE_ROUND_TRIP_MS);
    }

    private void set(int state) {
        mState = state;
        if (mClient != null)
            mClient.onState(state, 0, 0);
    }
}
