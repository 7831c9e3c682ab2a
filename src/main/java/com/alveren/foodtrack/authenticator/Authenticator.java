package com.alveren.foodtrack.authenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alveren.foodtrack.network.NetworkUtilities;

/**
 * This class is an implementation of AbstractAccountAuthenticator for authenticating the
 * accounts of this app.
 */
public final class Authenticator extends AbstractAccountAuthenticator {

    private final Context context;

    /**
     * The context builds intents for AuthenticatorActivity and lets authenticateUser save the
     * profile.
     */
    public Authenticator(Context context) {
        super(context);
        this.context = context;
    }
    
    /**
     * The user has requested to add a new account to the system. Returns an intent that launches the login screen.
     */
    @Override
    public final Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
        String[] requiredFeatures, Bundle options) {

        // No username extra is set, so the activity treats this as a new account.
        final Intent intent = new Intent(context, AuthenticatorActivity.class);
        intent.putExtra("authtokenType", authTokenType);
        // The response is forwarded so the activity can report its result to AccountManager when
        // it finishes.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        final Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public final Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account,
        Bundle options) {

        // Verify the password passed in the options
        if (options != null && options.containsKey(AccountManager.KEY_PASSWORD)) {
            // With a password in the options, authenticateUser runs on the calling thread with a
            // null handler, so no callback is posted, and its boolean is returned directly.
            final String password = options.getString(AccountManager.KEY_PASSWORD);
            final boolean verified = NetworkUtilities.authenticateUser(account.name, password, null, context);
            final Bundle result = new Bundle();
            result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, verified);
            return result;
        } else {
        
	        // Ask the user for the password on the login screen
	        final Intent intent = new Intent(context, AuthenticatorActivity.class);
	        // Without a password, the login screen opens with this username locked and in confirm
	        // mode.
	        intent.putExtra("username", account.name);
	        intent.putExtra("confirmCredentials", true);
	        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
	        final Bundle bundle = new Bundle();
	        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
	        return bundle;
        }
    }

    @Override
    public final Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        return null;
    }

    @Override
    public final Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
        String authTokenType, Bundle options) {
    	
        return null;
    }

    @Override
    public final String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public final Bundle hasFeatures(AccountAuthenticatorResponse response, Account account,
        String[] features) {
        final Bundle result = new Bundle();
        // No feature is ever reported as supported.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }

    @Override
    public final Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
        String authTokenType, Bundle options) {

        // Opens the login screen with the username locked. confirmCredentials is false, so a
        // success stores the password through setPassword and returns account data.
        final Intent intent = new Intent(context, AuthenticatorActivity.class);
        // Ask the user for the latest password on the login screen
        intent.putExtra("username", account.name);
        intent.putExtra("authtokenType", authTokenType);
        intent.putExtra("confirmCredentials", false);
        final Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }
}
