/*
 * Extends AppTestCase with frame-driven waiting and text-based taps. find and firstRow run idle
 * first, so layouts, animations and popups are current when views are looked up. tap then climbs
 * from the view showing the text to whatever handles a click. The code constants are dictionary
 * values used as job and industry ids when frees are published.
 */
package com.beldatec.android.free;

import android.app.Activity;
import android.app.Instrumentation;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.beldatec.android.AppTestCase;
import com.beldatec.stubs.server.Model;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowToast;

/** Shared steps of the free-time tests: the dictionaries cached as the app does, frees on the server, taps by text. */
abstract class FreeTestCase extends AppTestCase {

    static final String MOVING = "001001002001", TUTORING = "001003001002"; // jobs
    static final String HOUSEKEEPING = "002001001", REPAIR = "002001002", TRAINING = "002003001"; // industries

    /** A free published by its owner on the server (amt in cents; amtType 0 天, 1 小时, 2 单). */
    Model.Item publishFree(Model.User owner, String name, String indId, String proId, String amtType, String amt) {
        // The industry and job ids are added to the item's info before it is published under
        // "free".
        JsonObject fi = info(name, amtType, amt, "1");
        fi.addProperty("indId", indId);
        fi.addProperty("proId", proId);
        return publish(owner, "free", fi);
    }

    /** The first row of a list, laid out. */
    View firstRow(ListView list) {
        // Scrolling to the top and idling first makes child 0 the first row, already laid out.
        list.setSelection(0);
        idle();
        return list.getChildAt(0);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** What Android does with a screen that finished: it is destroyed (and leaves the event bus). */
    static void destroy(Activity finished) {
        new Instrumentation().callActivityOnDestroy(finished);
    }

    /**
     * Runs the main looper as frames pass, the clock moving 16 ms at a time, and draws the windows:
     * the pull-to-refresh header animates by re-posting itself until its Scroller ends (which never
     * happens in idle()), the drawer slides in from its draw calls.
     */
    void idle() {
        // 80 frames at 16 ms each advance the clock about 1280 ms per call.
        for (int frame = 0; frame < 80; frame++) {
            frame();
        }
    }

    /** The view showing exactly this text, in any window (screens, popups, dialogs), once frames have passed. */
    @Override
    protected View find(String text) {
        // Idling first lets pending posts show their popups and dialogs before the search.
        idle();
        return super.find(text);
    }

    /** Taps what shows the text as a user would: a list row, or the nearest clickable view. */
    void tap(String text) {
        View v = find(text);
        while (v != null) {
            // A list row is clicked through its AdapterView, so the item listener runs with the
            // row's position and id. This is checked before any click listener on the row itself.
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            // Otherwise the loop climbs parents until one has a click listener. A null from find,
            // or reaching the root without a listener, fails the test.
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        throw new AssertionError("\"" + text + "\" is not clickable");
    }
}
