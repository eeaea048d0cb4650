/*
 * Holds a query-in-progress flag, an update flag and an update message for a repository module
 * view, with value-based equals, hashCode and toString over all three fields. Only
 * isQueryInProgress has a setter, so updateStatus and updateMessage are fixed once constructed.
 */
package app.state;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class RepoModuleViewState {
    private boolean updateStatus;
    private String updateMessage;
    private boolean isQueryInProgress;

    public String getUpdateMessage() {
        return this.updateMessage;
    }



    public boolean getUpdateStatus() {
        return this.updateStatus;
    }

    public RepoModuleViewState() {
        // Mask 7 sets bits 1, 2 and 4, so every argument is replaced and the state starts as
        // false, false, null.
        this(false, false, (String)null, 7, (DefaultConstructorMarker)null);
    }

    public final boolean isQueryInProgress() {
        return this.isQueryInProgress;
    }

    public final void setQueryInProgress(boolean queryInProgress) {
        this.isQueryInProgress = queryInProgress;
    }

    public RepoModuleViewState(boolean isQueryInProgress, boolean updateStatus, String updateMessage) {
        super();
        this.isQueryInProgress = isQueryInProgress;
        this.updateStatus = updateStatus;
        this.updateMessage = updateMessage;
    }

    // Each bit set in mask replaces the matching argument with its default value.
    public RepoModuleViewState(boolean isQueryInProgress, boolean updateStatus, String updateMessage, int mask, DefaultConstructorMarker marker) {
        // For example, mask 5 (bits 1 and 4) forces isQueryInProgress to false and updateMessage
        // to null but keeps the passed updateStatus; the marker argument is never read.
        this((mask & 1) != 0 ? false : isQueryInProgress,
                (mask & 2) != 0 ? false : updateStatus,
                (mask & 4) != 0 ? null : updateMessage);
    }


    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof RepoModuleViewState)) {
            return false;
        } else {
            RepoModuleViewState that = (RepoModuleViewState)other;
            if (this.isQueryInProgress != that.isQueryInProgress) {
                return false;
            } else if (this.updateStatus != that.updateStatus) {
                return false;
            } else {
                // Intrinsics.areEqual treats two null messages as equal, so two default states
                // compare equal.
                return Intrinsics.areEqual(this.updateMessage, that.updateMessage);
            }
        }
    }


    public int hashCode() {
        // Booleans count as 1 or 0 and a null message as 0; for example true, false, null gives
        // 1*31+0=31, then 31*31+0=961.
        int result = this.isQueryInProgress ? 1 : 0;

        result *= 31;
        int part;
        part = this.updateStatus ? 1 : 0;
        result += part;
        result *= 31;
        String temp = this.updateMessage;
        if (temp != null)
        {
            part = temp.hashCode();
        } else {
            part = 0;
        }

        result += part;
        return result;
    }


    public String toString() {
        return "MmfslRepoModuleViewState(isQueryInProgress=" + this.isQueryInProgress + ", updateStatus=" + this.updateStatus + ", updateMessage=" + this.updateMessage + ")";
    }
}
