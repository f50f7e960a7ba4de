package tech.dravalin.societyapp;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.Callable;

import tech.dravalin.societyapp.Services.PostDataService;
import tech.dravalin.societyapp.helper.SharedPref;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the upload tests share: the watchman's account, the upload service and the waiting. */
public final class Uploads {
    public static final String EMAIL = "watchman@example.com";
    public static final long T = 1700000000000L;

    /** The watchman's Google account on the phone, chosen as the settings choose it. */
    public static void signIn(Context context) {
        shadowOf(AccountManager.get(context)).addAccount(new Account(EMAIL, "com.google"));
        new SharedPref(context).setEmail(EMAIL);
        context.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putString("accountName", EMAIL).commit();
    }

    /** The service as Android starts it for the screens' startForegroundService (its statics reset). */
    public static PostDataService startService(Intent intent) {
        PostDataService.context = null;
        PostDataService.isServiceRunning = false;
        return Robolectric.buildService(PostDataService.class, intent).create().startCommand(0, 1).get();
    }

    /** Runs the service until it has stopped itself and its licence check has been answered. */
    public static void drain(final PostDataService service) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(service).isStoppedBySelf() && new SharedPref(service).isLicenceChecked();
            }
        });
    }

    /** Runs the main looper (the service's delays) while background uploads work, until done. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 3000 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    /** A record's time as the sheets hold it. */
    public static String sheetDate(long timestamp) {
        return new SimpleDateFormat("yyyy-MM-dd hh:mm aa").format(new Date(timestamp));
    }
}
