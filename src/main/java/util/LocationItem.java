/*
 * Plain data holder for one location with id, code, type, label and region strings. Each starts as
 * an empty string, so a getter returns "" rather than null until its setter runs; the setters
 * store any value unchecked, null included.
 */
package util;

public class LocationItem {
    private String id = "";
    private String code = "";
    private String type = "";
    private String label = "";
    private String region = "";

    public String getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    public String getRegion() {
        return region;
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setId(String id) {
        this.id = id;
    }
}
