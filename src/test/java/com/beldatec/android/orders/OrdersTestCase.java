/*
 * Sets up orders on the stub server through the same named calls the app makes, and drives the
 * order list screens under Robolectric. Every server request goes through call, which adds the
 * acting user's token to the request. Items are published with task and free, then moved forward
 * with apply, choose and step, and isTask reads the item's stype to pick between the task and free
 * field names. The screen helpers open a list from the Mine tab, wait for pull-to-refresh screens
 * to settle, lay out a ListView so its rows exist as views, trigger the load-more scroll and
 * answer popup menus. The tests make their server calls before opening a screen, so the screen's
 * first load already sees them.
 */
package com.beldatec.android.orders;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.beldatec.R;
import com.beldatec.android.AppTestCase;
import com.beldatec.android.ui.activity.MainActivity;
import com.beldatec.stubs.server.Model;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Orders set up on the server as the app would send them, and the taps the order screens need. */
abstract class OrdersTestCase extends AppTestCase {

    /**
     * Adds the token to q itself, so the caller's object is changed. The cast assumes the named
     * server call returns a JsonElement, and the result is passed back untouched.
     */
    JsonElement call(String name, Model.User as, JsonObject q) {
        q.addProperty("token", as.token);
        return (JsonElement) server.state().call(name, q, server.url());
    }

    /** A task published by its owner (single price, cents); paid unless it is a draft (state "0"). */
    Model.Item task(Model.User owner, String name, String amt, String state) {
        // The "1" passed to info is what isTask later reads back from stype to treat the item as a
        // task.
        return publish(owner, "task", info(name, "1", amt, state));
    }

    /** Free time offered by its owner (amt cents per day), or saved as a draft (state "0"). */
    Model.Item free(Model.User owner, String name, String amt, String state) {
        return publish(owner, "free", info(name, "0", amt, state));
    }

    /**
     * Only stype "1" counts as a task; "0", which free uses, and any other value take the
     * free-time branch everywhere below.
     */
    private static boolean isTask(Model.Item it) {
        return "1".equals(it.stype);
    }

    /** An application: a task at its price, free time bought and paid. */
    void apply(Model.User applicant, Model.Item it) {
        JsonObject q = new JsonObject();
        // Each item kind uses its own field names for the same id and type: taId and taskType for
        // a task, frId and freeType for free time.
        q.addProperty(isTask(it) ? "taId" : "frId", it.id);
        // Type "1" with state "2" is the application request; choose sends the same type with
        // state "1", and addFollow sends type "0".
        q.addProperty(isTask(it) ? "taskType" : "freeType", "1");
        q.addProperty("state", "2");
        q.addProperty("amt", it.amt);
        // The reply is read as a string id. For free time, settle pays that purchase at once, so
        // the bought time is already paid when a screen loads; a task application is not settled.
        String id = call(isTask(it) ? "operate_task" : "operate_free", applicant, q).getAsString();
        if (!isTask(it)) {
            server.state().settle(id);
        }
    }

    /** The owner's choice of this applicant (the request carries the applicant's token). */
    void choose(Model.User applicant, Model.Item it) {
        JsonObject q = new JsonObject();
        q.addProperty(isTask(it) ? "taId" : "frId", it.id);
        q.addProperty(isTask(it) ? "taskType" : "freeType", "1");
        q.addProperty("state", "1");
        // The request has the same shape as apply's, with state "1"; nothing is settled here.
        call(isTask(it) ? "operate_task" : "operate_free", applicant, q);
    }

    /** The order's next step by the given side: SUBMIT_* (delivered) or *_REVIEWED (approved). */
    void step(String name, Model.User as, Model.Item it) {
        JsonObject q = new JsonObject();
        // Only the item id is sent. The name picks the server operation, for example "submit_free"
        // for the owner's delivery of free time.
        q.addProperty(isTask(it) ? "taId" : "frId", it.id);
        call(name, as, q);
    }

    void addFollow(Model.User user, Model.Item it) {
        JsonObject q = new JsonObject();
        // Uses the same operate call as apply, but with type "0", which tells this request apart
        // from an application.
        q.addProperty(isTask(it) ? "taId" : "frId", it.id);
        q.addProperty(isTask(it) ? "taskType" : "freeType", "0");
        q.addProperty("state", "1");
        call(isTask(it) ? "operate_task" : "operate_free", user, q);
    }

    /** The Mine tab's row opens the screen. */
    <T extends Activity> T fromMine(int row, Class<T> screen) {
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.tab_mine).performClick();
        // The condition is always true, so this only lets the Mine tab's own load run its frames
        // plus the fixed pause before the row is tapped.
        await("the Mine tab", () -> true);
        main.findViewById(row).performClick();
        // follow returns the activity that the row's tap started, typed as the requested screen
        // class.
        return follow(main, screen);
    }

    /**
     * waitFrames for screens with a pull-to-refresh header. Once the
     * condition holds, the screen is left a second more to finish what it delayed (the header
     * keeps showing the refresh for a while and only then takes a new one).
     */
    void await(String what, BooleanSupplier condition) {
        // One frame runs before the first check, so work posted by the previous tap has started
        // before the condition is first tested.
        frame();
        waitFrames(what, condition);
        // The pause is a fixed 64 frames rather than a condition, so it happens even when nothing
        // is pending.
        for (int i = 0; i < 64; i++) {
            frame();
        }
    }

    void awaitToast(String text) {
        // Only the newest toast is compared. A matching toast that was followed by another one
        // does not end the wait.
        await("toast \"" + text + "\"", () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for this many rows (the load-more footer not counted). */
    ListView rows(Activity screen, int listId, int count) {
        return rows(screen.getWindow().getDecorView(), listId, count);
    }

    ListView rows(View page, int listId, int count) {
        ListView list = page.findViewById(listId);
        // The adapter count includes the load-more footer. For example, ten rows plus the footer
        // give 11, and 11 - 1 = 10. The lambda re-reads the list on every frame.
        await(count + " rows", () -> list.getAdapter().getCount() - list.getFooterViewsCount() == count);
        return list;
    }

    /** The view with this id in the row at this position (the list laid out first). */
    View inRow(ListView list, int position, int id) {
        // Robolectric does not lay out the list by itself. A fixed 480 by 4000 pixel pass creates
        // child views for the rows that fit, and the position is shifted by the first visible
        // position to get the child index.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        View found = list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(id);
        // This error covers only a row that exists but lacks the view.
        if (found == null) {
            throw new AssertionError("row " + position + " has no such view");
        }
        return found;
    }

    /** Scrolls to the end of the list and lets it ask for the next page. */
    void scrollToEnd(ListView list) {
        // getCount includes the footer, so the last position is the footer. Selecting it brings
        // the footer into the laid-out rows.
        list.setSelection(list.getCount() - 1);
        // Lays the list out with the footer visible, and fails if the footer has no loadMoreLlyt.
        inRow(list, list.getCount() - 1, R.id.loadMoreLlyt);
        // Calls the app's scroll listener directly with an idle state, the event the screen checks
        // before it asks for the next page.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Picks an item of the popup menu the last tap opened. */
    void pick(int itemId) {
        // Reads the popup most recently shown. findItem returns null if that menu has no item with
        // this id.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = menu.getMenu().findItem(itemId);
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
    }
}
