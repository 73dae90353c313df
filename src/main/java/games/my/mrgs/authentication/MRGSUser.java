package games.my.mrgs.authentication;

/**
 * A sign-in service's user.
 */
public interface MRGSUser {

    String getUserId();

    String getFullName();

    String getLocation();
}
