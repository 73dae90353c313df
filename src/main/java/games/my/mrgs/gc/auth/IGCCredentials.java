/*
 * Stored login details (token, user id, social network name), with restore, save and reset for
 * persistence.
 */
package games.my.mrgs.gc.auth;

@Deprecated
public interface IGCCredentials {

    void restore();
    boolean hasAny();
    void save();
    void reset();

    String getToken();
    void setToken(String token);

    String getUserId();
    void setUserId(String userId);

    String getSocial();
    void setSocial(String social);
}
