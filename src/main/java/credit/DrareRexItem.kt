package credit

import a8.a_2
import a8.c_2

class DrareRexItem(
    @field:a_2
    @field:c_2("uniq_id")
    val uniqId: String?,
    @field:a_2
    @field:c_2("view_status")
    val viewStatus: String?,
    @field:a_2
    @field:c_2("content")
    val content: String?,
    @field:a_2
    @field:c_2("sent_datetime")
    val sentDatetime: String?,
    @field:a_2
    @field:c_2("credit_status")
    val creditStatus: String?
){
    /**
     * Two items are equal only if all five fields match, with null equal to null. The same uniqId
     * with a different status counts as a different item.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DrareRexItem

        if (uniqId != other.uniqId) return false
        if (viewStatus != other.viewStatus) return false
        if (content != other.content) return false
        if (sentDatetime != other.sentDatetime) return false
        if (creditStatus != other.creditStatus) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines the fields with the usual multiplier of 31; a null field contributes 0.
        var result = uniqId?.hashCode() ?: 0
        result = 31 * result + (viewStatus?.hashCode() ?: 0)
        result = 31 * result + (content?.hashCode() ?: 0)
        result = 31 * result + (sentDatetime?.hashCode() ?: 0)
        result = 31 * result + (creditStatus?.hashCode() ?: 0)
        return result
    }

    /**
     * uniqId is printed under the label "id".
     */
    override fun toString(): String {
        return "DrareRexItem(id=$uniqId, viewStatus=$viewStatus, content=$content, sentDatetime=$sentDatetime, creditStatus=$creditStatus)"
    }
}
