/*
 * Initialises the Facebook SDK through its content provider, starts the cloud-gaming host for
 * placement "level_end", then calls ShowAd for that placement and for "shop", printing the
 * callbacks. show collects callback names and idles the main looper until one arrives that is not
 * AdLoaded.
 */
package games.my.heart.facebookads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import cloudgaming.host.CloudGamingHost;

import com.facebook.internal.FacebookInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * README section "Facebook rewarded ads": the cloud-gaming host (stand-in) offers an ad for
 * placement "level_end"; the engine's scripts call FacebookAdWrapper.
 * `mvn -o test -Dtest=FacebookAdsExample`
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookAdsExample {
    @Test public void engine() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Declaring this action unbindable makes Robolectric refuse binds to the advertising-id
        // service.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // setupContentProvider creates the provider and runs its onCreate, as the manifest entry
        // would at process start.
        Robolectric.setupContentProvider(FacebookInitProvider.class, app.getPackageName() + ".FacebookInitProvider");
        CloudGamingHost.start(app, "level_end");
        FacebookAdWrapper.Init(app);
        show("level_end");
        show("shop");
    }

    /** Plays the engine's ShowAd call and prints its callbacks; the host idles the main looper meanwhile. */
    static List<String> show(String placement) throws InterruptedException {
        System.out.println("=== ShowAd(\"" + placement + "\")");
        // A copy-on-write list, because callbacks may add to it from another thread while the loop
        // below reads it.
        List<String> calls = new CopyOnWriteArrayList<>();
        FacebookAdWrapper.ShowAd(placement, new IFacebookAdWrapperCallback() {
            public void AdLoaded() { calls.add("AdLoaded"); System.out.println("AdLoaded"); }
            public void AdCompleted() { calls.add("AdCompleted"); System.out.println("AdCompleted"); }
            public void AdError(String message, String errorType) {
                calls.add("AdError " + message + " " + errorType);
                System.out.println("AdError(\"" + message + "\", \"" + errorType + "\")");
            }
        });
        // Runs up to 250 rounds of 20 ms, about five seconds. It ends early on AdCompleted or
        // AdError, since AdLoaded alone does not close a show.
        for (int i = 0; i < 250 && !calls.stream().anyMatch(c -> !c.equals("AdLoaded")); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return calls;
    }
}
