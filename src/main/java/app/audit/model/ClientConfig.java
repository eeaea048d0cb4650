/*
 * Holds one client's settings as read from JSON by Gson. Gson fills each field by reflection from
 * the key named in its @SerializedName, so the setters are only for code that builds or changes a
 * config by hand. When the Gson instance is built to honour @Expose, only the annotated fields are
 * read and written, and clientImageUrl is then left out both ways. A key missing from the JSON
 * leaves its field at the Java default: null for strings, 0 for ints, false for booleans.
 */
package app.audit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ClientConfig
{
  @Expose
  @SerializedName( value = "clientName" )
  private String clientName;
  /**
   * The JSON key is all lower case, "clienturl". Gson matches keys exactly, so a payload that
   * sends "clientUrl" leaves this field null.
   */
  @Expose
  @SerializedName( value = "clienturl" )
  private String clientUrl;
  /**
   * Carries only @SerializedName, not the @Expose annotation that every other field here has.
   */
  @SerializedName( value = "clientImageUrl" )
  private String clientImageUrl;
  @Expose
  @SerializedName( value = "mobileVersion" )
  private String mobileVersion;
  @Expose
  @SerializedName( value = "reportUrl" )
  private String reportUrl;
  /**
   * The key is spelled "clientID" with a capital ID. When the key is missing, getClientId returns
   * 0, and callers cannot tell that apart from a real id of 0.
   */
  @Expose
  @SerializedName( value = "clientID" )
  private int clientId;
  /**
   * authType is an int code whose meanings are not defined here; a missing key gives 0.
   */
  @Expose
  @SerializedName( value = "authType" )
  private int authType;
  @Expose
  @SerializedName( value = "authUrl" )
  private String authUrl;
  /**
   * simplifiedYms, advancedYms, otpAuth and ymsRegister are independent booleans, so both YMS
   * flags can be true at the same time.
   */
  @Expose
  @SerializedName( value = "simplifiedYMS" )
  private boolean simplifiedYms;
  @Expose
  @SerializedName( value = "advancedYMS" )
  private boolean advancedYms;
  @Expose
  @SerializedName( value = "otpAuth" )
  private boolean otpAuth;
  @Expose
  @SerializedName( value = "ymsRegister" )
  private boolean ymsRegister;
  /**
   * Holds the raw pattern text, which is not compiled or checked here; a malformed pattern only
   * fails where a caller compiles it.
   */
  @Expose
  @SerializedName( value = "contractNoRegExp" )
  private String contractNoRegExp;
  @Expose
  @SerializedName( value = "vehicleCategories" )
  private String vehicleCategories;
  /**
   * This key and the one for trainingStatus use snake case ("buyer_flag", "training_status"),
   * unlike the camel-case keys above. Renaming either annotation value breaks the mapping to the
   * server's JSON.
   */
  @Expose
  @SerializedName( value = "buyer_flag" )
  private int buyerFlag;
  @Expose
  @SerializedName( value = "billingType" )
  private int billingType;
  @Expose
  @SerializedName( value = "training_status" )
  private int trainingStatus;

  public void setContractNoRegExp( String contractNoRegExp )
  {
    this.contractNoRegExp = contractNoRegExp;
  }

  public void setMobileVersion( String mobileVersion )
  {
    this.mobileVersion = mobileVersion;
  }

  public void setOtpAuth( boolean otpAuth )
  {
    this.otpAuth = otpAuth;
  }

  public void setReportUrl( String reportUrl )
  {
    this.reportUrl = reportUrl;
  }

  public void setSimplifiedYms( boolean simplifiedYms )
  {
    this.simplifiedYms = simplifiedYms;
  }

  public void setTrainingStatus( int trainingStatus )
  {
    this.trainingStatus = trainingStatus;
  }

  public void setVehicleCategories( String vehicleCategories )
  {
    this.vehicleCategories = vehicleCategories;
  }

  public void setYmsRegister( boolean ymsRegister )
  {
    this.ymsRegister = ymsRegister;
  }

  public boolean getAdvancedYms()
  {
    return this.advancedYms;
  }

  public int getAuthType()
  {
    return this.authType;
  }

  public String getAuthUrl()
  {
    return this.authUrl;
  }

  public int getBillingType()
  {
    return this.billingType;
  }

  public int getBuyerFlag()
  {
    return this.buyerFlag;
  }

  public int getClientId()
  {
    return this.clientId;
  }

  public String getClientImageUrl()
  {
    return this.clientImageUrl;
  }

  public String getClientName()
  {
    return this.clientName;
  }

  public String getClientUrl()
  {
    return this.clientUrl;
  }

  public String getContractNoRegExp()
  {
    return this.contractNoRegExp;
  }

  public String getMobileVersion()
  {
    return this.mobileVersion;
  }

  public boolean getOtpAuth()
  {
    return this.otpAuth;
  }

  public String getReportUrl()
  {
    return this.reportUrl;
  }

  public boolean getSimplifiedYms()
  {
    return this.simplifiedYms;
  }

  public int getTrainingStatus()
  {
    return this.trainingStatus;
  }

  public String getVehicleCategories()
  {
    return this.vehicleCategories;
  }

  public boolean getYmsRegister()
  {
    return this.ymsRegister;
  }

  public void setAdvancedYms( boolean advancedYms )
  {
    this.advancedYms = advancedYms;
  }

  public void setAuthType( int authType )
  {
    this.authType = authType;
  }

  public void setAuthUrl( String authUrl )
  {
    this.authUrl = authUrl;
  }

  public void setBillingType( int billingType )
  {
    this.billingType = billingType;
  }

  public void setBuyerFlag( int buyerFlag )
  {
    this.buyerFlag = buyerFlag;
  }

  public void setClientId( int clientId )
  {
    this.clientId = clientId;
  }

  public void setClientImageUrl( String clientImageUrl )
  {
    this.clientImageUrl = clientImageUrl;
  }

  public void setClientName( String clientName )
  {
    this.clientName = clientName;
  }

  public void setClientUrl( String clientUrl )
  {
    this.clientUrl = clientUrl;
  }
}
