package games.my.mrgs.authentication.internal;

import games.my.mrgs.authentication.MRGSAccessToken;
import games.my.mrgs.authentication.MRGSUser;

/**
 * What a login ends in: the token, the user id and the user.
 */
public final class Credentials {

    private final String socialId;
    private MRGSAccessToken accessToken;
    private String userId;
    private MRGSUser user;

    public Credentials(String socialId) {
        this.socialId = socialId;
    }

    public MRGSAccessToken getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(MRGSAccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public MRGSUser getUser() {
        return user;
    }

    public void setUser(MRGSUser user) {
        this.user = user;
    }

    @Override
    public String toString() {
        return "Credentials{" + socialId + ", " + accessToken + ", userId " + userId + ", " + user + "}";
    }
}
