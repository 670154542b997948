/*
 * Drives the app's first screens through AppTestCase's helpers. The guide has three pages, and
 * tapping its 跳过 text finishes it. It then opens login when no one is logged in, or the main
 * screen after a login. The main screen's three fragments, found by tag, share one activity: only
 * the chosen tab's fragment is visible, and the title bar shows for market but not for mine.
 */
package com.beldatec.android.ui;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.beldatec.R;
import com.beldatec.android.AppTestCase;
import com.beldatec.android.ui.activity.GuideActivity;
import com.beldatec.android.ui.activity.LoginActivity;
import com.beldatec.android.ui.activity.MainActivity;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestCase {

    /**
     * Returns the first view under root whose text contains text, ignoring case; with no match
     * found.get(0) throws, which fails the test at the lookup.
     */
    private static View viewWithText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    @Test
    public void withoutATokenTheGuideLeadsToLogin() {
        GuideActivity guide = start(GuideActivity.class);
        assertEquals(3, ((ViewPager) guide.findViewById(R.id.vp)).getAdapter().getCount());

        viewWithText(guide.getWindow().getDecorView(), "跳过").performClick();
        assertTrue(guide.isFinishing());
        follow(guide, LoginActivity.class);
    }

    @Test
    public void withATokenTheGuideLeadsToTheMainScreenAndItsTabsSwitch() {
        // Logging in first gives the guide a token, which changes where skipping leads.
        login("13800000002", "abc123");
        GuideActivity guide = start(GuideActivity.class);
        viewWithText(guide.getWindow().getDecorView(), "跳过").performClick();
        MainActivity main = follow(guide, MainActivity.class);

        Fragment home = main.getSupportFragmentManager().findFragmentByTag("home");
        Fragment market = main.getSupportFragmentManager().findFragmentByTag("market");
        Fragment mine = main.getSupportFragmentManager().findFragmentByTag("mine");
        assertTrue(home.isVisible());
        assertFalse(market.isVisible() || mine.isVisible());

        main.findViewById(R.id.tab_market).performClick();
        // Tab switches go through fragment transactions that may run later, so visibility is
        // awaited rather than asserted at once.
        waitUntil("the market tab", market::isVisible);
        assertFalse(home.isVisible());
        assertEquals(View.VISIBLE, main.findViewById(R.id.titleLayout).getVisibility());

        main.findViewById(R.id.tab_mine).performClick();
        waitUntil("the mine tab", mine::isVisible);
        assertEquals(View.GONE, main.findViewById(R.id.titleLayout).getVisibility());
    }
}
