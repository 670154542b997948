/*
 * Drives the task publishing screens end to end through the UI, then checks both what the screens
 * show and what the server state holds afterwards. Each test starts from a logged-in user with a
 * pay password and a balance of 50000, once the guide screen has cached the dictionaries that the
 * pickers read. A screen opened for a result is entered with followForResult, which stores the
 * request intent in the shared request field. handBack later delivers the child's result to the
 * parent with that intent, so the two must be called in pairs and in that order. completeDraft and
 * reopen put a finished draft on the server and open the editor on it, so the payment and
 * validation tests can skip the form.
 */
package com.beldatec.android.publish;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alipay.sdk.app.PayTask;
import com.beldatec.R;
import com.beldatec.android.AppTestCase;
import com.beldatec.android.event.ReqDictionariesEvent;
import com.beldatec.android.ui.activity.BalancePayActivity;
import com.beldatec.android.ui.activity.DraftBoxActivity;
import com.beldatec.android.ui.activity.GuideActivity;
import com.beldatec.android.ui.activity.IndustryActivity;
import com.beldatec.android.ui.activity.Job2Activity;
import com.beldatec.android.ui.activity.MainActivity;
import com.beldatec.android.ui.activity.MapActivity;
import com.beldatec.android.ui.activity.PayResultActivity;
import com.beldatec.android.ui.activity.SendTaskActivity;
import com.beldatec.android.ui.activity.TaskDetailsActivity;
import com.beldatec.android.ui.view.TitleLayout;
import com.beldatec.stubs.server.Model;
import com.beldatec.wxapi.WXPayEntryActivity;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Publish a task ("发任务"), pay for it, save it as a draft. */
public class PublishTaskTest extends AppTestCase {

    /**
     * Payments are checked by reading balance back from this object, which the assertions expect
     * to change when the server debits the account.
     */
    private Model.User user;
    /**
     * Intent of the last activity started for a result. followForResult sets it and handBack
     * replays it, so a second followForResult before handBack overwrites the first request.
     */
    private Intent request;

    @Before
    public void userWithDictionaries() {
        user = login("13800000010", "123456");
        user.payPwd = "654321";
        // 50000 is shown on the send screen as "500.0元", so amounts are kept in hundredths of a
        // yuan.
        user.balance = 50000;
        // the pickers read the dictionaries the app caches on its guide screen
        DictionariesCached cached = new DictionariesCached();
        // Registered before the guide screen starts, so the success event cannot be posted before
        // anyone listens for it.
        EventBus.getDefault().register(cached);
        try {
            start(GuideActivity.class);
            waitUntil("dictionaries cached", () -> cached.done);
        } finally {
            EventBus.getDefault().unregister(cached);
        }
    }

    @Test
    public void publishFromMineAndPayWithBalance() {
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.tab_mine).performClick();
        waitUntil("profile loaded", () -> text(main, R.id.nameTv).length() > 0);
        main.findViewById(R.id.sendTaskTv).performClick();
        SendTaskActivity send = follow(main, SendTaskActivity.class);
        // Both the exact text and the wait matter: the balance arrives from the server after the
        // screen opens.
        waitUntil("balance shown", () -> text(send, R.id.balanceTv).equals("注：账户余额（500.0元）"));

