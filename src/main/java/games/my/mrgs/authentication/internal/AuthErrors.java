package games.my.mrgs.authentication.internal;

import games.my.mrgs.MRGSError;

public final class AuthErrors {

    public static final int CANCELED = 1;
    public static final int NOT_LOGGED_IN = 2;
    public static final int NOT_SUPPORTED = 3;

    private AuthErrors() {}

    public static MRGSError canceled() {
        return new MRGSError(CANCELED, "Login was canceled.");
    }

    public static MRGSError notLoggedIn() {
        return new MRGSError(NOT_LOGGED_IN, "User is not logged in.");
    }

    public static MRGSError notSupported(String message) {
        return new MRGSError(NOT_SUPPORTED, message);
    }
}
