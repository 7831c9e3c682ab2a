package com.alveren.foodtrack.authenticator;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alveren.foodtrack.R;
import com.alveren.foodtrack.FoodUtils;
import com.alveren.foodtrack.network.AuthenticateTask;
import com.alveren.foodtrack.network.TaskThread;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for the Authenticator.
 * 
 *
 */
public class AuthenticatorActivity extends AccountAuthenticatorActivity {
	
	/**
	 * Loads the account data from the intent and sets up the login form.
	 * @see android.accounts.AccountAuthenticatorActivity#onCreate(Bundle)
	 */
	@Override
	public void onCreate(Bundle bundle) {
        Log.i(TAG, "onCreate(" + bundle + ")");
		super.onCreate(bundle);
		accountManager = AccountManager.get(this);
        Log.i(TAG, "loading data from Intent");
        final Intent intent = getIntent();
        username = intent.getStringExtra("username");
        password = intent.getStringExtra("password");
        tokenType = intent.getStringExtra("authtokenType");
        // A missing username extra means a new account. The same flag later chooses
        // addAccountExplicitly over setPassword and decides whether handleLogin reads the username
        // field.
        requestNewAccount = username == null;
        // True only when launched by Authenticator.confirmCredentials. On success only the
        // password is stored, and a boolean result is returned instead of account data.
        confirmCredentials = intent.getBooleanExtra("confirmCredentials", false);
        
        Log.i(TAG, "    request new: " + requestNewAccount);
        
        setContentView(R.layout.login_activity);
        messageView = (TextView) findViewById(R.id.login_message);
        usernameField = (EditText) findViewById(R.id.username_edit);
        passwordField = (EditText) findViewById(R.id.password_edit);
        
        if (username!=null) {
        	usernameField.setText(username);
        	// do not allow changing the username if we're trying to re-authenticate on a specific user
        	usernameField.setEnabled(false);
        	usernameField.setClickable(false);
        	usernameField.setFocusable(false);
        	usernameField.setFocusableInTouchMode(false);
        	// Filled in only for an existing account, where the username field is locked above.
        	passwordField.setText(password);
        }
        
        // getMessageText also resets the text colour to black, clearing any earlier error colour.
        messageView.setText(getMessageText());
	}
	
