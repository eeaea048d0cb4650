/*
 * Gson maps each field to the key named in its SerializedName. With Expose, a field takes part
 * only when Gson is built to honour that annotation. No field takes ocrValue, so that key is
 * dropped when an LPR_RECORDS entry is read into this class.
 */
package app.zentevia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One plate read of the plate camera: the vehicle image, the plate type chosen and the number,
 * under the keys of the LPR_RECORDS JSON.
 */
public class AlprItem {
    @Expose
    @SerializedName("vehicleImage")
    private String image;
    @Expose
    @SerializedName("selectedData")
    private String plateType;
    @Expose
    @SerializedName("outputValue")
    private String number;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPlateType() {
        return plateType;
    }

    public void setPlateType(String plateType) {
        this.plateType = plateType;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
