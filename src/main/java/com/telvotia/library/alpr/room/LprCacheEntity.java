/*
 * Room maps the public fields to the named columns. All five are non-null, so a photo with no
 * plate read stores empty strings rather than nulls.
 */
package com.telvotia.library.alpr.room;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One plate scan kept in the camera's cache (table lpr_records) until the camera returns it.
 */
@Entity(tableName = "lpr_records")
public class LprCacheEntity {

    /**
     * Text primary key. The camera gives each row a random UUID, so one photo with several plates
     * gives several rows sharing vehicle_image.
     */
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "id")
    public String id;

    @NonNull
    @ColumnInfo(name = "vehicle_image")
    public String vehicleImage;

    @NonNull
    @ColumnInfo(name = "selected_data")
    public String selectedData;

    @NonNull
    @ColumnInfo(name = "output_value")
    public String outputValue;

    /**
     * Holds the server's reading as first stored, while output_value is the copy the user may
     * edit.
     */
    @NonNull
    @ColumnInfo(name = "ocr_value")
    public String ocrValue;

    public LprCacheEntity(@NonNull String id, @NonNull String vehicleImage, @NonNull String selectedData,
                          @NonNull String outputValue, @NonNull String ocrValue) {
        this.id = id;
        this.vehicleImage = vehicleImage;
        this.selectedData = selectedData;
        this.outputValue = outputValue;
        this.ocrValue = ocrValue;
    }
}
