/*
 * Gson bean for one ad unit entry of the cloud config, read-only through its getters.
 */
package com.calbenia.adlib.bean;

import com.google.gson.annotations.SerializedName;

public class AdCloudMeta {

    @SerializedName("id")
    private int mId;

    /**
     * Network name, e.g. "connect_first_mopub_i"
     */
    @SerializedName("unit")
    private String mUnit;

    /**
     * Ad unit id
     */
    @SerializedName("name")
    private String mName;

    /**
     * Stored exactly as parsed; nothing here checks its range or uses it.
     */
    @SerializedName("weight")
    private int mWeight;

    public int getId() {
        return mId;
    }

    public String getUnit() {
        return mUnit;
    }

    public String getName() {
        return mName;
    }

    public int getWeight() {
        return mWeight;
    }
}
