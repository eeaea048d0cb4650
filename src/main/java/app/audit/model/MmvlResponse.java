/*
 * Gson maps a server reply onto this model: a status string, the server's date-time string, a list
 * of items with make, model, variant and sub-category keyed by a unique id, and a list of
 * deleted-item ids. Each field carries @Expose and @SerializedName, so the JSON keys decide the
 * mapping, not the Java names. The classes implement Serializable, so a parsed reply can be passed
 * on as one object.
 */
package app.audit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Model class to parse mmvl data. Variables in the form of json field values.
 */
public class MmvlResponse implements Serializable{
    @SerializedName("response_status")
    @Expose
    private String responseStatus;

    @SerializedName("server_datetime")
    @Expose
    private String serverDatetime;

    /**
     * Starts as an empty list, so when Gson builds the object through its no-argument constructor
     * and the key is absent, the getter returns an empty list rather than null.
     */
    @SerializedName("mmvl_list")
    @Expose
    private List<MmvlItem> mmvlList = new ArrayList<>();

    @SerializedName("deleted_mmv_list")
    @Expose
    private List<DeletedMmvItem> deletedMmvList = new ArrayList<>();


    // Getters

    public List<DeletedMmvItem> getDeletedMmvList() {
        // Returns the live list, not a copy, so a caller's changes alter this response.
        return deletedMmvList;
    }

    public List<MmvlItem> getMmvlList() {
        return mmvlList;
    }

    public String getResponseStatus() {
        return responseStatus;
    }

    public String getServerDatetime() {
        return serverDatetime;
    }

    /**
     * Model class to parse deleted mmvl data.
     */
    public class DeletedMmvItem implements Serializable {

        /**
         * Parsed as an Integer here, while MmvlItem reads the same uniqueID key as a String, so
         * matching a deletion to an item needs a conversion on one side.
         */
        @SerializedName("uniqueID")
        @Expose
        private Integer uniqueId;

        //getters
        public Integer getUniqueId() {
            return uniqueId;
        }
    }

    /**
     * Model class to parse mmvl data.
     */
    public class MmvlItem implements Serializable {

        @SerializedName("uniqueID")
        @Expose
        private String uniqueId;

        @SerializedName("sub_category")
        @Expose
        private String subCategory;

        @SerializedName("make")
        @Expose
        private String make;

        @SerializedName("model")
        @Expose
        private String model;

        @SerializedName("variant")
        @Expose
        private String variant;

        //Getters.

        public String getMake() {
            return make;
        }

        public String getModel() {
            return model;
        }

        public String getSubCategory() {
            return subCategory;
        }

        public String getUniqueId() {
            return uniqueId;
        }

        public String getVariant() {
            return variant;
        }
    }
}
