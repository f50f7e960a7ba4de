package tech.dravalin.societyapp.model;

/**
 * A building of the society, as stored in the building table.
 */
public class Building {
    private int buildingID;
    private String buildingName;

    public int getBuildingID() {
        return buildingID;
    }

    public void setBuildingID(int buildingID) {
        this.buildingID = buildingID;
    }

    public String getBuildingName() {
        return buildingName;
    }

    public void setBuildingName(String buildingName) {
        this.buildingName = buildingName;
    }
}
