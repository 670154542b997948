/*
 * Covers publishing a free through the two-page send form, saving and reopening drafts, and the
 * voice note popup. The form is filled by typing and by picker screens whose results are handed
 * back. The preview and the release are then checked against the item the server stored. Drafts
 * are checked on the server and by reopening the form with their id. The voice test times real
 * presses, because the dialog reads the wall clock.
 */
package com.beldatec.android.free;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;

import com.beldatec.R;
import com.beldatec.android.api.AppSettings;
import com.beldatec.android.data.dao.UserInfoDao;
import com.beldatec.android.ui.activity.FreeDetailsActivity;
import com.beldatec.android.ui.activity.IndustryActivity;
import com.beldatec.android.ui.activity.Job2Activity;
import com.beldatec.android.ui.activity.MainActivity;
import com.beldatec.android.ui.activity.MapActivity;
import com.beldatec.android.ui.activity.RelFreeResultActivity;
import com.beldatec.android.ui.activity.SendFreeActivity;
import com.beldatec.android.util.CommonUtils;
import com.beldatec.stubs.server.Model;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SendFreeTest extends FreeTestCase {

    @Test
    public void publishFromHomeThroughBothPagesThenSeeIt() {
        Model.User me = login("13800000002", "abc123");
        cacheDictionaries();
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.sendFreeRlyt).performClick();
        SendFreeActivity send = follow(main, SendFreeActivity.class);
        // occupationNames is filled from the cached dictionaries after start, so the test waits
        // for it before tapping.
        waitUntil("the job names", () -> send.occupationNames != null);
        assertEquals("家政服务", send.occupationNames[0]);

        // Next is refused while the first page is empty.
        tap("下一步");
        assertEquals("请完成输入", toast());
        type(send, R.id.freeNameEt, "英语家教");
        send.findViewById(R.id.industryTypeTv).performClick();
        IndustryActivity industries = follow(send, IndustryActivity.class);
        tap("教育");
        tap("培训");
        industries.findViewById(R.id.rightTv2).performClick();
        answer(send, industries);
        send.findViewById(R.id.occupationsTypeTv).performClick();
        Job2Activity jobs = follow(send, Job2Activity.class);
        tap("教育培训");
        tap("家教");
        tap("英语辅导");
        jobs.findViewById(R.id.rightTv2).performClick();
        answer(send, jobs);
        type(send, R.id.freeDescribeEt, "雅思8分#耐心细致");
        // The counter counts characters: "雅思8分#耐心细致" is 9 characters, against a limit of 200.
        assertEquals("9/200", text(send, R.id.sizeTv));
        tap("下一步");
        assertEquals("2/2", text(send, R.id.titleTv));

        // A begin date after the end date and an end date before the begin date are each refused
        // with their own toast, leaving the dates unchanged.
        pickDate(send, R.id.beginDateTv, 2099);
        assertEquals("选择的时间不能在结束时间之后", toast());
        pickDate(send, R.id.endDateTv, 2000);
        assertEquals("选择的时间不能在开始时间之前", toast());
        tap("选择");
        MapActivity map = follow(send, MapActivity.class);
        // The typed address and coordinates come back as the screen's result: the address fills
        // addressEt, and the latitude is later stored as pointX.
        type(map, R.id.map_address_et, "文一西路1号");
        type(map, R.id.map_latitude_et, "30.2");
        type(map, R.id.map_longitude_et, "120.1");
        map.findViewById(R.id.map_sure_btn).performClick();
        answer(send, map);
        assertEquals("文一西路1号", text(send, R.id.addressEt));
        send.findViewById(R.id.budgetUnitTv).performClick();
        tap("小时");
        tap("预览");
        assertEquals("请完成输入", toast());
        type(send, R.id.quotaEt, "32.105");
        // The quota keeps two decimals, so 32.105 becomes 32.10. It is sent as 3210 cents and
        // shown as 32.1元/小时.
        assertEquals("32.10", text(send, R.id.quotaEt));
        // with no local row of the profile there is no poster to show: the preview opens all the same
        new UserInfoDao(me.id).delete("userId=?", new String[] {me.id});
        tap("预览");
        FreeDetailsActivity preview = follow(send, FreeDetailsActivity.class);
        assertEquals("32.1元/小时", text(preview, R.id.moneyTv));
        tap("发布");
        waitUntil("the release", send::isFinishing);

        // No other free was published in this test, so the first one in the map is the one just
        // released.
        Model.Item free = server.state().frees.values().iterator().next();
        assertEquals(me.id, free.userId);
        // A release is stored with state "1", where the draft below gets "0".
        assertEquals("1", free.state);
        assertEquals("3210", free.amt);
        assertEquals("雅思8分#耐心细致", free.descrption);
        assertEquals("1", free.amtType);
        assertEquals(TUTORING, free.proId);
        assertEquals("30.2", free.pointX);
        // Both date picks were refused, so the begin time is today at midnight.
        assertEquals(CommonUtils.getCurrentDate() + " 00:00:00", free.bgnTm);
        RelFreeResultActivity result = follow(send, RelFreeResultActivity.class);
        assertEquals("32.1", text(result, R.id.moneyTv));
        // The result screen shows the server's id as the order number.
        assertEquals(free.id, text(result, R.id.oddJumbersTv));
        tap("回首页");
        assertEquals(MainActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
        tap("查看空闲");
        FreeDetailsActivity details = follow(result, FreeDetailsActivity.class);
        waitUntil("the details", () -> "32.1元/小时".equals(text(details, R.id.moneyTv)));
    }

    @Test
    public void saveDraftsReopenOneAndNothingToSave() {
        Model.User me = login("13800000002", "abc123");
        cacheDictionaries();
        SendFreeActivity send = start(SendFreeActivity.class);
        type(send, R.id.freeNameEt, "周末搬家");
        send.findViewById(R.id.budgetUnitTv).performClick();
        tap("单");
        // rightTv2 saves a draft, and it succeeds with only the name and unit filled in.
        send.findViewById(R.id.rightTv2).performClick();
        waitForToast("保存成功");
        Model.Item draft = server.state().frees.values().iterator().next();
        assertEquals(me.id, draft.userId);
        assertEquals("0", draft.state);
        // The unit 单 is stored as amtType "2".
        assertEquals("2", draft.amtType);
        type(send, R.id.freeDescribeEt, "自带推车");
        send.findViewById(R.id.rightTv2).performClick();
        // Saving again updates the same draft instead of adding one: the server still holds a
        // single free.
        waitUntil("the draft updated", () -> "自带推车".equals(draft.descrption));
        assertEquals(1, server.state().frees.size());

        // Opening the form with the draft's freeId loads its fields back.
        SendFreeActivity again = start(SendFreeActivity.class, new Intent(app, SendFreeActivity.class).putExtra("freeId", draft.id));
        waitUntil("the draft", () -> "周末搬家".equals(text(again, R.id.freeNameEt)));
        assertEquals("单", text(again, R.id.budgetUnitTv));
        assertEquals("自带推车", text(again, R.id.freeDescribeEt));

        // An id the server does not know fails to load. The form stays empty, so saving reports
        // there is nothing to save.
        SendFreeActivity gone = start(SendFreeActivity.class, new Intent(app, SendFreeActivity.class).putExtra("freeId", "404"));
        waitForToast("获取草稿失败");
        gone.findViewById(R.id.rightTv2).performClick();
        assertEquals("没有要保存的数据", toast());
    }

    @Test
    public void recordAVoiceNote() {
        login("13800000002", "abc123");
        SendFreeActivity send = start(SendFreeActivity.class);
        send.findViewById(R.id.voiceIv).performClick();
        View hold = find("按住 录音");
        File note = new File(AppSettings.storageRoot + "/voice/发任务的任务描述.3gp");
        // Deleting the file first means that exists() later proves this test recorded it.
        note.delete();
        // A hold of 0 ms is too short and shows its toast at once. After idle the same toast is
        // still the latest, so the countdown stopped with the recording.
        press(hold, 0);
        assertEquals("点击时间太短", toast());
        idle();
        assertEquals("the countdown stopped with the recording", "点击时间太短", toast());
        // A hold of 1100 ms produces the file and closes the popup.
        press(hold, 1100);
        idle();
        assertTrue(note.exists());
        assertFalse(hold.isAttachedToWindow());

        // a tap outside while recording closes the popup and ends the recording with its countdown
        send.findViewById(R.id.voiceIv).performClick();
        View again = find("按住 录音");
        long t = SystemClock.uptimeMillis();
        again.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        again.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_OUTSIDE, 10, -10, 0));
        assertFalse(again.isAttachedToWindow());
        ShadowToast.reset();
        idle();
        // After the reset, idle shows no toast, so the countdown ended with the popup.
        assertEquals(null, toast());
    }

    private static void press(View view, long millis) {
        // The events carry t and t + millis, but the real sleep in between is what the dialog
        // measures.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        try {
            Thread.sleep(millis); // the dialog times the hold with System.currentTimeMillis()
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    private void pickDate(SendFreeActivity send, int dateView, int year) {
        send.findViewById(dateView).performClick();
        ((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.datePicker)).updateDate(year, 0, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.sureTv).performClick();
    }
}
