/*
 * Keeps one stable MRGSAmazon object whose calls all forward to a replaceable base. It starts with
 * AmazonFake, so calls made before setup only log a message, and module init swaps in AmazonImpl
 * through setBase once Amazon params are found. State lives in the base, so nothing set on the
 * fake, such as a logout listener, carries over after the swap.
 */
package games.my.mrgs.authentication.amazon.internal;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSError;
import games.my.mrgs.authentication.MRGSAccessToken;
import games.my.mrgs.authentication.MRGSAuthentication;
import games.my.mrgs.authentication.MRGSAvatarCallback;
import games.my.mrgs.authentication.MRGSLoginCallback;
import games.my.mrgs.authentication.MRGSUser;
import games.my.mrgs.authentication.amazon.MRGSAmazon;
import games.my.mrgs.utils.optional.BiConsumer;

import java.util.List;

public final class AmazonWrapper extends MRGSAmazon {

    /**
     * Starts as the fake, so a forwarded call never waits for initialization.
     */
    private MRGSAmazon base = new AmazonFake();

    /**
     * Replaces the target for all later calls; callbacks already handed to the old base stay with
     * it.
     */
    public void setBase(@NonNull MRGSAmazon base) {
        this.base = base;
    }

    @NonNull
    @Override
    public String getSocialId() {
        return base.getSocialId();
    }

    @Override
    public void login(@NonNull MRGSLoginCallback callback) {
        base.login(callback);
    }

    @Override
    public void login(@NonNull List<String> scopes, @NonNull MRGSLoginCallback callback) {
        base.login(scopes, callback);
    }

    @Override
    public void login(@NonNull Activity activity, @NonNull MRGSLoginCallback callback) {
        base.login(activity, callback);
    }

    @Override
    public void login(@NonNull Activity activity, @NonNull List<String> scopes, @NonNull MRGSLoginCallback callback) {
        base.login(activity, scopes, callback);
    }

    @Override
    public void logout() {
        base.logout();
    }

    @Override
    public boolean isLoggedIn() {
        // Reports false until a real base is set, since the fake always answers false.
        return base.isLoggedIn();
    }

    @Override
    public void getAccessToken(@NonNull BiConsumer<MRGSAccessToken, MRGSError> callback) {
        base.getAccessToken(callback);
    }

    @Override
    public void getCurrentUser(@NonNull MRGSAuthentication.UserCallback callback) {
        base.getCurrentUser(callback);
    }

    @Override
    public void getUserAvatar(@NonNull MRGSUser user, @NonNull MRGSAvatarCallback callback) {
        base.getUserAvatar(user, callback);
    }

    @Override
    public void getUserAvatar(@NonNull MRGSUser user, int width, int height, @NonNull MRGSAvatarCallback callback) {
        base.getUserAvatar(user, width, height, callback);
    }

    @Override
    public void setOnExternalLogoutListener(@Nullable MRGSAuthentication.OnExternalLogoutListener listener) {
        base.setOnExternalLogoutListener(listener);
    }
}
