/*
 * Wraps one String value, exposed only through a getter.
 */
package app.audit.model;

public class StatusHolder {
    private String value;

    public String getValue() {
        return value;
    }
}
