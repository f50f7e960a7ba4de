/*
 * Static helpers for display: one turns the screen width into a grid column count, and the other
 * formats epoch milliseconds as text.
 */
package tech.dravalin.societyapp.helper;

import android.content.Context;
import android.util.DisplayMetrics;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Utility {

    public static int calculateNoOfColumns(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Converts the pixel width to dp, truncating; for example, 1080 px at density 2.625 gives
        // 411 dp, and 411 / 180 gives 2 columns. A screen narrower than 180 dp yields 0.
        int dpWidth = (int)(displayMetrics.widthPixels / displayMetrics.density);
        int scalingFactor = 180; // Column width in dp; a smaller value gives more columns.
        return dpWidth / scalingFactor;
    }

    public static String getDate(long milliSeconds) {
        // Formats the year, the full English month name, the day and 24-hour time in the device's
        // default time zone, which Calendar.getInstance supplies.
        DateFormat formatter = new SimpleDateFormat("yyyy-MMMM-dd HH:mm", Locale.US);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }


}
