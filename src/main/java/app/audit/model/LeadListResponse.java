/*
 * Gson target for a list of leads: a status string and a list of LeadSummary entries. Each entry
 * holds ids, make, year and location, plus the value of the key "front", which is read into
 * frontView.
 */
package app.audit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class LeadListResponse
{
  @Expose
  @SerializedName(value = "response_status")
  private String responseStatus;
  /**
   * The JSON key is "lead", singular, though the field is named leads. Because the list starts
   * empty, getLeads returns an empty list rather than null when that key is missing.
   */
  @Expose
  @SerializedName(value = "lead")
  private List<LeadListResponse.LeadSummary> leads = new ArrayList<LeadListResponse.LeadSummary>();

  public List<LeadListResponse.LeadSummary> getLeads()
  {
    return leads;
  }

  public String getResponseStatus()
  {
    return responseStatus;
  }

  public class LeadSummary
  {
    @Expose
    @SerializedName(value = "yms_id")
    private String ymsId;
    @Expose
    @SerializedName(value = "prospect_no")
    private String prospectNo;
    @Expose
    @SerializedName(value = "make")
    private String make;
    @Expose
    @SerializedName(value = "year")
    private String year;
    @Expose
    @SerializedName(value = "location")
    private String location;
    @Expose
    @SerializedName(value = "front")
    private String frontView;

    public String getFrontView()
    {
      return frontView;
    }

    public String getLocation()
    {
      return location;
    }

    public String getMake()
    {
      return make;
    }

    public String getProspectNo()
    {
      return prospectNo;
    }

    public String getYear()
    {
      return year;
    }

    public String getYmsId()
    {
      return ymsId;
    }
  }
}
