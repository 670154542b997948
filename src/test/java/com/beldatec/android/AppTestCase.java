/*
 * Shared harness for the Robolectric tests. The in-process backend is started once per sandbox and
 * reset before each test, and the app's server URL points at it. Activities go through a recorded
 * ActivityController so they can be torn down after the test. Since network answers arrive on
 * other threads, the helpers step the main looper, or whole frames with a moving clock, until a
 * condition holds or a 15-second wall-clock limit runs out. On top of that sit finders for views
 * by text across all windows and an EventBus round trip, send, that also fails fast on any fail
 * event.
 */
package com.beldatec.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.beldatec.android.api.AppSettings;
import com.beldatec.android.api.ApiEndpoints;
import com.beldatec.android.data.AppHelper;
import com.beldatec.android.event.ReqDictionariesEvent;
import com.beldatec.android.util.CommonUtils;
import com.beldatec.stubs.server.BackendServer;
import com.beldatec.stubs.server.Model;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the backend stand-in runs in-process on a free port (one per sandbox,
 * emptied before each test), the app's server setting points at it, and the activities a test
 * starts are destroyed after it so that none stays subscribed to the event bus.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * Static so that one server serves every test in the sandbox. Its URL goes into AppSettings
     * only once, before anything reads it.
     */
    private static BackendServer running;

    protected BackendServer server;
    protected android.app.Application app;
    /**
     * Every controller built by start, kept so that destroyActivities and destroyFinished can take
     * it through its lifecycle.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * A 1x1 target for frame(). The drawing is wanted only for the work views do while drawing,
     * not for the pixels.
     */
    private static final Canvas CANVAS = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
    /**
     * Created on the first send of a test and unregistered after it.
     */
    private Seen seen;

    @Before
    public void startBackend() {
        if (running == null) {
            // Port 0 lets the system pick a free port. url() then reports the one it took.
            running = new BackendServer(0).start();
            AppSettings.serverUrl = running.url();
        }
        if (!ApiEndpoints.LOGIN_URL.startsWith(running.url())) {
            throw new IllegalStateException("ApiEndpoints was read before the test set the server: " + ApiEndpoints.LOGIN_URL);
        }
        server = running;
        // Resetting on every test keeps users and items from one test out of the next.
        server.reset();
        app = RuntimeEnvironment.getApplication();
        // This runs on every test, because every test starts with a fresh main looper.
        restartMainThreadDelivery();
    }

    /**
     * EventBus delivers to the main thread through one handler message at a time; when the last test
     * ended with that message queued, Robolectric dropped it with the looper's queue and EventBus would
     * wait for it forever. A new message lets it deliver again (it stops by itself when nothing waits).
     */
    private static void restartMainThreadDelivery() {
        try {
            // The field is read by its private name through reflection. If EventBus has no such
            // field, the test fails in setup with an IllegalStateException.
            java.lang.reflect.Field f = EventBus.class.getDeclaredField("mainThreadPoster");
            f.setAccessible(true);
            android.os.Handler poster = (android.os.Handler) f.get(EventBus.getDefault());
            // An empty message is enough to wake the poster, which then works through whatever is
            // waiting.
            poster.sendMessage(poster.obtainMessage());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @After
    public void destroyActivities() {
        // Pending main-thread work runs before teardown, so nothing queued by the test fires into
        // a destroyed activity.
        settle();
        for (ActivityController<?> c : started) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished and destroyed by the screen itself
            }
        }
        // Cleared so the next test starts with no controllers.
        started.clear();
        if (seen != null) {
            // The catch-all subscriber must leave the bus too, or it would keep collecting events
            // from later tests.
            EventBus.getDefault().unregister(seen);
            seen = null;
        }
    }

    /** Destroys the started activities that have finished, as Android does, so they leave the event bus. */
    protected void destroyFinished() {
        // Work that finishes an activity may still be queued, so it runs first, before isFinishing
        // is checked.
        settle();
        for (java.util.Iterator<ActivityController<?>> i = started.iterator(); i.hasNext(); ) {
            ActivityController<?> c = i.next();
            if (c.get().isFinishing()) {
                // The controller is removed before it is destroyed, so destroyActivities never
                // destroys it a second time, even if this destroy throws.
                i.remove();
                try {
                    c.pause().stop().destroy();
                } catch (RuntimeException ignored) {
                    // destroyed by the screen itself
                }
            }
        }
    }

    /** A user known to the server, logged in on this device: the token is where the app keeps it. */
    protected Model.User login(String mobile, String password) {
        // The user is registered straight in the server's state, with no request going through the
        // app.
        Model.User user = server.state().register(mobile, password);
        AppHelper.setToken(app, user.token);
        return user;
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(app, type));
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        // Work left by the previous screen runs before the new one is built.
        settle();
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // The controller is recorded before setup, so even a screen that throws while starting is
        // torn down after the test.
        started.add(controller);
        // setup takes the activity through create, start, postCreate, resume and visible, so it is
        // on screen when returned.
        return controller.setup().get();
    }

    /** Starts the activity the given one asked for last, with the extras it passed. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow(Activity from, Class<T> expected) {
        // The intent carries the extras the earlier screen put in it, so the new activity sees the
        // same input it would on a device.
        Intent next = shadowOf(from).getNextStartedActivity();
        // A null intent, a missing component or another class fails with what was started instead.
        if (next == null || next.getComponent() == null || !next.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to be started, was " + next);
        }
        return start(expected, next);
    }

    /** Runs the main looper until the condition holds: answers come back on okhttp's and EventBus's threads. */
    protected void waitUntil(String what, BooleanSupplier condition) {
        // The wall clock is used, not the Robolectric clock, because the answers come from real
        // threads.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            drain();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            try {
                // The short real sleep gives the okhttp and EventBus threads time to post their
                // results to the looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected void waitForToast(String text) {
        // Only the latest toast is compared, so an earlier toast with the right text does not
        // count once another has replaced it.
        waitUntil("toast \"" + text + "\"", () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Runs what is due on the main looper, as idle() does, but stops after a while: ultra-ptr's header
     * re-posts its scroll until the clock moves, and idle() never moves it.
     */
    protected static void drain() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The cap of 1000 tasks keeps a task that posts itself again from looping forever, because
        // drain does not move the clock.
        for (int n = 0; n < 1000 && !looper.isIdle(); n++) {
            looper.runOneTask();
        }
    }

    /** Frames pass until nothing is due on the main looper, so that the lifecycle's own idle() ends. */
    protected static void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Each frame moves the clock 16 ms, so 1000 frames allow up to 16 seconds of simulated
        // time for delayed work to fall due.
        for (int n = 0; n < 1000 && !looper.isIdle(); n++) {
            frame();
        }
    }

    /**
     * One frame of the device: what is due on the main looper runs, the clock moves on 16 ms and the
     * windows are drawn (scrolling views move, drawers slide in from their draw calls).
     */
    protected static void frame() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // A lower cap of 100 tasks per frame than drain and settle, so a frame always ends and the
        // clock moves.
        for (int n = 0; n < 100 && !looper.isIdle(); n++) {
            looper.runOneTask();
        }
        // A 16 ms step is about one frame at 60 frames per second, so delayed posts and animations
        // move forward as they would on screen.
        ShadowSystemClock.advanceBy(Duration.ofMillis(16));
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            // Drawing every window's root view drives the scroll and slide work done inside draw
            // calls.
            windows.getRootView(name).draw(CANVAS);
        }
    }

    /**
     * waitUntil for the screens that animate: frames pass, the clock moving, until the condition holds
     * (idling the looper alone never ends while ultra-ptr's refresh header re-posts its animation).
     */
    protected void waitFrames(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        // The condition is checked before the first frame, so a condition that already holds
        // returns without moving the clock.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            frame();
            try {
                // A 1 ms sleep is enough to let other threads run. The frames themselves move the
                // simulated time.
                Thread.sleep(1);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** What the text view with this id shows. */
    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    protected static String text(View parent, int id) {
        // A missing id or a view that is not a TextView throws, which fails the test.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Types into the field with this id, replacing what it held. */
    protected static void type(Activity screen, int id, String text) {
        ((android.widget.EditText) screen.findViewById(id)).setText(text);
    }

    /** The view showing exactly this text under the given one (shown or not), or null. */
    protected static View withText(View root, String text) {
        // The match is exact, on the text's String form, and is checked before the children.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                // Children are searched depth-first in index order, and the first match anywhere
                // wins.
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown view showing exactly this text in any window (screens, popups, dialogs), the newest window first; or null. */
    protected static View showing(String text) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String[] names = windows.getViewRootNames();
        // The root names are walked from the last one back, so a dialog or popup opened later is
        // searched before the screen under it.
        for (int i = names.length - 1; i >= 0; i--) {
            View found = showingIn(windows.getRootView(names[i]), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The shown view showing exactly this text under the given one, or null. */
    protected static View showingIn(View v, String text) {
        // Hidden views and everything under them are skipped, so text behind a GONE or INVISIBLE
        // parent is not found.
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = showingIn(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view showing exactly this text in any window. */
    protected View find(String text) {
        View found = showing(text);
        if (found == null) {
            throw new AssertionError("nothing shows \"" + text + "\"");
        }
        return found;
    }

    /**
     * At the end of the list the scroll stops again, so the load-more footer shows loading, and a
     * finger taps the footer there before the page is answered: the list's own touch handling
     * decides what that clicks.
     */
    protected void tapLoadingFooter(ListView list) {
        // While this lock is held the server state cannot be used, so the page request started by
        // the scroll stays unanswered. The footer is therefore still loading when it is tapped.
        synchronized (server.state()) { // the server answers once the finger is up
            Runnable toEnd = () -> {
                // The list is measured and laid out at its current size first, so scrollListBy
                // works on up-to-date children.
                list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
                list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
                // One scroll by the list's own height is assumed to reach the end.
                list.scrollListBy(list.getHeight());
            };
            toEnd.run();
            // The scroll listener is told the scroll has stopped, which starts loading the next
            // page and changes the footer.
            shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            // The changed footer can change the list's contents, so the list is laid out and
            // scrolled to the end again.
            toEnd.run();
            // getChildAt counts from the first visible row. With 21 rows and row 12 first visible,
            // the footer is child 20 - 12 = 8.
            View footer = list.getChildAt(list.getCount() - 1 - list.getFirstVisiblePosition());
            long now = SystemClock.uptimeMillis();
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                // DOWN and UP go to the footer's centre in list coordinates and share one time, so
                // the list treats them as a tap.
                list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, footer.getWidth() / 2f, footer.getTop() + footer.getHeight() / 2f, 0));
            }
            // Ten frames let the posted click and its follow-up run while the server is still held
            // back.
            for (int i = 0; i < 10; i++) {
                frame();
            }
        }
    }

    /** Answers the confirm dialog the last tap opened, after checking its question. */
    protected void confirm(String question) {
        // The question must be on screen first, otherwise find fails before anything is clicked.
        find(question);
        find("确定").performClick();
    }

    /** The picker's answer handed back to the screen that started it, as Android does when it finishes. */
    protected void answer(Activity screen, Activity picker) {
        // The picker's own start intent is passed back, which lets the shadow match the result to
        // the request that opened it.
        shadowOf(screen).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** What GuideActivity does on start: the dictionaries fetched and written to the app's cache files. */
    protected void cacheDictionaries() {
        Cached cached = new Cached();
        // The subscriber is registered before the request is posted, so the success event cannot
        // come before anyone listens.
        EventBus.getDefault().register(cached);
        ReqDictionariesEvent event = new ReqDictionariesEvent();
        event.pCodes = CommonUtils.getCodeList();
        EventBus.getDefault().post(event);
        try {
            // waitFrames is used because the wait is spread over frames with a moving clock, not a
            // plain looper drain.
            waitFrames("the dictionaries cached", () -> cached.done);
        } finally {
            // The subscriber is unregistered even on timeout, so a later test does not hold it.
            EventBus.getDefault().unregister(cached);
        }
    }

    public static class Cached {
        /**
         * Volatile because onEvent may run on the thread that posted the event, not on the one
         * polling done.
         */
        volatile boolean done;

        public void onEvent(ReqDictionariesEvent.ReqDictionariesSucEvent event) {
            done = true;
        }
    }

    /** What a task or free time says of itself, running this week (amt in cents). */
    protected static JsonObject info(String name, String amtType, String amt, String state) {
        JsonObject i = new JsonObject();
        i.addProperty("name", name);
        // The key "descrption" is written with the same spelling BaseInfo uses.
        i.addProperty("descrption", name + "的说明");
        // The dates from CommonUtils get a midnight time appended, so the item runs from today to
        // a week later.
        i.addProperty("bgnTm", CommonUtils.getCurrentDate() + " 00:00:00");
        i.addProperty("endTm", CommonUtils.getDateOneWeekLater() + " 00:00:00");
        i.addProperty("workSite", "人民路1号");
        i.addProperty("amtType", amtType);
        i.addProperty("amt", amt);
        i.addProperty("state", state);
        return i;
    }

    /** A task ("task") or free time ("free") its owner sent to the server; a published task (state "1") is paid for. */
    protected Model.Item publish(Model.User owner, String kind, JsonObject info) {
        JsonObject q = new JsonObject();
        q.addProperty("token", owner.token);
        q.add(kind + "Info", info);
        // The request goes through the server state directly under "add_task" or "add_free". Its
        // answer is read as a JSON object with an "id".
        String id = ((JsonObject) server.state().call("add_" + kind, q, server.url())).get("id").getAsString();
        if (kind.equals("task")) {
            // Only a task with state "1" is settled. Other states, and all free items, keep the
            // server's default.
            if ("1".equals(info.get("state").getAsString())) {
                server.state().settle(id);
            }
            // The item is read back from the state's map, as the server stored it.
            return server.state().tasks.get(id);
        }
        return server.state().frees.get(id);
    }

    /** Every event the bus delivers on the main thread. */
    public static class Seen {
        /**
         * A CopyOnWriteArrayList lets first() loop over the events while new deliveries are added.
         */
        public final List<Object> events = new CopyOnWriteArrayList<>();

        /**
         * With Object as the parameter, this catches every event posted, since the bus matches
         * subscribers through the event's type hierarchy.
         */
        public void onEventMainThread(Object e) {
            events.add(e);
        }
    }

    /** Posts the request and returns the first answer of the given class; a fail event before it fails the test. */
    protected <T> T send(Object request, Class<T> answer) {
        // The subscriber is registered once per test and reused by every send in it.
        if (seen == null) {
            seen = new Seen();
            EventBus.getDefault().register(seen);
        }
        // Clearing before posting keeps the answers to earlier sends from being taken as this
        // one's.
        seen.events.clear();
        EventBus.getDefault().post(request);
        waitUntil(answer.getSimpleName(), () -> first(answer) != null);
        Object got = first(answer);
        // When first() returned a fail event, its public "res_msg" field goes into the failure
        // message.
        if (!answer.isInstance(got)) {
            throw new AssertionError("expected " + answer.getSimpleName() + ", got " + got.getClass().getSimpleName() + ": " + field(got, "res_msg"));
        }
        return answer.cast(got);
    }

    private Object first(Class<?> answer) {
        for (Object e : seen.events) {
            // A class whose name contains "Fail" counts as an error answer, unless the caller
            // asked for a fail class itself. Asking for a success event while a login fail event
            // comes first returns the fail event.
            if (answer.isInstance(e) || (!answer.getSimpleName().contains("Fail") && e.getClass().getSimpleName().contains("Fail"))) {
                return e;
            }
        }
        return null;
    }

    private static Object field(Object o, String name) {
        try {
            // getField only sees public fields. A missing field gives null in the message, not an
            // error.
            return o.getClass().getField(name).get(o);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
