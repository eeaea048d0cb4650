/*
 * Mutable holder for one vehicle's particulars, made of sixty-one fields: sixty Strings and one
 * Integer. Each setter stores its value unchanged. Each getter returns the stored field, except
 * getColour, which turns a null colour into an empty string. Fields do not depend on one another,
 * so keeping related values consistent, such as dates or identifiers, is the caller's job.
 */
package app.audit.model;

public class VehicleDetails
{

  /**
   * Every field, including seatingCapacity, starts as null and stays null until its setter runs.
   * No value is checked, trimmed or parsed on the way in or out.
   */
  private String ownerName;
  private String engineNumber;
  private String colour;
  /**
   * Dates such as registrationDate, expiryDate and the insurance and road-tax expiries are kept as
   * text in whatever format was set. Comparing them needs parsing by the caller; compared as raw
   * strings, "9/1" sorts after "10/1".
   */
  private String registrationDate;
  private String expiryDate;
  private String fuelType;
  /**
   * seatCount is text, while seatingCapacity is an Integer. They are separate fields, so setting
   * one leaves the other unchanged, and the two can disagree.
   */
  private String seatCount;
  private String bodyType;
  private String insuranceCompany;
  private String insurancePolicyNo;
  private String insuranceExpiry;
  private String roadTaxExpiry;
  private String makeName;
  private String modelName;
  private String variantName;
  private String manufactureYear;
  /**
   * engineCapacity is a String, as are the weights, the cylinder and door counts, mileage and the
   * odometer reading. A value such as "1,498" is returned exactly as set, so the comma must be
   * stripped before Integer.parseInt can read it.
   */
  private String engineCapacity;
  private String chassisNumber;
  private String transmissionType;
  private String vehicleCategoryName;
  private String vehicleCategoryCode;
  private String vehicleType;
  private String vehicleTypeCode;
  private String ownerAddress;
  private String roadTaxAmount;
  private String inspectionRemarks;
  private String vehicleId;
  private String vehicleStatus;
  private String registrationNo;
  private String priceEstimate;
  /**
   * vin, chassisNumber and registrationNo are stored independently; nothing here ties a VIN to its
   * chassis number.
   */
  private String vin;
  private String valuationDate;
  /**
   * The only field that is not a String. As a boxed Integer it may be null, and int n =
   * getSeatingCapacity() then throws NullPointerException.
   */
  private Integer seatingCapacity;
  private String doorCount;
  private String plateType;
  private String emissionStandard;
  private String grossWeight;
  private String netWeight;
  private String cylinderCount;
  private String odometerReading;
  private String stateCode;
  private String dealerCode;
  private String importDate;
  private String originCountry;
  private String insuranceType;
  private String maintenanceDate;
  private String lastServiceDate;
  private String mileage;
  private String inspectionDate;
  private String inspectionStatus;
  private String accidentStatus;
  /**
   * The owner fields (name, address, id number, phone, email) are plain strings with no format
   * check; for example, an email without "@" is kept as given.
   */
  private String ownerIdNo;
  private String ownerPhone;
  private String ownerEmail;
  private String engineCode;
  private String exportStatus;
  /**
   * imageUrl is kept as text and is not parsed as a URL here, so an empty or malformed value
   * passes through unchanged.
   */
  private String imageUrl;
  private String notes;
  /**
   * notes, remarks, inspectionRemarks and customField are four separate free-text fields, and
   * writing one never changes another.
   */
  private String remarks;
  private String customField;
  private String sequenceNo;


  /**
   * Getters and setters appear in no fixed order. Apart from getColour, each getter returns its
   * field as stored, so a field that was never set reads back as null.
   */
  public String getInspectionDate()
  {
    return inspectionDate;
  }

  public void setChassisNumber( String chassisNumber )
  {
    this.chassisNumber = chassisNumber;
  }

  public String getStateCode()
  {
    return stateCode;
  }

  public void setMaintenanceDate( String maintenanceDate )
  {
    this.maintenanceDate = maintenanceDate;
  }

  public String getPlateType()
  {
    return plateType;
  }

  public void setBodyType( String bodyType )
  {
    this.bodyType = bodyType;
  }

  public String getExportStatus()
  {
    return exportStatus;
  }

  public void setInsuranceCompany( String insuranceCompany )
  {
    this.insuranceCompany = insuranceCompany;
  }

  public String getGrossWeight()
  {
    return grossWeight;
  }

  public void setInsuranceExpiry( String insuranceExpiry )
  {
    this.insuranceExpiry = insuranceExpiry;
  }

  public String getOwnerPhone()
  {
    return ownerPhone;
  }

  public void setRoadTaxExpiry( String roadTaxExpiry )
  {
    this.roadTaxExpiry = roadTaxExpiry;
  }

  public String getPriceEstimate()
  {
    return priceEstimate;
  }

  public void setSequenceNo( String sequenceNo )
  {
    this.sequenceNo = sequenceNo;
  }

  public String getTransmissionType()
  {
    return transmissionType;
  }

  public void setCustomField( String customField )
  {
    this.customField = customField;
  }

  public String getOwnerIdNo()
  {
     return ownerIdNo;
  }

