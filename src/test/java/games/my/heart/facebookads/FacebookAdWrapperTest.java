/*
 * Exercises FacebookAdWrapper.ShowAd with and without a cloud gaming host started for the
 * placement, and records callbacks as strings. Before each test, binding to the advertising ID
 * service is made to fail, the SDK's init provider runs as it would at process start, and the
 * wrapper is initialised with the application. The tests run in name order, so the host case runs
 * first.
 */
package games.my.heart.facebookads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import cloudgaming.host.CloudGamingHost;

import com.facebook.internal.FacebookInitProvider;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Methods in name order: the SDK's response receiver stays bound to the first test's application. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FacebookAdWrapperTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before public void processStarts() {
        // Under Robolectric, binding to this action now returns false instead of connecting.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.my.defense.FacebookInitProvider");
        FacebookAdWrapper.Init(app);
    }

    @Test public void hostAdLoadsThenCompletes() throws Exception {
        // With a host started for level_end, the load succeeds and the ad completes.
        CloudGamingHost.start(app, "level_end");
        assertEquals(List.of("AdLoaded", "AdCompleted"), show("level_end"));
    }

    /** Not in cloud gaming: the SDK finds no host and fails the load. */
    @Test public void noHostGivesSdkErrorText() throws Exception {
        // The message and the errorType are joined by one space, so the trailing Error is the
        // errorType.
        assertEquals(List.of("Load error: status_code=-1, error_code=-1, sub_code=-1, error_type=DAEMON_REQUEST_EXECUTE_ASYNC_FAILED, "
                + "error_msg=Unable to correctly create the request with a secure connection Error"), show("level_end"));
    }

    /** ShowAd's callbacks while the host idles the main looper, up to the first other than AdLoaded. */
    private static List<String> show(String placement) throws InterruptedException {
        // A CopyOnWriteArrayList lets callbacks add entries while the loop below streams over it.
        List<String> calls = new CopyOnWriteArrayList<>();
        FacebookAdWrapper.ShowAd(placement, new IFacebookAdWrapperCallback() {
            public void AdLoaded() { calls.add("AdLoaded"); }
            public void AdCompleted() { calls.add("AdCompleted"); }
            public void AdError(String message, String errorType) { calls.add(message + " " + errorType); }
        });
        // allMatch is true on an empty list, so the loop keeps waiting until some call other than
        // AdLoaded arrives. It gives up after 250 rounds of 20 ms, about 5 s.
        for (int i = 0; i < 250 && calls.stream().allMatch("AdLoaded"::equals); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return calls;
    }
}
