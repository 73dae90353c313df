/*
 * Plays the game's side of the SDK's Amazon sign-in over several restarts. Each init calls
 * initWithParams against a local SdkServer, with Amazon switched on either by the JSON config or
 * by MRGSAmazonAuthParams. Between restarts the script logs in, reads the token and user, logs
 * out, and stores a token close to expiry in the encrypted storage. say and printToken idle the
 * main looper, so posted callbacks print in script order. At the end the test waits for the
 * server's requests and prints them.
 */
package games.my.mrgs;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import games.my.mrgs.authentication.MRGSAccessToken;
import games.my.mrgs.authentication.MRGSAuthentication;
import games.my.mrgs.authentication.MRGSLoginCallback;
import games.my.mrgs.authentication.MRGSUser;
import games.my.mrgs.authentication.amazon.MRGSAmazon;
import games.my.mrgs.authentication.amazon.MRGSAmazonAuthParams;
import games.my.mrgs.authentication.internal.AccessTokenStorage;
import games.my.mrgs.authentication.internal.AuthToken;
import games.my.mrgs.authentication.internal.Credentials;
import games.my.mrgs.internal.MRGSDefine;

import java.io.File;
import java.util.Collections;
import java.util.List;

import mrgs.server.SdkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The game's part for the SDK's Amazon sign-in: init, login, tokens, user, logout.
 */
@RunWith(RobolectricTestRunner.class)
public class AmazonExample {
    /**
     * Built with setup(), so the activity has gone through its start-up callbacks. It serves both
     * as the init context and as the login host.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final MRGSAmazon amazon = MRGSAmazon.getInstance();
    private MRGSUser user;
    private SdkServer server;

    private void init(List<MRGSModuleParams> params, String json) throws Exception {
        // Every restart goes through this call with the local server's URL. Only the module params
        // and the JSON config change between calls.
        MRGService.getInstance().initWithParams(activity, new MRGServiceParams(server.url(), false), params, json);
    }

    /** Lets the main looper run what was posted to it, then prints. */
    private static void say(String text) {
        shadowOf(getMainLooper()).idle();
        System.out.println("== " + text);
    }

    private void printToken() {
        shadowOf(getMainLooper()).idle();
        System.out.println("isLoggedIn: " + amazon.isLoggedIn());
        // The answer arrives through the callback as either a token or an error. The idle after it
        // lets a posted answer print before the next step.
        amazon.getAccessToken((token, error) -> System.out.println("getAccessToken: " + (token != null ? token : error)));
        shadowOf(getMainLooper()).idle();
    }

    private void restartWithAlmostExpiredToken() throws Exception {
        // The expiry is 60 seconds after MRGS.timeUnix(), which is what makes the stored token
        // almost expired.
        final MRGSAccessToken token = AuthToken.builder("amazon").withAccessToken("almost-expired").withExpirationDate(MRGS.timeUnix() + 60).build();
        System.out.println("stored: " + token);
        // The storage's key is read through MRGSDefine.show_encript_string. The token is saved
        // before init, so the init that follows starts with it already stored.
        AccessTokenStorage.createAmazonStorage(MRGSDefine.show_encript_string(MRGSDefine.PASTEBOARD_ENCRYPT_APPLICATIONS)).save(token);
        init(Collections.singletonList(MRGSAmazonAuthParams.init()), "{}");
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        // Port 0 lets the system choose a free port.
        server = new SdkServer(new File("unused"), 0);
        final MRGSLoginCallback callback = new MRGSLoginCallback() {
            public void onSuccess(Credentials credentials) {
                // Keeps the signed-in user for getUserAvatar below. It stays null if no login
                // succeeded.
                user = credentials.getUser();
                System.out.println("onSuccess on the UI thread: " + (Looper.myLooper() == getMainLooper()) + ", " + credentials);
            }

            public void onError(MRGSError error) {
                System.out.println("onError: " + error);
            }
        };
        say("Init, Amazon disabled: login only logs");
        init(Collections.emptyList(), "{\"Amazon\":{\"enable\":false}}");
        // The form without an activity, called while Amazon is disabled.
        amazon.login(callback);
        say("Init, Amazon enabled by the JSON config (see the diagnostic), then login");
        init(Collections.emptyList(), "{\"Amazon\":{\"enable\":true}}");
        amazon.login(activity, callback);
        printToken();
        say("Restart, Amazon enabled by params: the token comes back from the encrypted storage "
                + activity.getSharedPreferences("mrgs_amazon_token", 0).getAll());
        init(Collections.singletonList(MRGSAmazonAuthParams.init()), "{}");
        printToken();
        amazon.getCurrentUser(new MRGSAuthentication.UserCallback() {
            public void onSuccess(MRGSUser user) {
                System.out.println("getCurrentUser: " + user);
            }

            public void onError(MRGSError error) {
                System.out.println("getCurrentUser: " + error);
            }
        });
        // Uses the user captured by the login callback. The result arrives as an error-only
        // callback.
        amazon.getUserAvatar(user, error -> System.out.println("getUserAvatar: " + error));
        say("Restart with an almost expired token: it is refreshed");
        restartWithAlmostExpiredToken();
        printToken();
        say("Logout");
        amazon.logout();
        printToken();
        say("Restart after the logout: it is kept");
        init(Collections.singletonList(MRGSAmazonAuthParams.init()), "{}");
        printToken();
        say("The signed-out service refuses a refresh; the logout listener is set after it");
        // Here the logout listener is set only after the restart. In the next step it is set right
        // after another restart.
        restartWithAlmostExpiredToken();
        say("setOnExternalLogoutListener");
        amazon.setOnExternalLogoutListener(id -> System.out.println("external logout: " + id));
        say("... and set before it");
        restartWithAlmostExpiredToken();
        amazon.setOnExternalLogoutListener(id -> System.out.println("external logout: " + id));
        // Waits up to about ten seconds for the server to count four requests.
        for (int i = 0; i < 500 && server.requests.size() < 4; i++) Thread.sleep(20);
        say("The SDK's server got: " + server.requests);
        server.stop();
    }
}