        type(send, R.id.taskNameEt, "打扫房间");
        send.findViewById(R.id.industryTypeTv).performClick();
        IndustryActivity industry = followForResult(send, IndustryActivity.class);
        ExpandableListView groups = industry.findViewById(R.id.industryExpandableListView);
        waitUntil("industries", () -> groups.getExpandableListAdapter().getGroupCount() > 0);
        // The group is expanded and the looper is idled first, because the child at packed
        // position (0, 0) only has a flat list position once its group is open.
        groups.expandGroup(0);
        idle();
        groups.performItemClick((View) withText(groups, "家政").getParent(),
                groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        // The second right-hand title item confirms the choice, and the result then goes back to
        // the send screen.
        titleItem4(industry, R.id.titleLayout);
        handBack(send, industry);
        send.findViewById(R.id.occupationsTypeTv).performClick();
        Job2Activity job = followForResult(send, Job2Activity.class);
        waitUntil("jobs", () -> withText(job.getWindow().getDecorView(), "家政服务") != null);
        tapNode(job, "家政服务");
        tapNode(job, "保洁");
        withText(job.getWindow().getDecorView(), "深度保洁").performClick();
        titleItem4(job, R.id.jobTitleLayout);
        handBack(send, job);
        type(send, R.id.taskDescribeEt, "3#楼两室一厅深度保洁");
        // The counter shows the description's length against a limit of 200; the description typed
        // above has 11 characters.
        assertEquals("11/200", text(send, R.id.sizeTv));
        next(send);

        withText(send.getWindow().getDecorView(), "定位").performClick();
        MapActivity map = followForResult(send, MapActivity.class);
        type(map, R.id.map_address_et, "北京市海淀区中关村大街1号");
        type(map, R.id.map_latitude_et, "39.98");
        type(map, R.id.map_longitude_et, "116.31");
        map.findViewById(R.id.map_sure_btn).performClick();
        handBack(send, map);
        // These are the defaults before any picking. A saved draft that never picked a validity
        // stores 010004, which reopens as "30天".
        assertEquals("30天", text(send, R.id.validityPeriodTv));
        assertEquals("不限", text(send, R.id.requireTv));
        pickWheel(send, R.id.validityPeriodTv, "3天");
        pickWheel(send, R.id.requireTv, "学生");
        next(send);

        withText(send.getWindow().getDecorView(), "预览").performClick();
        assertEquals("请完成输入", ShadowToast.getTextOfLatestToast());
        // Without a price the preview only toasts and starts nothing.
        assertEquals("no preview without a price", null, shadowOf(send).getNextStartedActivity());
        type(send, R.id.singlePriceEt, "32.1");
        // The price is echoed with two decimals, so 32.1 shows as 32.10.
        assertEquals("32.10元", text(send, R.id.priceTv));
        withText(send.getWindow().getDecorView(), "预览").performClick();
        TaskDetailsActivity preview = follow(send, TaskDetailsActivity.class);
        assertEquals("打扫房间", text(preview, R.id.nameTv));
        assertEquals("32.1元/单", text(preview, R.id.moneyTv));
        assertEquals("家政", text(preview, R.id.industryTv));
        assertEquals("学生", text(preview, R.id.requireTv));
        assertEquals(View.GONE, preview.findViewById(R.id.bottomLlyt).getVisibility());
        // Previewing does not create a task on the server.
        assertTrue(server.state().tasks.isEmpty());

        send.findViewById(R.id.balancePayTv).performClick();
        // The pay screen starts only after the server has created the task, hence the wait. The
        // task then exists unpaid, with payState "0".
        waitUntil("balance pay screen", () -> shadowOf(send).peekNextStartedActivity() != null);
        BalancePayActivity pay = followForResult(send, BalancePayActivity.class);
        Model.Item task = server.state().tasks.values().iterator().next();
        assertEquals("0", task.payState);
        type(pay, R.id.passwdEt, "111111");
        pay.findViewById(R.id.surePayTv).performClick();
        waitForToast("支付密码错误");
        // A wrong pay password leaves the balance untouched.
        assertEquals(50000, user.balance);
        type(pay, R.id.passwdEt, "654321");
        pay.findViewById(R.id.surePayTv).performClick();
        waitUntil("paid", pay::isFinishing);
        handBack(send, pay);
        assertTrue(send.isFinishing());

        PayResultActivity result = follow(send, PayResultActivity.class);
        assertEquals("支付成功", ((TitleLayout) result.findViewById(R.id.titleLayout)).getTitleTv().getText().toString());
        assertEquals("您已成功支付¥32.1元", text(result, R.id.moneyTv));
        assertEquals("1", task.state);
        assertEquals("1", task.payState);
        assertEquals("北京市海淀区中关村大街1号", task.workSite);
        assertEquals("3#楼两室一厅深度保洁", task.descrption);
        assertEquals("39.98", task.pointX);
        // amt is the price in hundredths: 32.1 × 100 = 3210. taskValidate and personFlag are the
        // codes of the picked "3天" and "学生"; the other test reads 011002 back as "学生".
        assertEquals("002001001/001001001002/010002/011002/1/3210",
                task.indId + "/" + task.proId + "/" + task.taskValidate + "/" + task.personFlag + "/" + task.amtType + "/" + task.amt);
        // The balance drops by exactly the price, 50000 − 3210 = 46790.
        assertEquals(50000 - 3210, user.balance);
        result.findViewById(R.id.leftTv).performClick();
        // The left button opens the task's details, identified by the taskId extra.
        assertEquals(task.id, shadowOf(result).getNextStartedActivity().getStringExtra("taskId"));
        assertTrue(result.isFinishing());
    }

