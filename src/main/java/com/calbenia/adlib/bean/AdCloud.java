/*
 * Gson wrapper that binds the packageConfig JSON object into AdCloudData.
 */
package com.calbenia.adlib.bean;

import com.google.gson.annotations.SerializedName;

public class AdCloud {

    @SerializedName("packageConfig")
    public AdCloudData data;
}
