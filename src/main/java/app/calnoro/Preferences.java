/*
 * Wraps the private "settings" SharedPreferences. Setters write one or more keys, and the getters
 * return an empty string when a key is absent. Each setter uses apply, which updates the in-memory
 * values at once and writes them to disk in the background.
 */
package app.calnoro;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
    private final SharedPreferences prefs;

    public Preferences(Context context) {
        prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public void setIsLogged(boolean isLogged) {
        prefs.edit().putBoolean("is_logged", isLogged).apply();
    }

    public void setIsAutoLogin(boolean isAutoLogin) {
        prefs.edit().putBoolean("is_auto_login", isAutoLogin).apply();
    }

    public void setLoginDetails(String id, String name, String mobile, String email, String image, String password,
                                boolean isRemember, String authId, String loginType) {
        // All login fields go into one editor, so one apply saves them together.
        prefs.edit().putString("user_id", id).putString("name", name).putString("mobile", mobile)
                .putString("email", email).putString("image", image).putString("password", password)
                .putBoolean("is_remember", isRemember).putString("auth_id", authId)
                .putString("login_type", loginType).apply();
    }

    public void setUpdatePending(boolean isPending) {
        prefs.edit().putBoolean("update_pending", isPending).apply();
    }

    public String getUserId() {
        return prefs.getString("user_id", "");
    }

    public String getFacebookLink() {
        return prefs.getString("facebook_link", "");
    }
}
