/*
 * Drives the app's task-finding screens under Robolectric against a test server, seeding users and
 * tasks directly in the server state and then acting as a user would. Each test starts activities,
 * taps views by their visible text, drags lists and waits frame by frame until rows, texts or
 * toasts show what is expected, so asynchronous loading needs no callbacks. The StreetGeocoder
 * shadow replaces the platform geocoder with a static address list. That list,
 * LocationHelper.lastLocation and AppHelper.appLabel are static state that forgetPosition clears
 * after every test. The helpers find views in the topmost window, read rows through the adapter or
 * row tags, and look up the follows and applications the server recorded.
 */
package com.beldatec.android.task;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.beldatec.R;
import com.beldatec.android.AppTestCase;
import com.beldatec.android.data.AppHelper;
import com.beldatec.android.data.dao.LocationFilterDao;
import com.beldatec.android.event.ReqDictionariesEvent;
import com.beldatec.android.model.TaskInfo;
import com.beldatec.android.ui.activity.IndustryActivity;
import com.beldatec.android.ui.activity.Job2Activity;
import com.beldatec.android.ui.activity.MainActivity;
import com.beldatec.android.ui.activity.TaskApplyActivity;
import com.beldatec.android.ui.activity.TaskDetailsActivity;
import com.beldatec.android.ui.activity.TaskListActivity;
import com.beldatec.android.ui.activity.WaiterActivity;
import com.beldatec.android.util.LocationHelper;
import com.beldatec.stubs.server.Model;
import com.google.gson.JsonObject;
import com.umeng.socialize.ShareAction;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Finding tasks: locate me (Home and Market), the task list with its paging and filters, task details
 * with follow and share, and applying for a task, through the app's screens against the backend stand-in.
 */
@Config(shadows = FindTasksTest.StreetGeocoder.class)
public class FindTasksTest extends AppTestCase {

    /**
     * Dictionary codes the tests publish tasks with. The filter test relies on each pair
     * differing, so that one filter step removes exactly one task.
     */
    static final String HOUSEKEEPING = "002001001", REPAIR = "002001002";          // industries
    static final String DAILY_CLEANING = "001001001001", DEEP_CLEANING = "001001001002"; // jobs
    static final String STUDENT = "011002", OFFICE_WORKER = "011003";             // errand requirements

    /** The device's geocoder: answers the address the test gives. */
    @Implements(Geocoder.class)
    public static class StreetGeocoder {
        /**
         * Static so a test can set it before the app asks. Each call returns this very list, so
         * changing an Address already in it changes later answers.
         */
        static List<Address> addresses = new ArrayList<>();

        /**
         * Reports a geocoder as present, so the app goes on to ask it for addresses.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            return addresses;
        }
    }

    /**
     * Static fields outlive a single test, so each test must start with no last location, no label
     * and no addresses.
     */
    @After
    public void forgetPosition() {
        LocationHelper.lastLocation = null;
        AppHelper.appLabel = null;
        StreetGeocoder.addresses = new ArrayList<>();
    }

    @Test
    public void locateMe() {
        login("13800000002", "abc123");
        MainActivity main = start(MainActivity.class);
        View locate = main.findViewById(R.id.leftTv1);
        locate.performClick();
        // Without the location permission the toast appears at once, so it is read directly
        // instead of waited for.
        assertEquals("定位失败，请打开定位权限", ShadowToast.getTextOfLatestToast());

        // With the permission granted but no last known fix, locating still fails.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locate.performClick();
        toast("定位失败");

        // A GPS fix plus one address from the geocoder shadow let locating succeed. The label, the
        // stored latitude and the last location all take the fix's values.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Address street = new Address(Locale.CHINA);
        street.setAddressLine(0, "上海市人民路1号");
        StreetGeocoder.addresses = Collections.singletonList(street);
        locate.performClick();
        toast("你的位置是上海市人民路1号");
        assertEquals("上海市人民路1号", AppHelper.appLabel);
        assertEquals("31.2304", AppHelper.getLocation().get("latitude"));
        assertEquals(121.4737, LocationHelper.lastLocation.getLongitude(), 1e-9);

        // The same locate control also works on the Market tab. Changing the line of the Address
        // already in the geocoder's list is enough for the new street to show.
        main.findViewById(R.id.tab_market).performClick();
        street.setAddressLine(0, "上海市南京路2号");
        locate.performClick();
        toast("你的位置是上海市南京路2号");
    }

