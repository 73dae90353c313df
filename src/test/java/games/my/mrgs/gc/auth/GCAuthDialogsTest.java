/*
 * Tests the Facebook auth controller and the logout dialog under Robolectric. The controller gets
 * a factory that creates and shows a FacebookAuthDialog and keeps it in the dialog field, so tests
 * can reach it. authorize() starts a login and digs the dialog's WebViewClient out of its view
 * tree; tests then feed that client redirects and errors directly. The listener records each
 * outcome in results, either the token or "failed".
 */
package games.my.mrgs.gc.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import games.my.mrgs.gc.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GCAuthDialogsTest {
    private static final String REDIRECT = "https://auth.example/gamecenter/login.php";
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> results = new ArrayList<>();
    private FacebookAuthDialog dialog;
    /**
     * The lambda assigns dialog only when the controller calls the factory, so dialog is null
     * until authorize runs.
     */
    private final FacebookAuthController controller = new FacebookAuthController((c, result) -> {
        dialog = new FacebookAuthDialog(activity, c, result);
        dialog.show();
    });
    private final IGCAuthController.IAuthResult listener = new IGCAuthController.IAuthResult() {
        public void onAuthorized(String token) { results.add(token); }
        public void onAuthFailed() { results.add("failed"); }
    };

    private static WebView webView(View view) {
        // Depth-first search of the view tree; it returns the first WebView found, or null.
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private WebViewClient authorize() {
        controller.authorize(listener);
        assertTrue(dialog.isShowing());
        return shadowOf(webView(dialog.getWindow().getDecorView())).getWebViewClient();
    }

    @Test
    public void redirectWithTokenAuthorizesUntilLogout() {
        WebViewClient client = authorize();
        // The token sits in the URL fragment after '#'. Seeing it reports the token, marks the
        // controller authorized and closes the dialog.
        client.onPageStarted(null, REDIRECT + "?state=1#access_token=tok123&expires_in=5000", null);
        assertEquals(List.of("tok123"), results);
        assertTrue(controller.isAuthorized());
        assertFalse(dialog.isShowing());
        controller.logout();
        assertFalse(controller.isAuthorized());
    }

    @Test
    public void redirectWithoutTokenBackAndLoadErrorFail() {
        // These are three failure paths, each expected to yield one "failed": a redirect with only
        // an error fragment, a back press, and a page load error.
        authorize().onPageStarted(null, REDIRECT + "#error=access_denied", null);
        authorize();
        dialog.onBackPressed();
        authorize().onReceivedError(null, -2, "net::ERR_NAME_NOT_RESOLVED", "https://www.facebook.com/");
        // Lets anything posted to the main looper run before results is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("failed", "failed", "failed"), results);
        assertFalse(controller.isAuthorized());
        // After failures no token is kept; getAuthToken answers an empty Optional.
        assertFalse(controller.getAuthToken().isPresent());
    }

    @Test
    public void logoutDialogButtonsReachListener() {
        List<String> calls = new ArrayList<>();
        Dialog logout = GCLogoutDialog.createLogoutDialog(activity, new GCLogoutDialog.LogoutListener() {
            public void onUserAcceptedLogout() { calls.add("accepted"); }
            public void onUserRejectedLogout() { calls.add("rejected"); }
        });
        logout.show();
        assertTrue(logout.isShowing());
        // Accept reports accepted, while both reject and the close button report rejected.
        logout.findViewById(R.id.accept).performClick();
        logout.findViewById(R.id.reject).performClick();
        logout.findViewById(R.id.close_button).performClick();
        assertEquals(List.of("accepted", "rejected", "rejected"), calls);
    }
}
