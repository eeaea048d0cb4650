package notification.list

import a8.a_2
import a8.c_2

/**
 * Every parameter defaults to null, so an instance can be built with no arguments.
 */
class NotificationItem(
    @field:a_2
    @field:c_2("register_id")
    val registerId: String? = null,
    @field:a_2
    @field:c_2("notif_content")
    val notifContent: String? = null,
    @field:a_2
    @field:c_2("view_status")
    val readStatus: Int? = null,
    @field:a_2
    @field:c_2("sent_datetime")
    val sentDatetime: String? = null,
    @field:a_2
    @field:c_2("recon_status")
    val reconStatus: Int? = null,
    @field:a_2
    @field:c_2("edit_access")
    private val editAccess: Int? = null
){
    /**
     * The javaClass comparison means a subclass instance never equals a NotificationItem.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as NotificationItem

        if (registerId != other.registerId) return false
        if (notifContent != other.notifContent) return false
        if (readStatus != other.readStatus) return false
        if (sentDatetime != other.sentDatetime) return false
        if (reconStatus != other.reconStatus) return false
        // editAccess is private but still takes part in equality and in hashCode.
        if (editAccess != other.editAccess) return false

        return true
    }

    override fun hashCode(): Int {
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
