/*
 * Runs PreloadActivity under Robolectric along three paths. When an expansion file is already
 * present, the activity starts GameActivity and finishes. When it is missing, the status text
 * moves through asking, paused and resumed, then ends in a refused-licence failure with nothing
 * launched. A cellular-data pause sent straight to an ObbDownloaderProxy shows the mobile-data
 * prompt, whose Wi-Fi button opens the Wi-Fi settings. Deleting the file before each test lets
 * each test choose whether it exists.
 */
package games.my.heart.commonpreloaderlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.vending.ExpansionDelivery;

import games.my.heart.obbdownloader.ObbDownloaderProxy;
import games.my.heart.obbdownloader.ObbDownloaderSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PreloadActivityTest {
    private File mObb;

    /** A device's shared storage holds the OBB dir; Robolectric has none by default and keeps this one across tests. */
    @Before public void setUp() {
        ShadowEnvironment.addExternalDir("sdcard");
        mObb = new File(RuntimeEnvironment.getApplication().getObbDir(), "main.88689.com.my.defense.obb");
        // Deleting first means the file exists only in tests that create it, whatever an earlier
        // test left behind.
        mObb.delete();
    }

    @Test public void expansionFilePresentStartsGame() throws Exception {
        // createNewFile returns false if the file already exists, so this also proves setUp
        // removed it.
        assertTrue(mObb.createNewFile());
        PreloadActivity activity = Robolectric.buildActivity(PreloadActivity.class).setup().get();
        // The first activity started must be GameActivity, chosen because the file is present.
        assertEquals(GameActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test public void missingFilePausesThenEndsInRefusedLicence() {
        PreloadActivity activity = Robolectric.buildActivity(PreloadActivity.class).setup().get();
        TextView status = activity.findViewById(R.id.obbDownloaderStatus);
        Button pause = activity.findViewById(R.id.obbDownloaderPauseButton);
        assertEquals("Asking Google Play for the game data", status.getText().toString());
        // The first click pauses the delivery, and the second click below resumes it.
        pause.performClick();
        assertEquals("Download paused", status.getText().toString());
        pause.performClick();
        // Advancing one second of main-looper time lets the resumed delivery reach its failure.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Download failed: Google Play refused the licence for this app", status.getText().toString());
        assertEquals(View.GONE, pause.getVisibility());
        // After the failure, no game activity was started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** The test plays the delivery waiting for mobile data. */
    @Test public void waitForMobileDataShowsCellularPrompt() {
        PreloadActivity activity = Robolectric.buildActivity(PreloadActivity.class).setup().get();
        // The proxy gets the activity's own settings, so the checks below can read the same views
        // it changes.
        ObbDownloaderSettings settings = activity.GetSettings();
        ObbDownloaderProxy proxy = new ObbDownloaderProxy();
        proxy.Init(activity, activity, activity, settings);
        // 50 << 20 is 52,428,800.
        proxy.onState(ExpansionDelivery.STATE_PAUSED_NEED_CELLULAR, 0, 50 << 20);
        assertEquals(View.VISIBLE, settings.CellMessage.getVisibility());
        assertEquals(View.GONE, settings.PauseButton.getVisibility());
        settings.WifiButton.performClick();
        // The Wi-Fi button is expected to start the platform's Wi-Fi settings screen.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
