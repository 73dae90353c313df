/*
 * Shows the Facebook SDK being initialised by its manifest content provider, then the events
 * wrapper's calls before and after Init. ShadowLog sends the SDK's app-events debug log to
 * standard output. The steps run once, top to bottom, and each one depends on the state the
 * previous ones left.
 */
package games.my.heart.facebookevents;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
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

/**
 * README section "Facebook app events": plays the engine's scripts calling FacebookEventsWrapper;
 * the SDK's debug log shows each created event. `mvn -o test -Dtest=FacebookEventsExample`
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookEventsExample {
    @Test public void engine() {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        // Read before the provider runs, to show whether Robolectric alone initialises the SDK.
        System.out.println("=== Process start: SDK initialised by Robolectric? " + FacebookSdk.isInitialized());
        // Makes Robolectric refuse binds to the advertising-id service.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // Runs the provider's onCreate as the manifest would, which is what initialises the SDK
        // here.
        Robolectric.setupContentProvider(FacebookInitProvider.class, app.getPackageName() + ".FacebookInitProvider");
        System.out.println("=== After the manifest's FacebookInitProvider: " + FacebookSdk.isInitialized() + ", app id " + FacebookSdk.getApplicationId());
        // Debug mode and APP_EVENTS logging are switched on before the first LogEvent, so each
        // event the SDK creates shows up in the log.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        System.out.println("=== LogEvent before Init: dropped");
        FacebookEventsWrapper.LogEvent("before_init", null);
        System.out.println("=== Init, then the events");
        FacebookEventsWrapper.Init(app);
        FacebookEventsWrapper.LogEvent("level_start", null);
        // The bundle comes from the wrapper. With level set to "3", the same bundle is reused by
        // the three calls that follow.
        Bundle params = FacebookEventsWrapper.GetBundle();
        params.putString("level", "3");
        FacebookEventsWrapper.LogEvent("level_end", params);
        FacebookEventsWrapper.LogEventWithValue("coins_spent", params, 120);
        FacebookEventsWrapper.LogPurchase(0.99, "USD");
        FacebookEventsWrapper.LogPurchaseWithParameters(4.99, "EUR", params);
    }
}