  public void setNotes( String notes )
  {
    this.notes = notes;
  }

  public String getEngineCapacity()
  {
    return engineCapacity;
  }

  public void setRemarks( String remarks )
  {
    this.remarks = remarks;
  }

  public String getManufactureYear()
  {
    return manufactureYear;
  }

  public void setInspectionDate( String inspectionDate )
  {
    this.inspectionDate = inspectionDate;
  }

  public String getSeatCount()
  {
    return seatCount;
  }

  public void setStateCode( String stateCode )
  {
    this.stateCode = stateCode;
  }

  public String getAccidentStatus()
  {
    return accidentStatus;
  }

  public void setPlateType( String plateType )
  {
    this.plateType = plateType;
  }

  public String getVin()
  {
    return vin;
  }

  public void setExportStatus( String exportStatus )
  {
    this.exportStatus = exportStatus;
  }

  public String getOwnerEmail()
  {
    return ownerEmail;
  }

  public void setGrossWeight( String grossWeight )
  {
    this.grossWeight = grossWeight;
  }

  public String getVehicleCategoryName()
  {
    return vehicleCategoryName;
  }

  public void setOwnerPhone( String ownerPhone )
  {
    this.ownerPhone = ownerPhone;
  }

  public String getVehicleCategoryCode()
  {
    return vehicleCategoryCode;
  }

  public void setPriceEstimate( String priceEstimate )
  {
    this.priceEstimate = priceEstimate;
  }

  public String getVehicleType()
  {
    return vehicleType;
  }

  public void setTransmissionType( String transmissionType )
  {
    this.transmissionType = transmissionType;
  }

  public String getInsurancePolicyNo()
  {
    return insurancePolicyNo;
  }

  public void setOwnerIdNo( String ownerIdNo )
  {
    this.ownerIdNo = ownerIdNo;
  }

  public String getExpiryDate()
  {
    return expiryDate;
  }

  public void setEngineCapacity( String engineCapacity )
  {
    this.engineCapacity = engineCapacity;
  }

  public String getFuelType()
  {
    return fuelType;
  }

  public void setManufactureYear( String manufactureYear )
  {
    this.manufactureYear = manufactureYear;
  }

  public String getNetWeight()
  {
    return netWeight;
  }

  public void setSeatCount( String seatCount )
  {
    this.seatCount = seatCount;
  }

  public String getValuationDate()
  {
    return valuationDate;
  }

  public void setAccidentStatus( String accidentStatus )
  {
    this.accidentStatus = accidentStatus;
  }

  public String getRegistrationDate()
  {
    return registrationDate;
  }

  public void setVin( String vin )
  {
    this.vin = vin;
  }

  public String getLastServiceDate()
  {
    return lastServiceDate;
  }

  public void setOwnerEmail( String ownerEmail )
  {
    this.ownerEmail = ownerEmail;
  }

  public String getVehicleTypeCode()
  {
    return vehicleTypeCode;
  }

  public void setVehicleCategoryName( String vehicleCategoryName )
  {
    this.vehicleCategoryName = vehicleCategoryName;
  }

  public String getImageUrl()
  {
    return imageUrl;
  }

  public String getInspectionStatus()
  {
    return inspectionStatus;
  }

  public void setVehicleCategoryCode( String vehicleCategoryCode )
  {
    this.vehicleCategoryCode = vehicleCategoryCode;
  }

  /**
   * Copies the field into a local and returns "" when it is null, so a colour that was never set,
   * or was set to null, reads back as an empty string. setColour("") and setColour(null) therefore
   * look the same here, and callers can use getColour().isEmpty() without a null check.
   */
  public String getColour()
  {
    String value = colour;
    return value == null ? "" : value;
  }

  public String getDealerCode()
  {
    return dealerCode;
  }

  public void setVehicleType( String vehicleType )
  {
    this.vehicleType = vehicleType;
  }

  public String getEmissionStandard()
  {
    return emissionStandard;
  }

  public String getVariantName()
  {
    return variantName;
  }

  public void setInsurancePolicyNo( String insurancePolicyNo )
  {
    this.insurancePolicyNo = insurancePolicyNo;
  }

  public String getDoorCount()
  {
    return doorCount;
  }

  public String getCylinderCount()
  {
    return cylinderCount;
  }

  public void setExpiryDate( String expiryDate )
  {
    this.expiryDate = expiryDate;
  }

  public String getOwnerAddress()
  {
    return ownerAddress;
  }

  public String getEngineNumber()
  {
    return engineNumber;
  }

  public void setFuelType( String fuelType )
  {
    this.fuelType = fuelType;
  }

  public String getImportDate()
  {
    return importDate;
  }

  public String getOwnerName()
  {
    return ownerName;
  }

  public void setNetWeight( String netWeight )
  {
    this.netWeight = netWeight;
  }

  public String getRoadTaxAmount()
  {
    return roadTaxAmount;
  }

  public void setValuationDate( String valuationDate )
  {
    this.valuationDate = valuationDate;
  }

  /**
   * Returns the boxed value directly, so callers must handle null before unboxing.
   */
  public Integer getSeatingCapacity()
  {
    return seatingCapacity;
  }

