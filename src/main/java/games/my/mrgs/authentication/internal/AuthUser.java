package games.my.mrgs.authentication.internal;

import androidx.annotation.NonNull;

import games.my.mrgs.authentication.MRGSUser;

public final class AuthUser implements MRGSUser {

    private final String userId;
    private final String socialId;
    private String fullName;
    private String location;

    private AuthUser(String userId, String socialId) {
        this.userId = userId;
        this.socialId = socialId;
    }

    public static Builder builder(@NonNull String userId, @NonNull String socialId) {
        return new Builder(userId, socialId);
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public String getFullName() {
        return fullName;
    }

    @Override
    public String getLocation() {
        return location;
    }

    @Override
    public String toString() {
        return "AuthUser{" + socialId + ", " + userId + ", " + fullName + ", " + location + "}";
    }

    public static final class Builder {
        private final AuthUser user;

        private Builder(String userId, String socialId) {
            user = new AuthUser(userId, socialId);
        }

        public Builder withFullName(String fullName) {
            user.fullName = fullName;
            return this;
        }

        public Builder withLocation(String location) {
            user.location = location;
            return this;
        }

        public MRGSUser build() {
            return user;
        }
    }
}
