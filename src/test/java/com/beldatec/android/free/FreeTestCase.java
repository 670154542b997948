package com.beldatec.android.free;

import android.app.Activity;
import android.app.Instrumentation;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.beldatec.android.AppTestCase;
import com.beldatec.android.event.ReqDictionariesEvent;
import com.beldatec.android.util.CommonUtils;
import com.beldatec.stubs.server.Model;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the free-time tests: the dictionaries cached as the app does, frees on the server, taps by text. */
abstract class FreeTestCase extends AppTestCase {

    static final String MOVING = "001001002001", TUTORING = "001003001002"; // jobs
    static final String HOUSEKEEPING = "002001001", REPAIR = "002001002", TRAINING = "002003001"; // industries
    private static final Canvas CANVAS = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));

    /** What GuideActivity does on start: the dictionaries fetched and written to the app's cache files. */
    void cacheDictionaries() {
        Cached cached = new Cached();
        EventBus.getDefault().register(cached);
        ReqDictionariesEvent event = new ReqDictionariesEvent();
        event.pCodes = CommonUtils.getCodeList();
        EventBus.getDefault().post(event);
        waitUntil("the dictionaries cached", () -> cached.done);
        EventBus.getDefault().unregister(cached);
    }

    public static class Cached {
        volatile boolean done;

        public void onEvent(ReqDictionariesEvent.ReqDictionariesSucEvent event) {
            done = true;
        }
    }

    /** A free published by its owner on the server (amt in cents; amtType 0 天, 1 小时, 2 单). */
    Model.Item publishFree(Model.User owner, String name, String indId, String proId, String amtType, String amt) {
        JsonObject fi = new JsonObject();
        fi.addProperty("name", name);
        fi.addProperty("indId", indId);
        fi.addProperty("proId", proId);
        fi.addProperty("descrption", name + "，经验丰富");
        fi.addProperty("bgnTm", CommonUtils.getCurrentDate() + " 00:00:00");
        fi.addProperty("endTm", CommonUtils.getDateOneWeekLater() + " 00:00:00");
        fi.addProperty("workSite", "人民路1号");
        fi.addProperty("amtType", amtType);
        fi.addProperty("amt", amt);
        fi.addProperty("state", "1");
        JsonObject q = new JsonObject();
        q.addProperty("token", owner.token);
        q.add("freeInfo", fi);
        String id = ((JsonObject) server.state().call("add_free", q, server.url())).get("id").getAsString();
        return server.state().frees.get(id);
    }

    /** The first row of a list, laid out. */
    View firstRow(ListView list) {
        list.setSelection(0);
        idle();
        return list.getChildAt(0);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** What Android does with a screen that finished: it is destroyed (and leaves the event bus). */
    static void destroy(Activity finished) {
        new Instrumentation().callActivityOnDestroy(finished);
    }

    /** The picker's answer handed back to the screen that started it, as Android does when it finishes. */
    void answer(Activity screen, Activity picker) {
        shadowOf(screen).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /**
     * Runs the main looper as frames pass, the clock moving 16 ms at a time, and draws the windows:
     * the pull-to-refresh header animates by re-posting itself until its Scroller ends (which never
     * happens in idle()), the drawer slides in from its draw calls.
     */
    void idle() {
        for (int frame = 0; frame < 80; frame++) {
            frame();
        }
    }

    private static void frame() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        ShadowSystemClock.advanceBy(Duration.ofMillis(16));
        for (int n = 0; n < 50 && !looper.isIdle(); n++) {
            looper.runOneTask();
        }
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            windows.getRootView(name).draw(CANVAS);
        }
    }

    /** waitUntil for the screens that animate. */
    void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            frame();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The view showing exactly this text, in any window (screens, popups, dialogs). */
    View find(String text) {
        idle();
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String[] names = windows.getViewRootNames();
        for (int i = names.length - 1; i >= 0; i--) { // the newest window first
            View found = find(windows.getRootView(names[i]), text);
            if (found != null && found.isShown()) {
                return found;
            }
        }
        throw new AssertionError("nothing shows \"" + text + "\"");
    }

    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps what shows the text as a user would: a list row, or the nearest clickable view. */
    void tap(String text) {
        View v = find(text);
        while (v != null) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        throw new AssertionError("\"" + text + "\" is not clickable");
    }
}
