/* Stand-in for Login with Amazon (a sign-in service that cannot be had here): a result listener. */
package com.amazon.identity.auth.device.api;

public interface Listener<T, U> {
    void onSuccess(T result);

    void onError(U error);
}
