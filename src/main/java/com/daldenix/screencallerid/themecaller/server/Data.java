/*
 * Gson fills the fields from the JSON keys image, label and ad_id when Retrofit converts the
 * catalogue response. Room stores the same object as a row keyed by the image URL, so each entry's
 * URL must be unique and non-null.
 */
package com.daldenix.screencallerid.themecaller.server;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One theme of the server's catalogue: image is the theme file's URL, label its name.
 */
@Entity
public class Data {

    @PrimaryKey
    @NonNull
    @SerializedName("image")
    @Expose
    private String image;

    @SerializedName("label")
    @Expose
    private String label;

    /**
     * Read from the ad_id key; nothing in this class uses it beyond getter and setter.
     */
    @SerializedName("ad_id")
    @Expose
    private String adId;

    @NonNull
    public String getImage() {
        return image;
    }

    public void setImage(@NonNull String image) {
        this.image = image;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }
}
