/*
 * Gson model of one vehicle job, holding customer, vehicle, service and location details as plain
 * strings. Every field has a getter and a setter, and a key absent from the JSON leaves its field
 * null.
 */
package app.servicejob;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Shares the client_name, contract_no, reg_no, service_desc and vas_id keys with ServiceJobRecord,
 * but neither class extends the other, so one cannot stand in for the other.
 */
public class VehicleJobRecord {
    /**
     * Field names follow Java style while SerializedName keeps the snake_case JSON keys, so
     * renaming a field does not change the wire format.
     */
    @Expose
    @SerializedName("client_name")
    private String clientName;
    @Expose
    @SerializedName("contract_no")
    private String contractNo;
    /**
     * A String, so the value is kept as given, with no numeric parsing and no check of its format.
     */
    @Expose
    @SerializedName("customer_mob_no")
    private String customerMobNo;
    @Expose
    @SerializedName("customer_name")
    private String customerName;
    @Expose
    @SerializedName("drop_location")
    private String dropLocation;
    /**
     * make_model is one combined string, and nothing here splits make from model.
     */
    @Expose
    @SerializedName("make_model")
    private String makeModel;
    @Expose
    @SerializedName("pickup_location")
    private String pickupLocation;
    @Expose
    @SerializedName("reg_no")
    private String regNo;
    @Expose
    @SerializedName("service_desc")
    private String serviceDesc;
    @Expose
    @SerializedName("td_location")
    private String tdLocation;
    /**
     * vas_id is a string here too, so comparing it with ServiceJobRecord.getVasId needs equals,
     * not ==.
     */
    @Expose
    @SerializedName("vas_id")
    private String vasId;
    @Expose
    @SerializedName("vehi_category")
    private String vehiCategory;


    public String getClientName() {
        return this.clientName;
    }

    public String getContractNo() {
        return this.contractNo;
    }

    /**
     * Returns null when the reply had no customer_mob_no key, so callers must check before using
     * it.
     */
    public String getCustomerMobNo() {
        return this.customerMobNo;
    }

    public String getCustomerName() {
        return this.customerName;
    }

    public String getDropLocation() {
        return this.dropLocation;
    }

    public String getMakeModel() {
        return this.makeModel;
    }

    public String getPickupLocation() {
        return this.pickupLocation;
    }

    public String getRegNo() {
        return this.regNo;
    }

    public String getServiceDesc() {
        return this.serviceDesc;
    }

    public String getTdLocation() {
        return this.tdLocation;
    }

    public String getVasId() {
        return this.vasId;
    }

    public String getVehiCategory() {
        return this.vehiCategory;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public void setContractNo(String contractNo) {
        this.contractNo = contractNo;
    }

    public void setCustomerMobNo(String customerMobNo) {
        this.customerMobNo = customerMobNo;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setDropLocation(String dropLocation) {
        this.dropLocation = dropLocation;
    }

    public void setMakeModel(String makeModel) {
        this.makeModel = makeModel;
    }

    public void setPickupLocation(String pickupLocation) {
        this.pickupLocation = pickupLocation;
    }

    public void setRegNo(String regNo) {
        this.regNo = regNo;
    }

    public void setServiceDesc(String serviceDesc) {
        this.serviceDesc = serviceDesc;
    }

    public void setTdLocation(String tdLocation) {
        this.tdLocation = tdLocation;
    }

    public void setVasId(String vasId) {
        this.vasId = vasId;
    }

    public void setVehiCategory(String vehiCategory) {
        this.vehiCategory = vehiCategory;
    }
}
