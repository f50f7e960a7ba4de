/*
 * Runs as a foreground service that works through a local queue of pending log rows one at a time,
 * with each row ending in a callback that schedules the next. onStartCommand starts the loop only
 * while the static isServiceRunning flag is clear. postDataToSheet reads one row from
 * DatabaseAdapter, splits it on DIVIDER and, by its first field, hands it to BackUpSocietyData for
 * a sheet upload or to sendSMS. onUploadSuccess deletes the row by its timestamp, onUploadFailed
 * does not, and both queue another postDataToSheet after a random pause. The loop ends through
 * stopService, which clears the flag, when no row is returned or when an exception occurs.
 */
package tech.dravalin.societyapp.Services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.util.ExponentialBackOff;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import tech.dravalin.societyapp.Activity.SettingActivity;
import tech.dravalin.societyapp.Interfaces.UploadCallBacks;
import tech.dravalin.societyapp.R;
import tech.dravalin.societyapp.adapter.DatabaseAdapter;
import tech.dravalin.societyapp.helper.BackUpSocietyData;
import tech.dravalin.societyapp.helper.SharedPref;
import tech.dravalin.societyapp.helper.SocietyStaff;
import tech.dravalin.societyapp.helper.Utility;
import tech.dravalin.societyapp.model.Flat;
import tech.dravalin.societyapp.model.Visitor;

import static tech.dravalin.societyapp.Interfaces.Constants.ATTENDANCE_LOG;
import static tech.dravalin.societyapp.Interfaces.Constants.CALL_LOG;
import static tech.dravalin.societyapp.Interfaces.Constants.CHOICE_1_CALL_LOG;
import static tech.dravalin.societyapp.Interfaces.Constants.CHOICE_2_ATTENDANCE_LOG;
import static tech.dravalin.societyapp.Interfaces.Constants.CHOICE_3_VISITOR_LOG;
import static tech.dravalin.societyapp.Interfaces.Constants.DIVIDER;
import static tech.dravalin.societyapp.Interfaces.Constants.PAUSE_DURATION;
import static tech.dravalin.societyapp.Interfaces.Constants.SMS;
import static tech.dravalin.societyapp.Interfaces.Constants.VISITOR_LOG;

/**
 * Acts as its own UploadCallBacks, so BackUpSocietyData and sendSMS report each row's result back
 * here.
 */
public class PostDataService extends Service implements UploadCallBacks {
    public static final long NOTIFY_INTERVAL = 200;
    /**
     * Static application context, set once by init and shared by every instance; stopService and
     * the licence backup use it.
     */
    public static Context context;
    static int counter = -1;
    /**
     * Static guard read by getAllSMS. It is true while a loop is scheduled or running and is
     * cleared only in stopService.
     */
    public static boolean isServiceRunning = false;
    int THROTTLE;
    DatabaseAdapter databaseAdapter;
    private static final int FOREGROUND_ID = 1111;
    GoogleAccountCredential mCredential;
    private SharedPref sharedPref;
    int delayTime = 0;
    private Handler mHandler = new Handler();
    String TAG = PostDataService.class.getSimpleName();
    /**
     * Fields of the row being handled. Index 0 is the type tag, index 1 the timestamp, and the
     * rest are type-specific values.
     */
    List<String> sArray = new ArrayList<String>();
    UploadCallBacks uploadCallBacks = null;
    private String time = "";
    /** One SMS request queue for the service's life, stopped in onDestroy. */
    private RequestQueue queue;

    public PostDataService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // Runs init first so the shared fields exist before any command arrives. From Android O,
        // the notification channel must exist before a notification can name it.
        init();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                final String NOTIFICATION_CHANNEL_ID = "society_app_channel";
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setLightColor(Color.GREEN);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

                getManager().createNotificationChannel(notificationChannel);
                Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setContentTitle(getString(R.string.title))
                        .setContentText("SocietyApp service")
                        .setChannelId(NOTIFICATION_CHANNEL_ID)
                        .setSmallIcon(R.drawable.icon)
                        .build();

