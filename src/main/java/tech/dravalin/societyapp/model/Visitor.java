/*
 * Plain holder for a visitor-log entry: every field is a String, null until set, and the setters
 * make no checks.
 */
package tech.dravalin.societyapp.model;

/**
 * One visitor-log entry, as stored in the "<~>" record: timestamp, name, phone, vehicle number,
 * address, status, purpose, flat number and watchman e-mail.
 */
public class Visitor {
    /**
     * Milliseconds as text when written by VisitorActivity; VisitorAdapter shows it raw if it does
     * not parse as a number.
     */
    private String timestamp;
    private String name;
    private String phone;
    /**
     * VisitorActivity writes "Not Available" for a blank field; the maid list's confirmed entry
     * puts "Not Applicable" in this position.
     */
    private String vehicleNumber;
    private String address;
    /**
     * VisitorActivity writes "Visitor" or "Late night entry".
     */
    private String status;
    private String purpose;
    private String flatNumber;
    /**
     * The e-mail saved in the settings when the entry was made.
     */
    private String watchmanEmail;

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getVehicleNumber() {
        return vehicleNumber;
    }

    public void setVehicleNumber(String vehicleNumber) {
        this.vehicleNumber = vehicleNumber;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPurpose() {
        return purpose;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    public String getFlatNumber() {
        return flatNumber;
    }

    public void setFlatNumber(String flatNumber) {
        this.flatNumber = flatNumber;
    }

    public String getWatchmanEmail() {
        return watchmanEmail;
    }

    public void setWatchmanEmail(String watchmanEmail) {
        this.watchmanEmail = watchmanEmail;
    }
}
