/*
 * Immutable name and code pair; both values are fixed at construction and returned as given, with
 * no null checks.
 */
package app.audit.model;

/**
 * One choice of a radio list: the name shown and the code it stands for.
 */
public class ClientInfo {
    private final String name;
    private final String code;

    public ClientInfo(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
