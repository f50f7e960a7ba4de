/*
 * Holds one flat's record as plain mutable state: numeric flat and building ids, plus strings for
 * the flat number, owner, three phones, building name, watchmen and resident emails, timestamps, a
 * sheet id and SMS settings. Callers fill it through setters and read it back through getters, and
 * nothing is validated or derived.
 */
package tech.dravalin.societyapp.model;

public class Flat {
    private int flatId;
    private int buildingID;
    /**
     * Every string field starts as the placeholder "Not Available", so the getter of a field never
     * set returns that text instead of null, while the two int ids start at 0.
     */
    private String flatNumber = "Not Available";
    private String primaryPhone = "Not Available";
    private String secondaryPhone1 = "Not Available";
    private String secondaryPhone2 = "Not Available";
    private String ownerName = "Not Available";
    private String buildingName= "Not Available";
    private String watchmenEmail = "Not Available";
    private String timestamp = "Not Available";
    /**
     * Backs two accessor pairs: getsTimestamp/setsTimestamp and
     * getsTimestampFormatted/setsTimestampFormatted both read and write this one field, so a write
     * through either pair is seen by both getters, while timestamp stays separate.
     */
    private String sTimestampFormatted = "Not Available";
    private String sheetID = "Not Available";
    private String email = "Not Available";
    private String phoneSMS = "Not Available";
    private String onlySMS = "Not Available";

    public int getFlatId() {
        return flatId;
    }

    public void setFlatId(int flatId) {
        this.flatId = flatId;
    }

    public int getBuildingID() {
        return buildingID;
    }

    public void setBuildingID(int buildingID) {
        this.buildingID = buildingID;
    }

    public String getFlatNumber() {
        return flatNumber;
    }

    public void setFlatNumber(String flatNumber) {
        this.flatNumber = flatNumber;
    }

    public String getPrimaryPhone() {
        return primaryPhone;
    }

    public void setPrimaryPhone(String primaryPhone) {
        this.primaryPhone = primaryPhone;
    }

    public String getSecondaryPhone1() {
        return secondaryPhone1;
    }

    public void setSecondaryPhone1(String secondaryPhone1) {
        this.secondaryPhone1 = secondaryPhone1;
    }

    public String getSecondaryPhone2() {
        return secondaryPhone2;
    }

    public void setSecondaryPhone2(String secondaryPhone2) {
        this.secondaryPhone2 = secondaryPhone2;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getBuildingName() {
        return buildingName;
    }

    public void setBuildingName(String buildingName) {
        this.buildingName = buildingName;
    }

    public String getWatchmenEmail() {
        return watchmenEmail;
    }

    public void setWatchmenEmail(String watchmenEmail) {
        this.watchmenEmail = watchmenEmail;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Reads the formatted field, not timestamp: after setTimestamp("a") and setsTimestamp("b"),
     * getTimestamp gives "a" and getsTimestamp gives "b".
     */
    public String getsTimestamp() {
        return sTimestampFormatted;
    }

    /**
     * Overwrites whatever setsTimestampFormatted stored, since both setters target
     * sTimestampFormatted.
     */
    public void setsTimestamp(String sTimestampFormatted) {
        this.sTimestampFormatted = sTimestampFormatted;
    }

    public String getsTimestampFormatted() {
        return sTimestampFormatted;
    }

    public void setsTimestampFormatted(String sTimestampFormatted) {
        this.sTimestampFormatted = sTimestampFormatted;
    }

    public String getSheetID() {
        return sheetID;
    }

    public void setSheetID(String sheetID) {
        this.sheetID = sheetID;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneSMS() {
        return phoneSMS;
    }

    public void setPhoneSMS(String phoneSMS) {
        this.phoneSMS = phoneSMS;
    }

    public String getOnlySMS() {
        return onlySMS;
    }

    public void setOnlySMS(String onlySMS) {
        this.onlySMS = onlySMS;
    }
}
