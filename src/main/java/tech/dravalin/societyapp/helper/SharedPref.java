/*
 * Wraps one private SharedPreferences file with typed getter and setter pairs for the app's stored
 * settings, flags, counters and identifiers. The constructor opens the file once. Every accessor
 * looks up its key from a string resource at call time, so the resource values are the real
 * storage keys, and changing one leaves earlier data unreachable under the new name. Each setter
 * opens a fresh editor in the shared editor field and commits synchronously, so a write reaches
 * the file before the call returns and nothing is batched between setters. Getters fall back to a
 * per-key default when a key was never written.
 */
package tech.dravalin.societyapp.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tech.dravalin.societyapp.R;

/**
 * Handles shared preference
 */
public class SharedPref {

    /**
     * Opened once in the constructor; all reads and editors go through this instance.
     */
    private SharedPreferences sharedPref;
    private Context context;
    /**
     * Every setter overwrites this with a new editor, so it only ever holds the most recent edit
     * session and carries no pending changes from one call to the next.
     */
    private SharedPreferences.Editor editor;

    /**
     * The context is kept for the object's lifetime because each accessor needs it to look up key
     * strings from resources.
     */
    public SharedPref(Context context) {

        this.context = context;
        // MODE_PRIVATE limits the file to this app; the file name itself comes from the
        // preference_file_key resource.
        sharedPref = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    }

    /**
     * Returns null until setSheetID has stored a value.
     */
    public String getSheetID() {
        return sharedPref.getString(context.getString(R.string.key_sheet_id),
                null);
    }

    /**
     * Passing null removes the key, per the SharedPreferences.Editor contract, so getSheetID then
     * returns null again; the same holds for every String setter here.
     */
    public void setSheetID(String value) {
        editor = sharedPref.edit();
        editor.putString(context.getString(R.string.key_sheet_id), value);
        // commit() writes synchronously and returns whether it succeeded; that result is ignored
        // here and in every other setter.
        editor.commit();
    }

    public String getError() {
        return sharedPref.getString(context.getString(R.string.key_error),
                null);
    }

    public void setError(String value) {
        editor = sharedPref.edit();
        editor.putString(context.getString(R.string.key_error), value);
        editor.commit();
    }

    public String getEmail() {
        return sharedPref.getString(context.getString(R.string.key_email),
                null);
    }

    public void setEmail(String value) {
        editor = sharedPref.edit();
        editor.putString(context.getString(R.string.key_email), value);
        editor.commit();
    }

    /**
     * An absent key reads as false, so nothing reports success until setIsSuccess(true) has been
     * called.
     */
    public boolean getIsSuccess() {
        return sharedPref.getBoolean(context.getString(R.string.key_is_success),
                false);
    }

    public void setIsSuccess(boolean value) {
        editor = sharedPref.edit();
        editor.putBoolean(context.getString(R.string.key_is_success), value);
        editor.commit();
    }

    /**
     * The title and subtitle getters for the main menu, first level and second level all default
     * to null, so callers get null rather than placeholder text before anything is saved.
     */
    public String get_SUBTITLE_SECOND_LEVEL() {
        return sharedPref.getString(context.getString(R.string.key_SUBTITLE_SECOND_LEVEL),
                null);
    }

    public void set_SUBTITLE_SECOND_LEVEL(String value) {
        editor = sharedPref.edit();
        editor.putString(context.getString(R.string.key_SUBTITLE_SECOND_LEVEL), value);
        editor.commit();
    }

    public String get_TITLE_SECOND_LEVEL() {
        return sharedPref.getString(context.getString(R.string.key_TITLE_SECOND_LEVEL),
                null);
    }

    public void set_TITLE_SECOND_LEVEL(String value) {
        editor = sharedPref.edit();
        editor.putString(context.getString(R.string.key_TITLE_SECOND_LEVEL), value);
        editor.commit();
    }

    public String get_SUBTITLE_FIRST_LEVEL() {
        return sharedPref.getString(context.getString(R.string.key_SUBTITLE_FIRST_LEVEL),
                null);
    }

    public void set_SUBTITLE_FIRST_LEVEL(String value) {
        editor = sharedPref.edit();
        editor.putString(context.getString(R.string.key_SUBTITLE_FIRST_LEVEL), value);
        editor.commit();
    }

    public String get_TITLE_FIRST_LEVEL() {
        return sharedPref.getString(context.getString(R.string.key_TITLE_FIRST_LEVEL),
                null);
    }

    public void set_TITLE_FIRST_LEVEL(String value) {
        editor = sharedPref.edit();
        editor.putString(context.getString(R.string.key_TITLE_FIRST_LEVEL), value);
        editor.commit();
    }

    public String get_SUBTITLE_MAIN_MENU() {
        return sharedPref.getString(context.getString(R.string.key_SUBTITLE_MAIN_MENU),
                null);
    }

