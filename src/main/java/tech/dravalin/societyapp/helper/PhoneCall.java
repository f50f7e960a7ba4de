package tech.dravalin.societyapp.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import tech.dravalin.societyapp.Services.PostDataService;
import tech.dravalin.societyapp.adapter.DatabaseAdapter;
import tech.dravalin.societyapp.model.Flat;

import static tech.dravalin.societyapp.Interfaces.Constants.CALL_LOG;
import static tech.dravalin.societyapp.Interfaces.Constants.DIVIDER;

/**
 * Places the watchman's calls and cleans the app's own calls out of the phone's call log.
 */
public class PhoneCall {
    /**
     * Request code for the call permission; NumberActivity answers it.
     */
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1246;

    /**
     * Dials the number. The newest call-log ID is stored first, so the entries this call adds can
     * be told apart and deleted later. Without the call permission it is asked for instead.
     */
    public static void call(String number, Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            if (context instanceof Activity) {
                ActivityCompat.requestPermissions((Activity) context,
                        new String[]{Manifest.permission.CALL_PHONE}, MY_PERMISSIONS_REQUEST_CALL_PHONE);
            }
            return;
        }
        SharedPref sharedPref = new SharedPref(context);
        sharedPref.setLastCallID(getIdForLastCall(context));
        sharedPref.setIsCalled(true);
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Queues a CALL record for the flat (type tag, ID, flat number, owner, dialled number, watchman
     * email), starts the upload service and dials the flat's primary phone.
     */
    public static void logCallForFlat(Flat flat, Context context) {
        long id = System.currentTimeMillis();
        new DatabaseAdapter(context).insertData(id, CALL_LOG + DIVIDER + id + DIVIDER + flat.getFlatNumber()
                + DIVIDER + flat.getOwnerName() + DIVIDER + flat.getPrimaryPhone() + DIVIDER + flat.getWatchmenEmail());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(new Intent(context.getApplicationContext(), PostDataService.class));
        } else {
            context.startService(new Intent(context.getApplicationContext(), PostDataService.class));
        }
        call(flat.getPrimaryPhone(), context);
    }

    /**
     * The newest ID in the phone's call log, or 0 when the log is empty or can't be read.
     */
    public static int getIdForLastCall(Context context) {
        try (Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                new String[]{CallLog.Calls._ID}, null, null, CallLog.Calls._ID + " DESC")) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Deletes the call-log entries newer than the ID stored before the app's last call.
     */
    public static void DeleteCallLogs(Context context) {
        try {
            context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, CallLog.Calls._ID + " > ?",
                    new String[]{String.valueOf(new SharedPref(context).getLastCallID())});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
