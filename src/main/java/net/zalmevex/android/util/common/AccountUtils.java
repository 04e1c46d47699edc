package net.zalmevex.android.util.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.logging.Logger;
import net.zalmevex.android.model.AuthenticationModel;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.security.jwt.JwtHelper;

import java.util.Date;

/**
 * Reads the app's Android account, which FamilonetApplication.addAccount creates: type = the
 * package name of the app config, name = the phone number, user data "userid" = the user id and
 * "key_account_extra" = the auth id (the long-lived credential that opens sessions).
 */
public final class AccountUtils {

    private static final String KEY_USER_ID = "userid";
    private static final String KEY_AUTH_ID = "key_account_extra";

    private AccountUtils() {
    }

    @SuppressWarnings("MissingPermission")
    private static Account getAccount(Context context) {
        String type = FamilonetApplication.from(context).accountConfig.getPackageName();
        Account[] accounts = AccountManager.get(context).getAccountsByType(type);
        return accounts.length > 0 ? accounts[0] : null;
    }

    public static boolean hasAccount(Context context) {
        return getAccount(context) != null;
    }

    /** The user id of the account, or null without one. */
    public static String getUserId(Context context) {
        Account account = getAccount(context);
        return account == null ? null : AccountManager.get(context).getUserData(account, KEY_USER_ID);
    }

    /** True when the account holds an auth id, so a new session can be opened without the user. */
    public static boolean hasLongLivedToken(Context context) {
        Account account = getAccount(context);
        return account != null && !TextUtils.isEmpty(AccountManager.get(context).getUserData(account, KEY_AUTH_ID));
    }

    /** User and auth id of the account, or null without one. */
    public static AuthenticationModel getAuthenticationModel(Context context) {
        Account account = getAccount(context);
        if (account == null) {
            return null;
        }
        AccountManager accountManager = AccountManager.get(context);
        AuthenticationModel model = new AuthenticationModel();
        String stored = accountManager.getUserData(account, KEY_AUTH_ID);
        try {
            // addAccount keeps the whole AuthenticationModel, encoded as JSON, under this key.
            model.decode(new JSONObject(stored == null ? "{}" : stored));
        } catch (JSONException e) {
            Logger.error(e, e.getMessage());
        }
        model.setUser(accountManager.getUserData(account, KEY_USER_ID));
        return model;
    }

    /** The "exp" claim (seconds) of the session JWT as a date, or null when it cannot be read. */
    public static Date parseTokenExpiry(String token) {
        if (token == null) {
            return null;
        }
        try {
            JSONObject claims = new JSONObject(JwtHelper.decode(token).getClaims());
            return new Date(claims.getLong("exp") * 1000L);
        } catch (JSONException | IllegalArgumentException e) {
            Logger.error(e, e.getMessage());
            return null;
        }
    }
}
