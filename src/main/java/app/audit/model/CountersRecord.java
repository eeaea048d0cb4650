package app.audit.model;

/**
 * One photo slot of a form's Photos group: key, display name, image path and default URL, five
 * Integer flags and the bucket type.
 */
public class CountersRecord {
    private String keyParam;
    private String displayName;
    private String defaultValue;
    private String imagePath;
    /**
     * Integer wrappers, so each slot can be null, which differs from zero. Unboxing a null slot
     * into an int throws NullPointerException.
     */
    private Integer position, mandatory, type, gallery, camera;
    /**
     * Unlike the slots, bucketType is a primitive int and reads 0 when never set.
     */
    private int bucketType;

    public int getBucketType() {
        return bucketType;
    }

    public Integer getCamera() {
        return camera;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getImagePath() {
        return imagePath;
    }

    public Integer getGallery() {
        return gallery;
    }

    public String getKeyParam() {
        return keyParam;
    }

    public Integer getMandatory() {
        return mandatory;
    }

    public Integer getType() {
        return type;
    }

    public void setBucketType(int value) {
        this.bucketType = value;
    }

    public void setCamera(Integer value) {
        this.camera = value;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setGallery(Integer value) {
        this.gallery = value;
    }

    public void setKeyParam(String value) {
        this.keyParam = value;
    }

    public void setMandatory(Integer value) {
        this.mandatory = value;
    }

    public void setPosition(Integer value) {
        this.position = value;
    }

    public void setType(Integer value) {
        this.type = value;
    }
}
