/*
 * Immutable form-submission parameter whose key, value, value type and bucket type are fixed at
 * construction. The type and bucket codes are plain ints with no checks here, so any other value
 * is carried through unchanged.
 */
package app.audit.model;

/**
 * One parameter of a form submission: key and value, the value type (2 = a local file to upload
 * first) and the bucket type of that upload (1 = public bucket).
 */
public class RequestParam {
    private final String key;
    private final String value;
    private final int type;
    private final int bucketType;

    public RequestParam(String key, String value, int type, int bucketType) {
        this.key = key;
        this.value = value;
        this.type = type;
        this.bucketType = bucketType;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public int getType() {
        return type;
    }

    public int getBucketType() {
        return bucketType;
    }
}
