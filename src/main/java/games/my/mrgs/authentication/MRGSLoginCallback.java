package games.my.mrgs.authentication;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSError;
import games.my.mrgs.authentication.internal.Credentials;

public interface MRGSLoginCallback {

    void onSuccess(@NonNull Credentials credentials);

    void onError(@NonNull MRGSError error);
}
