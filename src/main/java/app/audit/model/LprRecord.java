package app.audit.model;

/**
 * A class representing a lpr record
 */
public class LprRecord {
    /**
     * Primitive int, 0 when unset; it is not checked for uniqueness or order here.
     */
    private int sequence;
    private String device;
    private String location;
    private String plate;
    private String lane;
    /**
     * A bare int code. This class gives no meaning or range for its values, and it reads 0 when
     * unset.
     */
    private int direction;
    private String imageUrl;

    public String getPlate() {
        return plate;
    }

    public String getLane() {
        return lane;
    }

    public int getDirection() {
        return direction;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLocation() {
        return location;
    }

    public int getSequence() {
        return sequence;
    }

    public String getDevice() {
        return device;
    }

    public void setPlate(String value) {
        this.plate = value;
    }

    public void setLane(String value) {
        this.lane = value;
    }

    public void setDirection(int value) {
        this.direction = value;
    }

    public void setImageUrl(String value) {
        this.imageUrl = value;
    }

    public void setLocation(String value) {
        this.location = value;
    }

    public void setSequence(int value) {
        this.sequence = value;
    }

    public void setDevice(String value) {
        this.device = value;
    }
}
