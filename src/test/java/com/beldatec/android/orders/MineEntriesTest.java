/*
 * Covers the Mine screen entries that open two-tab pages, namely ratings received, the draft box
 * and followed items, and also publishing a reward. Tab pages are reached through page, and rows
 * and inRow then wait for and read list rows as in the other order tests. Drafts are items created
 * with state "0": deleting one goes through a confirm dialog and is checked against the server's
 * maps, and editing one starts the matching publish activity with the item's id.
 */
package com.beldatec.android.orders;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.beldatec.R;
import com.beldatec.android.ui.activity.DraftBoxActivity;
import com.beldatec.android.ui.activity.FreeApplyActivity;
import com.beldatec.android.ui.activity.MyConcernActivity;
import com.beldatec.android.ui.activity.MyEvaluateActivity;
import com.beldatec.android.ui.activity.SendFreeActivity;
import com.beldatec.android.ui.activity.SendRewardActivity;
import com.beldatec.android.ui.activity.SendTaskActivity;
import com.beldatec.android.ui.activity.TaskApplyActivity;
import com.beldatec.stubs.server.Model;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MineEntriesTest extends OrdersTestCase {

    /** The view of the pager's page at this index. */
    private View page(android.app.Activity screen, int index) {
        ViewPager pager = screen.findViewById(R.id.viewPager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    /**
     * text casts the given view itself to TextView and returns its string.
     */
    private static String text(View row) {
        return ((TextView) row).getText().toString();
    }

    @Test
    public void ratingsIReceived() {
        login("13900000001", "abc123");
        MyEvaluateActivity screen = fromMine(R.id.myEvaluateTv, MyEvaluateActivity.class);
        TabLayout tabs = screen.findViewById(R.id.tabLyt);
        assertEquals("发单收到的评价", tabs.getTabAt(0).getText().toString());
        assertEquals("接单收到的评价", tabs.getTabAt(1).getText().toString());
        // The first tab lists five ratings, and row 0 shows the first one.
        assertEquals("发单收到的评价1", text(inRow(rows(page(screen, 0), R.id.listView, 5), 0, R.id.item_order_evaluate_tv)));
        tabs.getTabAt(1).select();
        // Selecting tab 1 moves the pager, which is awaited before page 1 is read.
        await("the second tab", () -> ((ViewPager) screen.findViewById(R.id.viewPager)).getCurrentItem() == 1);
        assertEquals("接单收到的评价1", text(inRow(rows(page(screen, 1), R.id.listView, 5), 0, R.id.item_order_evaluate_tv)));
    }

    @Test
    public void draftsListDeleteAndEdit() {
        Model.User me = login("13900000001", "abc123");
        // State "0" makes these items drafts. The published task created below must not appear in
        // the draft box.
        Model.Item keptTask = task(me, "任务草稿", "5000", "0");
        Model.Item goneTask = task(me, "作废任务", "5000", "0");
        Model.Item keptFree = free(me, "空闲草稿", "3000", "0");
        Model.Item goneFree = free(me, "作废空闲", "3000", "0");
        task(me, "已发布", "5000", "1");
        DraftBoxActivity screen = fromMine(R.id.draftBoxTv, DraftBoxActivity.class);
        ListView tasks = rows(page(screen, 0), R.id.list_lv, 2);
        ListView frees = rows(page(screen, 1), R.id.list_lv, 2);
        // The draft created later, "作废任务", is row 0.
        assertEquals("作废任务", text(inRow(tasks, 0, R.id.nameTv)));

        inRow(tasks, 0, R.id.rightTv).performClick();
        confirm("确定删除？");
        rows(page(screen, 0), R.id.list_lv, 1);
        assertFalse(server.state().tasks.containsKey(goneTask.id));
        inRow(frees, 1, R.id.rightTv); // the rows laid out
        View recycled = frees.getAdapter().getView(0, frees.getChildAt(1), frees); // row 1's view scrolled in as row 0
        // This delete is pressed on a view first built for row 1 and then reused for row 0, so it
        // must remove row 0's item, goneFree, and not keptFree.
        recycled.findViewById(R.id.rightTv).performClick();
        confirm("确定删除？");
        rows(page(screen, 1), R.id.list_lv, 1);
        assertFalse(server.state().frees.containsKey(goneFree.id));

        // The same recycled view, now showing keptFree, starts SendFreeActivity with its freeId.
        frees.getAdapter().getView(0, recycled, frees).findViewById(R.id.leftTv).performClick();
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(SendFreeActivity.class.getName() + " " + keptFree.id, edit.getComponent().getClassName() + " " + edit.getStringExtra("freeId"));
        inRow(tasks, 0, R.id.leftTv).performClick();
        edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(SendTaskActivity.class.getName() + " " + keptTask.id, edit.getComponent().getClassName() + " " + edit.getStringExtra("taskId"));
        // Starting the task editor also finishes the draft box.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void myFollowsAndApplyingFromThem() {
        Model.User owner = server.state().register("13900000001", "abc123");
        Model.User me = login("13900000002", "abc123");
        Model.Item task = task(owner, "搬家", "5000", "1");
        Model.Item free = free(owner, "家教", "3000", "1");
        // This task is not followed and must not appear in the followed list.
        task(owner, "没关注", "5000", "1");
        addFollow(me, task);
        addFollow(me, free);
        MyConcernActivity screen = fromMine(R.id.myFollowTv, MyConcernActivity.class);
        ListView frees = rows(page(screen, 1), R.id.list_lv, 1);
        assertEquals("家教", text(inRow(frees, 0, R.id.freeNameTv)));
        inRow(frees, 0, R.id.applyTv).performClick();
        FreeApplyActivity buy = follow(screen, FreeApplyActivity.class);
        // The price 3000 shows as "30.0元".
        assertEquals("30.0元", text(buy.findViewById(R.id.simpleValueTv)));

        ListView tasks = rows(page(screen, 0), R.id.list_lv, 1);
        assertEquals("搬家", text(inRow(tasks, 0, R.id.taskNameTv)));
        inRow(tasks, 0, R.id.applyTv).performClick();
        TaskApplyActivity apply = follow(screen, TaskApplyActivity.class);
        ((CheckBox) apply.findViewById(R.id.checkBox)).setChecked(true);
        find("确定申请").performClick();
        awaitToast("申请成功");
        // Applying from the followed list creates a relation of kind "1" linking this user to the
        // task.
        assertTrue(server.state().relations.values().stream().anyMatch(r -> r.itemId.equals(task.id) && r.userId.equals(me.id) && "1".equals(r.kind)));
    }

    @Test
    public void publishAReward() {
        login("13900000001", "abc123");
        SendRewardActivity screen = fromMine(R.id.sendRewardTv, SendRewardActivity.class);
        screen.findViewById(R.id.validityPeriodTv).performClick();
        // The confirm button in the period picker must close the dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.sureTv).performClick();
        assertFalse("the period picker closes on confirm", ShadowDialog.getLatestDialog().isShowing());
        ((EditText) screen.findViewById(R.id.titleEt)).setText("寻找失物");
        ((EditText) screen.findViewById(R.id.describeEt)).setText("黑色钱包");
        ((EditText) screen.findViewById(R.id.budgetEt)).setText("200");
        ((CheckBox) screen.findViewById(R.id.cb)).setChecked(true);
        find("确认支付").performClick();
        awaitToast("悬赏令发布成功");
        // The first saved reward carries the typed title.
        assertEquals("寻找失物", server.state().rewards.get(0).get("name").getAsString());
    }
}
