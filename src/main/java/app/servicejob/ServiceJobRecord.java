/*
 * Gson model of one service job, with every field kept as the raw JSON string. Each field can be
 * set, but clientName and frontImage have no getter here, so they are written through this class
 * but not read through it.
 */
package app.servicejob;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * There is no equals or hashCode, so two records with the same vas_id are still distinct objects
 * in sets and maps.
 */
public class ServiceJobRecord {
    @Expose
    @SerializedName("complete_report_url")
    private String completeReportUrl;
    /**
     * Stored as text exactly as received; no date parsing or time zone handling happens here.
     */
    @Expose
    @SerializedName("completed_datetime")
    private String completedDatetime;
    @Expose
    @SerializedName("contract_no")
    private String contractNo;
    @Expose
    @SerializedName("client_name")
    private String clientName;
    @Expose
    @SerializedName("front_image")
    private String frontImage;
    @Expose
    @SerializedName("reg_no")
    private String regNo;
    @Expose
    @SerializedName("service_desc")
    private String serviceDesc;
    @Expose
    @SerializedName("vas_id")
    private String vasId;


    public String getCompleteReportUrl() {
        return this.completeReportUrl;
    }

    public String getCompletedDatetime() {
        return this.completedDatetime;
    }

    public String getContractNo() {
        return this.contractNo;
    }

    public String getRegNo() {
        return this.regNo;
    }

    public String getServiceDesc() {
        return this.serviceDesc;
    }

    public String getVasId() {
        return this.vasId;
    }

    public void setCompleteReportUrl(String completeReportUrl) {
        this.completeReportUrl = completeReportUrl;
    }

    public void setCompletedDatetime(String completedDatetime) {
        this.completedDatetime = completedDatetime;
    }

    public void setContractNo(String contractNo) {
        this.contractNo = contractNo;
    }

    public void setFrontImage(String frontImage) {
        this.frontImage = frontImage;
    }

    public void setRegNo(String regNo) {
        this.regNo = regNo;
    }

    public void setServiceDesc(String serviceDesc) {
        this.serviceDesc = serviceDesc;
    }

    public void setVasId(String vasId) {
        this.vasId = vasId;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }
}
