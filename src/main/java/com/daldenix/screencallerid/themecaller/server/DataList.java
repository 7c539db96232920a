/*
 * Gson target for the server reply: the JSON array under the key application becomes a list of
 * Data, left null when the key is missing.
 */
package com.daldenix.screencallerid.themecaller.server;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DataList {

    @SerializedName("application")
    @Expose
    private List<Data> application = null;

    public List<Data> getApplication() {
        return application;
    }

    public void setApplication(List<Data> application) {
        this.application = application;
    }

}
