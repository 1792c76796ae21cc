/*
 * Two empty marker event types grouped in one holder class.
 */
package com.calbenia.vpn.event;

public class PointEvents {

    public static class PickerRequestEvent {
    }

    public static class PickerStartEvent {
    }
}
