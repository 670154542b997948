/*
 * Base fragment that keeps the attached Context for subclasses and ties sticky EventBus
 * registration to onCreate and onDestroy. Subclass onEventMainThread handlers therefore receive
 * posted events only while the fragment exists.
 */
package com.beldatec.android.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.EventBusException;

/**
 * Base of the app's fragments: keeps the host as context and subscribes the fragment's onEvent*
 * handlers to EventBus from onCreate to onDestroy.
 */
public class BaseFragment extends Fragment {

    /**
     * Set in onAttach, so it is null before attachment; subclasses use it from onCreate onward.
     */
    protected Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Sticky registration also delivers the last sticky event of each handled type right
            // away.
            EventBus.getDefault().registerSticky(this);
        } catch (EventBusException e) {
            // EventBus refuses a subscriber without public onEvent* methods: such a fragment
            // receives nothing.
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The check skips fragments whose registration was refused in onCreate.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