    @Test
    public void browsePagesFromHome() {
        // Twelve tasks are more than one page of ten, so the last two need a second page.
        Model.User owner = server.state().register("13800000001", "abc123");
        for (int i = 1; i <= 12; i++) {
            publish(owner, "任务" + i, HOUSEKEEPING, DAILY_CLEANING, STUDENT, "1", "1500", "");
        }
        // This relies on the tasks map iterating in publication order, so its first value is the
        // first task published.
        server.state().tasks.values().iterator().next().workSite = ""; // 任务1 gives no site
        login("13800000002", "abc123");
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.receiveTaskRlyt).performClick();
        TaskListActivity list = follow(main, TaskListActivity.class);
        ListView rows = list.findViewById(R.id.taskLv);
        // Rows come newest first, so the first page begins with the last task published.
        waitFrames("the first page", () -> names(rows).size() == 10);
        assertEquals("任务12", names(rows).get(0));
        // The scroll to the end and the idle scroll state both happen inside the block, so both
        // reach the list before the lock on the shared state is released.
        synchronized (server.state()) { // the second page is answered after the list stops at its end twice
            scrollToEnd(rows);
            shadowOf(rows).getOnScrollListener().onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        }
        waitFrames("the second page", () -> names(rows).size() == 12);
        // With all twelve loaded, another scroll to the end finds nothing more and the count stays
        // 12.
        scrollToEnd(rows);
        toast("没有更多数据了");
        assertEquals(12, names(rows).size());
        // Joining both sites with a slash lets one assertion check both: the row for 任务2 shows
        // 人民路1号 and the row for 任务1 shows nothing.
        assertEquals("人民路1号/", text(row(rows, "任务2"), R.id.workSiteTv) + "/" + text(row(rows, "任务1"), R.id.workSiteTv));
        // Clears the earlier toast, so the one awaited after tapping the footer must be new.
        ShadowToast.reset();
        tapLoadingFooter(rows);
        toast("没有更多数据了");

        // A task published after loading shows only after a pull. The list goes back to the top,
        // the refresh view is dragged down from 20 to 400, and the first page reloads with ten
        // rows, the new task first.
        publish(owner, "新任务", HOUSEKEEPING, DAILY_CLEANING, STUDENT, "1", "1500", "");
        rows.setSelection(0);
        frame();
        drag(list.findViewById(R.id.refreshLv), 20, 400);
        waitFrames("the first page again", () -> names(rows).size() == 10 && names(rows).get(0).equals("新任务"));
    }

    @Test
    public void startedOfflineThenPulled() {
        publish(server.state().register("13800000001", "abc123"), "搬家", HOUSEKEEPING, DAILY_CLEANING, STUDENT, "1", "1500", "");
        login("13800000002", "abc123");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // The connection is saved and then removed before the list starts, so the first load fails
        // with the network error. Restoring it and pulling to refresh loads the task.
        shadowOf(cm).setActiveNetworkInfo(null);
        TaskListActivity list = start(TaskListActivity.class);
        find("网络连接失败");
        shadowOf(cm).setActiveNetworkInfo(online);
        drag(list.findViewById(R.id.refreshLv), 20, 400);
        expect(list.findViewById(R.id.taskLv), "搬家");
    }

