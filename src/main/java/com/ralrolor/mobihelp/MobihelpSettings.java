package com.ralrolor.mobihelp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Mobihelp's stored settings: the desk's address (domain, a URL such as http://host:port), the
 * app's id and secret, the user's email, and whether the desk suspended the account or deleted
 * the app.
 */
public class MobihelpSettings {
    public static final String NAME = "mobihelp_settings";
    private final SharedPreferences prefs;

    public MobihelpSettings(Context context) {
        // A private file apart from the default preferences; TicketLoader opens the same file by
        // NAME.
        prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public String getDomain() {
        return prefs.getString("domain", "");
    }

    public String getAppId() {
        return prefs.getString("app_id", "");
    }

    public String getAppSecret() {
        return prefs.getString("app_secret", "");
    }

    public String getUserEmail() {
        return prefs.getString("user_email", "");
    }

    public void setAccountSuspended(boolean accountSuspended) {
        // commit() writes synchronously, so the flag is on disk before the caller goes on.
        prefs.edit().putBoolean("account_suspended", accountSuspended).commit();
    }

    public void setAppDeleted(boolean appDeleted) {
        prefs.edit().putBoolean("app_deleted", appDeleted).commit();
    }

    /** Whether support is closed: the account is suspended or the app deleted. */
    public boolean isSupportDisabled() {
        // Either flag alone closes support; both default to false.
        return prefs.getBoolean("account_suspended", false) || prefs.getBoolean("app_deleted", false);
    }
}