    public void set_SUBTITLE_MAIN_MENU(String value) {
        editor = sharedPref.edit();
        editor.putString(context.getString(R.string.key_SUBTITLE_MAIN_MENU), value);
        editor.commit();
    }

    /**
     * Defaults to 7 when never set, unlike the other int values in this class, which default to 0.
     */
    public int get_DELETE_VISITOR_LOG() {
        return sharedPref.getInt(context.getString(R.string.key_DELETE_VISITOR_LOG),
                7);
    }

    public void set_DELETE_VISITOR_LOG(int value) {
        editor = sharedPref.edit();
        editor.putInt(context.getString(R.string.key_DELETE_VISITOR_LOG), value);
        editor.commit();
    }

    public String get_TITLE_MAIN_MENU() {
        return sharedPref.getString(context.getString(R.string.key_TITLE_MAIN_MENU),
                null);
    }

    public void set_TITLE_MAIN_MENU(String value) {
        editor = sharedPref.edit();
        editor.putString(context.getString(R.string.key_TITLE_MAIN_MENU), value);
        editor.commit();
    }

    public String get_SOC_VISITOR_LOG() {
        return sharedPref.getString(context.getString(R.string.key_SOC_VISITOR_LOG),
                null);
    }

    public void set_SOC_VISITOR_LOG(String value) {
        editor = sharedPref.edit();
        editor.putString(context.getString(R.string.key_SOC_VISITOR_LOG), value);
        editor.commit();
    }

    public String get_SOC_ATTENDANCE_INFO() {
        return sharedPref.getString(context.getString(R.string.key_SOC_ATTENDANCE_INFO),
                null);
    }

    public void set_SOC_ATTENDANCE_INFO(String value) {
        editor = sharedPref.edit();
        editor.putString(context.getString(R.string.key_SOC_ATTENDANCE_INFO), value);
        editor.commit();
    }
    /**
     * Stored separately from the value under key_sheet_id; both default to null.
     */
    public String get_SOC_CALL_LOG_SHEET_ID() {
        return sharedPref.getString(context.getString(R.string.key_SOC_CALL_LOG_SHEET_ID),
                null);
    }

    public void set_SOC_CALL_LOG_SHEET_ID(String value) {
        editor = sharedPref.edit();
        editor.putString(context.getString(R.string.key_SOC_CALL_LOG_SHEET_ID), value);
        editor.commit();
    }
    /**
     * Reads and writes key_DELETE_PHONE_LOG rather than a key with the SOC prefix of the method
     * name; the setter below uses the same key, so the pair stays consistent.
     */
    public boolean get_SOC_DELETE_PHONE_LOG() {
        return sharedPref.getBoolean(context.getString(R.string.key_DELETE_PHONE_LOG),
                false);
    }

    public void set_SOC_DELETE_PHONE_LOG(boolean value) {
        editor = sharedPref.edit();
        editor.putBoolean(context.getString(R.string.key_DELETE_PHONE_LOG), value);
        editor.commit();
    }

    /**
     * Stored and returned as a plain string with no transformation.
     */
    public String getPassword() {
        return sharedPref.getString(context.getString(R.string.key_Password),
                null);
    }

    public void setPassword(String value) {
        editor = sharedPref.edit();
        editor.putString(context.getString(R.string.key_Password), value);
        editor.commit();
    }

    public boolean isPermissionSMSGranted() {
        return sharedPref.getBoolean(context.getString(R.string.key_sms_permission),
                false);
    }

    /**
     * Takes a boxed Boolean that putBoolean unboxes, so passing null logs "null" and then throws
     * NullPointerException before anything is written; the same applies to every Boolean-taking
     * setter in this class.
     */
    public void setPermissionSMSGranted(Boolean value) {
        // Logs the new value at error level on every call.
        Log.e("setSmsGranted", value + "");
        editor = sharedPref.edit();
        editor.putBoolean(context.getString(R.string.key_sms_permission), value);
        editor.commit();
    }

    public boolean isPermissionContactsGranted() {
        return sharedPref.getBoolean(context.getString(R.string.key_contacts_permission),
                false);
    }

    public void setPermissionContactsGranted(Boolean value) {
        Log.e("setContactsGranted", value + "");
        editor = sharedPref.edit();
        editor.putBoolean(context.getString(R.string.key_contacts_permission), value);
        editor.commit();
    }

    public boolean isCalled() {
        return sharedPref.getBoolean(context.getString(R.string.key_is_called),
                false);
    }

    public void setIsCalled(Boolean value) {
        Log.e("setIsCalled", value + "");
        editor = sharedPref.edit();
        editor.putBoolean(context.getString(R.string.key_is_called), value);
        editor.commit();
    }

