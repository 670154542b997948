/*
 * Base for the requesters: constructing one registers it sticky on the default EventBus, and
 * unregister removes it.
 */
package com.beldatec.android.request;

import de.greenrobot.event.EventBus;

public abstract class EventBusSubscriber {
    public EventBusSubscriber() {
        EventBus.getDefault().registerSticky(this);
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
    }
}
