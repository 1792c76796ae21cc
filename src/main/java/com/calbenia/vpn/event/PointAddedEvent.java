/*
 * Event data carrying a number of points added and whether an ad should show.
 */
package com.calbenia.vpn.event;

public class PointAddedEvent {
    public int points;
    public boolean showAd;
}
