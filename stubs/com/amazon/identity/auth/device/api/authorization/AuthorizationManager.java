/* Stand-in for Login with Amazon (a sign-in service that cannot be had here): the service,
 * holding one account on this device. authorize signs it in with a new token and the asked
 * scopes; getToken answers that token, or an error once signed out; signOut signs it out (a test
 * may call it directly, as another app revoking the sign-in). Answers arrive on the main looper, where
 * all its state is kept. */
package com.amazon.identity.auth.device.api.authorization;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public final class AuthorizationManager {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    static final Set<String> grantedScopes = new HashSet<>();
    static String token;

    private AuthorizationManager() {}

    public static void authorize(AuthorizeRequest request) {
        MAIN.post(() -> {
            for (Scope scope : request.scopes) grantedScopes.add(scope.getName());
            token = "Atza|" + UUID.randomUUID();
            request.context.getListener().onSuccess(new AuthorizeResult(token));
        });
    }

    public static void getToken(Context context, Scope[] scopes, Listener<AuthorizeResult, AuthError> listener) {
        MAIN.post(() -> {
            final String current = token;
            if (current != null) listener.onSuccess(new AuthorizeResult(current));
            else listener.onError(notSignedIn());
        });
    }

    public static void signOut(Context context, Listener<Void, AuthError> listener) {
        MAIN.post(() -> {
            token = null;
            grantedScopes.clear();
            listener.onSuccess(null);
        });
    }

    static AuthError notSignedIn() {
        return new AuthError("The account is signed out.", AuthError.Type.NOT_SIGNED_IN);
    }
}
