package games.my.mrgs.gc;

import android.content.Context;
import android.content.SharedPreferences;

import games.my.mrgs.gc.auth.IGCCredentials;
import games.my.mrgs.utils.MRGSStringUtils;

/**
 * The player's campaign identity, kept in the app's preferences.
 */
final class GCCredentials implements IGCCredentials {

    private final SharedPreferences preferences;
    private String token;
    private String userId;
    private String social;

    GCCredentials(Context context) {
        preferences = context.getSharedPreferences("mrgs_gc_credentials", Context.MODE_PRIVATE);
    }

    @Override
    public void restore() {
        token = preferences.getString("token", null);
        userId = preferences.getString("user_id", null);
        social = preferences.getString("social", null);
    }

    @Override
    public boolean hasAny() {
        return !MRGSStringUtils.isEmpty(token) || !MRGSStringUtils.isEmpty(userId);
    }

    @Override
    public void save() {
        preferences.edit().putString("token", token).putString("user_id", userId).putString("social", social).apply();
    }

    @Override
    public void reset() {
        token = userId = social = null;
        preferences.edit().clear().apply();
    }

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String getSocial() {
        return social;
    }

    @Override
    public void setSocial(String social) {
        this.social = social;
    }
}
