/*
 * Shows a translucent dialog that runs a Facebook OAuth page with response_type=token in a
 * WebView, and watches for the redirect that carries the access token. onCreate builds a
 * FrameLayout with the WebView under a centred spinner and then loads the authorization URL. When
 * a page starts loading at the redirect prefix, the token is read from that URL and the dialog
 * closes. Every close path (back key, redirect, load error, the error dialog's button) goes
 * through dismiss. dismiss passes the token, or a failure when none was captured, to the result
 * callback.
 */
package games.my.mrgs.gc.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.MRGSThreadUtil;

import java.io.IOException;
import java.util.Locale;

@Deprecated
public class FacebookAuthDialog extends Dialog {

    private static final String ERROR_TITLE_DEFAULT = "Connection error";
    private static final String ERROR_MESSAGE_DEFAULT = "Fail to load page";
    private static final String ERROR_BUTTON_DEFAULT = "OK";

    /**
     * A single static LayoutParams that makes the web view fill its parent.
     */
    private static final FrameLayout.LayoutParams MATCH = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    /**
     * Any page whose URL starts with this prefix is taken as the end of login, and the token is
     * read from it.
     */
    private static final String REDIRECT_URL = "https://auth.example/gamecenter/login.php";
    /**
     * Sent as client_id in the authorization URL.
     */
    private static final String APP_ID = "YOUR_FACEBOOK_APP_ID";

    private String mErrorMessage = ERROR_MESSAGE_DEFAULT;
    private String mErrorTitle = ERROR_TITLE_DEFAULT;
    private String mErrorButton = ERROR_BUTTON_DEFAULT;
    /**
     * Stays null until the redirect URL is seen; dismiss treats null or empty as a failed login.
     */
    private @Nullable
    String authToken;

    private IGCAuthController authController;
    private boolean mfullscreen;
    private ProgressBar mProgress;
    private WebView mWebView;
    /**
     * Volatile because the delayed runnable in setProgress reads it after the delay, to decide
     * whether to reveal the page.
     */
    private volatile boolean mInProgress;
    /**
     * Set by dismiss; handleError checks it so that load errors arriving after the dialog has
     * closed do not trigger a second dismiss.
     */
    private boolean mAlreadyDismissed;

    private IGCAuthController.IAuthResult authResult;

    @SuppressWarnings({"WeakerAccess"})
    public FacebookAuthDialog(Activity activity, IGCAuthController authController, IGCAuthController.IAuthResult authResult) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.authResult = authResult;
        this.authController = authController;
    }

    /**
     * Read only in onCreate, so it must be set before the dialog is first shown.
     */
    public void setFullscreen(boolean full_screen) {
        this.mfullscreen = full_screen;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MRGSLog.vp("FacebookAuthDialog onCreate");
        // Reset on each creation so that load errors are handled again for this showing.
        mAlreadyDismissed = false;

        // Window features have to be requested before setContentView, which is why this comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        if (mfullscreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Hides the status and navigation bars in immersive mode and lays the content out
            // behind them.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        FrameLayout mainLayout = new FrameLayout(getContext());
        mainLayout.setBackgroundColor(Color.WHITE);
        // The web view is added before the spinner, so the FrameLayout draws the spinner on top of
        // it.
        addWebView(mainLayout);
        addProgressBar(mainLayout);
        // Keeps the web view invisible behind the spinner until the first page finishes loading.
        setProgress(true);

        setContentView(mainLayout);

        loadData();
    }

    @Override
    public void onBackPressed() {
        dismiss();
    }

    /**
     * Every close path ends here, so the result callback is tied to closing. It reports success
     * only if a token was captured before the close.
     */
    @Override
    public void dismiss() {
        mAlreadyDismissed = true;
        // Stops any load in progress so the web view does not keep navigating after the dialog
        // closes.
        mWebView.stopLoading();
        if (!MRGSStringUtils.isEmpty(authToken)) {
            authResult.onAuthorized(authToken);
        } else {
            authResult.onAuthFailed();
        }
        super.dismiss();
    }

    private void addWebView(ViewGroup parent) {
        mWebView = new WebView(getContext());
        mWebView.setVerticalScrollBarEnabled(true);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setWebViewClient(new SupportWebViewClient());
        mWebView.setWebChromeClient(new SupportWebChromeClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mWebView.setLayoutParams(MATCH);
        parent.addView(mWebView);
    }

    private void addProgressBar(final ViewGroup parent) {
        mProgress = new ProgressBar(getContext());
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        mProgress.setLayoutParams(params);
        parent.addView(mProgress);
    }

    /**
     * Showing the spinner takes effect at once. Hiding it is posted to the main looper 50 ms
     * later, and the runnable checks mInProgress again so that a return to progress within that
     * window keeps the spinner up.
     */
    private void setProgress(boolean progress) {
        mInProgress = progress;
        if (progress) {
            mProgress.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.INVISIBLE);
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mInProgress) {
                        mProgress.setVisibility(View.INVISIBLE);
                        mWebView.setVisibility(View.VISIBLE);
                    }
                }
            }, 50);
        }
    }

    private void loadData() {
        // Builds the implicit-grant URL with the client id, redirect prefix and a fixed state of
        // 1. Facebook then redirects to the prefix with the token in that URL.
        final String url = String.format(Locale.getDefault(), "https://www.facebook.com/v3.0/dialog/oauth?client_id=%s&redirect_uri=%s&state=%d&response_type=token", APP_ID, REDIRECT_URL, 1);
        mWebView.loadUrl(url);
    }

    /**
     * Does nothing once the dialog has closed. Otherwise it blanks the page and dismisses on the
     * UI thread; this reports a failure unless a token was already read. The exception is not
     * passed on.
     */
    private void handleError(Exception e) {
        if (mAlreadyDismissed) {
            return;
        }
        MRGSThreadUtil.invokeInUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl("about:blank");
                dismiss();
            }
        });
    }


    private void getAuthTokenFromUrl(String url) {
        // Takes whatever MRGS.fromHTTP stores under access_token for this URL; dismiss later
        // checks whether the result is empty.
        MRGSMap parameters = MRGS.fromHTTP(url);
        authToken = (String) parameters.get("access_token");
    }

    /**
     * Builds an alert from the three error fields; its button closes this dialog as well, which
     * reports the result through dismiss.
     */
    private void showErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(mErrorTitle);
        builder.setMessage(mErrorMessage);
        builder.setPositiveButton(mErrorButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FacebookAuthDialog.this.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private class SupportWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        /**
         * Runs when navigation to a URL begins, so the redirect is caught before its page loads.
         * Other URLs load normally.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (url.startsWith(REDIRECT_URL)) {
                getAuthTokenFromUrl(url);
                FacebookAuthDialog.this.dismiss();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Every finished page schedules the web view to be revealed, including pages after the
            // first.
            FacebookAuthDialog.this.setProgress(false);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Wraps the description and code into one exception message; for example, "timeout"
            // with code -8 becomes "timeout (-8)".
            FacebookAuthDialog.this.handleError(new IOException(description + " (" + errorCode + ")"));
        }
    }


    private class SupportWebChromeClient extends WebChromeClient {

        @Override
        public boolean onConsoleMessage(ConsoleMessage message) {
            // Logs each page console message with its level, at verbose level.
            MRGSLog.vp("FacebookAuthDialog Console " + String.format("%s - %s", message.messageLevel(), message.message()));
            return super.onConsoleMessage(message);
        }
    }
}
