/* Stand-in for Login with Amazon (a sign-in service that cannot be had here): a sign-in the user cancelled. */
package com.amazon.identity.auth.device.api.authorization;

public final class AuthCancellation {
}
