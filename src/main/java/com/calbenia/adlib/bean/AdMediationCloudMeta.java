/*
 * Gson-bound mediation entry for one placement slot, mapped from the JSON keys list, delaytime and
 * loadtype. Placement loaders skip entries whose ad list is null or empty. They turn each listed
 * ad into a pool and pass the delay time and load type to the AdWaterfall built for the entry.
 */
package com.calbenia.adlib.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AdMediationCloudMeta {
    /**
     * Advertising ID list
     */
    @SerializedName("list")
    private List<AdCloudMeta> mAdList;

    /**
     * Ad request delay
     */
    @SerializedName("delaytime")
    private int mDelayTime;

    /**
     * Advertising loading sequence
     */
    @SerializedName("loadtype")
    private int mAdLoadType;

    public AdMediationCloudMeta(List<AdCloudMeta> adList, int delayTime,
                                int adLoadType) {
        mAdList = adList;
        mDelayTime = delayTime;
        mAdLoadType = adLoadType;
    }

    public List<AdCloudMeta> getAdList() {
        return mAdList;
    }

    public void setAdList(List<AdCloudMeta> adList) {
        mAdList = adList;
    }

    public int getAdLoadType() {
        return mAdLoadType;
    }

    public void setAdLoadType(int adLoadType) {
        mAdLoadType = adLoadType;
    }

    public int getDelayTime() {
        return mDelayTime;
    }

    public void setDelayTime(int delayTime) {
        mDelayTime = delayTime;
    }
}
