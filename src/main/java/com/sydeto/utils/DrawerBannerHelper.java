/*
 * Makes a view group clickable so that each tap posts a sticky PickerRequestEvent on the default
 * EventBus; being sticky, it also reaches subscribers that register later.
 */
package com.sydeto.utils;

import android.view.View;
import android.view.ViewGroup;

import com.calbenia.vpn.event.PointEvents;

import org.greenrobot.eventbus.EventBus;

public class DrawerBannerHelper {

    public static void attach(ViewGroup group) {
        group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().postSticky(new PointEvents.PickerRequestEvent());
            }
        });
    }
}
