/*
 * Holds a Facebook access token that a dialog supplied by the view obtains. authorize stores the
 * caller's listener and asks the view to show the dialog, passing this controller as both
 * controller and result receiver. onAuthorized keeps a non-empty token and forwards it to the
 * stored listener; an empty token, or onAuthFailed, reports a failure instead. logout only drops
 * the token.
 */
package games.my.mrgs.gc.auth;

import androidx.annotation.Nullable;

import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.optional.Optional;

import java.lang.ref.WeakReference;

@Deprecated
public class FacebookAuthController implements IGCAuthController, IGCAuthController.IAuthResult {

    public interface FacebookAuthView {
        void showFacebookAuthDialog(IGCAuthController controller, IAuthResult authResult);
    }

    /**
     * Held weakly, so the view can be collected; authorize then shows nothing and the listener is
     * never called.
     */
    private WeakReference<FacebookAuthView> authView;
    private Optional<String> token = Optional.empty();
    private IAuthResult authListener;

    @SuppressWarnings({"WeakerAccess"})
    public FacebookAuthController(FacebookAuthView authView) {
        this.authView = new WeakReference<>(authView);
    }

    @Override
    public boolean isAuthorized() {
        // A token that is present but empty still counts as not authorized.
        return token.isPresent() && !MRGSStringUtils.isEmpty(token.get());
    }

    @Override
    public Optional<String> getAuthToken() {
        return token;
    }

    @Override
    public void authorize(final IAuthResult authResult) {
        FacebookAuthView view = this.authView.get();
        // The listener is stored before the dialog opens, because the dialog reports back through
        // this object's onAuthorized and onAuthFailed, and those forward to it.
        this.authListener = authResult;
        if (view != null) {
            view.showFacebookAuthDialog(this, this);
        }
    }

    @Override
    public void onAuthorized(@Nullable String authToken) {
        // Null and empty tokens both fall to the failure branch, and the previously stored token
        // stays in place.
        if (!MRGSStringUtils.isEmpty(authToken)) {
            this.token = Optional.ofNullable(authToken);
            authListener.onAuthorized(authToken);
        } else {
            authListener.onAuthFailed();
        }
    }

    @Override
    public void onAuthFailed() {
        authListener.onAuthFailed();
    }

    @Override
    public void logout() {
        this.token = Optional.empty();
    }

}
