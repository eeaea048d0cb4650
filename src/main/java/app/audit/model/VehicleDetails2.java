package app.audit.model;

/**
 * Plain holder of one vehicle's registration, ownership and insurance details. Every field but
 * timestamp is a String, including dates and seat count. Setting a value runs no format, range or
 * number check, so callers must parse before comparing dates or doing arithmetic.
 */
public class VehicleDetails2 {
    /**
     * Primitive long, so it reads 0 until set; this class fixes no unit or epoch for it.
     */
    private long timestamp;
    private String vehicleId;
    private String model;
    private String category;
    private String make;
    private String variant;
    private String chassisNo;
    private String engineNo;
    private String colour;
    /**
     * Registration and expiry dates are free text. Nothing here checks that either parses or that
     * expiry comes after registration.
     */
    private String registrationDate;
    private String expiryDate;
    /**
     * Seat count is text, so "5" and " 5" are different values and arithmetic needs parsing; empty
     * or non-numeric strings are accepted.
     */
    private String seatCount;
    private String owner;
    private String ownerPhone;
    private String insurer;
    private String policyNo;
    private String fuelType;
    private String remarks;
    private String region;

    public void setColour(String colour) {
        this.colour = colour;
    }

    public void setChassisNo(String chassisNo) {
        this.chassisNo = chassisNo;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setEngineNo(String engineNo) {
        this.engineNo = engineNo;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setPolicyNo(String policyNo) {
        this.policyNo = policyNo;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setInsurer(String insurer) {
        this.insurer = insurer;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setVariant(String variant) {
        this.variant = variant;
    }

    public void setFuelType(String fuelType) {
        this.fuelType = fuelType;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public String getMake() {
        return make;
    }

    public String getRegistrationDate() {
        return registrationDate;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public String getSeatCount() {
        return seatCount;
    }

    public String getOwner() {
        return owner;
    }

    public String getOwnerPhone() {
        return ownerPhone;
    }

    public String getColour() {
        return colour;
    }

    public String getChassisNo() {
        return chassisNo;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getEngineNo() {
        return engineNo;
    }

    public String getCategory() {
        return category;
    }

    public String getPolicyNo() {
        return policyNo;
    }

    public String getModel() {
        return model;
    }

    public String getRegion() {
        return region;
    }

    public String getInsurer() {
        return insurer;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getVariant() {
        return variant;
    }

    public String getFuelType() {
        return fuelType;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public void setRegistrationDate(String registrationDate) {
        this.registrationDate = registrationDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public void setSeatCount(String seatCount) {
        this.seatCount = seatCount;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setOwnerPhone(String ownerPhone) {
        this.ownerPhone = ownerPhone;
    }
}