    @Test
    public void payByWeChatOrAlipay() {
        // The draft is created on the server directly, and two next calls move from the first page
        // to the payment page.
        String id = completeDraft();
        SendTaskActivity send = reopen(id);
        next(send);
        next(send);
        withText(send.getWindow().getDecorView(), "微信支付").performClick();
        waitUntil("WeChat asked", () -> shadowOf(send).peekNextStartedActivity() != null);
        // The intent the app sent is handed to the WeChat entry screen, which answers the app. The
        // test expects that answer to end as a failure.
        start(WXPayEntryActivity.class, shadowOf(send).getNextStartedActivity());
        waitUntil("WeChat answered", send::isFinishing);
        PayResultActivity failed = follow(send, PayResultActivity.class);
        assertEquals("支付失败", ((TitleLayout) failed.findViewById(R.id.titleLayout)).getTitleTv().getText().toString());
        assertEquals("0", server.state().tasks.get(id).payState);
        // Even though the payment failed, one pay order of 3210 was recorded, and the task stays
        // unpaid.
        assertEquals(1, server.state().payOrders.size());
        assertEquals("3210", server.state().payOrders.values().iterator().next().amt);
        failed.findViewById(R.id.leftTv).performClick();
        DraftBoxActivity drafts = follow(failed, DraftBoxActivity.class);
        // unpaid, the task is still a draft: the draft box lists it and reopens it to pay again
        waitFrames("the unpaid task", () -> withText(drafts.getWindow().getDecorView(), "搬家") != null);
        drafts.findViewById(R.id.leftTv).performClick();
        Intent edit = shadowOf(drafts).getNextStartedActivity();
        // Class and id are joined into one string, so a single failure message shows both values.
        assertEquals(SendTaskActivity.class.getName() + " " + id, edit.getComponent().getClassName() + " " + edit.getStringExtra("taskId"));
        destroyFinished();
        SendTaskActivity again = reopen(id);
        next(again);
        next(again);
        // Sets the status the next Alipay PayTask returns. With this value the app shows the
        // success screen checked below.
        PayTask.setNextResultStatus("9000");
        again.findViewById(R.id.payZFBTv).performClick();
        waitUntil("Alipay answered", again::isFinishing);
        PayResultActivity paid = follow(again, PayResultActivity.class);
        assertEquals("您已成功支付¥32.1元", text(paid, R.id.moneyTv));
        // the app only shows Alipay's answer; the order is paid when Alipay notifies the server
        assertEquals("0", server.state().tasks.get(id).payState);
        // settle returns true for a known unpaid order and marks the task paid. The balance stays
        // at 50000, because the money came from Alipay.
        assertTrue(server.state().settle(id));
        assertEquals("1", server.state().tasks.get(id).payState);
        assertEquals(50000, user.balance);
        paid.findViewById(R.id.rightTv).performClick();
        assertTrue(paid.isFinishing());
    }

    @Test
    public void saveDraftReopenAndLeave() {
        SendTaskActivity send = start(SendTaskActivity.class);
        type(send, R.id.taskNameEt, "遛狗");
        type(send, R.id.taskDescribeEt, "每天傍晚一小时");
        // Saving twice must update the same draft: the size check below expects one task, holding
        // the second name.
        titleItem4(send, R.id.titleLayout);
        waitForToast("保存成功");
        type(send, R.id.taskNameEt, "遛狗两周");
        // Clears the first "保存成功", so the next wait can only pass on a fresh toast.
        ShadowToast.reset();
        titleItem4(send, R.id.titleLayout);
        waitForToast("保存成功");
        assertEquals(1, server.state().tasks.size());
        Model.Item draft = server.state().tasks.values().iterator().next();
        // A draft keeps state "0", and fields the user never picked fall back to 010004 and
        // 011001.
        assertEquals("0/遛狗两周/每天傍晚一小时/010004/011001", draft.state + "/" + draft.name + "/"
                + draft.descrption + "/" + draft.taskValidate + "/" + draft.personFlag);

        SendTaskActivity reopened = reopen(draft.id);
        assertEquals("遛狗两周", text(reopened, R.id.taskNameEt));
        assertEquals("每天傍晚一小时", text(reopened, R.id.taskDescribeEt));
        assertEquals("30天", text(reopened, R.id.validityPeriodTv));
        // Back asks for confirmation. rightTv dismisses the dialog and keeps the editor open;
        // leftTv leaves.
        reopened.onBackPressed();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("退出发任务？", ((TextView) confirm.findViewById(R.id.messageTv)).getText().toString());
        confirm.findViewById(R.id.rightTv).performClick();
        assertFalse(reopened.isFinishing());
        reopened.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.leftTv).performClick();
        assertTrue(reopened.isFinishing());

