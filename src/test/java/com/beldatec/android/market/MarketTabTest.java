/*
 * Tests the market tab of MainActivity: the banner turning on its own, the two grids filled from
 * the dictionaries, the grid header and the exam links, and recovery when a dictionary is missing.
 * Clicks are checked by the Intent each one starts, without opening the screens. The expected
 * filter values are read from the server's dictionaries, so the test follows whatever they hold.
 */
package com.beldatec.android.market;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.beldatec.R;
import com.beldatec.android.AppTestCase;
import com.beldatec.android.ui.activity.CertificateQueryActivity;
import com.beldatec.android.ui.activity.ExamSignUpActivity;
import com.beldatec.android.ui.activity.FormalExamActivity;
import com.beldatec.android.ui.activity.FreeListActivity;
import com.beldatec.android.ui.activity.MainActivity;
import com.beldatec.android.ui.activity.QuestionBankActivity;
import com.beldatec.android.ui.activity.TaskListActivity;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.google.gson.JsonArray;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The market tab ("考证市场"). */
public class MarketTabTest extends AppTestCase {

    @Test
    public void bannersTurnAndGridsOpenFilteredListsAndExamLinks() {
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.tab_market).performClick();
        GridView taskIndustry = main.findViewById(R.id.taskIndustryGv);
        GridView freeJob = main.findViewById(R.id.freeJobGv);
        // Once the grids have filled, the scroll view shows and the load view is gone.
        waitUntil("the grids", () -> taskIndustry.getAdapter().getCount() > 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.scrollView).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.loadView).getVisibility());

        ConvenientBanner<?> banner = main.findViewById(R.id.banner);
        waitUntil("the banners", () -> banner.getVisibility() == View.VISIBLE);
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        int first = pager.getCurrentItem();
        // Advancing the main looper's clock by 7100 ms moves the pager exactly one page on, with
        // turning still on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7100));
        assertTrue(banner.isTurning());
        assertEquals(first + 1, pager.getCurrentItem());

        // a grid item opens the list filtered by its dictValue; its header opens the whole list
        assertEquals("家政", ((TextView) taskIndustry.getAdapter().getView(0, null, taskIndustry)
                .findViewById(R.id.item_market_grid_tv)).getText().toString());
        // The industry grid passes only indId, here the first item's value 002001001.
        click(taskIndustry, 0);
        Intent tasks = shadowOf(main).getNextStartedActivity();
        assertEquals(TaskListActivity.class.getName(), tasks.getComponent().getClassName());
        assertEquals("002001001", tasks.getStringExtra("indId"));
        assertFalse(tasks.hasExtra("proId"));
        click(freeJob, 1);
        Intent frees = shadowOf(main).getNextStartedActivity();
        assertEquals(FreeListActivity.class.getName(), frees.getComponent().getClassName());
        // The job grid passes as proId the value of the entry at the same position in the
        // dictionary under "009".
        assertEquals(server.state().dictionaries.getAsJsonArray("009").get(1).getAsJsonObject()
                .get("dictValue").getAsString(), frees.getStringExtra("proId"));
        main.findViewById(R.id.freeIndustryLlyt).performClick();
        Intent all = shadowOf(main).getNextStartedActivity();
        assertEquals(FreeListActivity.class.getName(), all.getComponent().getClassName());
        // The header starts the list with no extras at all, so the list is unfiltered.
        assertNull(all.getExtras());

        // Each link is paired by index with the screen it must start.
        int[] links = {R.id.signUpTv, R.id.examTv, R.id.introduceTv, R.id.queryTv};
        Class<?>[] screens = {ExamSignUpActivity.class, QuestionBankActivity.class, FormalExamActivity.class,
                CertificateQueryActivity.class};
        for (int i = 0; i < links.length; i++) {
            main.findViewById(links[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void failedDictionariesShowTheLoadViewAndATapRetries() {
        login("13800001501", "123456");
        // Without the "009" dictionary the tab's load fails: the load view offers a retry and a
        // parse-failure toast appears.
        JsonArray freeJobs = server.state().dictionaries.remove("009").getAsJsonArray();
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.tab_market).performClick();
        TextView tip = main.findViewById(R.id.load_tip_tv);
        waitUntil("the failure", () -> "加载失败，点击重试".equals(tip.getText().toString()));
        waitForToast("数据解析失败");
        assertEquals(View.VISIBLE, main.findViewById(R.id.loadView).getVisibility());

        // Once the dictionary is back, tapping the load view reloads, and the job grid gets one
        // item per dictionary entry.
        server.state().dictionaries.add("009", freeJobs);
        main.findViewById(R.id.loadView).performClick();
        GridView freeJob = main.findViewById(R.id.freeJobGv);
        waitUntil("the grids", () -> freeJob.getAdapter().getCount() == freeJobs.size());
        assertEquals(View.GONE, main.findViewById(R.id.loadView).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.scrollView).getVisibility());
    }

    private static void click(GridView grid, int position) {
        // getView builds the row without any layout pass, and the position is also passed as the
        // item id.
        View row = grid.getAdapter().getView(position, null, grid);
        grid.performItemClick(row, position, position);
    }
}
