package com.dornetix.app.pharosprintrelease.worker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dornetix.app.pharosprintrelease.PrintReleaseMainActivity;
import com.dornetix.app.pharosprintrelease.model.Consts;
import com.dornetix.app.pharosprintrelease.model.PullPrintStartData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Broadcast receiver for receiving tokens from the authenticator
 */
public class TokenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The token arrives as ordered-broadcast result data: JSON text that is parsed into
        // PullPrintStartData.
        final String token = getResultData();

        // Check if we got a token
        if (token != null) {
            try {
                // Debug output
                Log.d(Consts.TAG, "Got token data");

                // Construct pull print json blob from data and reconstruct pull print start data object
                final JSONObject jsonData = new JSONObject(token);
                // pullPrintData is replaced even when IsValid() is false. mainActivity must be
                // set, because a NullPointerException here is not caught by the JSONException
                // handler.
                PrintReleaseMainActivity.pullPrintData = new PullPrintStartData(jsonData);

                // Notify values have been updated and webview can navigate onward
                PrintReleaseMainActivity.mainActivity.navigateWebView(token);
            } catch (JSONException e) {
                e.printStackTrace();
                // Malformed JSON keeps the previous pullPrintData and skips navigation.
                Log.d(Consts.TAG, "Couldn't construct token");
            }
        } else {
            // Display failure message
            Log.d(Consts.TAG, "failed to receive token");
        }
    }
}
