package tech.dravalin.societyapp.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * The Class CustomPhoneStateListener.
 */
public class CustomPhoneStateListener extends PhoneStateListener {

    /** The context. */
    static Context context;
    /**
     * Both fields are static so the static helpers can use them. Each new listener replaces them
     * for every instance.
     */
    static SharedPref sharedPref;

    /**
     * Instantiates a new custom phone state listener.
     *
     * @param context the context
     */
    CustomPhoneStateListener(Context context) {
        CustomPhoneStateListener.context = context;
        sharedPref = new SharedPref(context);
    }

    /* (non-Javadoc)
     * @see android.telephony.PhoneStateListener#onCallStateChanged(int, java.lang.String)
     */
    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);

        switch (state) {
            case TelephonyManager.CALL_STATE_OFFHOOK:
                break;
            case TelephonyManager.CALL_STATE_IDLE:

                // The flag is cleared before fetching, so repeated IDLE events after one flagged
                // call trigger only one fetch.
                if (sharedPref.isCalled()) {
                    sharedPref.setIsCalled(false);
                    fetchNewCallLogs(context);
                }
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                break;
        }
    }

    /**
     * Delete number.
     *
     * @param callLogID the call log id
     */
    private static void deleteNumber(int callLogID) {
        try {
            ContentResolver contentResolver = context.getContentResolver();
            Uri callLogUri = CallLog.Calls.CONTENT_URI;
            // Removes the call-log row with this ID. Failures, such as a missing permission, are
            // swallowed.
            contentResolver.delete(callLogUri, "_ID = " + callLogID, null);
        } catch (Exception e) {

            System.out.print("Exception ");
        }

    }

    /**
     * Deletes the call-log entries added since the app's last call, when the setting asks for it.
     */
    public static void fetchNewCallLogs(Context context) {
        SharedPref sharedPref = new SharedPref(context);
        if (!sharedPref.get_SOC_DELETE_PHONE_LOG())
            return;
        try (Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                new String[]{CallLog.Calls._ID}, CallLog.Calls._ID + " > ?",
                new String[]{String.valueOf(sharedPref.getLastCallID())}, null)) {
            while (cursor != null && cursor.moveToNext()) {
                deleteNumber(cursor.getInt(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
