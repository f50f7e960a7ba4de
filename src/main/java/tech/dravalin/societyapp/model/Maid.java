/*
 * Carries one maid's details as mutable strings, read and written through plain getters and
 * setters.
 */
package tech.dravalin.societyapp.model;

public class Maid {
    /**
     * PIN, phone and flats start empty rather than null, name starts as "Not Available" and
     * vehicle as "Not Applicable", so every getter returns non-null until a setter stores null.
     */
    private String PIN = "";
    private String phone = "";
    private String name = "Not Available";
    private String flats = "";
    private String vehicle = "Not Applicable";

    public String getPIN() {
        return PIN;
    }

    public void setPIN(String PIN) {
        this.PIN = PIN;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFlats() {
        return flats;
    }

    public void setFlats(String flats) {
        this.flats = flats;
    }

    public String getVehicle() {
        return vehicle;
    }

    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }
}
