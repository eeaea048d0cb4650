/*
 * A Gson model for a notification list entry, with six nullable fields that default to null, so a
 * JSON key that is absent leaves its field null. The JSON key view_status fills readStatus.
 * editAccess is private, so code outside the class sees it only through equals, hashCode and
 * toString. All six fields, editAccess included, decide equality and the hash.
 */
package notification.list

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class NotificationItem(
    @field:Expose
    @field:SerializedName("register_id")
    val registerId: String? = null,
    @field:Expose
    @field:SerializedName("notif_content")
    val notifContent: String? = null,
    @field:Expose
    @field:SerializedName("view_status")
    val readStatus: Int? = null,
    @field:Expose
    @field:SerializedName("sent_datetime")
    val sentDatetime: String? = null,
    @field:Expose
    @field:SerializedName("recon_status")
    val reconStatus: Int? = null,
    @field:Expose
    @field:SerializedName("edit_access")
    private val editAccess: Int? = null
){
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing javaClass means an instance of a subclass is never equal to a
        // NotificationItem.
        if (javaClass != other?.javaClass) return false

        other as NotificationItem

        if (registerId != other.registerId) return false
        if (notifContent != other.notifContent) return false
        if (readStatus != other.readStatus) return false
        if (sentDatetime != other.sentDatetime) return false
        if (reconStatus != other.reconStatus) return false
        if (editAccess != other.editAccess) return false

        return true
    }

    override fun hashCode(): Int {
        // Int arithmetic wraps on overflow. For example, registerId "a" (hash 97) with every other
        // field null gives 97 * 31^5 = 2777027647, which wraps to -1517939649.
        var result = registerId?.hashCode() ?: 0
        result = 31 * result + (notifContent?.hashCode() ?: 0)
        result = 31 * result + (readStatus?.hashCode() ?: 0)
        result = 31 * result + (sentDatetime?.hashCode() ?: 0)
        result = 31 * result + (reconStatus?.hashCode() ?: 0)
        result = 31 * result + (editAccess?.hashCode() ?: 0)
        return result
    }

    /**
     * The labels differ from the property names: reconStatus prints as torveTixStatus and
     * editAccess as torveTixReuploadStatus.
     */
    override fun toString(): String {
        return "NotificationItem(id=$registerId, content=$notifContent, readStatus=$readStatus, dateTime=$sentDatetime, torveTixStatus=$reconStatus, torveTixReuploadStatus=$editAccess)"
    }

}
