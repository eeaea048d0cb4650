package app.audit.model;

import java.util.List;

/**
 * Has no setters and no constructor taking values. The fields below only ever hold what reaches
 * them from outside the methods shown.
 */
public class LeadInfoResponse
{
  /**
   * Boolean rather than boolean, so an unset status is null. Unboxing it directly in a condition
   * throws NullPointerException.
   */
  @a8.a_2
  @a8.c_2(value = "response_status")
  private Boolean responseStatus;
  @a8.a_2
  @a8.c_2(value = "audit_pending_status")
  private Boolean auditPendingStatus;
  /**
   * Starts null, not empty, unlike the lists in LeadListResponse and CompareReportResponse. Check
   * for null before looping over getLeadInfo.
   */
  @a8.a_2
  @a8.c_2(value = "leadInfo")
  private List<LeadInfoResponse.LeadDetail> leadInfo = null;

  public Boolean getAuditPendingStatus()
  {
    return auditPendingStatus;
  }

  public List<LeadInfoResponse.LeadDetail> getLeadInfo()
  {
    return leadInfo;
  }

  public Boolean getResponseStatus()
  {
    return responseStatus;
  }

  /**
   * A non-static inner class, so every LeadDetail holds a reference to an enclosing
   * LeadInfoResponse and cannot be created without one.
   */
  public class LeadDetail
  {
    @a8.a_2
    @a8.c_2(value = "client_id")
    private String clientId;
    @a8.a_2
    @a8.c_2(value = "client_name")
    private String clientName;
    @a8.a_2
    @a8.c_2(value = "yms_id")
    private String ymsId;
    @a8.a_2
    @a8.c_2(value = "contract_no")
    private String contractNo;
    @a8.a_2
    @a8.c_2(value = "make")
    private String make;
    @a8.a_2
    @a8.c_2(value = "location")
    private String location;
    @a8.a_2
    @a8.c_2(value = "reg_no")
    private String regNo;
    /**
     * Dates and times are kept as raw strings. This class does no parsing or format checking, so
     * malformed values pass through unchanged.
     */
    @a8.a_2
    @a8.c_2(value = "e_x_date")
    private String exDate;
    @a8.a_2
    @a8.c_2(value = "reupload_type")
    private String reuploadType;
    @a8.a_2
    @a8.c_2(value = "entry_type")
    private String entryType;
    @a8.a_2
    @a8.c_2(value = "vehicle_image_remarks")
    private String vehicleImageRemarks;
    @a8.a_2
    @a8.c_2(value = "document_remarks")
    private String documentRemarks;
    @a8.a_2
    @a8.c_2(value = "req_id")
    private String reqId;
    @a8.a_2
    @a8.c_2(value = "e_x_time")
    private String exTime;
    @a8.a_2
    @a8.c_2(value = "exit_type")
    private String exitType;
    @a8.a_2
    @a8.c_2(value = "vehicle_category")
    private String vehicleCategory;
    @a8.a_2
    @a8.c_2(value = "year")
    private String year;
    @a8.a_2
    @a8.c_2(value = "model")
    private String model;
    @a8.a_2
    @a8.c_2(value = "variant")
    private String variant;
    /**
     * Kept apart from exDate; nothing here keeps the two in step.
     */
    @a8.a_2
    @a8.c_2(value = "ivp_e_x_date")
    private String ivpExDate;

    public String getClientId()
    {
      return clientId;
    }

    public String getClientName()
    {
      return clientName;
    }

    public String getContractNo()
    {
      return contractNo;
    }

    public String getDocumentRemarks()
    {
      return documentRemarks;
    }

    public String getEntryType()
    {
      return entryType;
    }

    public String getExitType()
    {
      return exitType;
    }

    public String getLocation()
    {
      return location;
    }

    public String getMake()
    {
      return make;
    }

    public String getModel()
    {
      return model;
    }

    public String getRegNo()
    {
      return regNo;
    }

    public String getReqId()
    {
      return reqId;
    }

    public String getReuploadType()
    {
      return reuploadType;
    }

    public String getVariant()
    {
      return variant;
    }

    public String getVehicleCategory()
    {
      return vehicleCategory;
    }

    public String getVehicleImageRemarks()
    {
      return vehicleImageRemarks;
    }

    public String getYear()
    {
      return year;
    }

    public String getYmsId()
    {
      return ymsId;
    }

    public String getExDate()
    {
      return exDate;
    }

    public String getExTime()
    {
      return exTime;
    }

    public String getIvpExDate()
    {
      return ivpExDate;
    }
  }
}
