/*
 * Mutable code and name holder with plain getters and setters; both fields stay null until set,
 * and no setter checks its value.
 */
package app.audit.model;

/**
 * A code with its display name, such as a yard or a dealer.
 */
public class CodeNameEntry {
    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
