/*
 * Per-call load progress shared by waterfall callbacks; reset restores all three defaults.
 */
package com.calbenia.adlib.bean;

public class StatusModel {
    public boolean start = false;
    public boolean success = false;
    public int count = 0;

    public void reset() {
        start = false;
        success = false;
        count = 0;
    }
}
