/*
 * Drives the Amazon login module through MRGService against a local SdkServer. It covers disabled
 * and enabled init, sign-in, token restore and refresh, avatar refusal, logout, and the
 * external-logout listener. Module state lasts for the whole process, so the tests run in name
 * order and initAndSignIn's disabled init comes first. Each test creates its server on its first
 * init, reuses it for later inits, and stops it afterwards.
 */
package games.my.mrgs.authentication.amazon;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.authentication.MRGSAccessToken;
import games.my.mrgs.authentication.MRGSLoginCallback;
import games.my.mrgs.authentication.internal.AccessTokenStorage;
import games.my.mrgs.authentication.internal.AuthErrors;
import games.my.mrgs.authentication.internal.AuthToken;
import games.my.mrgs.authentication.internal.Credentials;
import games.my.mrgs.internal.MRGSDefine;

import java.io.File;
import java.util.Collections;
import java.util.List;

import mrgs.server.SdkServer;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

// The SDK keeps its modules per process: the disabled init must come before any enabled one.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class MRGSAmazonTest {
    /**
     * With these params and an empty JSON config, tokenBranches' login succeeds.
     */
    private static final List<MRGSModuleParams> ON = Collections.singletonList(MRGSAmazonAuthParams.init());
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final MRGSAmazon amazon = MRGSAmazon.getInstance();
    /**
     * Slot 0 holds the latest result: credentials, an error, a token or an error text. Slot 1
     * records whether onSuccess ran on the main looper, and later the id passed to the
     * external-logout listener.
     */
    private final Object[] got = new Object[2];
    private SdkServer server;

    private void init(List<MRGSModuleParams> params, String json) throws Exception {
        if (server == null) server = new SdkServer(new File("none"), 0);
        MRGService.getInstance().initWithParams(activity, new MRGServiceParams(server.url(), false), params, json);
    }

    /**
     * Idling runs the posted callbacks before the result is read. The method returns null when
     * neither callback ran; an MRGSError in slot 0 would make the cast throw ClassCastException.
     */
    private Credentials login() {
        amazon.login(new MRGSLoginCallback() {
            public void onSuccess(Credentials c) { got[0] = c; got[1] = Looper.myLooper() == getMainLooper(); }
            public void onError(MRGSError e) { got[0] = e; }
        });
        shadowOf(getMainLooper()).idle();
        return (Credentials) got[0];
    }

    /** The token, or the error. */
    private Object token() {
        // Stores the token itself, or the error's text when no token came.
        amazon.getAccessToken((t, e) -> got[0] = t != null ? t : e.toString());
        shadowOf(getMainLooper()).idle();
        return got[0];
    }

    /**
     * Saves a token named old that expires 60 past timeUnix() into the module's storage. The
     * re-init then makes the module start from that nearly expired token.
     */
    private void restartWithAlmostExpiredToken() throws Exception {
        AccessTokenStorage.createAmazonStorage(MRGSDefine.show_encript_string(MRGSDefine.PASTEBOARD_ENCRYPT_APPLICATIONS))
                .save(AuthToken.builder("amazon").withAccessToken("old").withExpirationDate(MRGS.timeUnix() + 60).build());
        init(ON, "{}");
    }

    private static boolean logged(String text) {
        // Searches every message under the MRGS tag for a substring. Logs are never cleared in
        // this class.
        return ShadowLog.getLogsForTag("MRGS").stream().anyMatch(l -> l.msg.contains(text));
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void initAndSignIn() throws Exception {
        // Disabled through the JSON config, the module answers neither callback and logs that it
        // wasn't initialized.
        init(Collections.emptyList(), "{\"Amazon\":{\"enable\":false}}");
        assertNull(login());
        assertTrue(logged("MRGSAmazon wasn't initialized.") && logged("isEnabled: false"));
        // Re-initialising in the same process with the JSON set to enabled turns the module on.
        init(Collections.emptyList(), "{\"Amazon\":{\"enable\":true}}");
        assertTrue(logged("isInitialized: true") && logged("MRGSAmazonAuthParams{ enabled }"));
        final Credentials credentials = login();
        // onSuccess ran on the main looper.
        assertEquals(true, got[1]);
        assertEquals("amzn1.account.standin", credentials.getUserId());
        assertEquals("98101", credentials.getUser().getLocation());
        assertTrue(credentials.getAccessToken().getAccessToken().startsWith("Atza|"));
        assertTrue(amazon.isLoggedIn());
        // Requests go out from background threads, so the test waits up to 500 rounds of 20 ms,
        // about 10 s, for at least three requests to reach the server.
        for (int i = 0; i < 500 && server.requests.size() < 3; i++) Thread.sleep(20);
        assertTrue(server.requests.toString().contains("/login") && server.requests.toString().contains("/userInfo"));
    }

    @Test
    public void tokenBranches() throws Exception {
        init(ON, "{}");
        final Credentials credentials = login();
        final String token = credentials.getAccessToken().getAccessToken();
        // A second init still reports a login and gives back the same token, so the login survives
        // re-init.
        init(ON, "{}");
        assertTrue(amazon.isLoggedIn());
        assertEquals(token, ((MRGSAccessToken) token()).getAccessToken());
        // The token text must not appear among the mrgs_amazon_token preferences.
        assertFalse(activity.getSharedPreferences("mrgs_amazon_token", 0).getAll().toString().contains(token));

        restartWithAlmostExpiredToken();
        final MRGSAccessToken refreshed = (MRGSAccessToken) token();
        // The refresh replaced old with the server's token, the same string the first login got.
        // Its expiry now lies more than 3000 past timeUnix().
        assertEquals(token, refreshed.getAccessToken());
        assertTrue(refreshed.getExpirationDate() > MRGS.timeUnix() + 3000);

        amazon.getUserAvatar(credentials.getUser(), e -> got[0] = e.toString());
        // The error arrives before getUserAvatar returns, since no idle comes between the call and
        // the check.
        assertEquals(AuthErrors.notSupported("Avatar not supported for Amazon login.").toString(), got[0]);

        final String notLoggedIn = AuthErrors.notLoggedIn().toString();
        amazon.logout();
        shadowOf(getMainLooper()).idle();
        assertFalse(amazon.isLoggedIn());
        // After logout, asking for a token gives the not-logged-in error.
        assertEquals(notLoggedIn, token());
        init(ON, "{}");
        // The logout also holds across a new init.
        assertFalse(amazon.isLoggedIn());
        assertEquals(notLoggedIn, token());

        // The service, signed out, refuses the refresh: an external logout, listener set after it.
        restartWithAlmostExpiredToken();
        shadowOf(getMainLooper()).idle();
        amazon.setOnExternalLogoutListener(id -> got[1] = id);
        // A listener set after the refused refresh still receives the id amazon.
        assertEquals("amazon", got[1]);
        assertEquals(notLoggedIn, token());
        // ... and set before it.
        got[1] = null;
        restartWithAlmostExpiredToken();
        amazon.setOnExternalLogoutListener(id -> got[1] = id);
        shadowOf(getMainLooper()).idle();
        // A listener set before the idle receives the id amazon once the refresh is refused.
        assertEquals("amazon", got[1]);
    }
}
