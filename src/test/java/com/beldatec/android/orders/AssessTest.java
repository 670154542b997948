/*
 * Rates finished orders on AssessActivity from three sides: the publisher of a task rating its
 * worker, the owner of free time rating its buyer, and a buyer rating the owner. Each test moves
 * an item to the rateable point with apply, choose and step, opens the order list from the Mine
 * screen, taps the row's rate button and fills the screen through rate. The stored comment's
 * fields are joined with '/' into one string, so a single assertion checks them together.
 */
package com.beldatec.android.orders;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.beldatec.R;
import com.beldatec.android.ui.activity.AssessActivity;
import com.beldatec.android.ui.activity.ReceiveListActivity;
import com.beldatec.android.ui.activity.SendListActivity;
import com.beldatec.android.ui.activity.TaskApplicantListActivity;
import com.beldatec.stubs.server.Model;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AssessTest extends OrdersTestCase {

    /**
     * rate fills the four bars in a fixed order, task then technology then communication then
     * attitude, types the comment and submits. The stored fields rwwc, jsnl, gtnl and fwtd follow
     * that same order.
     */
    private void rate(AssessActivity screen, int task, int skill, int talk, int manner, String comment) {
        ((RatingBar) screen.findViewById(R.id.taskRatingBar)).setRating(task);
        ((RatingBar) screen.findViewById(R.id.technologyRatingBar)).setRating(skill);
        ((RatingBar) screen.findViewById(R.id.communicateRatingBar)).setRating(talk);
        ((RatingBar) screen.findViewById(R.id.attitudesRatingBar)).setRating(manner);
        ((EditText) screen.findViewById(R.id.editText)).setText(comment);
        screen.findViewById(R.id.submitTv).performClick();
    }

    /**
     * only first asserts that exactly one comment exists, so a duplicate or missing save fails
     * here before any field is read.
     */
    private Model.Comment only() {
        assertEquals(1, server.state().comments.size());
        return server.state().comments.values().iterator().next();
    }

    @Test
    public void rateWhoDidMyTask() {
        Model.User me = login("13900000001", "abc123");
        Model.User worker = server.state().register("13900000002", "abc123");
        Model.Item task = task(me, "搬家", "5000", "1");
        apply(worker, task);
        choose(worker, task);
        step("submit_task", worker, task);
        step("task_reviewed", me, task);
        SendListActivity list = fromMine(R.id.waitEvaluate1Tv, SendListActivity.class);
        inRow(rows(list, R.id.listView, 1), 0, R.id.task_wait_evaluate_evaluate_tv).performClick();
        AssessActivity screen = follow(list, AssessActivity.class);
        rate(screen, 5, 4, 3, 2, "准时完成#好评");
        awaitToast("评价成功");
        assertTrue(screen.isFinishing());
        Model.Comment c = only();
        // When the publisher rates the worker of a task, the comment points at the task with type
        // 0 and funType 1, and names the worker as objUserId.
        assertEquals(task.id + "/0/1/" + worker.id, c.objectId + "/" + c.type + "/" + c.funType + "/" + c.objUserId);
        // The four bar values and the text, '#' included, are stored as given: 5/4/3/2 in rate's
        // order.
        assertEquals("5/4/3/2 准时完成#好评", c.rwwc + "/" + c.jsnl + "/" + c.gtnl + "/" + c.fwtd + " " + c.context);
        // Rating moves the task to state "5".
        assertEquals("5", task.state);

        // Reopening the screen with the same intent and submitting again is refused with a toast,
        // and the comment count stays at 1.
        AssessActivity again = start(AssessActivity.class, screen.getIntent());
        rate(again, 1, 1, 1, 1, "");
        awaitToast("您已经评价过了");
        assertEquals(1, server.state().comments.size());
    }

    @Test
    public void rateWhoBoughtMyFreeTime() {
        Model.User me = login("13900000001", "abc123");
        Model.User buyer = server.state().register("13900000002", "abc123");
        Model.Item free = free(me, "家教", "3000", "1");
        apply(buyer, free);
        choose(buyer, free);
        step("submit_free", me, free);
        step("free_reviewed", buyer, free);
        SendListActivity list = fromMine(R.id.mySendListTv, SendListActivity.class);
        inRow(rows(list, R.id.listView, 1), 0, R.id.free_wait_evaluate_evaluate).performClick();
        AssessActivity screen = follow(list, AssessActivity.class);
        rate(screen, 5, 5, 4, 4, "很用心");
        awaitToast("评价成功");
        Model.Comment c = only();
        // When the owner rates the buyer of free time, the comment has type 1 and funType 1, and
        // the item also reaches state "5".
        assertEquals(free.id + "/1/1/" + buyer.id + "/5", c.objectId + "/" + c.type + "/" + c.funType + "/" + c.objUserId + "/" + free.state);
        // the completed row's button rates the same free time
        SendListActivity done = fromMine(R.id.mySendListTv, SendListActivity.class);
        // A completed row has its own add-rating button, which must open the rating screen for the
        // same item.
        inRow(rows(done, R.id.listView, 1), 0, R.id.free_complete_add_evaluate).performClick();
        // The item id reaches AssessActivity as the "freeId" extra.
        assertEquals(free.id, follow(done, AssessActivity.class).getIntent().getStringExtra("freeId"));
    }

    @Test
    public void rateFreeTimeIBought() {
        Model.User owner = server.state().register("13900000001", "abc123");
        Model.User me = login("13900000002", "abc123");
        Model.Item free = free(owner, "家教", "3000", "1");
        apply(me, free);
        choose(me, free);
        step("submit_free", owner, free);
        step("free_reviewed", me, free);
        ReceiveListActivity list = fromMine(R.id.waitEvaluate1Tv2, ReceiveListActivity.class);
        inRow(rows(list, R.id.listView, 1), 0, R.id.freeWaitratedRatedTv).performClick();
        AssessActivity screen = follow(list, AssessActivity.class);
        rate(screen, 4, 4, 5, 5, "讲得清楚");
        awaitToast("评价成功");
        Model.Comment c = only();
        // On the buyer's side the comment has funType 0, and objUserId is the owner.
        assertEquals(free.id + "/1/0/" + owner.id, c.objectId + "/" + c.type + "/" + c.funType + "/" + c.objUserId);
        assertEquals("4/4/5/5 讲得清楚", c.rwwc + "/" + c.jsnl + "/" + c.gtnl + "/" + c.fwtd + " " + c.context);

        // the good rating counts for the owner, who now applies for a task of mine
        Model.Item task = task(me, "搬家", "5000", "1");
        apply(owner, task);
        SendListActivity mine = fromMine(R.id.mySendListTv, SendListActivity.class);
        inRow(rows(mine, R.id.listView, 1), 0, R.id.task_WRT_select_tv).performClick();
        TaskApplicantListActivity applicants = follow(mine, TaskApplicantListActivity.class);
        // The owner's integral, shown as "1积分" in the applicant row, reflects the rating just
        // saved.
        assertEquals("1积分", ((TextView) inRow(rows(applicants, R.id.lv, 1), 0, R.id.integralTv)).getText().toString());
    }
}
