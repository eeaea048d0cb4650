package app.audit.model;

import json.ApiField;
import json.JsonKey;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Model class to parse mmvl data. Variables in the form of json field values.
 */
public class MmvlResponse implements Serializable{
    @JsonKey("response_status")
    @ApiField
    private String responseStatus;

    @JsonKey("server_datetime")
    @ApiField
    private String serverDatetime;

    /**
     * Both lists start empty, so the getters return an empty list rather than null until something
     * assigns them.
     */
    @JsonKey("mmvl_list")
    @ApiField
    private List<MmvlItem> mmvlList = new ArrayList<>();

    @JsonKey("deleted_mmv_list")
    @ApiField
    private List<DeletedMmvItem> deletedMmvList = new ArrayList<>();


    // Getters

    public List<DeletedMmvItem> getDeletedMmvList() {
        // Returns the live list, not a copy, so changes made by a caller alter this response.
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
         * Same "uniqueID" key as in MmvlItem, but typed Integer here and String there. Matching a
         * deletion to an item needs a conversion.
         */
        @JsonKey("uniqueID")
        @ApiField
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

        @JsonKey("uniqueID")
        @ApiField
        private String uniqueId;

        @JsonKey("sub_category")
        @ApiField
        private String subCategory;

        @JsonKey("make")
        @ApiField
        private String make;

        @JsonKey("model")
        @ApiField
        private String model;

        @JsonKey("variant")
        @ApiField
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