    @Test
    public void filterFromMarketGrid() {
        // Each task differs from 基准 in one respect: state, age, publisher level, position,
        // industry, requirement or job. Each filter step below can therefore remove exactly one
        // task.
        Model.User owner = server.state().register("13800000001", "abc123");
        Model.User senior = server.state().register("13800000003", "abc123");
        senior.level = "2";
        publish(owner, "基准", HOUSEKEEPING, DAILY_CLEANING, STUDENT, "1", "1500", "");
        publish(owner, "进行中的", HOUSEKEEPING, DAILY_CLEANING, STUDENT, "1", "1500", "").state = "2";
        // Five days ago is 5 × 86400000 ms before now, written in the same date-time pattern as
        // the task's publish time.
        publish(owner, "五天前的", HOUSEKEEPING, DAILY_CLEANING, STUDENT, "1", "1500", "").publicTm =
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() - 5 * 86400000L));
        publish(senior, "资深的", HOUSEKEEPING, DAILY_CLEANING, STUDENT, "1", "1500", "");
        // Beijing's coordinates are over a thousand kilometres from the user, so only the distance
        // filter drops this task.
        Model.Item far = publish(owner, "北京的", HOUSEKEEPING, DAILY_CLEANING, STUDENT, "1", "1500", "");
        far.pointX = "39.9042";
        far.pointY = "116.4074";
        publish(owner, "维修的", REPAIR, DAILY_CLEANING, STUDENT, "1", "1500", "");
        publish(owner, "上班族的", HOUSEKEEPING, DAILY_CLEANING, OFFICE_WORKER, "1", "1500", "");
        publish(owner, "深度保洁的", HOUSEKEEPING, DEEP_CLEANING, STUDENT, "1", "1500", "");
        login("13800000002", "abc123");
        // The user stands at 31.2310, 121.4740, about 70 m from the 31.2304, 121.4737 where every
        // task is published.
        LocationHelper.lastLocation = new BDLocation(31.2310, 121.4740, "人民广场");
        cacheDictionaries();
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.tab_market).performClick();
        // Opening the job 日常保洁 from the Market grid lists every task except 深度保洁的, newest first.
        tap("日常保洁");
        TaskListActivity list = follow(main, TaskListActivity.class);
        ListView rows = list.findViewById(R.id.taskLv);
        expect(rows, "上班族的", "维修的", "北京的", "资深的", "五天前的", "进行中的", "基准");

        tap("筛选");
        // 待接单 drops the task whose state was set to "2".
        tap("待接单");
        expect(rows, "上班族的", "维修的", "北京的", "资深的", "五天前的", "基准");
        list.findViewById(R.id.dateFilterTv).performClick();
        // 1天 drops the task published five days ago.
        tap("1天");
        expect(rows, "上班族的", "维修的", "北京的", "资深的", "基准");
        list.findViewById(R.id.gradeFilterTv).performClick();
        // 普通 drops the task whose publisher has level "2".
        tap("普通");
        expect(rows, "上班族的", "维修的", "北京的", "基准");
        list.findViewById(R.id.locationTv).performClick();
        // 1公里内 drops the Beijing task.
        tap("1公里内");
        expect(rows, "上班族的", "维修的", "基准");

        // Industry, requirement and job are each picked on a separate screen. Before the rows are
        // checked, the choice is confirmed and answer is called with the list and that screen.
        list.findViewById(R.id.industryNameTv).performClick();
        IndustryActivity industries = follow(list, IndustryActivity.class);
        tap("生活服务");
        tap("家政");
        industries.findViewById(R.id.rightTv2).performClick();
        answer(list, industries);
        expect(rows, "上班族的", "基准");
        list.findViewById(R.id.requireTv).performClick();
        WaiterActivity waiters = follow(list, WaiterActivity.class);
        tap("学生");
        answer(list, waiters);
        // 学生 drops the task published for office workers.
        expect(rows, "基准");
        list.findViewById(R.id.jobTv).performClick();
        Job2Activity jobs = follow(list, Job2Activity.class);
        tap("家政服务");
        tap("保洁");
        tap("深度保洁");
        jobs.findViewById(R.id.rightTv2).performClick();
        answer(list, jobs);
        // Picking 深度保洁 replaces the job filter. The deep-cleaning task passes every other filter,
        // so it is the only row left.
        expect(rows, "深度保洁的");
    }

    @Test
    public void detailsFollowAndShare() {
        Model.User owner = server.state().register("13800000001", "abc123");
        // A range task from 1000 to 3000 cents, and a second task whose state is set to "2".
        Model.Item task = publish(owner, "修电脑", HOUSEKEEPING, DAILY_CLEANING, STUDENT, "2", "1000", "3000");
        Model.Item started = publish(owner, "已开工的", HOUSEKEEPING, DAILY_CLEANING, STUDENT, "1", "1500", "");
        started.state = "2";
        Model.User me = login("13800000002", "abc123");
        cacheDictionaries();
        TaskListActivity list = start(TaskListActivity.class);
        ListView rows = list.findViewById(R.id.taskLv);
        // The started task's row labels its apply control 进行中.
        expect(rows, "已开工的", "修电脑");
        assertEquals("进行中", text(row(rows, "已开工的"), R.id.applyTv));

        // Following from the row raises the count to 1. Sharing records a ShareAction that targets
        // the server's share URL for this task id.
        row(rows, "修电脑").findViewById(R.id.followNumLlyt).performClick();
        toast("关注成功");
        assertEquals("1", text(row(rows, "修电脑"), R.id.followNumTv));
        row(rows, "修电脑").findViewById(R.id.shareTv).performClick();
        toast("分享成功");
        assertEquals(server.url() + "share/task?id=" + task.id, ShareAction.getLastShare().getTargetUrl());

        tap("修电脑");
        TaskDetailsActivity details = follow(list, TaskDetailsActivity.class);
        // The details load asynchronously, so the name is waited for before other fields are read.
        // The range of 1000–3000 cents shows as 10.0 to 30.0 per order, and the follow made on the
        // row shows as 已关注.
        waitFrames("the details", () -> text(details, R.id.nameTv).equals("修电脑"));
        assertEquals("单号:" + task.id, text(details, R.id.oddNumbersTv));
        assertEquals("10.0元/单-30.0元/单", text(details, R.id.moneyTv));
        assertEquals("家政", text(details, R.id.industryTv));
        assertEquals("日常保洁", text(details, R.id.occupationsTv));
        assertEquals("学生", text(details, R.id.requireTv));
        assertEquals("已关注", text(details, R.id.followStateTv));
        assertEquals("立即申请", text(details, R.id.applyStateTv));

        // Unfollowing sets the server's follow relation (kind "0") to state "0" rather than
        // removing it. Following again sets it back to "1".
        tap("已关注");
        toast("取消关注成功");
        assertEquals("0", text(details, R.id.followNumTv));
        assertEquals("0", relation(me, task, "0").state);
        tap("关注");
        toast("关注成功");
        assertEquals("1", relation(me, task, "0").state);
        // Clicking rightTv2 brings up a 分享 option, and sharing from the details uses the task's
        // name as the title.
        details.findViewById(R.id.rightTv2).performClick();
        tap("分享");
        toast("分享成功");
        assertEquals("修电脑", ShareAction.getLastShare().getTitle());

        // Opened directly by intent with the task id, a started task's apply control reads 进行中 and
        // is disabled.
        TaskDetailsActivity busy = start(TaskDetailsActivity.class, new Intent(app, TaskDetailsActivity.class).putExtra("taskId", started.id));
        waitFrames("the busy task", () -> text(busy, R.id.applyStateTv).equals("进行中"));
        assertFalse(busy.findViewById(R.id.applyStateTv).isEnabled());
    }

    @Test
    public void applyFromDetailsAndFromRow() {
        Model.User owner = server.state().register("13800000001", "abc123");
        Model.Item range = publish(owner, "修电脑", HOUSEKEEPING, DAILY_CLEANING, STUDENT, "2", "1000", "3000");
        Model.Item fixed = publish(owner, "搬箱子", HOUSEKEEPING, DAILY_CLEANING, STUDENT, "1", "1500", "");
        Model.User me = login("13800000002", "abc123");
        TaskListActivity list = start(TaskListActivity.class);
        ListView rows = list.findViewById(R.id.taskLv);
        expect(rows, "搬箱子", "修电脑");

        tap("修电脑");
        TaskDetailsActivity details = follow(list, TaskDetailsActivity.class);
        waitFrames("the details", () -> text(details, R.id.applyStateTv).equals("立即申请"));
        tap("立即申请");
        TaskApplyActivity apply = follow(details, TaskApplyActivity.class);
        // The range task's apply screen shows its limits of 1000 and 3000 cents as 10.0-30.0元.
        assertEquals("10.0-30.0元", text(apply, R.id.intervalValueTv));
        // The checks run in order: empty amount, then agreement box, then range. So 50 with the
        // box unchecked gets the agreement prompt, and once rechecked gets the range message,
        // since 50 is above 30.
        tap("确定申请");
        assertEquals("请填写金额", ShadowToast.getTextOfLatestToast());
        ((EditText) apply.findViewById(R.id.editText)).setText("50");
        // The box starts checked, so this click unchecks it.
        apply.findViewById(R.id.checkBox).performClick();
        tap("确定申请");
        assertEquals("请同意示例应用协议", ShadowToast.getTextOfLatestToast());
        apply.findViewById(R.id.checkBox).performClick();
        tap("确定申请");
        toast("报价需在任务价格区间内");
        // Blank spaces and a lone dot both count as no amount.
        for (String notAnAmount : new String[] {"  ", "."}) {
            ((EditText) apply.findViewById(R.id.editText)).setText(notAnAmount);
            tap("确定申请");
            assertEquals("请填写金额", ShadowToast.getTextOfLatestToast());
        }
        ((EditText) apply.findViewById(R.id.editText)).setText("20.05");
        tap("确定申请");
        toast("申请成功");
        assertEquals("2005", relation(me, range, "1").amt);
        // Back on the details screen, the control reads 已申请 and the applicant count reads 1.
        // Leaving the details updates the list row as well.
        answer(details, apply);
        assertEquals("已申请", text(details, R.id.applyStateTv));
        assertEquals("1", text(details, R.id.applyNumTv));
        details.findViewById(R.id.leftTv1).performClick();
        answer(list, details);
        waitFrames("the row applied", () -> text(row(rows, "修电脑"), R.id.applyTv).equals("已申请"));

        // Applying from the fixed-price row shows the single price, 1500 cents as 15.0元, with no
        // amount to type. The stored amount is the full 1500.
        row(rows, "搬箱子").findViewById(R.id.applyTv).performClick();
        TaskApplyActivity applyFixed = follow(list, TaskApplyActivity.class);
        assertEquals("15.0元", text(applyFixed, R.id.simpleValueTv));
        tap("确定申请");
        toast("申请成功");
        assertEquals("1500", relation(me, fixed, "1").amt);
        answer(list, applyFixed);
        waitFrames("the row applied", () -> text(row(rows, "搬箱子"), R.id.applyTv).equals("已申请"));
    }

    @Test
    public void errandRequirementsRetryOnceOnline() {
        // Removing the connection before the requirements screen starts makes its load fail with a
        // retry prompt. Tapping the prompt after restoring the connection loads the options, among
        // them 学生.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        start(WaiterActivity.class);
        find("网络连接失败，点击重试");
        shadowOf(cm).setActiveNetworkInfo(online);
        tap("网络连接失败，点击重试");
        find("学生");
    }

    // ------------------------------------------------------------------ helpers

    void toast(String text) {
        // Waits frame by frame until the latest toast equals the text. tap clears toasts first, so
        // an older toast with the same text does not count after a tap.
        waitFrames("toast \"" + text + "\"", () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The row on screen that shows this task. */
    static View row(ListView rows, String name) {
        // Ten frames first give the list time to lay out its rows before the visible children are
        // searched.
        for (int i = 0; i < 10; i++) {
            frame();
        }
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Only children on screen are searched, by the TaskInfo stored under tag_second. A
            // task scrolled out of view makes this throw.
            Object task = rows.getChildAt(i).getTag(R.id.tag_second);
            if (task instanceof TaskInfo && name.equals(((TaskInfo) task).name)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + name);
    }

    /** The user's follow (kind "0") or application (kind "1") of the task, as the server holds it. */
    Model.Relation relation(Model.User user, Model.Item task, String kind) {
        // Scans every relation in the server state and returns the first one matching user, item
        // and kind.
        for (Model.Relation r : server.state().relations.values()) {
            if (r.userId.equals(user.id) && r.itemId.equals(task.id) && r.kind.equals(kind)) {
                return r;
            }
        }
        throw new AssertionError("no relation of kind " + kind);
    }

    void expect(ListView rows, String... names) {
        // Compares the full list of names in adapter order, so both which tasks appear and their
        // order must match.
        List<String> want = Arrays.asList(names);
        try {
            waitFrames("the rows " + want, () -> names(rows).equals(want));
        } catch (AssertionError e) {
            // Appends the names actually shown, so a failure reports what appeared instead.
            throw new AssertionError(e.getMessage() + "; shown: " + names(rows));
        }
        for (int i = 0; i < 125; i++) {
            frame(); // 2 s: the pull-to-refresh header goes back up, ready for the next refresh
        }
    }

    /** A task its owner published and paid for (amounts in cents; amtType 1 fixed, 2 range). */
    Model.Item publish(Model.User owner, String name, String indId, String proId, String personFlag,
                       String amtType, String amt, String amtTo) {
        // Extends the inherited info payload with the dictionary codes, a fixed position of
        // 31.2304, 121.4737, a taskValidate code and the upper amount. Callers pass an empty amtTo
        // for fixed-price tasks.
        JsonObject ti = info(name, amtType, amt, "1");
        ti.addProperty("indId", indId);
        ti.addProperty("proId", proId);
        ti.addProperty("personFlag", personFlag);
        ti.addProperty("pointX", "31.2304");
        ti.addProperty("pointY", "121.4737");
        ti.addProperty("taskValidate", "010004");
        ti.addProperty("amtTo", amtTo);
        return publish(owner, "task", ti);
    }

    static List<String> names(ListView rows) {
        List<String> out = new ArrayList<>();
        // Reads the adapter rather than the views, so rows scrolled out of sight count too. Items
        // that are not TaskInfo are skipped.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Object item = rows.getAdapter().getItem(i);
            if (item instanceof TaskInfo) {
                out.add(((TaskInfo) item).name);
            }
        }
        return out;
    }

    /** The user drags a finger over the view from one height to another and lets go. */
    static void drag(View view, int fromY, int toY) {
        // All events share one down time and x of 100. Moves go in 20-pixel steps with a frame
        // before each: from 20 to 400 that is 19 moves at 40, 60, …, 400, and from 300 to 20 it is
        // 14 moves ending at 20.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        int step = fromY < toY ? 20 : -20;
        // The loop test depends on the direction, so the last move lands on toY whenever the
        // distance is a multiple of 20.
        for (int y = fromY + step; step > 0 ? y <= toY : y >= toY; y += step) {
            frame();
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, toY, 0));
        for (int i = 0; i < 60; i++) {
            frame(); // a fling runs out
        }
    }

    /** The user scrolls up the list until its end, the load-more footer, is laid out: what the list waits for to load more. */
    static void scrollToEnd(ListView rows) {
        // Makes at most ten drags of 280 pixels. It returns once the last adapter position is
        // visible and otherwise gives up without error, leaving the caller's wait to fail.
        for (int i = 0; i < 10; i++) {
            drag(rows, 300, 20);
            if (rows.getLastVisiblePosition() == rows.getCount() - 1) {
                return;
            }
        }
    }

    /** The view showing exactly this text, once it shows. */
    @Override
    protected View find(String text) {
        // A one-element array carries the view out of the lambda, which can only capture
        // effectively final variables.
        View[] found = new View[1];
        waitFrames("something showing \"" + text + "\"", () -> (found[0] = findNow(text)) != null);
        return found[0];
    }

    /** In the window on top (a screen, popup or dialog), as the user sees it. */
    private static View findNow(String text) {
        // The last root name is taken as the window on top, so text under an open dialog or popup
        // is not found.
        String[] names = WindowManagerGlobal.getInstance().getViewRootNames();
        return showingIn(WindowManagerGlobal.getInstance().getRootView(names[names.length - 1]), text);
    }

    /** Taps what shows the text: a list row, or the nearest clickable view. */
    void tap(String text) {
        ShadowToast.reset(); // a toast awaited after the tap is a new one
        View v = find(text);
        // Walks up from the view showing the text. Inside an AdapterView it performs an item
        // click, so the list's item listener runs. Otherwise the first ancestor with a click
        // listener, or one that is clickable, gets the click.
        while (v != null) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            if (v.hasOnClickListeners() || v.isClickable()) {
                v.performClick();
                return;
            }
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        throw new AssertionError("\"" + text + "\" is not clickable");
    }
}
