package app.audit.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike LeadInfoResponse, response_status is a String here, so it has to be compared as text, not
 * unboxed as a Boolean.
 */
public class LeadListResponse
{
  @a8.a_2
  @a8.c_2(value = "response_status")
  private String responseStatus;
  /**
   * Starts as an empty list, so getLeads gives an empty list rather than null when nothing was
   * added.
   */
  @a8.a_2
  @a8.c_2(value = "lead")
  private List<LeadListResponse.LeadSummary> leads = new ArrayList<LeadListResponse.LeadSummary>();

  public List<LeadListResponse.LeadSummary> getLeads()
  {
    return leads;
  }

  public String getResponseStatus()
  {
    return responseStatus;
  }

  /**
   * Non-static inner class; each LeadSummary needs an enclosing LeadListResponse instance.
   */
  public class LeadSummary
  {
    @a8.a_2
    @a8.c_2(value = "yms_id")
    private String ymsId;
    @a8.a_2
    @a8.c_2(value = "prospect_no")
    private String prospectNo;
    @a8.a_2
    @a8.c_2(value = "make")
    private String make;
    @a8.a_2
    @a8.c_2(value = "year")
    private String year;
    @a8.a_2
    @a8.c_2(value = "location")
    private String location;
    @a8.a_2
    @a8.c_2(value = "front")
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
