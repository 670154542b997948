/*
 * Exercises the free list: paging by scroll, pull-to-refresh, the stacked filter tabs, entry from
 * the home button and the market grid, the job and industry pickers, and offline behaviour. Frees
 * are placed by latitude around a fixed last location, so the distance filter can split them. Rows
 * are compared as sets of names read from the adapter's FreeInfo items. Scrolling and pulling are
 * simulated by firing the list's scroll listener and by dispatching touch sequences, each after
 * idle has laid the list out. The static last location is cleared after each test.
 */
package com.beldatec.android.free;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.beldatec.R;
import com.beldatec.android.model.FreeInfo;
import com.beldatec.android.ui.activity.FreeListActivity;
import com.beldatec.android.ui.activity.IndustryActivity;
import com.beldatec.android.ui.activity.Job2Activity;
import com.beldatec.android.ui.activity.MainActivity;
import com.beldatec.android.util.LocationHelper;
import com.beldatec.stubs.server.Model;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class FreeListTest extends FreeTestCase {

    @After
    public void forgetLocation() {
        // lastLocation is static, so without this a later test would start from this test's
        // location.
        LocationHelper.lastLocation = null;
    }

    @Test
    public void browseFromHomeWithPagesRefreshAndFilters() {
        Model.User a = server.state().register("13800000001", "abc123");
        Model.User b = server.state().register("13800000002", "abc123");
        // Level "2" makes b's frees the ones the 资深 filter keeps.
        b.level = "2";
        // Nine frees from a plus three from b make twelve: a first page of 10 and a second page of
        // 2.
        for (int i = 1; i <= 9; i++) {
            place(publishFree(a, "搬运" + i, REPAIR, MOVING, "0", "10000"), 30.001);
        }
        place(publishFree(b, "家教", TRAINING, TUTORING, "1", "8000"), 30.05);
        // The old publish time keeps 旧单 out of the 7-day filter. State "2" keeps 维修 out of 待接单.
        place(publishFree(b, "旧单", REPAIR, MOVING, "0", "9000"), 30.001).publicTm = "2000-01-01 00:00:00";
        place(publishFree(b, "维修", REPAIR, MOVING, "2", "5000"), 30.001).state = "2";
        login("13800000003", "abc123");
        cacheDictionaries();

        LocationHelper.lastLocation = new BDLocation(30.0, 120.0, null); // where the app last located the user
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.findFreeRlyt).performClick();
        FreeListActivity screen = follow(main, FreeListActivity.class);
        ListView list = screen.findViewById(R.id.freeListView);
        // shown counts only FreeInfo items, so the footer is never part of the 10.
        waitFrames("the first page", () -> shown(list).size() == 10);

        scrollToEnd(list);
        // A second idle event while page 2 is loading must not fetch it twice: the count settles
        // at 12, not 14.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE); // again before the page arrives
        waitFrames("the second page", () -> shown(list).size() == 12);
        scrollToEnd(list);
        // There is no third page: the count stays at 12 and the no-more-data toast appears.
        waitFrames("the end of the list", () -> "没有更多数据了".equals(toast()));
        assertEquals(12, shown(list).size());
        // Reset so that the same toast after the footer tap is seen anew.
        ShadowToast.reset();
        tapLoadingFooter(list);
        waitFrames("the end of the list again", () -> "没有更多数据了".equals(toast()));

        // pull down at the top: page 1 again, with what was published meanwhile
        place(publishFree(a, "新单", REPAIR, MOVING, "0", "10000"), 30.001);
        pullDown(screen, list);
        // The refresh reloads page 1 only. The list shows 10 rows again instead of the 13 now
        // published, with 新单 among them.
        waitFrames("the refreshed first page", () -> shown(list).size() == 10 && shown(list).contains("新单"));

        // Each filter narrows the previous result. Level keeps b's three frees. Distance drops 家教
        // at about 0.05° of latitude, roughly 5.6 km, while the others sit at about 0.1 km. The
        // 7-day filter drops 旧单, and the open-only filter drops 维修, leaving none.
        tap("级别");
        tap("资深");
        waitFrames("the 资深 owners' frees", () -> shown(list).equals(names("家教", "旧单", "维修")));
        tap("距离");
        tap("1公里内");
        waitFrames("those within 1 km", () -> shown(list).equals(names("旧单", "维修")));
        tap("发布时间");
        tap("7天");
        waitFrames("those published within 7 days", () -> shown(list).equals(names("维修")));
        tap("筛选");
        tap("待接单");
        waitFrames("those open", () -> shown(list).isEmpty());
    }

    @Test
    public void fromTheMarketGridThenTheDrawersCategories() {
        Model.User owner = server.state().register("13800000001", "abc123");
        publishFree(owner, "英语家教", TRAINING, TUTORING, "1", "8000");
        publishFree(owner, "搬家", HOUSEKEEPING, MOVING, "0", "30000");
        publishFree(owner, "搬钢琴", REPAIR, MOVING, "2", "50000");
        login("13800000002", "abc123");
        cacheDictionaries();

        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.tab_market).performClick();
        // The job item in the market grid opens the list already filtered by that job.
        tap("英语辅导");
        FreeListActivity screen = follow(main, FreeListActivity.class);
        ListView list = screen.findViewById(R.id.freeListView);
        waitFrames("the frees of that job", () -> shown(list).equals(names("英语家教")));

        tap("筛选");
        // The job picked here replaces the grid's job. Both MOVING frees show, even though they
        // are in different industries.
        screen.findViewById(R.id.jobTv).performClick();
        Job2Activity jobs = follow(screen, Job2Activity.class);
        tap("家政服务");
        tap("搬家");
        tap("小件搬运");
        jobs.findViewById(R.id.rightTv2).performClick();
        answer(screen, jobs);
        waitFrames("the frees of the job picked", () -> shown(list).equals(names("搬家", "搬钢琴")));
        assertEquals("小件搬运", text(screen, R.id.jobTv));

        // The industry is added to the job filter, so only the free in both remains.
        screen.findViewById(R.id.industryNameTv).performClick();
        IndustryActivity industries = follow(screen, IndustryActivity.class);
        tap("生活服务");
        tap("家政");
        industries.findViewById(R.id.rightTv2).performClick();
        answer(screen, industries);
        waitFrames("the frees of that job and industry", () -> shown(list).equals(names("搬家")));
    }

    @Test
    public void offlineTheListSaysSo() {
        Model.User senior = server.state().register("13800000001", "abc123");
        senior.level = "2";
        publishFree(senior, "家教", TRAINING, TUTORING, "1", "8000");
        login("13800000002", "abc123");
        cacheDictionaries();
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // The real network info is kept so it can be restored. With none active, the list shows
        // its connection-failure text on opening.
        shadowOf(network).setActiveNetworkInfo(null);
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.findFreeRlyt).performClick();
        FreeListActivity screen = follow(main, FreeListActivity.class);
        assertNotNull(withText(screen.getWindow().getDecorView(), "网络连接失败"));
        tap("级别");
        tap("资深"); // refreshes offline: the refresh ends at once
        shadowOf(network).setActiveNetworkInfo(online);
        ListView list = screen.findViewById(R.id.freeListView);
        // Back online, the pull fetches with the 资深 filter still applied.
        pullDown(screen, list);
        waitFrames("the 资深 owners' frees", () -> shown(list).equals(names("家教")));
    }

    private static Model.Item place(Model.Item free, double latitude) {
        // pointX holds the latitude and pointY the longitude. Every free shares the last
        // location's longitude of 120.0, so latitude alone sets the distance.
        free.pointX = String.valueOf(latitude);
        free.pointY = "120.0";
        return free;
    }

    private static TreeSet<String> names(String... names) {
        return new TreeSet<>(Arrays.asList(names));
    }

    /** The names of the rows the list holds. */
    private static TreeSet<String> shown(ListView list) {
        // A TreeSet makes the comparison independent of order and merges duplicate names. Items
        // that are not FreeInfo are skipped.
        TreeSet<String> names = new TreeSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof FreeInfo) {
                names.add(((FreeInfo) row).name);
            }
        }
        return names;
    }

    /** Scrolls to the last row, the footer below it, and lets go. */
    private void scrollToEnd(ListView list) {
        // getCount() - 2 is the last free row, with the footer after it. With 10 frees and the
        // footer, the count is 11, so the selection is 9.
        list.setSelection(list.getCount() - 2);
        idle();
        // Reporting the idle scroll state is what makes the list ask for the next page, as the
        // page counts above show.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private void pullDown(FreeListActivity screen, ListView list) {
        list.setSelection(0);
        idle();
        View pull = screen.findViewById(R.id.refreshLv);
        // A down at y 20, moves from 40 to 400 in steps of 20, and an up at 400 drag 380 px down
        // from the top row. The timestamps grow with y, so the moves read as one steady drag.
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 40; y <= 400; y += 20) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 420, MotionEvent.ACTION_UP, 100, 400, 0));
    }
}
