/*
 * Gives the app one shared event bus by exposing EventBus's default instance.
 */
package com.dranelor.tvgo.event;

import org.greenrobot.eventbus.EventBus;

public class EventCenter {
    private static final EventBus instance = EventBus.getDefault();

    public static final EventBus getInstance() {
        return instance;
    }

}
