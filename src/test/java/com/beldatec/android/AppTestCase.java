package com.beldatec.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.beldatec.android.api.AppSettings;
import com.beldatec.android.api.ApiEndpoints;
import com.beldatec.android.data.AppHelper;
import com.beldatec.stubs.server.BackendServer;
import com.beldatec.stubs.server.Model;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the backend stand-in runs in-process on a free port (one per sandbox,
 * emptied before each test), the app's server setting points at it, and the activities a test
 * starts are destroyed after it so that none stays subscribed to the event bus.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    private static BackendServer running;

    protected BackendServer server;
    protected android.app.Application app;
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void startBackend() {
        if (running == null) {
            running = new BackendServer(0).start();
            AppSettings.serverUrl = running.url();
        }
        if (!ApiEndpoints.LOGIN_URL.startsWith(running.url())) {
            throw new IllegalStateException("ApiEndpoints was read before the test set the server: " + ApiEndpoints.LOGIN_URL);
        }
        server = running;
        server.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void destroyActivities() {
        for (ActivityController<?> c : started) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished and destroyed by the screen itself
            }
        }
        started.clear();
    }

    /** Destroys the started activities that have finished, as Android does, so they leave the event bus. */
    protected void destroyFinished() {
        for (java.util.Iterator<ActivityController<?>> i = started.iterator(); i.hasNext(); ) {
            ActivityController<?> c = i.next();
            if (c.get().isFinishing()) {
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
        Model.User user = server.state().register(mobile, password);
        AppHelper.setToken(app, user.token);
        return user;
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(app, type));
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        started.add(controller);
        return controller.setup().get();
    }

    /** Starts the activity the given one asked for last, with the extras it passed. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || next.getComponent() == null || !next.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to be started, was " + next);
        }
        return start(expected, next);
    }

    /** Runs the main looper until the condition holds: answers come back on okhttp's and EventBus's threads. */
    protected void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected void waitForToast(String text) {
        waitUntil("toast \"" + text + "\"", () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
