/*
 * Shows a splash screen and hands its download widgets to an IObbDownloader proxy, which later
 * calls startMainActivity to move on to GameActivity. onCreate starts the ANRSupervisor, inflates
 * the layout, swaps in an optional splash image, hides the progress widgets and then initialises
 * the downloader. The activity forwards its onStart, onStop and permission results to the
 * downloader it created.
 */
package games.my.heart.commonpreloaderlib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import games.my.heart.anrwatchdog.ANRSupervisor;
import games.my.heart.obbdownloader.IObbDownloader;
import games.my.heart.obbdownloader.ObbDownloaderProxy;
import games.my.heart.obbdownloader.ObbDownloaderSettings;

public class PreloadActivity extends Activity implements IObbDownloader.Callbacks {
    private static final int mInitialAnrCheckInterval = 2000;
    private static final int mInitialAnrTimeoutCheckDuration = 3000;
    private static final int mInitialUnityTimeoutAnr = 500;
    private static final String mCustomSplashImageResourceName = "preloader_splash";

    private IObbDownloader mObbDownloader;

    @Override protected void onCreate(Bundle savedInstanceState) {
        // The supervisor is created and started before super.onCreate and layout inflation, so the
        // rest of this method already runs under it.
        ANRSupervisor.Create(mInitialAnrTimeoutCheckDuration, mInitialAnrCheckInterval, mInitialUnityTimeoutAnr);
        ANRSupervisor.Start();

        super.onCreate(savedInstanceState);
        // Must come before SetCustomSplash, HideLayout and GetSettings, since their findViewById
        // lookups return null until the layout is inflated.
        setContentView(R.layout.activity_start);

        SetCustomSplash();
        // Runs before GetSettings, so the downloader receives these views already hidden, but the
        // Wi-Fi and cell buttons and the textView stay as the layout declares them.
        HideLayout();

        mObbDownloader = new ObbDownloaderProxy();
        mObbDownloader.Init(this, getApplicationContext(), this, GetSettings());
    }

    protected void onStart() {
        // The null check covers lifecycle calls that arrive before onCreate has assigned the
        // downloader.
        if (mObbDownloader != null)
            mObbDownloader.OnStart();
        super.onStart();
    }

    protected void onStop() {
        if (mObbDownloader != null)
            mObbDownloader.OnStop();
        super.onStop();
    }

    public void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {
        mObbDownloader.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Called back by the downloader through IObbDownloader.Callbacks.
     */
    public void startMainActivity() {
        Intent intent = new Intent(this, GameActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        // Passing 0 for both animations, together with FLAG_ACTIVITY_NO_ANIMATION, removes the
        // transition between the two activities.
        overridePendingTransition(0, 0);
        // Finishing removes the preloader from the back stack, so Back from the game does not
        // return here.
        finish();
    }

    private void SetCustomSplash() {
        // getIdentifier returns 0 when the app has no drawable with this name, and the bundled
        // image on imageView is then kept.
        int customSplashId = getResources().getIdentifier(mCustomSplashImageResourceName, "drawable", getPackageName());
        if (customSplashId > 0) {
            ((ImageView)findViewById(R.id.imageView)).setImageResource(customSplashId);
        }
    }

    private void HideLayout() {
        findViewById(R.id.obbDownloaderProgress).setVisibility(View.GONE);
        findViewById(R.id.obbDownloaderCellInfo).setVisibility(View.GONE);
        findViewById(R.id.obbDownloaderStatus).setVisibility(View.GONE);
        findViewById(R.id.obbDownloaderPauseButton).setVisibility(View.GONE);
    }

    /**
     * Every field is a view from activity_start, so this must be called after setContentView.
     */
    public ObbDownloaderSettings GetSettings() {
        ObbDownloaderSettings settings = new ObbDownloaderSettings();
        settings.PauseButton = findViewById(R.id.obbDownloaderPauseButton);
        settings.StatusText = findViewById(R.id.obbDownloaderStatus);
        settings.ProgressBar = findViewById(R.id.obbDownloaderProgress);
        settings.CellMessage = findViewById(R.id.obbDownloaderCellInfo);
        settings.WifiButton = findViewById(R.id.obbDownloaderBtnWifi);
        settings.CellButton = findViewById(R.id.obbDownloaderBtnCell);
        settings.MobileInfo = findViewById(R.id.textView);
        return settings;
    }
}