                startForeground(FOREGROUND_ID, notification);
                // Posts the foreground notification under the same id that was given to
                // startForeground.
                getManager().notify(FOREGROUND_ID, notification);
            } else {
                startForeground(FOREGROUND_ID, buildForegroundNotification("SocietyApp service"));
                getManager().notify(FOREGROUND_ID, buildForegroundNotification("SocietyApp service"));
            }
        } catch (Exception e) {
            // A failure here is only printed, and the service keeps running.
            e.printStackTrace();
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start request goes through getAllSMS, whose flag check stops repeated starts from
        // launching a second loop.
        getAllSMS();
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * Only the first pass is scheduled here, after a random pause from getDelayTime. Later passes
     * are scheduled by the upload callbacks.
     */
    public void getAllSMS() {
        if (!isServiceRunning) {
            isServiceRunning = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    postDataToSheet();
                }
            }, getDelayTime());
        }
    }

    /**
     * Handles exactly one queued row per call. The next call comes only from onUploadSuccess or
     * onUploadFailed.
     */
    private void postDataToSheet() {
        try {

            // The licence flag is cleared by onUploadSuccess after more than 50 requests. When it
            // is clear, the request count is reset and BackUpSocietyData runs in its two-argument
            // form before the row is handled.
            if (!sharedPref.isLicenceChecked()) {
                sharedPref.reSetRequestCount();
                new BackUpSocietyData(mCredential, context).execute();
            }

            // A null result means there is nothing left to send, so the service stops.
            String stringData = databaseAdapter.getStringData();
            if (stringData != null) {
                if (!stringData.isEmpty()) {
                    // Single quotes are stripped before the split, so SMS<~>t<~>m<~>text gives the
                    // list [SMS, t, m, text].
                    sArray = Arrays.asList(stringData.replace("'", "")
                            .split(DIVIDER));
                }
                Log.e("postDataToSheet", stringData + "..............................................................");
                int logType = -1;
                // The tag maps CALL to 0, ATTENDANCE to 1, VISITOR to 2 and SMS to 3. Any other
                // tag leaves -1, which matches no case in the second switch.
                switch (sArray.get(0)) {
                    case SMS:
                        logType = 3;
                        break;
                    case CALL_LOG:
                        logType = 0;
                        break;
                    case ATTENDANCE_LOG:
                        logType = 1;
                        break;
                    case VISITOR_LOG:
                        logType = 2;
                        break;
                    default:
                        break;
                }
                switch (logType) {
                    case 0:
                        // Call log rows need six fields, at indexes 0 to 5. A shorter row throws
                        // here, and the catch below stops the service.
                        Flat flat = new Flat();
                        flat.setTimestamp(sArray.get(1));
                        flat.setFlatNumber(sArray.get(2));
                        flat.setOwnerName(sArray.get(3));
                        flat.setPrimaryPhone(sArray.get(4));
                        flat.setWatchmenEmail(sArray.get(5));

                        // Each upload is given this service as the callback, together with the
                        // sheet id stored in SharedPref for its log type.
                        new BackUpSocietyData(mCredential, null, flat, null, CHOICE_1_CALL_LOG, uploadCallBacks, sharedPref.get_SOC_CALL_LOG_SHEET_ID()).execute();
                        break;
                    case 1:
                        SocietyStaff societyStaff = new SocietyStaff();
                        societyStaff.setTimestamp(sArray.get(1));
                        societyStaff.setStaffName(sArray.get(2));
                        societyStaff.setInOutFlag(sArray.get(3));
                        societyStaff.setWatchmenEmail(sArray.get(4));

                        new BackUpSocietyData(mCredential, societyStaff, null, null, CHOICE_2_ATTENDANCE_LOG, uploadCallBacks, sharedPref.get_SOC_ATTENDANCE_INFO()).execute();
                        break;
                    case 2:
                        // Visitor rows need ten fields, with the watchman email last at index 9.
                        Visitor visitor = new Visitor();
                        visitor.setTimestamp(sArray.get(1));
                        visitor.setName(sArray.get(2));
                        visitor.setPhone(sArray.get(3));
                        visitor.setVehicleNumber(sArray.get(4));
                        visitor.setAddress(sArray.get(5));
                        visitor.setStatus(sArray.get(6));
                        visitor.setPurpose(sArray.get(7));
                        visitor.setFlatNumber(sArray.get(8));
                        visitor.setWatchmanEmail(sArray.get(9));

                        new BackUpSocietyData(mCredential, null, null, visitor, CHOICE_3_VISITOR_LOG, uploadCallBacks, sharedPref.get_SOC_VISITOR_LOG()).execute();
                        break;
                    case 3:
                        // SMS rows supply the timestamp, the mobile number and the message text,
                        // in that order.
                        sendSMS(sArray.get(1), sArray.get(2), sArray.get(3));
                        break;
                    default:
                        break;
                }
            } else {
                stopService();
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            // Clears the running flag, so the next start runs the queue again
            stopService();
        }
    }

    /**
     * Every outcome ends in onUploadSuccess or onUploadFailed, so the loop continues whichever
     * branch runs.
     */
    public void sendSMS(final String timeStamp, final String mobile, String message) {
        try {
            // Messages older than an hour are dropped instead of sent
            if (System.currentTimeMillis() - Long.parseLong(timeStamp) > 3600000) {
                Log.e(TAG, "Skipped " + (System.currentTimeMillis() - Long.parseLong(timeStamp)));
                // Reporting success makes onUploadSuccess delete the stale row, so it is not tried
                // again.
                onUploadSuccess(timeStamp);
            } else {
                // The message comes URL-encoded; the date's space is encoded here as well
                message += "%0aAt:" + Utility.getDate(Long.parseLong(timeStamp)).replace(" ", "%20");
                // The stored SMS setting is used as a format pattern and is filled with the mobile
                // number, then the message.
                String url = String.format(sharedPref.getSmsApiKey(), mobile, message);

                if (queue == null)
                    queue = Volley.newRequestQueue(PostDataService.this);

                StringRequest postRequest = new StringRequest
                        (Request.Method.GET, url,
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        Log.i("VOLLEYresponse", response);
                                        onUploadSuccess(timeStamp);
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        Log.e("VOLLEYerror", error.toString());
                                        // Only a NetworkError leaves the row queued for another
                                        // try. Any other error counts as done, and the row is
                                        // deleted.
                                        if (error instanceof NetworkError) {
                                            onUploadFailed(timeStamp);
                                        } else {
                                            onUploadSuccess(timeStamp);
                                        }
                                    }
                                }
                        ) {
                            @Override
                            protected Map<String, String> getParams() {
                                Map<String, String> params = new HashMap<String, String>();

                                return params;
                            }
                        };
                // Each attempt waits up to PAUSE_DURATION, 5000 ms, and uses Volley's default
                // retry count and backoff multiplier.
                postRequest.setRetryPolicy(new DefaultRetryPolicy(PAUSE_DURATION,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                queue.add(postRequest);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // A timestamp that does not parse as a number ends up here and is reported as success,
            // so the row is deleted instead of being read again on every pass.
            onUploadSuccess(timeStamp);
        }
    }

    private NotificationManager manager;

    /**
     * Looks up the system NotificationManager on first use and caches it in manager.
     */
    private NotificationManager getManager() {
        if (manager == null) {
            manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        return manager;
    }

    /**
     * Builds the notification used before Android O, which needs no channel. setOngoing keeps the
     * user from swiping it away.
     */
    private Notification buildForegroundNotification(String text) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

        builder.setOngoing(true);
        builder.setContentTitle(getString(R.string.title)).setContentText(text).setSmallIcon(R.drawable.icon)
                .setTicker(getString(R.string.title));

        return builder.build();
    }

    @Override
    public void onDestroy() {
        Log.e("PostDataService", "Destroyed");
        // Stops the SMS queue's dispatch threads along with the service.
        if (queue != null)
            queue.stop();
        super.onDestroy();
    }

    public void postData() {

    }

    /**
     * Ends by stopping the service, which also clears isServiceRunning.
     */
    public void uploadData() {
        postData();
        stopService();
    }


    /**
     * Fills only fields that are still null, so repeated calls from the callbacks keep the objects
     * already created.
     */
    private void init() {

        // Because context is static, the application context set by the first instance is reused
        // by later ones.
        if (context == null)
            context = getApplicationContext();

        if (databaseAdapter == null)
            databaseAdapter = new DatabaseAdapter(context);

        if (sharedPref == null)
            sharedPref = new SharedPref(context);

        if (uploadCallBacks == null) {
            uploadCallBacks = this;
        }

        if (mCredential == null) {
            // Initialize credentials.
            mCredential = GoogleAccountCredential.usingOAuth2(
                    context.getApplicationContext(), Arrays.asList(SettingActivity.SCOPES))
                    .setBackOff(new ExponentialBackOff());
            // The account name is read from the private prefs file. Without it, the credential is
            // left with no selected account.
            SharedPreferences settings = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
            String accountName = settings.getString("accountName", null);
            if (accountName != null) {
                mCredential.setSelectedAccountName(accountName);
            }
        }
    }

    /**
     * Clears the flag first so that a later onStartCommand can begin a new loop. It then stops the
     * service both through the context and through stopSelf.
     */
    public void stopService() {
        try {
            isServiceRunning = false;
            final Intent cancelService = new Intent(context, PostDataService.class);
            context.stopService(cancelService);
            stopSelf();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts the request for the licence check, deletes the handled row, then schedules the next
     * pass. For example, at a count of 51 the licence flag is cleared instead of the count being
     * incremented, so the next postDataToSheet resets the count and runs the licence backup.
     */
    @Override
    public void onUploadSuccess(String logTimeStamp) {
        init();

        try {
            if (sharedPref.getRequestCount() > 50) {
                sharedPref.setLicenceChecked(false);
            } else {
                sharedPref.incrementRequestCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Rows are deleted by their timestamp string, the value taken from index 1 of the split
        // row.
        databaseAdapter.deleteData(logTimeStamp);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                postDataToSheet();
            }
        }, getDelayTime());
    }

    @Override
    public void onUploadFailed(String logTimeStamp) {
        init();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                postDataToSheet();
            }
        }, getDelayTime());
    }

    private int getDelayTime() {
        Random random = new Random();
        // nextInt(500) yields 0 to 499, so the pause runs from (0+1)*10 = 10 ms to (499+1)*10 =
        // 5000 ms, in steps of 10 ms.
        int delay = ((random.nextInt(500) + 1) * 10);
        Log.e("Paused", "" + delay + "..............................................................");
        return delay;
    }

    private String getNextData() {
        return null;
    }
}
