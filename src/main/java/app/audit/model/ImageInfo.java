package app.audit.model;

/**
 * One client's row of the yard stock dialog: client id and name with its entry pending, entry image
 * pending and entry completed counts, each null until set.
 */
public class ImageInfo {
    private String clientId, clientName, entryPending, entryImagePending, entryCompleted;

    public String getClientId() {
        return clientId;
    }

    public String getClientName() {
        return clientName;
    }

    public String getEntryCompleted() {
        return entryCompleted;
    }

    public String getEntryImagePending() {
        return entryImagePending;
    }

    public String getEntryPending() {
        return entryPending;
    }

    public void setClientId(String value) {
        this.clientId = value;
    }

    public void setClientName(String value) {
        this.clientName = value;
    }

    public void setEntryCompleted(String value) {
        this.entryCompleted = value;
    }

    public void setEntryImagePending(String value) {
        this.entryImagePending = value;
    }

    public void setEntryPending(String value) {
        this.entryPending = value;
    }
}
