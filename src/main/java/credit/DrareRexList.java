/*
 * Holds one paged JSON response that lists DrareRexItem entries together with a status, a message,
 * an unread count and a total count, all filled by Gson from the @SerializedName keys. equals,
 * hashCode and toString cover the same five fields in the same order, so equal lists also hash
 * alike.
 */
package credit;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import kotlin.jvm.internal.Intrinsics;

public final class DrareRexList {
    @Expose
    @SerializedName("response_status")
    private Boolean status;
    @Expose
    @SerializedName("message")
    private String message;
    /**
     * Stored under the key "drareRexUnread" and read through getUnreadCount.
     */
    @Expose
    @SerializedName("drareRexUnread")
    private Integer drareRexUnreadCount;
    @Expose
    @SerializedName("totalCount")
    private Integer totalCount;
    /**
     * An absent key leaves this field null rather than an empty list. The getter hands out this
     * same list object, so changes a caller makes to it also change this object's equals and
     * hashCode.
     */
    @Expose
    @SerializedName("drareRexList")
    private ArrayList<DrareRexItem> drareRexList;

    public final ArrayList<DrareRexItem> getDrareRexList() {
        return drareRexList;
    }

    public final Integer getUnreadCount() {
        return drareRexUnreadCount;
    }

    public final String getMessage() {
        return message;
    }

    public final Boolean getStatus() {
        return status;
    }

    public final Integer getTotalCount() {
        return totalCount;
    }

    @Override
    public boolean equals(Object otherObject) {
        if (this == otherObject) {
            return true;
        } else if (!(otherObject instanceof DrareRexList)) {
            return false;
        } else {
            DrareRexList other = (DrareRexList)otherObject;

            if (!Intrinsics.areEqual(this.status, other.status)) {
                return false;
            } else if (!Intrinsics.areEqual(this.message, other.message)) {
                return false;
            } else if (!Intrinsics.areEqual(this.drareRexUnreadCount, other.drareRexUnreadCount)) {
                return false;
            } else if (!Intrinsics.areEqual(this.totalCount, other.totalCount)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.drareRexList, other.drareRexList);
            }
        }
    }

    @Override
    public int hashCode() {
        int statusHash = this.status == null ? 0 : this.status.hashCode();
        int hash = (((statusHash * 31
                + (this.message == null ? 0 : this.message.hashCode())) * 31
                + (this.drareRexUnreadCount == null ? 0 : this.drareRexUnreadCount.hashCode())) * 31
                + (this.totalCount == null ? 0 : this.totalCount.hashCode())) * 31;
        int listHash;
        if (this.drareRexList == null) {
            listHash = 0;
        } else {
            listHash = this.drareRexList.hashCode();
        }

        return hash + listHash;
    }

    @Override
    public String toString() {
        return "DrareRexList(status=" + this.status + ", message=" + this.message + ", drareRexUnreadCount=" + this.drareRexUnreadCount + ", totalCount=" + this.totalCount + ", drareRexList=" + this.drareRexList + ")";
    }
}
