/*
 * Holds the mutable paging state of a list screen: the loaded items, an unread count, a total
 * count, the current page and two flags for an in-flight query and for having reached the end. The
 * defaults are an empty ArrayList, zero counts, page 1 and both flags false. Equality and hashing
 * cover all six fields, so changing a field through a setter also changes the hash of an instance
 * already stored in a hash-based collection. totalCount can be set only through the constructor,
 * since it has no setter.
 */
package app.drarerex;

import java.util.ArrayList;
import java.util.List;

import credit.DrareRexItem;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class DrareRexListFields {

    private List<DrareRexItem> drareRexList;
    private int drareRexUnreadCount;
    private int totalCount;
    private int page;
    /**
     * True while a page request is running; together with isQueryExhausted it lets a caller skip
     * starting another load.
     */
    private boolean isQueryInProgress;
    private boolean isQueryExhausted;

    public DrareRexListFields() {
        // Mask 63 (binary 111111) sets all six bits, so every argument is replaced: a new empty
        // ArrayList, unread 0, total 0, page 1 and both flags false.
        this(null, 0, 0, 0, false, false, 63, null);
    }

    public DrareRexListFields(List<DrareRexItem> drareRexList, int drareRexUnreadCount, int totalCount, int page, boolean isQueryInProgress, boolean isQueryExhausted) {
        Intrinsics.checkNotNullParameter(drareRexList, "drareRexList");
        this.drareRexList = drareRexList;
        this.drareRexUnreadCount = drareRexUnreadCount;
        this.totalCount = totalCount;
        this.page = page;
        this.isQueryInProgress = isQueryInProgress;
        this.isQueryExhausted = isQueryExhausted;
    }

    // Each bit set in the mask replaces the matching argument with its default value
    public DrareRexListFields(List list, int unreadCount, int total, int pageNumber, boolean queryInProgress, boolean queryExhausted, int mask, DefaultConstructorMarker $constructor_marker) {
        // Bits 1, 2, 4, 8, 16 and 32 map to the six parameters in order. For example, mask 8
        // replaces only the page, giving 1 rather than the passed pageNumber. Note that the page
        // default is 1, while the two counts default to 0.
        this((mask & 1) != 0 ? new ArrayList() : list, (mask & 2) != 0 ? 0 : unreadCount, (mask & 4) != 0 ? 0 : total, (mask & 8) != 0 ? 1 : pageNumber, (mask & 16) != 0 ? false : queryInProgress, (mask & 32) != 0 ? false : queryExhausted);
    }

    public final List<DrareRexItem> getDrareRexList() {
        return this.drareRexList;
    }

    public final int getDrareRexUnreadCount() {
        return this.drareRexUnreadCount;
    }

    public final int getPage() {
        return this.page;
    }

    public final int getTotalCount() {
        return this.totalCount;
    }

    public final boolean isQueryExhausted() {
        return this.isQueryExhausted;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DrareRexListFields)) {
            return false;
        }
        DrareRexListFields drareRexListFields = (DrareRexListFields) other;
        if (!Intrinsics.areEqual(this.drareRexList, drareRexListFields.drareRexList)) {
            return false;
        }
        if (this.drareRexUnreadCount != drareRexListFields.drareRexUnreadCount) {
            return false;
        }
        if (this.totalCount != drareRexListFields.totalCount) {
            return false;
        }
        if (this.page != drareRexListFields.page) {
            return false;
        }
        if (this.isQueryInProgress != drareRexListFields.isQueryInProgress) {
            return false;
        }
        return this.isQueryExhausted == drareRexListFields.isQueryExhausted;
    }

    public final boolean isQueryInProgress() {
        return this.isQueryInProgress;
    }

    /**
     * Rejects null, so the list is never null and hashCode can call it directly.
     */
    public final void setDrareRexList(List<DrareRexItem> drareRexList) {
        Intrinsics.checkNotNullParameter(drareRexList, "<set-?>");
        this.drareRexList = drareRexList;
    }

    public final void setDrareRexUnreadCount(int setDrareRexUnreadCount) {
        this.drareRexUnreadCount = setDrareRexUnreadCount;
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier folding in field order, with booleans counted as 1 or 0. For the
        // default state (empty list hash 1, zero counts, page 1, false flags): 1*31=31, then
        // *31=961, then *31=29791; adding page 1 gives 29792, then *31=923552 and *31=28630112.
        int result = ((((this.drareRexList.hashCode() * 31) + this.drareRexUnreadCount) * 31) + this.totalCount) * 31;
        int page = this.page;
        int withQueryInProgress = ((result + page) * 31 + (this.isQueryInProgress ? 1 : 0)) * 31;
        return withQueryInProgress + (this.isQueryExhausted ? 1 : 0);
    }

    public final void setPage(int setPage) {
        this.page = setPage;
    }

    public final void setQueryExhausted(boolean setExhaustedQuery) {
        this.isQueryExhausted = setExhaustedQuery;
    }

    public final void setQueryInProgress(boolean setQueryInProgress) {
        this.isQueryInProgress = setQueryInProgress;
    }

    @Override
    public String toString() {
        List<DrareRexItem> list = this.drareRexList;
        int unreadCount = this.drareRexUnreadCount;
        int totalCount = this.totalCount;
        int page = this.page;
        return "DrareRexListFields(drareRexList=" + list + ", drareRexUnreadCount=" + unreadCount + ", totalCount=" + totalCount + ", page=" + page + ", isQueryInProgress=" + this.isQueryInProgress + ", isQueryExhausted=" + this.isQueryExhausted + ")";
    }
}
