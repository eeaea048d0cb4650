/*
 * Gson target for a compare-report reply: a status string plus a list of CompareItem rows. Each
 * row carries a title and text for key, engine, tyre, battery, accident status and start
 * condition. Every field is filled from the key named in its @SerializedName.
 */
package app.audit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CompareReportResponse
{
  @Expose
  @SerializedName(value = "response_status")
  private String responseStatus;
  /**
   * The list starts empty, so when the reply has no "compareReport" key, getCompareReport still
   * returns a list that can be looped over without a null check.
   */
  @Expose
  @SerializedName(value = "compareReport")
  private List<CompareReportResponse.CompareItem> compareReport = new ArrayList<CompareReportResponse.CompareItem>();

  public List<CompareReportResponse.CompareItem> getCompareReport()
  {
    return compareReport;
  }

  public String getResponseStatus()
  {
    return responseStatus;
  }

  /**
   * All row fields are Strings. Gson reads a JSON number into a String field as its text, so a
   * value of 3 comes back as "3".
   */
  public class CompareItem
  {
    @Expose
    @SerializedName(value = "title")
    private String title;
    @Expose
    @SerializedName(value = "vehi_key")
    private String vehicleKey;
    @Expose
    @SerializedName(value = "vehi_engine")
    private String vehicleEngine;
    @Expose
    @SerializedName(value = "vehi_tyre")
    private String vehicleTyre;
    @Expose
    @SerializedName(value = "vehi_battery")
    private String vehicleBattery;
    @Expose
    @SerializedName(value = "vehi_accident_status")
    private String vehicleAccidentStatus;
    @Expose
    @SerializedName(value = "vehi_start_condition")
    private String vehicleStartCondition;

    public String getTitle()
    {
      return this.title;
    }

    public String getVehicleAccidentStatus()
    {
      return this.vehicleAccidentStatus;
    }

    public String getVehicleBattery()
    {
      return this.vehicleBattery;
    }

    public String getVehicleEngine()
    {
      return this.vehicleEngine;
    }

    public String getVehicleKey()
    {
      return this.vehicleKey;
    }

    public String getVehicleStartCondition()
    {
      return this.vehicleStartCondition;
    }

    public String getVehicleTyre()
    {
      return this.vehicleTyre;
    }
  }
}
