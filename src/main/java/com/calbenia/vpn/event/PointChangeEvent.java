/*
 * Event data for a point total changing from one value to another, with an optional animation
 * flag.
 */
package com.calbenia.vpn.event;

public class PointChangeEvent {
    public int from;
    public int to;
    public boolean animate;

    public PointChangeEvent(int from, int to, boolean animate) {
        this.from = from;
        this.to = to;
        this.animate = animate;
    }
}
