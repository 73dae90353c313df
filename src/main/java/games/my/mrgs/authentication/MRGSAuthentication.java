package games.my.mrgs.authentication;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSError;
import games.my.mrgs.utils.optional.BiConsumer;

import java.util.List;

/**
 * A sign-in service as the game sees it.
 */
public interface MRGSAuthentication {

    interface UserCallback {
        void onSuccess(@NonNull MRGSUser user);

        void onError(@NonNull MRGSError error);
    }

    interface OnExternalLogoutListener {
        /**
         * The user was signed out outside the game, for example when a refresh was refused.
         */
        void onUserLogout(@NonNull String socialId);
    }

    @NonNull
    String getSocialId();

    void login(@NonNull MRGSLoginCallback callback);

    void login(@NonNull List<String> scopes, @NonNull MRGSLoginCallback callback);

    void login(@NonNull Activity activity, @NonNull MRGSLoginCallback callback);

    void login(@NonNull Activity activity, @NonNull List<String> scopes, @NonNull MRGSLoginCallback callback);

    void logout();

    boolean isLoggedIn();

    void getAccessToken(@NonNull BiConsumer<MRGSAccessToken, MRGSError> callback);

    void getCurrentUser(@NonNull UserCallback callback);

    void getUserAvatar(@NonNull MRGSUser user, @NonNull MRGSAvatarCallback callback);

    void getUserAvatar(@NonNull MRGSUser user, int width, int height, @NonNull MRGSAvatarCallback callback);

    void setOnExternalLogoutListener(@Nullable OnExternalLogoutListener listener);
}
