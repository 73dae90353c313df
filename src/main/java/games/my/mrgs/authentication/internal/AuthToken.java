package games.my.mrgs.authentication.internal;

import androidx.annotation.NonNull;

import games.my.mrgs.authentication.MRGSAccessToken;

public final class AuthToken implements MRGSAccessToken {

    private final String socialId;
    private String accessToken;
    private long expirationDate;

    private AuthToken(String socialId) {
        this.socialId = socialId;
    }

    public static Builder builder(@NonNull String socialId) {
        return new Builder(socialId);
    }

    @Override
    public String getSocialId() {
        return socialId;
    }

    @Override
    public String getAccessToken() {
        return accessToken;
    }

    @Override
    public long getExpirationDate() {
        return expirationDate;
    }

    @Override
    public String toString() {
        return "AuthToken{" + socialId + ", " + accessToken + ", expires " + expirationDate + "}";
    }

    public static final class Builder {
        private final AuthToken token;

        private Builder(String socialId) {
            token = new AuthToken(socialId);
        }

        public Builder withAccessToken(String accessToken) {
            token.accessToken = accessToken;
            return this;
        }

        /**
         * @param expirationDate Unix seconds
         */
        public Builder withExpirationDate(long expirationDate) {
            token.expirationDate = expirationDate;
            return this;
        }

        public MRGSAccessToken build() {
            return token;
        }
    }
}
