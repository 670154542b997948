/*
 * Checks following and sharing a free, both from its list row and from its details screen. The
 * follow state is read back from the server's relations of kind "0". The test also checks how
 * prices per unit and server refusals are shown. Frees are removed from the server's map and put
 * back between taps, so the next request fails or succeeds. The list is checked again after
 * returning from the details.
 */
package com.beldatec.android.free;

import android.content.Intent;
import android.widget.ListView;

import com.beldatec.R;
import com.beldatec.android.ui.activity.FreeDetailsActivity;
import com.beldatec.android.ui.activity.FreeListActivity;
import com.beldatec.stubs.server.Model;
import com.umeng.socialize.ShareAction;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

public class FreeDetailsTest extends FreeTestCase {

    @Test
    public void followAndShareFromTheRowAndTheDetailsThenBackToTheList() {
        Model.User owner = server.state().register("13800000001", "abc123");
        Model.Item free = publishFree(owner, "英语家教", TRAINING, TUTORING, "1", "8000");
        Model.User me = login("13800000002", "abc123");
        cacheDictionaries();
        FreeListActivity screen = start(FreeListActivity.class);
        ListView list = screen.findViewById(R.id.freeListView);
        // One free gives a count of 2, the adapter holding one row beyond the frees.
        waitFrames("the row", () -> list.getAdapter().getCount() == 2);

        server.state().frees.remove(free.id); // withdrawn meanwhile: the server's answer is shown
        firstRow(list).findViewById(R.id.followNumLlyt).performClick();
        waitFrames("the refusal", () -> "空闲不存在".equals(toast()));
        // The same object goes back under its id, so the next follow succeeds against it.
        server.state().frees.put(free.id, free);
        firstRow(list).findViewById(R.id.followNumLlyt).performClick();
        waitFrames("the follow", () -> "关注成功".equals(toast()));
        // The follow relation's state becomes "1", and the row's counter shows 1 without a reload.
        assertEquals("1", follows(free, me));
        assertEquals("1", text(firstRow(list), R.id.followNumTv));
        firstRow(list).findViewById(R.id.shareTv).performClick();
        assertEquals("分享成功", toast());
        // The share link is the server URL followed by share/free and the free's id.
        assertEquals(server.url() + "share/free?id=" + free.id, ShareAction.getLastShare().getTargetUrl());

        list.performItemClick(firstRow(list), 0, 0);
        FreeDetailsActivity details = follow(screen, FreeDetailsActivity.class);
        waitUntil("the details", () -> "80.0元/小时".equals(text(details, R.id.moneyTv)));
        assertEquals("英语家教", text(details, R.id.freeNameTv));
        assertEquals("培训", text(details, R.id.industryTv));
        assertEquals("英语辅导", text(details, R.id.occupationsTv));
        // The details reflect the follow made from the row.
        assertEquals("已关注", text(details, R.id.followTv));

        details.findViewById(R.id.followLlyt).performClick();
        waitForToast("取消关注成功");
        assertEquals("0", follows(free, me));
        assertEquals("0", text(details, R.id.followNumTv));
        // The row's share object is kept, to prove that sharing from the details creates a new one
        // rather than reporting the old one.
        ShareAction rowShare = ShareAction.getLastShare();
        ShadowToast.reset();
        // rightTv2 brings up what holds the 分享 entry. That share uses the free's name as its
        // title.
        details.findViewById(R.id.rightTv2).performClick();
        tap("分享");
        assertEquals("分享成功", toast());
        assertNotSame(rowShare, ShareAction.getLastShare());
        assertEquals("英语家教", ShareAction.getLastShare().getTitle());

        details.onBackPressed();
        // After back, the details' result reaches the list, which redraws the row with the
        // unfollowed count of 0.
        answer(screen, details);
        waitFrames("the row unfollowed", () -> "0".equals(text(firstRow(list), R.id.followNumTv)));
    }

    @Test
    public void pricePerUnitAndWhatTheServerRefuses() {
        Model.User owner = server.state().register("13800000001", "abc123");
        // amtType "0" is per day, so 20000 cents shows as 200.0元/天. amtType "2" is per order, so
        // 15050 cents shows as 150.5元/单.
        Model.Item daily = publishFree(owner, "保洁", HOUSEKEEPING, MOVING, "0", "20000");
        Model.Item perOrder = publishFree(owner, "搬家", HOUSEKEEPING, MOVING, "2", "15050");
        login("13800000002", "abc123");
        FreeDetailsActivity details = open(daily);
        waitUntil("the price per day", () -> "200.0元/天".equals(text(details, R.id.moneyTv)));
        server.state().frees.remove(daily.id);
        details.findViewById(R.id.followLlyt).performClick();
        // On the details screen a missing free gives the screen's own failure toast, while the
        // list row showed the server's message.
        waitForToast("关注失败");
        server.state().frees.put(daily.id, daily);
        details.findViewById(R.id.followLlyt).performClick(); // a follow again, not an unfollow
        waitForToast("关注成功");
        server.state().frees.remove(daily.id);
        FreeDetailsActivity gone = open(daily); // withdrawn: nothing loads, so nothing can be applied for
        waitForToast("请求数据失败");
        // With nothing loaded, apply stays disabled.
        assertFalse(gone.findViewById(R.id.applyTv).isEnabled());

        FreeDetailsActivity other = open(perOrder);
        waitUntil("the price per order", () -> "150.5元/单".equals(text(other, R.id.moneyTv)));
    }

    private FreeDetailsActivity open(Model.Item free) {
        return start(FreeDetailsActivity.class, new Intent(app, FreeDetailsActivity.class).putExtra("freeId", free.id));
    }

    /** The state of the user's follow of the free on the server, "" when none. */
    private String follows(Model.Item free, Model.User user) {
        // The follow is the relation of kind "0". Its state reads "1" after a follow and "0" after
        // an unfollow, and the method returns "" when the user never followed.
        for (Model.Relation r : server.state().relations.values()) {
            if (r.itemId.equals(free.id) && r.userId.equals(user.id) && "0".equals(r.kind)) {
                return r.state;
            }
        }
        return "";
    }
}
