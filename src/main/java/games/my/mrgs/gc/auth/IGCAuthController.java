/*
 * Contract for a login source. authorize reports asynchronously through IAuthResult; callers can
 * then read the token, check state or log out.
 */
package games.my.mrgs.gc.auth;

import androidx.annotation.Nullable;

import games.my.mrgs.utils.optional.Optional;

@Deprecated
public interface IGCAuthController {
    interface IAuthResult {
        void onAuthorized(@Nullable String token);
        void onAuthFailed();
    }
    boolean isAuthorized();
    Optional<String> getAuthToken();
    void authorize(IAuthResult authResult);
    void logout();
}
