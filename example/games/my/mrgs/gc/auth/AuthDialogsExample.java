/*
 * Plays a game UI around FacebookAuthController. The controller's view factory builds and shows a
 * FacebookAuthDialog. authorize finds the dialog's WebView and returns its WebViewClient, and the
 * script calls that client with page events. These cover a redirect with a token, one without, a
 * back press and a load error. The test then shows GCLogoutDialog and clicks each of its buttons
 * in turn.
 */
package games.my.mrgs.gc.auth;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import games.my.mrgs.gc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The game's UI part: it implements FacebookAuthView and shows FacebookAuthDialog, then plays the
 * browser, since WebView renders no page here: it feeds the dialog's WebViewClient the page events.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthDialogsExample {
    /**
     * Query and fragment parts are appended to this URL to build each page event.
     */
    private static final String REDIRECT = "https://auth.example/gamecenter/login.php";
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Set by the controller's factory each time authorize shows a dialog. It is read right after.
     */
    private FacebookAuthDialog dialog;

    /**
     * Searches depth-first and returns the first WebView found, or null when the tree has none.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) return (WebView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /**
     * The factory sets dialog during this call, so the window lookup below sees the new dialog.
     */
    private WebViewClient authorize(FacebookAuthController controller) {
        controller.authorize(new IGCAuthController.IAuthResult() {
            public void onAuthorized(String token) { System.out.println("onAuthorized: " + token); }
            public void onAuthFailed() { System.out.println("onAuthFailed"); }
        });
        WebView web = webView(dialog.getWindow().getDecorView());
        System.out.println("dialog showing: " + dialog.isShowing() + ", page: " + shadowOf(web).getLastLoadedUrl());
        return shadowOf(web).getWebViewClient();
    }

    @Test
    public void run() {
        FacebookAuthController controller = new FacebookAuthController((c, result) -> {
            dialog = new FacebookAuthDialog(activity, c, result);
            dialog.show();
        });
        System.out.println("== sign-in: the redirect carries an access_token");
        // The token travels in the fragment after '#'. The state parameter is in the query.
        authorize(controller).onPageStarted(null, REDIRECT + "?state=1#access_token=EAAB-token&expires_in=5183999", null);
        System.out.println("isAuthorized: " + controller.isAuthorized() + ", token: " + controller.getAuthToken().get());
        System.out.println("== a redirect without a token");
        authorize(controller).onPageStarted(null, REDIRECT + "?error=access_denied", null);
        System.out.println("== Back");
        // No page event is sent here. The back press alone ends this attempt.
        authorize(controller);
        dialog.onBackPressed();
        System.out.println("== a load error");
        // Error code -2 comes with its description and URL. The idle after it lets posted results
        // run before logout.
        authorize(controller).onReceivedError(null, -2, "net::ERR_INTERNET_DISCONNECTED", "https://www.facebook.com/");
        shadowOf(Looper.getMainLooper()).idle();
        controller.logout();
        System.out.println("after logout isAuthorized: " + controller.isAuthorized());

        System.out.println("== logout dialog");
        Dialog logout = GCLogoutDialog.createLogoutDialog(activity, new GCLogoutDialog.LogoutListener() {
            public void onUserAcceptedLogout() { System.out.println("onUserAcceptedLogout"); }
            public void onUserRejectedLogout() { System.out.println("onUserRejectedLogout"); }
        });
        logout.show();
        System.out.println("logout dialog showing: " + logout.isShowing());
        // Clicks accept, reject and close_button in that order, on the same dialog.
        for (int id : new int[] {R.id.accept, R.id.reject, R.id.close_button}) {
            System.out.print("click " + activity.getResources().getResourceEntryName(id) + " -> ");
            logout.findViewById(id).performClick();
        }
    }
}
