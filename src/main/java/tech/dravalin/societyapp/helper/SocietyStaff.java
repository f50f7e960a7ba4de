/*
 * Holds one staff member's record as plain mutable fields with getters and setters and no logic of
 * its own.
 */
package tech.dravalin.societyapp.helper;

public class SocietyStaff {

    /**
     * Text fields start as "Not Available", so an unfilled record still has displayable text
     * rather than null.
     */
    private String staffName = "Not Available";
    /**
     * PIN starts as "1" and inOutFlag as "In", not the placeholder that the text fields use.
     */
    private String PIN = "1";
    private String staffPosition = "Not Available";
    private String inOutFlag = "In";
    private String watchmenEmail  = "Not Available";
    /**
     * The raw timestamp starts empty while its formatted counterpart starts as "Not Available";
     * the two are set independently, and nothing keeps them in sync.
     */
    private String timestamp = "";
    private String sTimestampFormatted = "Not Available";

    public String getStaffName() {
        return staffName;
    }

    public void setStaffName(String staffName) {
        this.staffName = staffName;
    }

    public String getStaffPosition() {
        return staffPosition;
    }

    public void setStaffPosition(String staffPosition) {
        this.staffPosition = staffPosition;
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

    public String getInOutFlag() {
        return inOutFlag;
    }

    public void setInOutFlag(String inOutFlag) {
        this.inOutFlag = inOutFlag;
    }

    public String getsTimestampFormatted() {
        return sTimestampFormatted;
    }

    public void setsTimestampFormatted(String sTimestampFormatted) {
        this.sTimestampFormatted = sTimestampFormatted;
    }

    public String getPIN() {
        return PIN;
    }

    public void setPIN(String PIN) {
        this.PIN = PIN;
    }
}
