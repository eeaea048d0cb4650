/*
 * Mutable holder for client id, client name and count with getters and setters. Every field stays
 * null until its setter is called, and the count is a string rather than a number.
 */
package app.audit.model;

/**
 * One client's count for the dashboard tile that was tapped.
 */
public class VehicleCountItem {
    private String clientId;
    private String clientName;
    private String count;

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
