/*
 * Checks that wrapper calls reach the SDK's app-events log only after Init. The test turns on
 * debug logging for app events, logs one event before Init and two after, then searches the joined
 * messages logged under FacebookSDK.AppEvents.
 */
package games.my.heart.facebookevents;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.internal.FacebookInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class FacebookEventsWrapperTest {
    @Test public void eventsAfterInitReachSdkLogger() {
        // Under Robolectric, binding to the advertising ID service now returns false.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.my.defense.FacebookInitProvider");
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        // Logged before Init, this event must be missing from the log.
        FacebookEventsWrapper.LogEvent("early", null);
        FacebookEventsWrapper.Init(RuntimeEnvironment.getApplication());
        Bundle params = FacebookEventsWrapper.GetBundle();
        params.putString("level", "3");
        FacebookEventsWrapper.LogEvent("level_end", params);
        FacebookEventsWrapper.LogPurchase(0.99, "USD");
        // All messages are joined, so each contains check spans every entry.
        String log = ShadowLog.getLogsForTag("FacebookSDK.AppEvents").stream().map(l -> l.msg).collect(Collectors.joining());
        assertFalse(log.contains("early"));
        assertTrue(log.contains("\"_eventName\":\"level_end\"") && log.contains("\"level\":\"3\""));
        // The purchase must appear with its USD currency and 0.99 as the value to sum.
        assertTrue(log.contains("\"fb_currency\":\"USD\"") && log.contains("\"_valueToSum\":0.99"));
    }
}
