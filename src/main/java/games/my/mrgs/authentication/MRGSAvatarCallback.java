package games.my.mrgs.authentication;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSError;

public interface MRGSAvatarCallback {

    void onError(@NonNull MRGSError error);
}
