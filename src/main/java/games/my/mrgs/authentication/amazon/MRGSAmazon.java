package games.my.mrgs.authentication.amazon;

import games.my.mrgs.authentication.MRGSAuthentication;
import games.my.mrgs.authentication.amazon.internal.AmazonWrapper;

/**
 * Login with Amazon. getInstance is the one wrapper; the module's init gives it the real login.
 */
public abstract class MRGSAmazon implements MRGSAuthentication {

    private static final MRGSAmazon INSTANCE = new AmazonWrapper();

    public static MRGSAmazon getInstance() {
        return INSTANCE;
    }
}
