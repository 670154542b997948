/*
 * Tests the list of orders the logged-in user applied for or took, opened from the Mine tab rows.
 * It covers delivering a chosen task, paging ten rows at a time until the end toast, and approving
 * delivered free time. Each test registers an owner directly on the stub server, logs in as a
 * second user and builds the orders with the OrdersTestCase helpers before the screen opens. It
 * then taps rows and filters, and waits for the list to reload.
 */
package com.beldatec.android.orders;

import android.widget.ListView;
import android.widget.TextView;

import com.beldatec.R;
import com.beldatec.android.ui.activity.ReceiveListActivity;
import com.beldatec.stubs.server.Model;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ReceiveListTest extends OrdersTestCase {

    @Test
    public void deliverATaskITook() {
        Model.User owner = server.state().register("13900000001", "abc123");
        Model.User me = login("13900000002", "abc123");
        // The amount is in cents, and state "1" publishes the task, so the owner pays for it up
        // front.
        Model.Item task = task(owner, "搬家", "5000", "1");
        apply(me, task);
        choose(me, task);
        // This second task is applied for but never chosen, so only the first task is waiting for
        // delivery and the list shows one row.
        apply(me, task(owner, "打扫", "4000", "1"));
        ReceiveListActivity screen = fromMine(R.id.waitDeliverTv, ReceiveListActivity.class);
        ListView list = rows(screen, R.id.listView, 1);
        assertEquals("搬家", ((TextView) inRow(list, 0, R.id.taskDeliveryNameTv)).getText().toString());
        inRow(list, 0, R.id.taskDeliveryDeliveryTv).performClick();
        confirm("交付");
        // task is the server's own model object, so its state changes as soon as the app's
        // delivery call reaches the stub.
        await("the task delivered", () -> "3".equals(task.state));
        rows(screen, R.id.listView, 0); // the list reloads: nothing left to deliver

        screen.findViewById(R.id.listStateTv).performClick();
        pick(R.id.total);
        // Under the total filter both tasks show: the second application and the delivered task.
        rows(screen, R.id.listView, 2);
        assertEquals(3, list.getAdapter().getItemViewType(1)); // delivered, in review
    }

    @Test
    public void pagesOfWhatIApplied() {
        Model.User owner = server.state().register("13900000001", "abc123");
        Model.User me = login("13900000002", "abc123");
        // Eleven applications make one full page of ten and a second page of one.
        for (int i = 1; i <= 11; i++) {
            apply(me, task(owner, "任务" + i, "5000", "1"));
        }
        ReceiveListActivity screen = fromMine(R.id.receiveListTv, ReceiveListActivity.class);
        ListView list = rows(screen, R.id.listView, 10);
        scrollToEnd(list);
        scrollToEnd(list); // again before the page arrives: it is asked for once
        // If the repeated scroll had asked again, the second page would have been appended twice
        // and the count would pass 11.
        rows(screen, R.id.listView, 11);
        scrollToEnd(list);
        // The third scroll comes after the last page has loaded, so it only shows the end-of-data
        // toast.
        awaitToast("没有更多数据了");
    }

    @Test
    public void approveFreeTimeIBought() {
        Model.User owner = server.state().register("13900000001", "abc123");
        Model.User me = login("13900000002", "abc123");
        Model.Item free = free(owner, "家教", "3000", "1");
        // apply settles the free-time purchase at once, then choose and the owner's submit_free
        // bring it to the point where the buyer reviews it.
        apply(me, free);
        choose(me, free);
        step("submit_free", owner, free);
        ReceiveListActivity screen = fromMine(R.id.auditingTv, ReceiveListActivity.class);
        ListView list = rows(screen, R.id.listView, 1);
        inRow(list, 0, R.id.freeReviewReviewTv).performClick();
        confirm("审核");
        await("the free approved", () -> "4".equals(free.state));
        // Approval passes the full amount of 3000 to the owner, whose balance starts at zero after
        // registering.
        assertEquals(3000, owner.balance);
        rows(screen, R.id.listView, 0);

        screen.findViewById(R.id.listStateTv).performClick();
        pick(R.id.total);
        rows(screen, R.id.listView, 1);
        screen.findViewById(R.id.listTypeTv).performClick();
        // Only free time was bought, so filtering by type task leaves the list empty.
        pick(R.id.task);
        rows(screen, R.id.listView, 0);
    }
}
