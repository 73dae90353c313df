/* Stand-in for Login with Amazon (a sign-in service that cannot be had here): a scope asked for. */
package com.amazon.identity.auth.device.api.authorization;

public interface Scope {
    String getName();
}
