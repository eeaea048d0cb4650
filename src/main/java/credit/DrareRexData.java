/*
 * Holds one JSON response about a client's credit and collection record, filled in by Gson through
 * the @SerializedName keys and read back through the getters. Every field is a nullable box type,
 * so a key missing from the JSON leaves its field null rather than a default value. equals,
 * hashCode and toString cover the same thirteen fields in the same order, so any added field must
 * go into all three or equal objects could hash differently.
 */
package credit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import kotlin.jvm.internal.Intrinsics;

public final class DrareRexData {
    @Expose
    @SerializedName("response_status")
    private Boolean status;
    @Expose
    @SerializedName("message")
    private String message;
    @Expose
    @SerializedName("credit_status")
    private String creditStatus;
    @Expose
    @SerializedName("client_name")
    private String clientName;
    @Expose
    @SerializedName("ymsId")
    private String ymsId;
    @Expose
    @SerializedName("reg_no")
    private String regNo;
    @Expose
    @SerializedName("contract_no")
    private String contractNo;
    @Expose
    @SerializedName("proof")
    private String proof;
    @Expose
    @SerializedName("collection_type")
    private String collectionType;
    @Expose
    @SerializedName("collected")
    private String collected;
    @Expose
    @SerializedName("to_be_collected")
    private String toBeCollected;
    @Expose
    @SerializedName("reuplod_status")
    private Boolean reuploadStatus;
    /**
     * Integer, so an absent key gives null. Unlike the other fields it has no getter, and inside
     * this class only equals, hashCode and toString read it.
     */
    @Expose
    @SerializedName("client_id")
    private Integer clientid;

    public final String getClientName() {
        return clientName;
    }

    public final String getCollected() {
        return collected;
    }

    public final String getCollectionType() {
        return collectionType;
    }

    public final String getContractNo() {
        return contractNo;
    }

    public final String getCreditStatus() {
        return creditStatus;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof DrareRexData)) {
            return false;
        } else {
            final DrareRexData other1 = (DrareRexData)o;
            if (!Intrinsics.areEqual(this.status, other1.status)) {
                return false;
            } else if (!Intrinsics.areEqual(this.message, other1.message)) {
                return false;
            } else if (!Intrinsics.areEqual(this.creditStatus, other1.creditStatus)) {
                return false;
            } else if (!Intrinsics.areEqual(this.clientName, other1.clientName)) {
                return false;
            } else if (!Intrinsics.areEqual(this.ymsId, other1.ymsId)) {
                return false;
            } else if (!Intrinsics.areEqual(this.regNo, other1.regNo)) {
                return false;
            } else if (!Intrinsics.areEqual(this.contractNo, other1.contractNo)) {
                return false;
            } else if (!Intrinsics.areEqual(this.proof, other1.proof)) {
                return false;
            } else if (!Intrinsics.areEqual(this.collectionType, other1.collectionType)) {
                return false;
            } else if (!Intrinsics.areEqual(this.collected, other1.collected)) {
                return false;
            } else if (!Intrinsics.areEqual(this.toBeCollected, other1.toBeCollected)) {
                return false;
            } else if (!Intrinsics.areEqual(this.reuploadStatus, other1.reuploadStatus)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.clientid, other1.clientid);
            }
        }
    }

    public final String getMessage() {
        return message;
    }

    public final String getProof() {
        return proof;
    }

    public final String getRegNo() {
        return regNo;
    }

    @Override
    public int hashCode() {
        int statusHash = this.status == null ? 0 : this.status.hashCode();
        int hash = (statusHash * 31
                + (this.message == null ? 0 : this.message.hashCode())) * 31;
        int fieldHash;
        if (this.creditStatus == null) {
            fieldHash = 0;
        } else {
            fieldHash = this.creditStatus.hashCode();
        }

        hash = (hash + fieldHash) * 31;
        if (this.clientName == null) {
            fieldHash = 0;
        } else {
            fieldHash = this.clientName.hashCode();
        }

        hash = (hash + fieldHash) * 31;
        if (this.ymsId == null) {
            fieldHash = 0;
        } else {
            fieldHash = this.ymsId.hashCode();
        }

        hash = (hash + fieldHash) * 31;
        if (this.regNo == null) {
            fieldHash = 0;
        } else {
            fieldHash = this.regNo.hashCode();
        }

        hash = (hash + fieldHash) * 31;
        if (this.contractNo == null) {
            fieldHash = 0;
        } else {
            fieldHash = this.contractNo.hashCode();
        }

        hash = (hash + fieldHash) * 31;
        if (this.proof == null) {
            fieldHash = 0;
        } else {
            fieldHash = this.proof.hashCode();
        }

        hash = (hash + fieldHash) * 31;
        if (this.collectionType == null) {
            fieldHash = 0;
        } else {
            fieldHash = this.collectionType.hashCode();
        }

        hash = (hash + fieldHash) * 31;
        if (this.collected == null) {
            fieldHash = 0;
        } else {
            fieldHash = this.collected.hashCode();
        }

        hash = (hash + fieldHash) * 31;
        if (this.toBeCollected == null) {
            fieldHash = 0;
        } else {
            fieldHash = this.toBeCollected.hashCode();
        }

        hash = (hash + fieldHash) * 31;
        if (this.reuploadStatus == null) {
            fieldHash = 0;
        } else {
            fieldHash = this.reuploadStatus.hashCode();
        }

        hash = (hash + fieldHash) * 31;
        // The multiply by 31 happens before the next field is added, so this last field is added
        // without one.
        fieldHash = this.clientid == null ? 0 : clientid.hashCode();
        return hash + fieldHash;
    }

    public final Boolean getReuploadStatus() {
        return reuploadStatus;
    }

    public final Boolean getStatus() {
        return status;
    }

    public final String getToBeCollected() {
        return toBeCollected;
    }

    public final String getYmsId() {
        return ymsId;
    }

    @Override
    public String toString() {
        return "DrareRexData(status=" + status + ", message=" + message + ", creditStatus=" + creditStatus + ", clientName=" + clientName + ", ymsId=" + ymsId + ", regNo=" + regNo + ", contractNo=" + contractNo + ", proof=" + proof + ", collectionType=" + collectionType + ", collected=" + collected + ", toBeCollected=" + toBeCollected + ", reuploadStatus=" + reuploadStatus + ", clientid=" + clientid + ")";
    }
}
