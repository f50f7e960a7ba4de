/*
 * Holds a person's ids and phone numbers as mutable fields exposed through getters and setters.
 */
package tech.dravalin.societyapp.model;

public class Person {
    /**
     * personID and flatID are independent plain ints starting at 0, and no link to a Flat object
     * is kept or checked.
     */
    private int personID;
    private int flatID;
    /**
     * Unlike Flat, these strings have no placeholder default, so each phone getter returns null
     * until its setter is called.
     */
    private String primaryPhone;
    private String secondaryPhone1;
    private String secondaryPhone2;
    private String ownerName;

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

    public int getFlatID() {
        return flatID;
    }

    public void setFlatID(int flatID) {
        this.flatID = flatID;
    }

    public int getPersonID() {
        return personID;
    }

    public void setPersonID(int personID) {
        this.personID = personID;
    }
}