    public String getNumber() {
        return sharedPref.getString(context.getString(R.string.key_Number),
                null);
    }

    public void setNumber(String value) {
        editor = sharedPref.edit();
        editor.putString(context.getString(R.string.key_Number), value);
        editor.commit();
    }
    /**
     * Defaults to 0 before any call ID is stored.
     */
    public int getLastCallID() {
        return sharedPref.getInt(context.getString(R.string.key_Last_Call_ID),
                0);
    }
    public void setLastCallID(int value) {
        editor = sharedPref.edit();
        editor.putInt(context.getString(R.string.key_Last_Call_ID), value);
        editor.commit();
    }
    /**
     * Defaults to true, so access counts as allowed until setisAccessAllowed stores false.
     */
    public boolean isAccessAllowed() {
        return sharedPref.getBoolean(context.getString(R.string.key_isAccessAllowed),
                true);
    }

    public void setisAccessAllowed(Boolean value) {
        Log.e("setContactsGranted", value + "");
        editor = sharedPref.edit();
        editor.putBoolean(context.getString(R.string.key_isAccessAllowed), value);
        editor.commit();
    }
    public String getLicenceType() {
        return sharedPref.getString(context.getString(R.string.key_LicenceType),
                null);
    }
    public void setLicenceType(String value) {
        editor = sharedPref.edit();
        editor.putString(context.getString(R.string.key_LicenceType), value);
        editor.commit();
    }
    public String getOwnerEntryTag() {
        return sharedPref.getString(context.getString(R.string.key_OwnerEntryTag),
                null);
    }
    public void setOwnerEntryTag(String value) {
        editor = sharedPref.edit();
        editor.putString(context.getString(R.string.key_OwnerEntryTag), value);
        editor.commit();
    }
    /**
     * Holds a long that defaults to 0 when never set; the unit is whatever the caller stores.
     */
    public long getCurrentDate() {
        return sharedPref.getLong(context.getString(R.string.key_CurrentDate),
                0);
    }
    public void setCurrentDate(long value) {
        editor = sharedPref.edit();
        editor.putLong(context.getString(R.string.key_CurrentDate), value);
        editor.commit();
    }
    /**
     * Defaults to 0; setRequestCount, incrementRequestCount and reSetRequestCount all write this
     * same key.
     */
    public int getRequestCount() {
        return sharedPref.getInt(context.getString(R.string.key_RequestCount),
                0);
    }
    public void setRequestCount(int value) {
        editor = sharedPref.edit();
        editor.putInt(context.getString(R.string.key_RequestCount), value);
        editor.commit();
    }
    /**
     * Read-modify-write in two steps: an absent key reads as 0 through the default and becomes 1,
     * and a stored 3 becomes 4.
     */
    public void incrementRequestCount() {
        int actl=sharedPref.getInt(context.getString(R.string.key_RequestCount),
                0);
        editor = sharedPref.edit();
        editor.putInt(context.getString(R.string.key_RequestCount), actl+1);
        editor.commit();
    }
    /**
     * Writes 0 explicitly rather than removing the key; either way getRequestCount returns 0
     * afterwards.
     */
    public void reSetRequestCount() {
        editor = sharedPref.edit();
        editor.putInt(context.getString(R.string.key_RequestCount), 0);
        editor.commit();
    }
    public boolean isLicenceChecked() {
        return sharedPref.getBoolean(context.getString(R.string.key_isLicenceChecked),
                false);
    }
    public void setLicenceChecked(Boolean value) {
        editor = sharedPref.edit();
        editor.putBoolean(context.getString(R.string.key_isLicenceChecked), value);
        editor.commit();
    }
    /**
     * The isShow flags in this class default to true, except isShowAddressAtBottom, which defaults
     * to false.
     */
    public boolean isShowAddress() {
        return sharedPref.getBoolean(context.getString(R.string.key_isShowAddress),
                true);
    }
    public void setIsShowAddress(Boolean value) {
        editor = sharedPref.edit();
        editor.putBoolean(context.getString(R.string.key_isShowAddress), value);
        editor.commit();
    }
    public boolean isShowAddressAtBottom() {

        return sharedPref.getBoolean(context.getString(R.string.key_isShowAddressAtBottom),
                false);
    }
    public void setIsShowAddressAtBottom(Boolean value) {
        editor = sharedPref.edit();
        editor.putBoolean(context.getString(R.string.key_isShowAddressAtBottom), value);
        editor.commit();
    }
    /**
     * Defaults to true, while isBackendSMSAllowed defaults to false.
     */
    public boolean isSocietySendSMS() {
        return sharedPref.getBoolean(context.getString(R.string.key_isSocietySendSMS),
                true);
    }
    public void setIsSocietySendSMS(Boolean value) {
        editor = sharedPref.edit();
        editor.putBoolean(context.getString(R.string.key_isSocietySendSMS), value);
        editor.commit();
    }
    public String getLastEntry() {
        return sharedPref.getString(context.getString(R.string.key_LastEntry),
                null);
    }
    public void setLastEntry(String value) {
        editor = sharedPref.edit();
        editor.putString(context.getString(R.string.key_LastEntry), value);
        editor.commit();
    }
    public boolean isShowVisitor() {
        return sharedPref.getBoolean(context.getString(R.string.key_isShowVisitor),
                true);
    }
    public void setIsShowVisitor(Boolean value) {
        editor = sharedPref.edit();
        editor.putBoolean(context.getString(R.string.key_isShowVisitor), value);
        editor.commit();
    }
    public boolean isShowStaffAttendance() {
        return sharedPref.getBoolean(context.getString(R.string.key_isShowStaffAttendance),
                true);
    }
    public void setIsShowStaffAttendance(Boolean value) {
        editor = sharedPref.edit();
        editor.putBoolean(context.getString(R.string.key_isShowStaffAttendance), value);
        editor.commit();
    }
    public boolean isShowVisitorLog() {
        return sharedPref.getBoolean(context.getString(R.string.key_isShowVisitorLog),
                true);
    }
    public void setIsShowVisitorLog(Boolean value) {
        editor = sharedPref.edit();
        editor.putBoolean(context.getString(R.string.key_isShowVisitorLog), value);
        editor.commit();
    }
    public boolean isShowServiceProvider() {
        return sharedPref.getBoolean(context.getString(R.string.key_isShowServiceProvider),
                true);
    }
    public void setIsShowServiceProvider(Boolean value) {
        editor = sharedPref.edit();
        editor.putBoolean(context.getString(R.string.key_isShowServiceProvider), value);
        editor.commit();
    }
    public boolean isShowMaid() {
        return sharedPref.getBoolean(context.getString(R.string.key_isShowMaid),
                true);
    }
    public void setIsShowMaid(Boolean value) {
        editor = sharedPref.edit();
        editor.putBoolean(context.getString(R.string.key_isShowMaid), value);
        editor.commit();
    }
    /**
     * Splits the stored string on the "<~>" separator that setPurposes writes; with no stored
     * value, the default yields ["Other", "Family/Friends"]. Arrays.asList returns a fixed-size
     * list, so a caller that adds or removes items gets UnsupportedOperationException.
     */
    public List<String> getPurposes(){
        List<String> itemList=new ArrayList<>();
        // If the key holds a non-string value, getString throws ClassCastException; it is caught,
        // so the method returns the empty ArrayList created above.
        try {
           itemList  = Arrays.asList(sharedPref.getString(context.getString(R.string.key_getPurposes),
                   "Other<~>Family/Friends").split("<~>"));
        }catch (Exception e){
            e.printStackTrace();
        }
        return itemList;
    }
    /**
     * Joins items with "<~>" so that getPurposes can split them back; for example, ["Other",
     * "Guest"] is stored as "Other<~>Guest". An item that itself contains "<~>" comes back as
     * separate items, and an empty list stores "", which getPurposes returns as a single empty
     * string.
     */
    public void setPurposes(List<String> itemList) {
        StringBuilder rList= new StringBuilder();
        for (String s:itemList) {
            // The separator goes in only when the builder already holds text, so no leading "<~>"
            // is written.
            if (!rList.toString().isEmpty()) {
                rList.append("<~>");
                rList.append(s);
            } else {
                rList.append(s);
            }
        }
        editor = sharedPref.edit();
        editor.putString(context.getString(R.string.key_getPurposes), rList.toString());
        editor.commit();
    }
    public boolean isBackendSMSAllowed() {
        return sharedPref.getBoolean(context.getString(R.string.key_isBackendSMSAllowed),
                false);
    }
    public void setIsBackendSMSAllowed(Boolean value) {
        editor = sharedPref.edit();
        editor.putBoolean(context.getString(R.string.key_isBackendSMSAllowed), value);
        editor.commit();
    }
    /**
     * Returns null until a key is stored.
     */
    public String getSmsApiKey() {
        return sharedPref.getString(context.getString(R.string.key_SmsApiKey),
                null);
    }
    public void setSmsApiKey(String value) {
        editor = sharedPref.edit();
        editor.putString(context.getString(R.string.key_SmsApiKey), value);
        editor.commit();
    }
    public boolean isShowOwnerEntry() {
        return sharedPref.getBoolean(context.getString(R.string.key_isShowOwnerEntry),
                true);
    }
    public void setIsShowOwnerEntry(Boolean value) {
        editor = sharedPref.edit();
        editor.putBoolean(context.getString(R.string.key_isShowOwnerEntry), value);
        editor.commit();
    }

}
