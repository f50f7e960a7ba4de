package tech.dravalin.societyapp.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Receives PHONE_STATE and hands the call state to a CustomPhoneStateListener, which cleans the
 * call log once a call the app placed has ended.
 */
public class PhoneStateBroadcastReceiver extends BroadcastReceiver {
    /**
     * One listener for this receiver, so that repeated broadcasts don't register it again.
     */
    private CustomPhoneStateListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener == null) {
            listener = new CustomPhoneStateListener(context.getApplicationContext());
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }
}
