package com.calbenia.adlib.bean;

import java.util.List;

/**
 * Field names are the JSON keys; each list holds mediation groups for one placement.
 */
public class AdCloudData {
    /**
     * Main page
     */
    public List<AdMediationCloudMeta> main;

    public List<AdMediationCloudMeta> point;

    /**
     * Connect screen
     */
    public List<AdMediationCloudMeta> connect;

    /**
     * Cold start page
     */
    public List<AdMediationCloudMeta> splash;

    /**
     * Video ad
     */
    public List<AdMediationCloudMeta> video;
}
