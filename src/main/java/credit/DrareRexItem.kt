/*
 * A Gson model for a credit item, with five nullable strings read from the JSON keys in
 * SerializedName. Expose takes effect only when Gson is built with
 * excludeFieldsWithoutExposeAnnotation. equals and hashCode both use all five fields, so items
 * with the same values compare equal and hash alike.
 */
package credit

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DrareRexItem(
    @field:Expose
    @field:SerializedName("uniq_id")
    val uniqId: String?,
    @field:Expose
    @field:SerializedName("view_status")
    val viewStatus: String?,
    @field:Expose
    @field:SerializedName("content")
    val content: String?,
    @field:Expose
    @field:SerializedName("sent_datetime")
    val sentDatetime: String?,
    @field:Expose
    @field:SerializedName("credit_status")
    val creditStatus: String?
){
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing javaClass, rather than using is, means an instance of a subclass never equals
        // a DrareRexItem.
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
        // A null field adds 0, so an item whose fields are all null hashes to 0.
        var result = uniqId?.hashCode() ?: 0
        result = 31 * result + (viewStatus?.hashCode() ?: 0)
        result = 31 * result + (content?.hashCode() ?: 0)
        result = 31 * result + (sentDatetime?.hashCode() ?: 0)
        result = 31 * result + (creditStatus?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // uniqId is printed under the label id.
        return "DrareRexItem(id=$uniqId, viewStatus=$viewStatus, content=$content, sentDatetime=$sentDatetime, creditStatus=$creditStatus)"
    }
}