        server.state().tasks.remove(draft.id); // deleted elsewhere: the editor says so
        // Opening the editor with an id the server no longer holds must toast instead of filling
        // the form.
        start(SendTaskActivity.class, new Intent(app, SendTaskActivity.class).putExtra("taskId", draft.id));
        waitForToast("任务不存在");
    }

    @Test
    public void pagesCheckTheirInput() {
        SendTaskActivity send = reopen(completeDraft());
        type(send, R.id.taskDescribeEt, "");
        next(send);
        assertEquals("请完成输入", ShadowToast.getTextOfLatestToast());
        // Page 0 is kept when a required field is empty.
        assertEquals(0, ((ViewFlipper) send.findViewById(R.id.vf)).getDisplayedChild());
        type(send, R.id.taskDescribeEt, "搬到三楼");
        next(send);

        // The draft runs from 2099-01-01 to 2099-01-08. An end in 2000 falls before the start and
        // a start in 2100 falls after the end, so both are refused.
        pickDate(send, R.id.endDateTv, 2000, 0, 1);
        assertEquals("选择的时间不能在开始时间之前", ShadowToast.getTextOfLatestToast());
        pickDate(send, R.id.startDateTv, 2100, 0, 1);
        assertEquals("选择的时间不能在结束时间之后", ShadowToast.getTextOfLatestToast());
        // DatePicker months count from zero, so 11 is December and the field reads 2099-12-31.
        pickDate(send, R.id.endDateTv, 2099, 11, 31);
        assertEquals("2099-12-31", text(send, R.id.endDateTv));
        type(send, R.id.addressEt, "");
        next(send);
        assertEquals("请完成输入", ShadowToast.getTextOfLatestToast());
        type(send, R.id.addressEt, "朝阳区");
        next(send);
        assertEquals(2, ((ViewFlipper) send.findViewById(R.id.vf)).getDisplayedChild());

        type(send, R.id.singlePriceEt, "");
        send.findViewById(R.id.balancePayTv).performClick();
        assertEquals("请完成输入", ShadowToast.getTextOfLatestToast());
        // A price of 0 passes the local empty check, but the server refuses it with "发任务失败".
        type(send, R.id.singlePriceEt, "0");
        send.findViewById(R.id.balancePayTv).performClick();
        waitForToast("发任务失败");
        // The checkbox switches to range pricing, where the end price must be strictly greater
        // than the start price, so 50 to 50 is refused.
        send.findViewById(R.id.rangeCb).performClick();
        type(send, R.id.startPriceEt, "50");
        type(send, R.id.endPriceEt, "50");
        send.findViewById(R.id.balancePayTv).performClick();
        assertEquals("终止金额必须大于开始金额", ShadowToast.getTextOfLatestToast());
        type(send, R.id.endPriceEt, "60.555");
        // The price field keeps at most two decimals, so 60.555 becomes 60.55.
        assertEquals("60.55", text(send, R.id.endPriceEt));
        send.findViewById(R.id.balancePayTv).performClick();
        waitUntil("balance pay screen", () -> shadowOf(send).peekNextStartedActivity() != null);
        Model.Item task = server.state().tasks.values().iterator().next();
        // amtType 2 is range pricing. Both bounds are stored in hundredths (50 → 5000, 60.55 →
        // 6055), and the end date is stored with a midnight time.
        assertEquals("1/2/5000/6055/2099-12-31 00:00:00", task.state + "/" + task.amtType + "/" + task.amt + "/" + task.amtTo + "/" + task.endTm);
        // For a range, the amount handed to the pay screen is the upper bound.
        assertEquals("60.55", shadowOf(send).getNextStartedActivity().getStringExtra("amt"));
    }

    // ------------------------------------------------------------------ helpers

    public static class DictionariesCached {
        /**
         * volatile, so the write made when the event arrives is visible to waitUntil's check
         * whatever thread posts the event.
         */
        volatile boolean done;

        /**
         * This greenrobot EventBus calls methods named onEvent and picks the subscriber by the
         * parameter type.
         */
        public void onEvent(ReqDictionariesEvent.ReqDictionariesSucEvent e) {
            done = true;
        }
    }

    /** A draft with every field filled, as the draft box lists it: 32.1 yuan, the user's own. */
    private String completeDraft() {
        // Builds the task JSON field by field, all as strings. state "0" makes it a draft, and amt
        // 3210 is 32.1 yuan.
        JsonObject ti = new JsonObject();
        for (String[] f : new String[][]{{"name", "搬家"}, {"indId", "002001002"}, {"proId", "001001002001"},
                {"descrption", "搬到五楼"}, {"bgnTm", "2099-01-01 00:00:00"}, {"endTm", "2099-01-08 00:00:00"},
                {"workSite", "海淀区"}, {"taskValidate", "010001"}, {"personFlag", "011001"},
                {"amtType", "1"}, {"amt", "3210"}, {"state", "0"}}) {
            ti.addProperty(f[0], f[1]);
        }
        JsonObject q = new JsonObject();
        q.addProperty("token", user.token);
        q.add("taskInfo", ti);
        // Calls add_task on the server state directly, without the app, and returns the new task's
        // id.
        return ((JsonObject) server.state().call("add_task", q, server.url())).get("id").getAsString();
    }

    /** SendTaskActivity as the draft box opens it: with the draft's id, filled back from the server. */
    private SendTaskActivity reopen(String taskId) {
        SendTaskActivity send = start(SendTaskActivity.class, new Intent(app, SendTaskActivity.class).putExtra("taskId", taskId));
        // The name field is the signal that the server's answer was applied, so this only works
        // for drafts with a non-empty name.
        waitUntil("draft filled back", () -> text(send, R.id.taskNameEt).length() > 0);
        return send;
    }

    private <T extends Activity> T followForResult(Activity from, Class<T> type) {
        // peek rather than get, so follow can still take the same intent; the stored copy is
        // replayed by handBack.
        request = shadowOf(from).peekNextStartedActivity();
        return follow(from, type);
    }

    private void handBack(Activity to, Activity from) {
        // Delivers the child's result code and intent to the parent as onActivityResult, under the
        // request intent stored earlier.
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    private void next(SendTaskActivity send) {
        ViewFlipper pages = send.findViewById(R.id.vf);
        // Only the flipper's current page is searched, since every page has its own "下一步" button.
        withText(pages.getCurrentView(), "下一步").performClick();
    }

    private void pickWheel(Activity activity, int field, String value) {
        activity.findViewById(field).performClick();
        Dialog wheel = ShadowDialog.getLatestDialog();
        withText(wheel.getWindow().getDecorView(), value).performClick();
        wheel.findViewById(R.id.sureTv).performClick();
        // The field must show the picked value once the dialog is confirmed.
        assertEquals(value, text(activity, field));
    }

    private void pickDate(Activity activity, int field, int year, int month, int day) {
        activity.findViewById(field).performClick();
        Dialog dates = ShadowDialog.getLatestDialog();
        ((DatePicker) dates.findViewById(R.id.datePicker)).updateDate(year, month, day);
        dates.findViewById(R.id.sureTv).performClick();
    }

    private void tapNode(Activity activity, String label) {
        View v = withText(activity.getWindow().getDecorView(), label);
        // The label itself may not be clickable, so the loop climbs to the nearest ancestor that
        // has a click listener.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        // Idles so the nodes revealed by the tap exist before the next lookup.
        idle();
    }

    private static void titleItem4(Activity activity, int titleId) {
        ((TitleLayout) activity.findViewById(titleId)).getRightTv2().performClick();
    }

    private void idle() {
        waitUntil("idle", () -> true);
    }
}
