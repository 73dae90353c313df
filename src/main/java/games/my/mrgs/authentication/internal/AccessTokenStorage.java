package games.my.mrgs.authentication.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;
import games.my.mrgs.authentication.MRGSAccessToken;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Keeps one token in the app's preferences, AES-GCM encrypted with a key made from the SHA-256
 * of the key string it is given.
 */
public final class AccessTokenStorage {

    private static final String KEY = "token";

    private final SharedPreferences preferences;
    private final String encryptionKey;

    private AccessTokenStorage(String name, String encryptionKey) {
        preferences = MRGService.getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE);
        this.encryptionKey = encryptionKey;
    }

    public static AccessTokenStorage createAmazonStorage(@NonNull String encryptionKey) {
        return new AccessTokenStorage("mrgs_amazon_token", encryptionKey);
    }

    /**
     * @return null when nothing is stored or it cannot be decrypted
     */
    @Nullable
    public MRGSAccessToken readToken(@NonNull String socialId) {
        final String stored = preferences.getString(KEY, null);
        if (stored == null) return null;
        try {
            final byte[] data = Base64.decode(stored, Base64.NO_WRAP);
            final Cipher cipher = cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(data, 12));
            final JSONObject json = new JSONObject(new String(cipher.doFinal(data, 12, data.length - 12), StandardCharsets.UTF_8));
            return AuthToken.builder(socialId)
                    .withAccessToken(json.getString("token"))
                    .withExpirationDate(json.getLong("expires"))
                    .build();
        } catch (Exception e) {
            MRGSLog.error(e);
            return null;
        }
    }

    public void save(@NonNull MRGSAccessToken token) {
        try {
            final byte[] iv = new byte[12];
            new SecureRandom().nextBytes(iv);
            final String json = new JSONObject()
                    .put("token", token.getAccessToken())
                    .put("expires", token.getExpirationDate())
                    .toString();
            final byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(json.getBytes(StandardCharsets.UTF_8));
            final byte[] data = Arrays.copyOf(iv, iv.length + encrypted.length);
            System.arraycopy(encrypted, 0, data, iv.length, encrypted.length);
            preferences.edit().putString(KEY, Base64.encodeToString(data, Base64.NO_WRAP)).apply();
        } catch (Exception e) {
            MRGSLog.error(e);
        }
    }

    public void clear() {
        preferences.edit().remove(KEY).apply();
    }

    private Cipher cipher(int mode, byte[] iv) throws Exception {
        final byte[] key = MessageDigest.getInstance("SHA-256").digest(encryptionKey.getBytes(StandardCharsets.UTF_8));
        final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }
}
