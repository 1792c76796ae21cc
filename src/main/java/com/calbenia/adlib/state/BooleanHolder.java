/*
 * Single-flag event payload that VideoAdLoader.onAdHidden posts sticky with the value true.
 */
package com.calbenia.adlib.state;

public class BooleanHolder {

    public boolean enabled = true;

    public BooleanHolder(boolean enabled) {
        this.enabled = enabled;
    }
}
