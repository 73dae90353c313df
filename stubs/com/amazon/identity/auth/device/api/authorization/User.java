/* Stand-in for Login with Amazon (a sign-in service that cannot be had here): the signed-in
 * account's profile: its id and name, and its postal code once the postal_code scope is granted. */
package com.amazon.identity.auth.device.api.authorization;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;

public final class User {

    private final String postalCode;

    private User(String postalCode) {
        this.postalCode = postalCode;
    }

    public static void fetch(Context context, Listener<User, AuthError> listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (AuthorizationManager.token == null) {
                listener.onError(AuthorizationManager.notSignedIn());
                return;
            }
            listener.onSuccess(new User(AuthorizationManager.grantedScopes.contains("postal_code") ? "98101" : null));
        });
    }

    public String getUserId() {
        return "amzn1.account.standin";
    }

    public String getUserName() {
        return "Stand-in User";
    }

    public String getUserPostalCode() {
        return postalCode;
    }
}
