package com.dornetix.app.pharosprintrelease.worker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dornetix.app.pharosprintrelease.PrintReleaseMainActivity;
import com.dornetix.app.pharosprintrelease.model.Consts;

/**
 * Broadcast receiver to handle a log out event.
 * When the authenticator tells us we've been logged out we need to handle resetting the session
 */
public class LogoutReceiver extends BroadcastReceiver {
    /**
     * The session is reset only when LOGIN_STATUS is true, and a missing flag counts as false.
     * Stored user data is cleared before the web view is reset.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // The intent must carry extras; otherwise the log line below throws NullPointerException.
        final Bundle extras = intent.getExtras();
        Log.d(Consts.TAG, "log out receiver action: " + action + "login status: " + extras.getBoolean("LOGIN_STATUS")
                + "error: " + extras.getString("ERROR"));

        // Check to make sure that we've received a proper logout signal
        if (extras.getBoolean("LOGIN_STATUS", false)) {
            // We need a reference to the main activity in order to handle the logout request
            // Assuming we still have a main activity object available
            if(PrintReleaseMainActivity.mainActivity != null) {
                // reset the stored user data
                PrintReleaseMainActivity.mainActivity.resetUserData();
                // tell the main activity to clear the browser session
                PrintReleaseMainActivity.mainActivity.resetWebView(null);
            }
        }
    }
}
