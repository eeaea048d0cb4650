/*
 * Immutable holder for one client's stock tile. All six values are set once in the constructor and
 * only read afterwards. The count and the three row texts are strings taken as given. Their order
 * in the constructor matches the first, second and third detail rows, so swapped arguments would
 * move text between rows with no error.
 */
package app.audit.model;

/**
 * One client's yard stock on the dashboard: the stock count and the three detail rows (register
 * completed, entry images pending, entry completed).
 */
public class StockCounts {
    private final String clientId;
    private final String clientName;
    private final String count;
    private final String firstRowText;
    private final String secondRowText;
    private final String thirdRowText;

    public StockCounts(String clientId, String clientName, String count, String firstRowText, String secondRowText, String thirdRowText) {
        this.clientId = clientId;
        this.clientName = clientName;
        this.count = count;
        this.firstRowText = firstRowText;
        this.secondRowText = secondRowText;
        this.thirdRowText = thirdRowText;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientName() {
        return clientName;
    }

    public String getCount() {
        return count;
    }

    public String getFirstRowText() {
        return firstRowText;
    }

    public String getSecondRowText() {
        return secondRowText;
    }

    public String getThirdRowText() {
        return thirdRowText;
    }
}
