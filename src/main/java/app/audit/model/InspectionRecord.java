/*
 * Plain mutable holder for one vehicle inspection, made of twenty-one String fields. Each setter
 * stores the given value, and each getter returns it unchanged. No field is checked, trimmed or
 * converted, and each starts as null, so a getter called before its setter returns null.
 */
package app.audit.model;

public class InspectionRecord
{
  private String recordKey;
  private String branchCode;
  private String chassisNo;
  private String engineNo;
  private String ownerName;
  private String ownerAddress;
  private String colour;
  private String fuelType;
  private String transmission;
  /**
   * The odometer reading is kept as text. A value such as "12,500" stays exactly as set, so any
   * numeric comparison needs the caller to parse it first.
   */
  private String odometer;
  /**
   * The inspection date and the createdAt and updatedAt stamps are strings in whatever format the
   * setter receives; no ordering between them is enforced here.
   */
  private String inspectionDate;
  private String inspectionResult;
  private String inspectorName;
  private String remarks;
  private String status;
  private String category;
  private String grade;
  private String location;
  private String note;
  private String createdAt;
  private String updatedAt;

  /**
   * The setters are independent: changing one field never touches another, so keeping related
   * fields such as chassisNo and engineNo consistent is up to the caller.
   */
  public void setTransmission( String transmission )
  {
    this.transmission = transmission;
  }

  public void setChassisNo( String chassisNo )
  {
    this.chassisNo = chassisNo;
  }

  public void setEngineNo( String engineNo )
  {
    this.engineNo = engineNo;
  }

  public void setFuelType( String fuelType )
  {
    this.fuelType = fuelType;
  }

  public void setNote( String note )
  {
    this.note = note;
  }

  public void setLocation( String location )
  {
    this.location = location;
  }

  public void setBranchCode( String branchCode )
  {
    this.branchCode = branchCode;
  }

  public void setRemarks( String remarks )
  {
    this.remarks = remarks;
  }

  public void setInspectorName( String inspectorName )
  {
    this.inspectorName = inspectorName;
  }

  public void setInspectionResult( String inspectionResult )
  {
    this.inspectionResult = inspectionResult;
  }

  public void setCreatedAt( String createdAt )
  {
    this.createdAt = createdAt;
  }

  public void setUpdatedAt( String updatedAt )
  {
    this.updatedAt = updatedAt;
  }

  public void setGrade( String grade )
  {
    this.grade = grade;
  }

  public void setOwnerName( String ownerName )
  {
    this.ownerName = ownerName;
  }

  public void setOwnerAddress( String ownerAddress )
  {
    this.ownerAddress = ownerAddress;
  }

  public void setRecordKey( String recordKey )
  {
    this.recordKey = recordKey;
  }

  /**
   * The getters return the stored String itself; because String is immutable, a caller cannot
   * change the record through a returned value.
   */
  public String getStatus()
  {
    return status;
  }

  public String getCategory()
  {
    return category;
  }

  public String getOdometer()
  {
    return odometer;
  }

  public String getColour()
  {
    return colour;
  }

  public String getInspectionDate()
  {
    return inspectionDate;
  }

  public String getTransmission()
  {
    return transmission;
  }

  public String getChassisNo()
  {
    return chassisNo;
  }

  public String getEngineNo()
  {
    return engineNo;
  }

  public String getFuelType()
  {
    return fuelType;
  }

  public String getNote()
  {
    return note;
  }

  public String getLocation()
  {
    return location;
  }

  public String getBranchCode()
  {
    return branchCode;
  }

  public String getRemarks()
  {
    return remarks;
  }

  public String getInspectorName()
  {
    return inspectorName;
  }

  public String getInspectionResult()
  {
    return inspectionResult;
  }

  public String getCreatedAt()
  {
    return createdAt;
  }

  public String getUpdatedAt()
  {
    return updatedAt;
  }

  public String getGrade()
  {
    return grade;
  }

  public String getOwnerName()
  {
    return ownerName;
  }

  public String getOwnerAddress()
  {
    return ownerAddress;
  }

  public String getRecordKey()
  {
    return recordKey;
  }

  /**
   * Passing null puts a field back to its starting state. An empty string is kept as an empty
   * string, which stays distinct from null for every getter in this class.
   */
  public void setStatus( String status )
  {
    this.status = status;
  }

  public void setCategory( String category )
  {
    this.category = category;
  }

  public void setOdometer( String odometer )
  {
    this.odometer = odometer;
  }

  public void setColour( String colour )
  {
    this.colour = colour;
  }

  public void setInspectionDate( String inspectionDate )
  {
    this.inspectionDate = inspectionDate;
  }
}
