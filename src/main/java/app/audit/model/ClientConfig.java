package app.audit.model;

/**
 * Mutable bean with a setter for every field. An int left unset reads back as 0 and a boolean as
 * false, so 0 or false cannot be told apart from "never set".
 */
public class ClientConfig
{
  @a8.a_2
  @a8.c_2( value = "clientName" )
  private String clientName;
  /**
   * The annotation value "clienturl" is all lower case, unlike the field name and the camel-case
   * values on its neighbours. The two spellings are independent of each other.
   */
  @a8.a_2
  @a8.c_2( value = "clienturl" )
  private String clientUrl;
  /**
   * Carries only c_2, not the a_2 annotation that every other field here has.
   */
  @a8.c_2( value = "clientImageUrl" )
  private String clientImageUrl;
  @a8.a_2
  @a8.c_2( value = "mobileVersion" )
  private String mobileVersion;
  @a8.a_2
  @a8.c_2( value = "reportUrl" )
  private String reportUrl;
  @a8.a_2
  @a8.c_2( value = "clientID" )
  private int clientId;
  @a8.a_2
  @a8.c_2( value = "authType" )
  private int authType;
  @a8.a_2
  @a8.c_2( value = "authUrl" )
  private String authUrl;
  @a8.a_2
  @a8.c_2( value = "simplifiedYMS" )
  private boolean simplifiedYms;
  @a8.a_2
  @a8.c_2( value = "advancedYMS" )
  private boolean advancedYms;
  @a8.a_2
  @a8.c_2( value = "otpAuth" )
  private boolean otpAuth;
  @a8.a_2
  @a8.c_2( value = "ymsRegister" )
  private boolean ymsRegister;
  /**
   * Stored as a plain String. Nothing in this class compiles or checks the pattern, so an invalid
   * expression only shows up where it is used.
   */
  @a8.a_2
  @a8.c_2( value = "contractNoRegExp" )
  private String contractNoRegExp;
  /**
   * A single string rather than a list; this class does not split it into separate categories.
   */
  @a8.a_2
  @a8.c_2( value = "vehicleCategories" )
  private String vehicleCategories;
  /**
   * Annotation values mix snake_case (buyer_flag, training_status) with camelCase. Each field
   * pairs with its own value exactly as written.
   */
  @a8.a_2
  @a8.c_2( value = "buyer_flag" )
  private int buyerFlag;
  @a8.a_2
  @a8.c_2( value = "billingType" )
  private int billingType;
  @a8.a_2
  @a8.c_2( value = "training_status" )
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
