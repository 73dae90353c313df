/* Stand-in for Login with Amazon (a sign-in service that cannot be had here): a granted sign-in. */
package com.amazon.identity.auth.device.api.authorization;

public final class AuthorizeResult {

    private final String accessToken;

    AuthorizeResult(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