  public String getMakeName()
  {
    return makeName;
  }

  public String getVehicleId()
  {
    return vehicleId;
  }

  /**
   * Stores the date text without checking it against expiryDate, so a registration date later than
   * the expiry is accepted.
   */
  public void setRegistrationDate( String registrationDate )
  {
    this.registrationDate = registrationDate;
  }

  public String getEngineCode()
  {
    return engineCode;
  }

  public String getOdometerReading()
  {
    return odometerReading;
  }

  public void setLastServiceDate( String lastServiceDate )
  {
    this.lastServiceDate = lastServiceDate;
  }

  public String getInsuranceType()
  {
    return insuranceType;
  }

  public void setOdometerReading( String odometerReading )
  {
    this.odometerReading = odometerReading;
  }

  public void setVehicleTypeCode( String vehicleTypeCode )
  {
    this.vehicleTypeCode = vehicleTypeCode;
  }

  public String getInspectionRemarks()
  {
    return inspectionRemarks;
  }

  public void setImageUrl( String imageUrl )
  {
    this.imageUrl = imageUrl;
  }

  public void setInspectionStatus( String inspectionStatus )
  {
    this.inspectionStatus = inspectionStatus;
  }

  public String getVehicleStatus()
  {
    return vehicleStatus;
  }

  /**
   * Stores null as given; the null-to-empty mapping happens only on reading, in getColour.
   */
  public void setColour( String colour )
  {
    this.colour = colour;
  }

  public void setDealerCode( String dealerCode )
  {
    this.dealerCode = dealerCode;
  }

  public String getModelName()
  {
    return modelName;
  }

  public void setEmissionStandard( String emissionStandard )
  {
    this.emissionStandard = emissionStandard;
  }

  /**
   * makeName, modelName and variantName are set separately, and nothing checks that a variant
   * belongs to the stored model.
   */
  public void setVariantName( String variantName )
  {
    this.variantName = variantName;
  }

  public String getRegistrationNo()
  {
    return registrationNo;
  }

  public void setDoorCount( String doorCount )
  {
    this.doorCount = doorCount;
  }

  public void setCylinderCount( String cylinderCount )
  {
    this.cylinderCount = cylinderCount;
  }

  public String getOriginCountry()
  {
    return originCountry;
  }

  public void setOwnerAddress( String ownerAddress )
  {
    this.ownerAddress = ownerAddress;
  }

  public void setEngineNumber( String engineNumber )
  {
    this.engineNumber = engineNumber;
  }

  public String getMileage()
  {
    return mileage;
  }

  public void setImportDate( String importDate )
  {
    this.importDate = importDate;
  }

  public void setOwnerName( String ownerName )
  {
    this.ownerName = ownerName;
  }

  public String getChassisNumber()
  {
    return chassisNumber;
  }

  public void setRoadTaxAmount( String roadTaxAmount )
  {
    this.roadTaxAmount = roadTaxAmount;
  }

  /**
   * Accepts null, which returns seatingCapacity to its starting state.
   */
  public void setSeatingCapacity( Integer seatingCapacity )
  {
    this.seatingCapacity = seatingCapacity;
  }

  public String getMaintenanceDate()
  {
    return maintenanceDate;
  }

  public void setMakeName( String makeName )
  {
    this.makeName = makeName;
  }

  /**
   * vehicleId is a String, so ids with leading zeros such as "007" keep them; parsing the id to a
   * number would lose them.
   */
  public void setVehicleId( String vehicleId )
  {
    this.vehicleId = vehicleId;
  }

  public String getBodyType()
  {
    return bodyType;
  }

  public void setEngineCode( String engineCode )
  {
    this.engineCode = engineCode;
  }

  public String getInsuranceCompany()
  {
    return insuranceCompany;
  }

  public void setInsuranceType( String insuranceType )
  {
    this.insuranceType = insuranceType;
  }

  public String getInsuranceExpiry()
  {
    return insuranceExpiry;
  }

  public void setInspectionRemarks( String inspectionRemarks )
  {
    this.inspectionRemarks = inspectionRemarks;
  }

  public String getRoadTaxExpiry()
  {
    return roadTaxExpiry;
  }

  public void setVehicleStatus( String vehicleStatus )
  {
    this.vehicleStatus = vehicleStatus;
  }

  /**
   * sequenceNo is a String, so sorting on the raw value puts "10" before "9".
   */
  public String getSequenceNo()
  {
    return sequenceNo;
  }

  public void setModelName( String modelName )
  {
    this.modelName = modelName;
  }

  public String getCustomField()
  {
    return customField;
  }

  public void setRegistrationNo( String registrationNo )
  {
    this.registrationNo = registrationNo;
  }

  public String getNotes()
  {
    return notes;
  }

  public void setOriginCountry( String originCountry )
  {
    this.originCountry = originCountry;
  }

  public String getRemarks()
  {
    return remarks;
  }

  /**
   * Independent of setOdometerReading; the mileage and odometer strings can hold different
   * readings, since nothing here links them.
   */
  public void setMileage( String mileage )
  {
    this.mileage = mileage;
  }
}
