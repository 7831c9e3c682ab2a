package com.alveren.foodtrack.authenticator;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Service that returns the binder of the account authenticator to the AccountManager.
 */
public class AuthenticationService extends Service {

    private static final String TAG = "AuthenticationService";

	//== Basic Android methods
    @Override
    public void onCreate() {
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
        }

        // Create a new authenticator object
        accountAuthenticator = new Authenticator(this);
    }

    @Override
    public void onDestroy() {
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
        }
    }

    /*
     * When the system binds to this Service to make the RPC call
     * return the authenticator's IBinder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            String message = "getBinder()...  returning the AccountAuthenticator binder for intent "
                    + intent;
        }
        // onCreate runs before onBind, so the authenticator is already created here. Every bind
        // gets the binder of this one authenticator instance.
        return accountAuthenticator.getIBinder();
    }
    
    //== Authenticator instance
    private Authenticator accountAuthenticator;
}
