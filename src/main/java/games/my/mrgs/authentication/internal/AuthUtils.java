package games.my.mrgs.authentication.internal;

import android.os.Bundle;

import androidx.annotation.Nullable;

import games.my.mrgs.MRGS;
import games.my.mrgs.authentication.MRGSAccessToken;
import games.my.mrgs.authentication.MRGSUser;

public final class AuthUtils {

    /**
     * Seconds before expiry within which a token is refreshed.
     */
    private static final long ALMOST_EXPIRED = 300;

    private AuthUtils() {}

    public static boolean isExpired(MRGSAccessToken token) {
        return token.getExpirationDate() <= MRGS.timeUnix();
    }

    public static boolean isAlmostExpired(MRGSAccessToken token) {
        return token.getExpirationDate() - ALMOST_EXPIRED <= MRGS.timeUnix();
    }

    public static Bundle toBundle(String socialId, MRGSUser user) {
        final Bundle bundle = new Bundle();
        bundle.putString("social", socialId);
        bundle.putString("user_id", user.getUserId());
        bundle.putString("full_name", user.getFullName());
        bundle.putString("location", user.getLocation());
        return bundle;
    }

    /**
     * Empty for no token.
     */
    public static Bundle toBundle(@Nullable MRGSAccessToken token) {
        final Bundle bundle = new Bundle();
        if (token != null) {
            bundle.putString("access_token", token.getAccessToken());
            bundle.putLong("expiration_date", token.getExpirationDate());
        }
        return bundle;
    }
}
