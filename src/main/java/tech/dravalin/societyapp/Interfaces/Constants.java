/*
 * Shared constants for the app: log type tags and their choice codes, the divider between fields
 * of a queued row, parts of a Sheets API request URI, hex colour strings, and parts of an SMS
 * request URL.
 */
package tech.dravalin.societyapp.Interfaces;

public interface Constants {

    /**
     * Choice codes handed to BackUpSocietyData to pick the target log. They are kept apart from
     * the tag strings stored at the start of each row.
     */
    String CHOICE_1_CALL_LOG = "0";
    String CHOICE_2_ATTENDANCE_LOG = "1";
    String CHOICE_3_VISITOR_LOG = "2";
    String SMS = "SMS";
    String CALL_LOG = "CALL";
    String ATTENDANCE_LOG = "ATTENDANCE";
    String VISITOR_LOG = "VISITOR";
    /**
     * Separator between the fields of a queued row. PostDataService removes single quotes from the
     * row, then splits it on this.
     */
    String DIVIDER = "<~>";
    String API_KEY = "YOUR_API_KEY";
    String SCHEME = "https";
    String AUTHORITY = "sheets.googleapis.com";
    String PATH1_VERSION = "v4";
    String PATH2_TYPE = "spreadsheets";
    String PATH3_G_SHEET_ID = "YOUR_SHEET_ID";
    String PATH4_VALUE_TYPE = "values:batchGet";
    String COLOR_DEFAULT = "#FFFFFF";
    String COLOR_LIGHT_GREY = "#EEECEC";
    int ALL = 0;
    String COLOR_RED = "#FC5170";
    String COLOR_GREY = "#9E9B9C";
    String COLOR_BLUE = "#0777D9";
    String COLOR_GREEN = "#1BE063";
    String COLOR_LIGHTGREEN = "#90EE90";
    String COLOR_BLACK = "#000000";
    int WEBVIEW_FONT_SIZE = 20;
    String SMS_URL = "http://sms.ssdindia.com/api/sendhttp.php?";
    String SMS_URL_MOBILE = "&mobiles=";
    String SMS_URL_MESSAGE = "&message=";
    String SMS_URL_AUTH_KEY = "authkey=";
    String SMS_URL_END = "&sender=VISITR&route=4&country=91&campaign=VISITR&flash=0";
    int PAUSE_DURATION = 5000;

}
