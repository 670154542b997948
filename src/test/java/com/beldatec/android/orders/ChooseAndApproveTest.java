/*
 * Checks the publisher's side after people apply: choosing one applicant for a task or for free
 * time, paging applicant lists, an applicant list with nobody in it, and approving or delivering
 * work from the awaiting-review list. Tests seed users and items in the stub server's state, open
 * SendListActivity from the Mine screen, follow a row's button to an applicant screen and confirm
 * in a dialog. After a choice, answer is called with the list screen and the finished child
 * screen, and the test waits for the list row to change. Several checks render one row into
 * another row's view to prove that recycled views are reset.
 */
package com.beldatec.android.orders;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beldatec.R;
import com.beldatec.android.ui.activity.FreeApplicantListActivity;
import com.beldatec.android.ui.activity.SendListActivity;
import com.beldatec.android.ui.activity.TaskApplicantListActivity;
import com.beldatec.stubs.server.Model;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ChooseAndApproveTest extends OrdersTestCase {

    @Test
    public void chooseWhoTakesMyTask() {
        Model.User me = login("13900000001", "abc123");
        Model.User first = server.state().register("13900000002", "abc123");
        Model.User second = server.state().register("13900000003", "abc123");
        second.nickName = "小李";
        Model.Item task = task(me, "搬家", "5000", "1");
        apply(first, task);
        apply(second, task);
        // The relation first in the map's iteration order gets an empty amount, so one applicant
        // row has no amount to show.
        server.state().relations.values().iterator().next().amt = ""; // the first named no amount
        SendListActivity screen = fromMine(R.id.mySendListTv, SendListActivity.class);
        ListView list = rows(screen, R.id.listView, 1);
        // Row 0 summarises the applicant count, here two.
        assertEquals("2人申请", ((TextView) inRow(list, 0, R.id.task_WRT_stateValueTv)).getText().toString());
        inRow(list, 0, R.id.task_WRT_select_tv).performClick();

        TaskApplicantListActivity applicants = follow(screen, TaskApplicantListActivity.class);
        ListView people = rows(applicants, R.id.lv, 2);
        assertEquals("小李", ((TextView) inRow(people, 1, R.id.nameTv)).getText().toString());
        inRow(people, 1, R.id.selectTv).performClick();
        find("确定").performClick(); // the bottom dialog's sure button
        await("the choice", applicants::isFinishing);
        assertEquals("选择成功", ShadowToast.getTextOfLatestToast());
        // Choosing an applicant moves the task to state "2".
        assertEquals("2", task.state);
        answer(screen, applicants);
        // Row 0 turns into view type 2 once the list has reloaded.
        await("the running row", () -> list.getAdapter().getItemViewType(0) == 2);

        inRow(list, 0, R.id.task_running_watch_recevice_list_tv).performClick();
        TaskApplicantListActivity chosen = follow(screen, TaskApplicantListActivity.class);
        people = rows(chosen, R.id.lv, 2);
        assertEquals(View.VISIBLE, inRow(people, 1, R.id.isSelectIv).getVisibility());
        // The chosen applicant is marked, and the row's bottom buttons are hidden.
        assertEquals(View.GONE, inRow(people, 1, R.id.bottomLlyt).getVisibility());
        // the row recycled for the first applicant shows no amount
        assertEquals("¥50.0", text(people.getChildAt(1), R.id.moneyTv));
        // When child 1's view is reused for row 0, the applicant with no amount, the text must
        // become empty, not keep ¥50.0.
        assertEquals("", text(people.getAdapter().getView(0, people.getChildAt(1), people), R.id.moneyTv));
    }

    @Test
    public void applicantsComeInPages() {
        Model.User me = login("13900000001", "abc123");
        Model.Item task = task(me, "搬家", "5000", "1");
        Model.Item free = free(me, "家教", "3000", "1");
        // Eleven applicants, 13900000010 to 13900000020, apply to both items: a full first page of
        // 10 plus one more.
        for (int i = 10; i <= 20; i++) {
            Model.User applicant = server.state().register("139000000" + i, "abc123");
            apply(applicant, task);
            apply(applicant, free);
        }
        // The first relation found for the free item is set to state "1", so its row must show the
        // chosen mark.
        server.state().relations.values().stream().filter(r -> r.itemId.equals(free.id)).findFirst().get().state = "1"; // the first buyer is chosen
        Activity tasks = start(TaskApplicantListActivity.class, new Intent(app, TaskApplicantListActivity.class).putExtra("taskId", task.id));
        Activity frees = start(FreeApplicantListActivity.class, new Intent(app, FreeApplicantListActivity.class).putExtra("freeId", free.id));
        ListView people = null;
        for (Activity screen : new Activity[]{tasks, frees}) {
            people = rows(screen, R.id.lv, 10);
            scrollToEnd(people);
            scrollToEnd(people); // again before the page arrives: it is asked for once
            // The second page brings the count to 11.
            rows(screen, R.id.lv, 11);
        }
        // the chosen buyer's row recycled for the next buyer shows no choice
        assertEquals(View.VISIBLE, inRow(people, 0, R.id.isSelectIv).getVisibility());
        assertEquals(View.GONE, people.getAdapter().getView(1, people.getChildAt(0), people).findViewById(R.id.isSelectIv).getVisibility());
    }

    @Test
    public void chooseWhoBoughtMyFreeTime() {
        Model.User me = login("13900000001", "abc123");
        Model.User first = server.state().register("13900000002", "abc123");
        Model.User second = server.state().register("13900000003", "abc123");
        Model.Item free = free(me, "家教", "3000", "1");
        apply(first, free);
        apply(second, free);
        // The second free item has no applicants. The tap on row 1 below reaches the item with two
        // buyers, so this later item sits at row 0.
        free(me, "无人问津", "3000", "1");
        SendListActivity screen = fromMine(R.id.mySendListTv, SendListActivity.class);
        ListView list = rows(screen, R.id.listView, 2);
        inRow(list, 1, R.id.free_WRT_select_tv).performClick();

        FreeApplicantListActivity buyers = follow(screen, FreeApplicantListActivity.class);
        ListView people = rows(buyers, R.id.lv, 2);
        inRow(people, 1, R.id.selectTv).performClick();
        find("确定").performClick();
        await("the choice", buyers::isFinishing);
        assertEquals("2", free.state);
        // The buyer who was not chosen gets the 3000 back, and the chosen one keeps a balance of
        // 0.
        assertEquals(3000, first.balance); // the one not chosen gets the money back
        assertEquals(0, second.balance);

        // an order nobody applied for: its applicant list says so
        step("stop_task", me, task(me, "空单", "5000", "1"));
        answer(screen, buyers);
        // Four adapter entries are the three items plus the footer, and the new stopped task is
        // row 0 with view type 7.
        await("the stopped task", () -> list.getAdapter().getCount() == 4 /* with the footer */ && list.getAdapter().getItemViewType(0) == 7);
        inRow(list, 0, R.id.task_close_watch_recevice_list_tv).performClick();
        TaskApplicantListActivity nobody = follow(screen, TaskApplicantListActivity.class);
        awaitToast("没有接单申请人！");
        // Subtracting the one footer leaves no applicant rows.
        assertEquals(0, ((ListView) nobody.findViewById(R.id.lv)).getAdapter().getCount() - 1);
    }

    @Test
    public void approveDeliveredWork() {
        Model.User me = login("13900000001", "abc123");
        Model.User worker = server.state().register("13900000002", "abc123");
        Model.Item task = task(me, "搬家", "5000", "1");
        apply(worker, task);
        choose(worker, task);
        step("submit_task", worker, task);
        Model.Item free = free(me, "家教", "3000", "1");
        apply(worker, free);
        choose(worker, free);

        // The awaiting-review list names its filter "待审核" in the header.
        SendListActivity screen = fromMine(R.id.waitAuditingTv, SendListActivity.class);
        assertEquals("待审核", ((TextView) screen.findViewById(R.id.listStateTv)).getText().toString());
        ListView list = rows(screen, R.id.listView, 1);
        inRow(list, 0, R.id.task_wait_check_sure_tv).performClick();
        confirm("请审核");
        awaitToast("审核通过");
        // Approval sets the task to "4" and pays the worker 5000.
        assertEquals("4", task.state);
        assertEquals(5000, worker.balance);
        // The approved task leaves this list.
        rows(screen, R.id.listView, 0);

        // Tapping the header and picking item2 switches the filter, and the running free item then
        // appears.
        screen.findViewById(R.id.listStateTv).performClick();
        pick(R.id.item2);
        rows(screen, R.id.listView, 1);
        inRow(list, 0, R.id.free_running_ready_tv).performClick();
        confirm("交付");
        awaitToast("交付成功");
        // Delivery sets the free item to "3", and it leaves the list.
        assertEquals("3", free.state);
        rows(screen, R.id.listView, 0);
    }
}
