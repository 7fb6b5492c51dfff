package standin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Pharos authenticator app (a sign-in service, not rebuilt here):
 * answers the app's GET_TOKEN_REQ ordered broadcast with the token blob it was given.
 */
public class Authenticator extends BroadcastReceiver {
    private final String tokenBlob;

    public Authenticator(final String tokenBlob) {
        this.tokenBlob = tokenBlob;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        setResultData(tokenBlob);
    }
}
