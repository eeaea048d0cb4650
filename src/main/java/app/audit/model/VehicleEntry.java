/*
 * Gson reads and writes this model using the JSON keys in @SerializedName, so renaming a Java
 * field leaves the wire format unchanged. The entry date and time are kept in two separate
 * strings, and regNo and manualDateEntry have setters but no getters here.
 */
package app.audit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VehicleEntry {

    @Expose
    @SerializedName("reg_no")
    private String regNo;

    @Expose
    @SerializedName("vehi_image")
    private String vehicleImage;

    @Expose
    @SerializedName("e_e_date")
    private String entryDate;   //Entry Exit Date

    @Expose
    @SerializedName("e_e_time")
    private String entryTime;   //Entry Exit Time

    /**
     * A String here, while LprRecord stores its id as an int, so copying one into the other needs
     * a conversion such as String.valueOf.
     */
    @Expose
    @SerializedName("lpr_id")
    private String lprId;

    @Expose
    @SerializedName("lpr_type")
    private String lprType;

    /**
     * A boxed Boolean, so it stays null until set, and by default Gson leaves null fields out of
     * the JSON it writes.
     */
    @Expose
    @SerializedName("manual_date_entry")
    private Boolean manualDateEntry;

    public String getLprId() {
        return lprId;
    }

    public String getLprType() {
        return lprType;
    }

    public String getVehicleImage() {
        return vehicleImage;
    }

    public String getEntryDate(){
        return this.entryDate;
    }

    public String getEntryTime(){
        return this.entryTime;
    }

    public void setLprId(String lprId) {
        this.lprId = lprId;
    }

    public void setLprType(String lprType) {
        this.lprType = lprType;
    }

    public void setManualDateEntry(Boolean manualDateEntry){

        this.manualDateEntry = manualDateEntry;

    }

    public void setRegNo(String value){
        this.regNo = value;
    }

    public void setVehicleImage(String vehicleImage) {
        this.vehicleImage = vehicleImage;
    }

    public void setEntryDate(String entryDate) {
        this.entryDate = entryDate;
    }


    public void setEntryTime(String entryTime) {
        this.entryTime = entryTime;
    }
}
