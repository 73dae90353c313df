/*
 * Stands in for the Amazon login API before a real implementation is installed: every call writes
 * the same not-initialized message to the debug log and does nothing else. No callback, consumer
 * or listener passed in is ever invoked, so callers waiting on a login, token or user result get
 * no answer at all. getSocialId still returns "amazon" and isLoggedIn reports false, so identity
 * and login-state checks keep working.
 */
package games.my.mrgs.authentication.amazon.internal;

import static games.my.mrgs.MRGSLog.function;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.authentication.MRGSAccessToken;
import games.my.mrgs.authentication.MRGSAuthentication;
import games.my.mrgs.authentication.MRGSAvatarCallback;
import games.my.mrgs.authentication.MRGSLoginCallback;
import games.my.mrgs.authentication.MRGSUser;
import games.my.mrgs.authentication.amazon.MRGSAmazon;
import games.my.mrgs.utils.optional.BiConsumer;

import java.util.List;

final class AmazonFake extends MRGSAmazon {

    private static final String ERROR_MESSAGE = "MRGSAmazon wasn't initialized.";

    @NonNull
    @Override
    public String getSocialId() {
        function();
        printInitializationProblem();
        return "amazon";
    }

    @Override
    public void login(@NonNull final MRGSLoginCallback callback) {
        function();
        // The callback is dropped without a call; the caller learns of the problem only through
        // the log.
        printInitializationProblem();
    }

    @Override
    public void login(@NonNull final List<String> scopes, @NonNull final MRGSLoginCallback callback) {
        function();
        printInitializationProblem();
    }

    @Override
    public void login(@NonNull final Activity activity, @NonNull final MRGSLoginCallback callback) {
        function();
        printInitializationProblem();
    }

    @Override
    public void login(@NonNull final Activity activity, @NonNull final List<String> scopes, @NonNull final MRGSLoginCallback callback) {
        function();
        printInitializationProblem();
    }

    @Override
    public void logout() {
        function();
        printInitializationProblem();
    }

    @Override
    public boolean isLoggedIn() {
        function();
        printInitializationProblem();
        // False regardless of any token saved earlier, since this stub reads no storage.
        return false;
    }

    @Override
    public void getAccessToken(@NonNull final BiConsumer<MRGSAccessToken, MRGSError> consumer) {
        function();
        // The consumer is not called, unlike AmazonImpl, which answers a logged-out user with a
        // not-logged-in error.
        printInitializationProblem();
    }

    @Override
    public void getCurrentUser(@NonNull final MRGSAuthentication.UserCallback callback) {
        function();
        printInitializationProblem();
    }

    @Override
    public void getUserAvatar(@NonNull final MRGSUser user, @NonNull final MRGSAvatarCallback callback) {
        function();
        printInitializationProblem();
    }

    @Override
    public void getUserAvatar(@NonNull final MRGSUser user, final int width, final int height, @NonNull final MRGSAvatarCallback callback) {
        function();
        printInitializationProblem();
    }

    @Override
    public void setOnExternalLogoutListener(@Nullable final MRGSAuthentication.OnExternalLogoutListener listener) {
        function();
        // The listener is not kept, so a listener set before the real implementation is installed
        // must be set again afterwards to hear of logouts.
        printInitializationProblem();
    }

    private void printInitializationProblem() {
        MRGSLog.d(ERROR_MESSAGE);
    }
}
