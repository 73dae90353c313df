/*
 * Implements Amazon login on the Amazon authorization SDK. The constructor registers one
 * AuthorizeListener on a RequestContext, loads the saved token and, if it is still valid,
 * refreshes it. login builds an AuthorizeRequest whose outcome reaches that listener, which saves
 * the token and then fetches the user before answering the login callback. The token lives in the
 * accessToken field and in encrypted storage together, kept in step by setAccessToken and
 * resetToken. getAccessToken hands out the cached token or joins one shared refresh; a failed
 * refresh clears the token and reports an external logout, held back until a listener is set.
 */
package games.my.mrgs.authentication.amazon.internal;

import static games.my.mrgs.MRGSLog.function;
import static games.my.mrgs.internal.utils.Consumers.emptyBiConsumer;
import static games.my.mrgs.internal.utils.Preconditions.checkNotNull;
import static games.my.mrgs.utils.MRGSThreadUtil.runOnUiThread;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;
import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;
import com.amazon.identity.auth.device.api.authorization.AuthorizeRequest;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;
import com.amazon.identity.auth.device.api.authorization.User;
import com.amazon.identity.auth.device.api.workflow.RequestContext;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSSocial;
import games.my.mrgs.MRGService;
import games.my.mrgs.authentication.MRGSAccessToken;
import games.my.mrgs.authentication.MRGSAuthentication;
import games.my.mrgs.authentication.MRGSAvatarCallback;
import games.my.mrgs.authentication.MRGSLoginCallback;
import games.my.mrgs.authentication.MRGSUser;
import games.my.mrgs.authentication.amazon.MRGSAmazon;
import games.my.mrgs.authentication.internal.AccessTokenStorage;
import games.my.mrgs.authentication.internal.AuthErrors;
import games.my.mrgs.authentication.internal.AuthUser;
import games.my.mrgs.authentication.internal.AuthUtils;
import games.my.mrgs.authentication.internal.Credentials;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;
import games.my.mrgs.utils.optional.BiConsumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class AmazonImpl extends MRGSAmazon {

    /**
     * Callbacks waiting on the refresh in flight; an empty list means no refresh is running, and
     * the lock on this list guards that check-and-add.
     */
    private final List<BiConsumer<MRGSAccessToken, MRGSError>> tokenCallbacks = new ArrayList<>();
    /**
     * Registered once on requestContext, so it receives the result of every authorize request that
     * login starts. It reads loginCallback when the result arrives, so a second login before the
     * first finishes sends the first result to the newer callback.
     */
    private final AuthorizeListener authorizeListener = new AuthorizeListener() {
        public void onSuccess(@NonNull AuthorizeResult result) {
            final MRGSAccessToken token = AmazonUtils.tokenFrom(result);
            // The token is stored and the social login reported even when no login callback is
            // set.
            setAccessToken(token);
            MRGSSocial.onLogin("amazon");

            if (loginCallback != null) {
                // The login callback is answered only after the user profile is fetched; the proxy
                // turns that user into Credentials carrying this token.
                getCurrentUser(new OnUserResultCallbackProxy(token, loginCallback));
            }
        }

        public void onError(@NonNull AuthError authError) {
            if (loginCallback != null) {
                // The numeric value of the SDK error type becomes the MRGSError code, the same
                // mapping getCurrentUser uses.
                final int code = authError.getType().value();
                final String message = authError.getMessage();
                final MRGSError error = new MRGSError(code, message);
                runOnUiThread(() -> loginCallback.onError(error));
            }
        }

        public void onCancel(@NonNull final AuthCancellation authCancellation) {
            if (loginCallback != null) {
                // A cancelled sign-in reaches the caller as an error, not through a separate
                // callback.
                runOnUiThread(() -> loginCallback.onError(AuthErrors.canceled()));
            }
        }
    };

    /**
     * Default scopes sent with every authorize and token request; login adds caller scopes to this
     * set, and they stay for later logins and refreshes because nothing removes them.
     */
    private final Set<String> scopes = new HashSet<>(Arrays.asList(
            "profile",
            "postal_code"
    ));

    private final AccessTokenStorage storage;

    private MRGSAccessToken accessToken;
    private MRGSLoginCallback loginCallback;
    private MRGSAuthentication.OnExternalLogoutListener logoutListener;

    /**
     * Set when a logout is detected with no listener registered, so the next listener that is set
     * hears of it once.
     */
    private boolean pendingExternalLogout;

    private final RequestContext requestContext;

    AmazonImpl(@NonNull final String encryptionKey) {
        storage = AccessTokenStorage.createAmazonStorage(encryptionKey);

        requestContext = RequestContext.create(MRGService.getAppContext());
        // Registration must come before any login so that authorize results are delivered to the
        // listener.
        requestContext.registerListener(authorizeListener);

        // Restores the token saved in an earlier session; a silent refresh starts only if that
        // token is present and not yet expired, and the empty consumer ignores its outcome.
        accessToken = storage.readToken(getSocialId());
        if (isLoggedIn()) {
            refreshToken(emptyBiConsumer());
        }

        // Marks the diagnostics as initialized only after the earlier steps, including starting
        // any refresh, have run.
        MRGSIntegrationCheck
                .getDiagnosticInfo(AmazonDiagnostic.class)
                .initialized();
    }

    public static AmazonImpl newInstance(@NonNull final String encryptionKey) {
        return new AmazonImpl(encryptionKey);
    }

    @NonNull
    @Override
    public String getSocialId() {
        function();
        return "amazon";
    }

    /**
     * Initiate Amazon Account Login.
     *
     * @param callback the Callback which receives the result.
     */
    @Override
    public void login(@NonNull final MRGSLoginCallback callback) {
        function();
        // An empty list adds nothing, so only the current scope set is requested.
        login(Collections.emptyList(), callback);
    }

    /**
     * Initiate Amazon Account Login.
     *
     * @param scopes The Amazon scopes the developer wish to request besides the defaults.
     *               By default, profile and postal_code will be requested.
     * @param callback the Callback which receives the result.
     */
    @Override
    public void login(@NonNull final List<String> scopes, @NonNull final MRGSLoginCallback callback) {
        function();
        final MRGService service = MRGService.getInstance();
        // Uses the Activity that the service reports as current.
        login(service.getCurrentActivity(), scopes, callback);
    }

    /**
     * @param activity present from this Activity.
     * @param callback the Callback which receives the result.
     */
    @Override
    public void login(@NonNull final Activity activity, @NonNull final MRGSLoginCallback callback) {
        function();
        login(activity, Collections.emptyList(), callback);
    }

    /**
     * @param activity present from this Activity.
     * @param scopes The Amazon scopes the developer wish to request besides the defaults.
     *               By default, profile and postal_code will be requested.
     * @param callback the Callback which receives the result.
     */
    @Override
    public void login(@NonNull final Activity activity, @NonNull final List<String> scopes, @NonNull final MRGSLoginCallback callback) {
        function();
        // Checked before loginCallback or the scope set is changed.
        checkNotNull(callback, "MRGSLoginCallback cannot be null.");
        loginCallback = callback;
        // Caller scopes join the shared set: a repeat of profile or postal_code is dropped by the
        // HashSet, and the enlarged set is reused by later token refreshes.
        if (scopes != null) this.scopes.addAll(scopes);
        final Scope[] scopesArray = getScopes(this.scopes);
        final AuthorizeRequest request = new AuthorizeRequest.Builder(requestContext)
                .addScopes(scopesArray)
                .build();

        // Returns at once; the result arrives at authorizeListener through requestContext.
        AuthorizationManager.authorize(request);
    }

    /**
     * Sign out of Amazon Account Login.
     */
    @Override
    public void logout() {
        function();
        // The token is cleared from memory and storage only when sign-out succeeds. On error the
        // user still counts as logged in here.
        AuthorizationManager.signOut(MRGService.getAppContext(), new Listener<Void, AuthError>() {
            @Override
            public void onSuccess(Void response) {
                resetToken();
            }

            @Override
            public void onError(AuthError authError) {
                MRGSLog.error("MRGSAmazon error logout" + authError);
            }
        });
    }

    @Override
    public boolean isLoggedIn() {
        function();
        final MRGSAccessToken token = accessToken;
        // Both conditions are needed: a null token means signed out or never logged in, and an
        // expired saved token must not count as a session.
        return token != null && !AuthUtils.isExpired(token);
    }

    @Override
    public void setOnExternalLogoutListener(@Nullable final MRGSAuthentication.OnExternalLogoutListener listener) {
        function();
        logoutListener = listener;

        // Delivers a logout that happened before any listener was registered, then clears the flag
        // so it is reported only once; passing null leaves it pending.
        if (pendingExternalLogout && listener != null) {
            listener.onUserLogout(getSocialId());
            pendingExternalLogout = false;
        }
    }

    @Override
    public void getAccessToken(@NonNull final BiConsumer<MRGSAccessToken, MRGSError> callback) {
        function();
        checkNotNull(callback, "BiConsumer<MRGSAccessToken, MRGSError> callback cannot be null.");
        refreshToken(callback);
    }

    private void refreshToken(@NonNull final BiConsumer<MRGSAccessToken, MRGSError> callback) {
        final MRGSAccessToken token = accessToken;
        if (token == null) {
            MRGSLog.d("MRGSAmazon skip refresh token, cause: user is logout.");
            // A missing token is answered with an error and no refresh is attempted.
            callback.accept(null, AuthErrors.notLoggedIn());
            return;
        }

        if (!AuthUtils.isAlmostExpired(token)) {
            MRGSLog.d("MRGSAmazon skip refresh token, cause: Auth data is up-to-date.");
            callback.accept(accessToken, null);
            return;
        }

        final boolean shouldRefresh;
        synchronized (tokenCallbacks) {
            // Only the caller that finds the list empty starts the SDK request. For example, three
            // calls made while a refresh runs are all queued and all receive the one getToken
            // result.
            shouldRefresh = tokenCallbacks.isEmpty();
            tokenCallbacks.add(callback);
        }

        // A refresh is already in progress; the callback is notified when it finishes.
        if (!shouldRefresh) {
            return;
        }

        final Scope[] scopesArray = getScopes(scopes);
        AuthorizationManager.getToken(MRGService.getAppContext(), scopesArray, new Listener<AuthorizeResult, AuthError>() {
            public void onSuccess(@NonNull final AuthorizeResult authorizeResult) {
                // A success without a token is handled like a failure: the session is cleared and
                // reported as a logout.
                if (authorizeResult.getAccessToken() != null) {
                    final MRGSAccessToken token = AmazonUtils.tokenFrom(authorizeResult);
                    setAccessToken(token);
                    notifyRefreshToken(token, null);
                } else {
                    resetToken();
                    notifyAboutLogout();
                    notifyRefreshToken(null, AuthErrors.notLoggedIn());
                }
            }

            public void onError(@NonNull final AuthError authError) {
                MRGSLog.d("MRGSAmazon#getToken error: " + authError);
                // Every getToken error clears the stored token and counts as a logout.
                resetToken();

                notifyAboutLogout();
                notifyRefreshToken(null, AuthErrors.notLoggedIn());
            }
        });

    }

    private void notifyRefreshToken(@Nullable MRGSAccessToken token, @Nullable MRGSError error) {
        synchronized (tokenCallbacks) {
            // The list is copied and cleared before the callbacks run, so the next getAccessToken
            // starts a fresh refresh instead of joining the finished one; the callbacks run while
            // the lock is held.
            final List<BiConsumer<MRGSAccessToken, MRGSError>> copy = new ArrayList<>(tokenCallbacks);
            tokenCallbacks.clear();
            for (BiConsumer<MRGSAccessToken, MRGSError> callback : copy) {
                callback.accept(token, error);
            }
        }
    }

    @Override
    public void getCurrentUser(@NonNull final MRGSAuthentication.UserCallback callback) {
        function();
        User.fetch(MRGService.getAppContext(), new Listener<User, AuthError>() {
            public void onSuccess(@NonNull final User user) {
                // The Amazon user ID and this module's social ID identify the user, and the Amazon
                // postal code fills the location field.
                final MRGSUser mrgsUser = AuthUser.builder(user.getUserId(), getSocialId())
                        .withFullName(user.getUserName())
                        .withLocation(user.getUserPostalCode())
                        .build();

                sendUserInfoToMRGS(mrgsUser);

                // The user info is sent to MRGS before the callback is answered on the UI thread.
                runOnUiThread(() -> callback.onSuccess(mrgsUser));
            }

            public void onError(@NonNull final AuthError authError) {
                final int code = authError.getType().value();
                final String message = authError.getMessage();
                final MRGSError error = new MRGSError(code, message);
                runOnUiThread(() -> callback.onError(error));
            }
        });
    }

    @Override
    public void getUserAvatar(@NonNull final MRGSUser user, @NonNull final MRGSAvatarCallback callback) {
        // Width and height of 0 are passed, but the result is the same not-supported error
        // whatever the size.
        getUserAvatar(user, 0, 0, callback);
    }

    @Override
    public void getUserAvatar(@NonNull final MRGSUser user, final int width, final int height, @NonNull final MRGSAvatarCallback callback) {
        function();
        // Answered directly on the caller's thread, unlike the other callbacks, which go through
        // runOnUiThread.
        callback.onError(AuthErrors.notSupported("Avatar not supported for Amazon login."));
    }

    private void notifyAboutLogout() {
        final MRGSAuthentication.OnExternalLogoutListener listener = logoutListener;
        if (listener != null) {
            listener.onUserLogout(getSocialId());
        } else {
            pendingExternalLogout = true;
        }
    }

    private Scope[] getScopes(final Collection<String> scopes) {
        // The array is sized from the collection, so each scope name maps to one Scope in
        // iteration order.
        Scope[] scopeArray = new Scope[scopes.size()];
        int index = 0;
        for (String scope : scopes) {
            scopeArray[index++] = new Scope(scope);
        }
        return scopeArray;
    }

    /**
     * Memory and storage are updated together so a later start of the app restores the same token.
     */
    private void setAccessToken(MRGSAccessToken accessToken) {
        this.accessToken = accessToken;
        storage.save(accessToken);
    }

    private void resetToken() {
        accessToken = null;
        storage.clear();
    }

    private void sendUserInfoToMRGS(MRGSUser user) {
        final Bundle bundle = AuthUtils.toBundle("amazon", user);
        // The token fields in the bundle come from the current accessToken field, not from the
        // proxy's copy.
        bundle.putAll(AuthUtils.toBundle(accessToken));
        MRGSSocial.setUserInfo(bundle);
    }

    /**
     * Links the user fetch after login to the login callback, holding the token obtained at
     * authorization so the credentials carry it.
     */
    private class OnUserResultCallbackProxy implements MRGSAuthentication.UserCallback {

        private final MRGSAccessToken accessToken;
        private final MRGSLoginCallback callback;

        OnUserResultCallbackProxy(MRGSAccessToken accessToken, MRGSLoginCallback callback) {
            this.accessToken = accessToken;
            this.callback = callback;
        }

        @Override
        public void onSuccess(@NonNull final MRGSUser user) {
            final Credentials credentials = new Credentials(getSocialId());
            credentials.setAccessToken(accessToken);
            credentials.setUserId(user.getUserId());
            credentials.setUser(user);
            sendUserInfoToMRGS(user);
            runOnUiThread(() -> callback.onSuccess(credentials));
        }

        @Override
        public void onError(@NonNull MRGSError error) {
            // A failed profile fetch fails the whole login, even though the token was already
            // stored.
            runOnUiThread(() -> callback.onError(error));
        }
    }
}
