/*
 * An ArrayList whose add inserts each item in ascending order, scanning back past larger items so
 * equal ones keep their arrival order.
 */
package com.calbenia.adlib;

import java.util.ArrayList;

public class AdList<T> extends ArrayList<T> {

    @Override
    public boolean add(T item) {
        int index = size();
        while (index > 0 && compare(get(index - 1), item) > 0) {
            index--;
        }
        super.add(index, item);
        return true;
    }

    @SuppressWarnings("unchecked")
    private int compare(T first, T second) {
        // Elements must implement Comparable; otherwise this cast throws ClassCastException on the
        // second add.
        return ((Comparable<Object>) first).compareTo(second);
    }
}
