/*
 * Gson target for a lead-details reply: two boxed Boolean flags and a list of LeadDetail entries.
 * Each entry is a set of String fields filled from the snake-case keys named in @SerializedName.
 * There are no setters here: Gson writes the values by reflection, and the getters read them back
 * unchanged.
 */
package app.audit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LeadInfoResponse
{
  /**
   * This is a boxed Boolean, so a reply without "response_status" leaves it null. Using the getter
   * directly in an if would then throw NullPointerException on unboxing, so compare with
   * Boolean.TRUE or check for null first.
   */
  @Expose
  @SerializedName(value = "response_status")
  private Boolean responseStatus;
  /**
   * Like responseStatus, this is null when its key is missing.
   */
  @Expose
  @SerializedName(value = "audit_pending_status")
  private Boolean auditPendingStatus;
  /**
   * Starts as null, not as an empty list. If the reply omits "leadInfo", getLeadInfo returns null
   * and a loop over it fails, so callers must test for null.
   */
  @Expose
  @SerializedName(value = "leadInfo")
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
   * Every detail field is a String, including ids and year. Gson turns a JSON number into its
   * text, so "client_id": 12 comes back from getClientId as "12".
   */
  public class LeadDetail
  {
    @Expose
    @SerializedName(value = "client_id")
    private String clientId;
    @Expose
    @SerializedName(value = "client_name")
    private String clientName;
    @Expose
    @SerializedName(value = "yms_id")
    private String ymsId;
    @Expose
    @SerializedName(value = "contract_no")
    private String contractNo;
    @Expose
    @SerializedName(value = "make")
    private String make;
    @Expose
    @SerializedName(value = "location")
    private String location;
    @Expose
    @SerializedName(value = "reg_no")
    private String regNo;
    /**
     * The key is "e_x_date", with an underscore between each letter, and the time and IVP date
     * follow the same pattern ("e_x_time", "ivp_e_x_date"). These annotation values must match the
     * server's keys character for character.
     */
    @Expose
    @SerializedName(value = "e_x_date")
    private String exDate;
    @Expose
    @SerializedName(value = "reupload_type")
    private String reuploadType;
    @Expose
    @SerializedName(value = "entry_type")
    private String entryType;
    @Expose
    @SerializedName(value = "vehicle_image_remarks")
    private String vehicleImageRemarks;
    @Expose
    @SerializedName(value = "document_remarks")
    private String documentRemarks;
    @Expose
    @SerializedName(value = "req_id")
    private String reqId;
    @Expose
    @SerializedName(value = "e_x_time")
    private String exTime;
    @Expose
    @SerializedName(value = "exit_type")
    private String exitType;
    @Expose
    @SerializedName(value = "vehicle_category")
    private String vehicleCategory;
    @Expose
    @SerializedName(value = "year")
    private String year;
    @Expose
    @SerializedName(value = "model")
    private String model;
    @Expose
    @SerializedName(value = "variant")
    private String variant;
    @Expose
    @SerializedName(value = "ivp_e_x_date")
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