	//== The dialog which is shown while authenticating
	/**
	 * Called when a dialog is created.
	 * Creates a cancelable {@link ProgressDialog} that is shown while the login is in progress.
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
    protected Dialog onCreateDialog(int id) {
		// The id is not checked, so every dialog is this progress dialog; it pairs with
		// showDialog(0) and dismissDialog(0).
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getText(R.string.ui_activity_authenticating));
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		// Back cancels and LoginCancelListener interrupts the login thread, but a touch outside
		// does not cancel.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(new LoginCancelListener(this));
		return dialog;
	}
	
	//== "Handlers" for the user interacting with the activity (hitting login, cancel, etc)
	/**
	 * Handles onClick event on the Submit button.
	 * Reads the user name and password and starts the authentication in a background thread,
	 * or shows a message if one of them is missing.<br>
	 * The result is then handled in {@link AuthenticatorActivity#onAuthenticationResult}.
	 * 
	 * @param view
	 *        The Submit button for which this method is invoked
	 * @see AuthenticatorActivity#cancelLogin
	 * @see AuthenticatorActivity#onAuthenticationResult
	 */
	public void handleLogin(View view) {
        // For an existing account the username comes from the intent and the field is disabled, so
        // it is read from the field only for a new account.
        if (requestNewAccount) {
        	username = usernameField.getText().toString();	
        }
        password = passwordField.getText().toString();
        // With either value empty no thread is started, and only the hint text is refreshed.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
        	messageView.setText(getMessageText());
        } else {

        	// The dialog is shown before the thread starts. onAuthenticationResult dismisses it
        	// and tolerates it already being gone.
        	showDialog(0);
        	
            Runnable authenticateTask = new AuthenticateTask(username, password, handler, AuthenticatorActivity.this);
            final Thread authenticate = new TaskThread(authenticateTask);
            authenticate.start();
            // Kept so LoginCancelListener can interrupt it when the dialog is cancelled.
            loginThread = authenticate;
        }
    }

	/**
	 * Ends with RESULT_CANCELED and without setting an authenticator result.
	 */
	public void cancelLogin(View view) {
        setResult(RESULT_CANCELED);
        finish();		
	}
	
    /**
     * Called when the authentication process completes.
     *
     * @param authenticationSuccess if authentication was a success or not.
     */
    public final void onAuthenticationResult(boolean authenticationSuccess) {
        // It updates dialogs and views, so it must be called on the UI thread.
        Log.i(TAG, "onAuthenticationResult(" + authenticationSuccess + ")");

        // Hide the progress dialog
		try {
				dismissDialog(0);
		} catch (Exception e) {
			// dialog might have been dismissed externally, due to a cancellation request from the user
			// so be safe here and just do nothing.
			Log.e(TAG, "No dialog to dismiss");
		}
        

        
        if (authenticationSuccess) {

        	if (!confirmCredentials) {
        		
                Log.i(TAG, "finishLogin()");
                // The account name is the username. The type string must match the one used for
                // the sync setting and the token type check below.
                final Account account = new Account(username, "com.alveren.foodtrack");
                
                // enable automatic sync for the account
                ContentResolver.setSyncAutomatically(account, "com.alveren.foodtrack", true);

                if (requestNewAccount) {
                    // A new account is stored with its password and no user data. Contacts sync is
                    // enabled only for accounts created here.
                    accountManager.addAccountExplicitly(account, password, null);                    
                    ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, true);
                } else {
                    // For an existing account only the stored password is replaced.
                    accountManager.setPassword(account, password);
                }
                
                final Intent authIntent = new Intent();
                // The password itself serves as the auth token.
                authToken = password;
                authIntent.putExtra(AccountManager.KEY_ACCOUNT_NAME, username);
                authIntent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.alveren.foodtrack");
                // The token is returned only when the caller asked for this app's token type.
                if (tokenType != null
                    && tokenType.equals("com.alveren.foodtrack")) {
                    authIntent.putExtra(AccountManager.KEY_AUTHTOKEN, authToken);
                }
                
                
                // track Login event
                JSONObject loginEventProperties = new JSONObject();
                // A JSONException only loses tracking properties; the event is still sent and the
                // login still completes.
                try {
					loginEventProperties.put("Username", username);
					loginEventProperties.put("mRequestNewAccount", requestNewAccount);
				} catch (JSONException e) {
                    e.printStackTrace();
				}
				
				FoodUtils.getMixpanel(getApplicationContext()).track("Logged In", loginEventProperties);
                
                
                // This must be set before finish(), since AccountAuthenticatorActivity passes this
                // bundle to the waiting AccountManager response when the activity finishes.
                this.setAccountAuthenticatorResult(authIntent.getExtras());
                setResult(RESULT_OK, authIntent);
                finish();
                
            } else {
                Log.i(TAG, "finishConfirmCredentials()");
                // Confirming only stores the password and returns KEY_BOOLEAN_RESULT true. Sync
                // settings, the token and tracking are skipped.
                final Account account = new Account(username, "com.alveren.foodtrack");
                accountManager.setPassword(account, password);
                final Intent intent = new Intent();
                intent.putExtra(AccountManager.KEY_BOOLEAN_RESULT, true);
                this.setAccountAuthenticatorResult(intent.getExtras());
                setResult(RESULT_OK, intent);
                finish();            	
            }
        } else {
            Log.e(TAG, "onAuthenticationResult: failed to authenticate");
            
            // Being offline takes priority over the failure message, since a failed request then
            // says nothing about the credentials.
            if (!FoodUtils.isOnline(getApplicationContext())) {
            	// save the error message as we are seeing a login failure, while it was really a "no internet connection available" error
                messageView.setTextColor(getResources().getColor(R.color.error_text_color));
            	messageView.setText(getText(R.string.error_noconnection));
            } else {            	
                // A new account may have a wrong username or password, while an existing account
                // can only have a wrong password.
                if (requestNewAccount) {
                    messageView.setTextColor(getResources().getColor(R.color.error_text_color));
                	messageView.setText(getText(R.string.login_activity_loginfail_text_both));
                } else {
                    // Used when the account already exists but the password doesn't work.
                    messageView.setTextColor(getResources().getColor(R.color.error_text_color));
                    messageView.setText(getText(R.string.login_activity_loginfail_text_pwonly));
                }
            }
        }
    }
    
	/**
	 * @return The text to set in the message region of the activity.
	 */
	private CharSequence getMessageText() {
		// Side effect: every call resets the colour to black, including the call from handleLogin
		// on empty input.
		messageView.setTextColor(getResources().getColor(android.R.color.black));
		// An empty username gives the new-account text, a username without a password gives the
		// password-missing text, and both present give the edit-account text.
		return TextUtils.isEmpty(username) ? getText(R.string.login_activity_newaccount_text)
				: TextUtils.isEmpty(password) ? getText(R.string.login_activity_loginfail_text_pwmissing)
						: (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) ? getText(R.string.login_activity_editaccount_text) : null;
	}
	
	//== Account Manager
	/** Our account manager. */
	private AccountManager accountManager;
	
	/** Our authentication token. */
	private String authToken;
	
	/** Our token type. */
	private String tokenType;

	//== Logger
	/** Generic activity debugger tag. */
	private static final String TAG = "AuthenticatorActivity";
	
	//== Variables for working with the user input and messages displayed
	/** Our entered user name. */
	private String username;
	
	/** Our entered password. */
	private String password;
	
	/** The Intent flag to confirm credentials. */
	private Boolean confirmCredentials = false;
	
	/** View where the message the user sees is shown. */
	private TextView messageView;
	
	/** Username field. */
	private EditText usernameField;
	
	/** Password field. */
	private EditText passwordField;
	
	/** Handler passed to the authentication task. */
	private final Handler handler = new Handler();
	
	/** The thread running the login. */
	Thread loginThread;
	
    /** Was the original caller asking for an entirely new account? */
    protected boolean requestNewAccount = false;
}
