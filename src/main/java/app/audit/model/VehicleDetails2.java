/*
 * Carries one traced vehicle as a plain bean. Each of its nineteen fields has one getter and one
 * setter that store or return the value unchanged. The class has no constructor, so each String
 * reads null until set. Nothing ties fields together: setting a status leaves its date untouched,
 * so callers update related fields together.
 */
package app.audit.model;

/**
 * One OCR-tracing item (table_ocr_tracing_list): the captured image, the plate type and number read,
 * and the lead found for it. Every field but itemId is a String, including dates. Setting a value
 * runs no format, range or number check, so callers must parse before comparing dates.
 */
public class VehicleDetails2 {
    /**
     * The row id (ocr_tracing_item_id), a primitive long that reads 0 until set.
     */
    private long itemId;
    /**
     * No setter trims or compares, so an empty string and null stay distinct, and a check for a
     * missing value must test both.
     */
    private String ymsId;
    private String contractNo;
    private String regNo;
    private String leadStatus;
    /**
     * The image reference and the selected and output values are stored as raw text, with no link
     * checked between them.
     */
    private String vehicleImage;
    private String chassisNo;
    private String engineNo;
    private String selectedData;
    private String outputValue;
    /**
     * Stored as text, so order goes by character: a value starting with 2 sorts after one starting
     * with 10, because '2' is greater than '1'.
     */
    private String leadDate;
    private String clientId;
    private String clientName;
    private String repoKitType;
    private String preRepoStatus;
    private String prePoliceDate;
    private String repoStatus;
    private String repoDate;
    private String repoKitUrl;

    public void setSelectedData(String selectedData) {
        this.selectedData = selectedData;
    }

    public void setChassisNo(String chassisNo) {
        this.chassisNo = chassisNo;
    }

    /**
     * Stores the id as given; 0 is also the unset value, so this field alone can't tell an unsaved
     * row from id 0.
     */
    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public void setEngineNo(String engineNo) {
        this.engineNo = engineNo;
    }

    public void setRegNo(String regNo) {
        this.regNo = regNo;
    }

    public void setPrePoliceDate(String prePoliceDate) {
        this.prePoliceDate = prePoliceDate;
    }

    public void setContractNo(String contractNo) {
        this.contractNo = contractNo;
    }

    public void setRepoKitUrl(String repoKitUrl) {
        this.repoKitUrl = repoKitUrl;
    }

    public void setPreRepoStatus(String preRepoStatus) {
        this.preRepoStatus = preRepoStatus;
    }

    public void setRepoDate(String repoDate) {
        this.repoDate = repoDate;
    }

    public void setVehicleImage(String vehicleImage) {
        this.vehicleImage = vehicleImage;
    }

    public void setRepoStatus(String repoStatus) {
        this.repoStatus = repoStatus;
    }

    public String getYmsId() {
        return ymsId;
    }

    public String getLeadStatus() {
        return leadStatus;
    }

    public String getOutputValue() {
        return outputValue;
    }

    public String getLeadDate() {
        return leadDate;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientName() {
        return clientName;
    }

    public String getRepoKitType() {
        return repoKitType;
    }

    public String getSelectedData() {
        return selectedData;
    }

    public String getChassisNo() {
        return chassisNo;
    }

    /**
     * Returns a long, unlike the int row id of LprRecord, so a cast to int loses the high bits for
     * ids above 2147483647.
     */
    public long getItemId() {
        return itemId;
    }

    public String getEngineNo() {
        return engineNo;
    }

    public String getRegNo() {
        return regNo;
    }

    public String getPrePoliceDate() {
        return prePoliceDate;
    }

    public String getContractNo() {
        return contractNo;
    }

    public String getRepoKitUrl() {
        return repoKitUrl;
    }

    public String getPreRepoStatus() {
        return preRepoStatus;
    }

    public String getRepoDate() {
        return repoDate;
    }

    public String getVehicleImage() {
        return vehicleImage;
    }

    public String getRepoStatus() {
        return repoStatus;
    }

    public void setYmsId(String ymsId) {
        this.ymsId = ymsId;
    }

    public void setLeadStatus(String leadStatus) {
        this.leadStatus = leadStatus;
    }

    public void setOutputValue(String outputValue) {
        this.outputValue = outputValue;
    }

    public void setLeadDate(String leadDate) {
        this.leadDate = leadDate;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public void setRepoKitType(String repoKitType) {
        this.repoKitType = repoKitType;
    }
}
