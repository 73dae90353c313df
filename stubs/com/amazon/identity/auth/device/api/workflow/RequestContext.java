/* Stand-in for Login with Amazon (a sign-in service that cannot be had here): the context whose listener gets authorize results. */
package com.amazon.identity.auth.device.api.workflow;

import android.content.Context;

import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;

public final class RequestContext {

    private AuthorizeListener listener;

    private RequestContext() {}

    public static RequestContext create(Context context) {
        return new RequestContext();
    }

    public void registerListener(AuthorizeListener listener) {
        this.listener = listener;
    }

    public AuthorizeListener getListener() {
        return listener;
    }
}
