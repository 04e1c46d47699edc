/*
 * Implements the Android account authenticator for the app's account type. AccountManager calls
 * these methods, and each one either answers at once with a result bundle or returns a bundle
 * holding an intent for VerificationActivity, which AccountManager then starts. The stored account
 * password serves as the auth token, so getAuthToken reads it back through AccountManager and
 * falls back to verification when none is stored. The context passed in is used to build intents,
 * reach AccountManager and resolve string resources.
 */
package net.zalmevex.android.authenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.verification.VerificationActivity;

public final class AccountAuthenticator extends AbstractAccountAuthenticator {

    /**
     * Context supplied by the creator; every intent, the AccountManager lookup and the label
     * string all go through it.
     */
    private final Context context;

    public AccountAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public final Bundle addAccount(
            AccountAuthenticatorResponse response,
            String accountType,
            String authTokenType,
            String[] requiredFeatures,
            Bundle options) {

        // Adding an account never completes in this method. The returned intent carries the
        // response object so that VerificationActivity can answer the original caller through it.
        final Intent intent = new Intent(context, VerificationActivity.class);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        final Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public final Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        final Bundle bundle;
        // A null options bundle, or one without KEY_PASSWORD, takes the else branch and asks the
        // user to verify. Otherwise the result reports true at once.
        if (options != null && options.containsKey(AccountManager.KEY_PASSWORD)) {
            bundle = new Bundle();
            bundle.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);
        } else {
            final Intent intent = new Intent(context, VerificationActivity.class);
            intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
            bundle = new Bundle();
            bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        }
        return bundle;
    }

    @Override
    public final Bundle editProperties(AccountAuthenticatorResponse response, String s) {
        // Every call to edit properties ends in this exception, so no properties screen is
        // offered.
        throw new UnsupportedOperationException();
    }

    @Override
    public final Bundle getAuthToken(
            AccountAuthenticatorResponse response,
            Account account, String authTokenType, Bundle options) {
        final Bundle result;
        // Only one token type is served, and the comparison is case-sensitive. Any other value
        // gets an error bundle. authTokenType must not be null, since equals is called on it.
        if (!authTokenType.equals("net.zalmevex.android")) {
            result = new Bundle();
            result.putString(AccountManager.KEY_ERROR_MESSAGE, "invalid authTokenType");
            return result;
        }
        final AccountManager accountManager = AccountManager.get(context);
        // The account's stored password is handed out as the auth token. A null password means
        // none is stored, which leads to the verification intent below.
        final String password = accountManager.getPassword(account);
        if (password != null) {
            result = new Bundle();
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            // The account type reported here comes from the application's accountConfig, not from
            // the Account object passed in.
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, FamilonetApplication.from(context).accountConfig.getPackageName());
            result.putString(AccountManager.KEY_AUTHTOKEN, password);
            return result;
        }
        // No stored password: ask the user to verify again
        final Intent intent = new Intent(context, VerificationActivity.class);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        final Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public final String getAuthTokenLabel(String s) {
        // Uses the same token type as getAuthToken, which maps to the account_name string; every
        // other type maps to null. s must not be null.
        return s.equals("net.zalmevex.android") ? context.getString(R.string.account_name) : null;
    }

    @Override
    public final Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] strings) {
        final Bundle result = new Bundle();
        // Reports false for every feature list, empty or not, so a caller filtering accounts by
        // features gets no match.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }

    @Override
    public final Bundle updateCredentials(
            AccountAuthenticatorResponse response,
            Account account, String authTokenType, Bundle options) {
        // Updating credentials always goes back through verification, whatever token type or
        // options are passed.
        final Intent intent = new Intent(context, VerificationActivity.class);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        final Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }
}
