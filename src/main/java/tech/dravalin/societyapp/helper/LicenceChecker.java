package tech.dravalin.societyapp.helper;

import android.content.Context;
import android.content.Intent;
import android.net.ParseException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import tech.dravalin.societyapp.Activity.SettingActivity;

/**
 * Reads rows of the licence spreadsheet and stores the results in SharedPref.
 */
public class LicenceChecker {
    SharedPref sharedPref;
    SimpleDateFormat format;
    Date date;
    String emailID;

    public LicenceChecker(Context context) {
        sharedPref = new SharedPref(context);
    }


    /**
     * Only rows with at least two cells are read. The format becomes MM/dd/yyyy once a row's first
     * cell contains "TODAY". Each later row whose second cell parses overwrites the saved current
     * date, so the last one wins.
     */
    public void ParseAndSaveCurrentDate(List<List<Object>> list) {
        try {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).size() > 1) {
                    if (list.get(i).get(0).toString().contains("TODAY")) {
                        format = new SimpleDateFormat("MM/dd/yyyy");
                    }
                    try {
                        Date date = format.parse(list.get(i).get(1).toString().trim());
                        sharedPref.setCurrentDate(date.getTime());
                        System.out.println(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The row is matched by column A against the saved email, trimmed and case-insensitive. Column
     * B is the licence type, C the expiry as yyyy-MM-dd, D is the SMS flag (true if it contains
     * "y") and E the SMS API key. Only the first matching row counts. A matched row with fewer
     * than three cells throws at get(2), and false is returned.
     */
    public boolean isAccessGranted(List<List<Object>> list) {
        try {
            emailID = sharedPref.getEmail();
            if (emailID != null && !emailID.isEmpty()) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).size() > 1 && list.get(i).get(0).toString().trim().equalsIgnoreCase(emailID)) {
                        sharedPref.setLicenceType(list.get(i).get(1).toString().trim());
                        format = new SimpleDateFormat("yyyy-MM-dd");
                        try {
                            if (list.get(i).size() >= 4) {
                                sharedPref.setIsBackendSMSAllowed(list.get(i).get(3).toString().trim().toLowerCase().contains("y"));
                            } else {
                                sharedPref.setIsBackendSMSAllowed(false);
                            }
                            if (list.get(i).size() >= 5) {
                                sharedPref.setSmsApiKey(list.get(i).get(4).toString().trim());
                            } else {
                                sharedPref.setSmsApiKey("");
                            }
                            date = this.format.parse(list.get(i).get(2).toString().trim());
                            // Both dates parse to midnight, so the expiry day itself still grants
                            // access. A current date of 0, meaning never saved, always grants
                            // access.
                            if (sharedPref.getCurrentDate() != 0 && sharedPref.getCurrentDate() > date.getTime()) {
                                    sharedPref.setisAccessAllowed(false);
                                    return false;
                            } else {
                                sharedPref.setisAccessAllowed(true);
                                sharedPref.setLicenceChecked(true);
                                return true;
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            sharedPref.setisAccessAllowed(false);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * When access is denied, sets the success flag and opens SettingActivity. CLEAR_TOP with
     * SINGLE_TOP reuses an existing instance instead of stacking a new one.
     */
    public static void checkAccess(Context context) {
        SharedPref sharedPref = new SharedPref(context);
        if (!sharedPref.isAccessAllowed()) {
            sharedPref.setIsSuccess(true);
            Intent intent = new Intent(context, SettingActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
        }
    }
}
