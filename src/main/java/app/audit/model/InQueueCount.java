/*
 * Immutable holder for one client's in-queue row; all four values are set once in the constructor
 * and only read afterwards. The entry and exit counts are kept as strings exactly as passed;
 * nothing here parses, checks or totals them.
 */
package app.audit.model;

/**
 * One client's pending in-queue counts on the dashboard: entries and exits.
 */
public class InQueueCount {
    private final String clientId;
    private final String clientName;
    private final String entryCount;
    private final String exitCount;

    public InQueueCount(String clientId, String clientName, String entryCount, String exitCount) {
        this.clientId = clientId;
        this.clientName = clientName;
        this.entryCount = entryCount;
        this.exitCount = exitCount;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientName() {
        return clientName;
    }

    public String getEntryCount() {
        return entryCount;
    }

    public String getExitCount() {
        return exitCount;
    }
}
