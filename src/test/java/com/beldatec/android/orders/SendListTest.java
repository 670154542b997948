/*
 * Tests the list of items the logged-in user published, opened from the Mine tab or started
 * directly. It covers paging with a lost network, the type and state filters and the labels they
 * leave, and stopping, deleting and republishing items. The network is taken away by clearing the
 * shadow ConnectivityManager's active network and given back from a saved NetworkInfo. Row actions
 * are checked against the stub server's model objects, which the app's calls update.
 */
package com.beldatec.android.orders;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.beldatec.R;
import com.beldatec.android.ui.activity.SendFreeActivity;
import com.beldatec.android.ui.activity.SendListActivity;
import com.beldatec.stubs.server.Model;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SendListTest extends OrdersTestCase {

    @Test
    public void whatIPublishedPagesAndFilters() {
        Model.User me = login("13900000001", "abc123");
        for (int i = 1; i <= 11; i++) {
            // Eleven tasks, one free item and one draft. Only twelve rows are expected later, so
            // the draft never shows in this list.
            task(me, "任务" + i, "5000", "1");
        }
        free(me, "家教", "3000", "1");
        task(me, "草稿", "5000", "0");
        SendListActivity screen = fromMine(R.id.mySendListTv, SendListActivity.class);
        ListView list = rows(screen, R.id.listView, 10);
        // The free item was published after the tasks and sits at the top of the list.
        assertEquals("家教", ((TextView) inRow(list, 0, R.id.free_wr_name_tv)).getText().toString());
        ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
        // The original network info is saved so that it can be restored after the offline step.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        // With no active network, the load-more request fails before it reaches the server and
        // shows the connection toast.
        scrollToEnd(list);
        awaitToast("网络连接失败");
        shadowOf(network).setActiveNetworkInfo(online);
        scrollToEnd(list);
        scrollToEnd(list); // again before the page arrives: it is asked for once
        // Ten rows from the first page plus two from the second.
        rows(screen, R.id.listView, 12);
        scrollToEnd(list);
        awaitToast("没有更多数据了");

        screen.findViewById(R.id.listTypeTv).performClick();
        pick(R.id.free);
        rows(screen, R.id.listView, 1);
        assertEquals("空闲", ((TextView) screen.findViewById(R.id.listTypeTv)).getText().toString());
        screen.findViewById(R.id.listStateTv).performClick();
        pick(R.id.item2);
        // The state filter the test picks here leaves none of the newly published items in the
        // list.
        rows(screen, R.id.listView, 0);
        assertEquals("进行中", ((TextView) screen.findViewById(R.id.listStateTv)).getText().toString());
    }

    @Test
    public void startedOfflineThenFilteredOnline() {
        Model.User me = login("13900000001", "abc123");
        free(me, "家教", "3000", "1");
        ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        // Started directly rather than from the Mine tab, so the screen's first load itself runs
        // offline.
        SendListActivity screen = start(SendListActivity.class);
        awaitToast("网络连接失败");
        shadowOf(network).setActiveNetworkInfo(online);
        screen.findViewById(R.id.listTypeTv).performClick(); // the refresh ended, so the menu opens
        pick(R.id.free);
        rows(screen, R.id.listView, 1);
    }

    @Test
    public void cancelDeleteAndRepublish() {
        Model.User me = login("13900000001", "abc123");
        Model.Item task = task(me, "搬家", "5000", "1");
        Model.Item free = free(me, "家教", "3000", "1");
        // This Mine tab row opens the screen with the state filter already set, as the label
        // checked next shows.
        SendListActivity screen = fromMine(R.id.waitReceiveTaskTv, SendListActivity.class);
        assertEquals("待接单", ((TextView) screen.findViewById(R.id.listStateTv)).getText().toString());
        // The free item, published later, is at position 0 and the task is at position 1.
        ListView list = rows(screen, R.id.listView, 2);

        inRow(list, 1, R.id.task_WR_stop_tv).performClick();
        confirm("确定要取消吗？");
        // The task's state on the server model is the signal that the stop call went through.
        await("the task stopped", () -> "7".equals(task.state));
        assertEquals(5000, me.balance); // its payment refunded
        inRow(list, 1, R.id.task_close_del_tv).performClick();
        confirm("删除");
        // After the delete, one item row remains together with the footer.
        await("the row removed", () -> list.getAdapter().getCount() == 2 /* with the footer */);
        assertFalse(server.state().tasks.containsKey(task.id));

        inRow(list, 0, R.id.free_wr_stop_tv).performClick();
        confirm("确定要取消吗？");
        await("the free stopped", () -> "7".equals(free.state));
        // Republishing a stopped free item opens the free-time form for that item and closes this
        // list.
        inRow(list, 0, R.id.free_close_again_rel_tv).performClick();
        Intent republish = shadowOf(screen).getNextStartedActivity();
        assertEquals(SendFreeActivity.class.getName(), republish.getComponent().getClassName());
        assertEquals(free.id, republish.getStringExtra("freeId"));
        assertTrue(screen.isFinishing());
    }
}
