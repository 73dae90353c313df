package games.my.mrgs.authentication;

/**
 * A sign-in service's access token.
 */
public interface MRGSAccessToken {

    String getSocialId();

    String getAccessToken();

    /**
     * Unix seconds.
     */
    long getExpirationDate();
}
