package app.audit.model;

/**
 * One plate read of the stock list (table_lpr_list or the yard stock table): id, plate type,
 * number, image path and URL, synced flag and the OCR value.
 */
public class LprRecord {
    /**
     * 1 once the image is uploaded; 0 when unset.
     */
    private int synced;
    private String type;
    private String ocrValue;
    private String regNo;
    private String imagePath;
    /**
     * The row id of its table; it reads 0 when unset.
     */
    private int id;
    private String imageUrl;

    public String getRegNo() {
        return regNo;
    }

    public String getImagePath() {
        return imagePath;
    }

    public int getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getOcrValue() {
        return ocrValue;
    }

    public int getSynced() {
        return synced;
    }

    public String getType() {
        return type;
    }

    public void setRegNo(String value) {
        this.regNo = value;
    }

    public void setImagePath(String value) {
        this.imagePath = value;
    }

    public void setId(int value) {
        this.id = value;
    }

    public void setImageUrl(String value) {
        this.imageUrl = value;
    }

    public void setOcrValue(String value) {
        this.ocrValue = value;
    }

    public void setSynced(int value) {
        this.synced = value;
    }

    public void setType(String value) {
        this.type = value;
    }
}
