/*
 * Wraps a single static Facebook AppEventsLogger for logging events and purchases. Init creates
 * the logger once. Every logging method silently returns until Init has run.
 */
package games.my.heart.facebookevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;

/*
Wrapper Java class for Facebook App Events SDK.
*/

public class FacebookEventsWrapper {
    private static AppEventsLogger mLogger;

    public static void Init(Context context) {
        // Later Init calls are ignored, even when they pass a different context.
        if (mLogger == null) {
            if (!FacebookSdk.isInitialized()) {
                // The SDK is fully initialized only if it is not already, so that newLogger has an
                // initialized SDK to work with.
                FacebookSdk.fullyInitialize();
            }

            mLogger = AppEventsLogger.newLogger(context);
            Log.d("FacebookEventsWrapper", "Init");
        }
    }

    /**
     * Returns a new empty Bundle for the caller to fill and pass to the logging methods.
     */
    public static Bundle GetBundle() {
        return new Bundle();
    }

    public static void LogEvent(String eventName, Bundle parameters) {
        if (mLogger == null)
            return;

        // With a null Bundle, the overload without parameters is used.
        if (parameters != null)
            mLogger.logEvent(eventName, parameters);
        else
            mLogger.logEvent(eventName);

        Log.d("FacebookEventsWrapper", "LogEvent");
    }

    public static void LogEventWithValue(String eventName, Bundle parameters, double valueToSum) {
        if (mLogger == null)
            return;

        if (parameters != null)
            mLogger.logEvent(eventName, valueToSum, parameters);
        else
            mLogger.logEvent(eventName, valueToSum);

        Log.d("FacebookEventsWrapper", "LogEventWithValue");
    }

    public static void LogPurchase(double purchaseAmount, String currency) {
        if (mLogger == null)
            return;

        // BigDecimal.valueOf goes through Double.toString, so 4.99 becomes exactly 4.99 rather
        // than its binary expansion. Currency.getInstance requires an ISO 4217 code such as "USD"
        // and throws for unknown codes.
        mLogger.logPurchase(BigDecimal.valueOf(purchaseAmount), Currency.getInstance(currency));
        Log.d("FacebookEventsWrapper", "LogPurchase");
    }

    public static void LogPurchaseWithParameters(double purchaseAmount, String currency, Bundle parameters) {
        if (mLogger == null)
            return;

        mLogger.logPurchase(BigDecimal.valueOf(purchaseAmount), Currency.getInstance(currency), parameters);
        Log.d("FacebookEventsWrapper", "LogPurchaseWithParameters");
    }
}
