/*
 * Drives hiring a published free from start to finish, with a second user who opens it, agrees to
 * the terms and pays. After each step the test reads the server's relation between that user and
 * that free. The first test pays from the account balance on the details screen. It covers the
 * unticked agreement, a state change on the server, a wrong pay password and the final deduction.
 * The second test applies from list rows and pays through WeChat and Alipay, setting each SDK
 * class's next result before the tap. The helpers find the application relation and a list row by
 * name.
 */
package com.beldatec.android.free;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.beldatec.R;
import com.beldatec.android.ui.activity.BalancePayActivity;
import com.beldatec.android.ui.activity.FreeApplyActivity;
import com.beldatec.android.ui.activity.FreeDetailsActivity;
import com.beldatec.android.ui.activity.FreeListActivity;
import com.beldatec.stubs.server.Model;
import com.beldatec.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXApiStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FreeApplyTest extends FreeTestCase {

    @Test
    public void hireFromTheDetailsAndPayWithTheBalance() {
        Model.User owner = server.state().register("13800000001", "abc123");
        Model.Item free = publishFree(owner, "英语家教", TRAINING, TUTORING, "1", "3210");
        Model.User me = login("13800000002", "abc123");
        // The balance is in cents like amt, so 50000 shows as 500.0元 on the apply screen, which
        // covers the 3210 charge.
        me.balance = 50000;
        me.payPwd = "123456";
        FreeDetailsActivity details = start(FreeDetailsActivity.class, new Intent(app, FreeDetailsActivity.class).putExtra("freeId", free.id));
        // The free's amt of 3210 cents with amtType "1" shows as 32.1元/小时. Waiting for that text
        // means the details have loaded before apply is tapped.
        waitUntil("the details", () -> "32.1元/小时".equals(text(details, R.id.moneyTv)));
        details.findViewById(R.id.applyTv).performClick();
        FreeApplyActivity apply = follow(details, FreeApplyActivity.class);
        waitUntil("the balance", () -> "注：账户余额（500.0元）".equals(text(apply, R.id.balanceTv)));
        assertEquals("32.1元", text(apply, R.id.simpleValueTv));

        CheckBox agreement = apply.findViewById(R.id.checkBox);
        // With the agreement unticked, the tap is refused on the device: the toast is already
        // there without waiting, and no relation exists on the server.
        agreement.setChecked(false);
        tap("余额支付");
        assertEquals("请同意“自由帮”协议", toast());
        assertNull(application(free, me));
        agreement.setChecked(true);
        // The state is changed after the screen loaded, so only the server's check at application
        // time can refuse it. It is set back to "1" for the next try.
        free.state = "7"; // stopped meanwhile
        tap("余额支付");
        waitForToast("当前状态不能申请");
        free.state = "1";
        tap("余额支付");
        // The pay screen starts only after the server has created the application, which is still
        // unpaid at that point.
        waitUntil("the pay screen", () -> shadowOf(apply).peekNextStartedActivity() != null);
        assertEquals("0", application(free, me).payState);
        BalancePayActivity pay = follow(apply, BalancePayActivity.class);
        ((EditText) pay.findViewById(R.id.passwdEt)).setText("654321");
        pay.findViewById(R.id.surePayTv).performClick();
        // A wrong password changes neither payState nor the balance. The next attempt uses the
        // password set on the user above.
        waitForToast("支付密码错误");
        ((EditText) pay.findViewById(R.id.passwdEt)).setText("123456");
        pay.findViewById(R.id.surePayTv).performClick();
        waitUntil("the payment", pay::isFinishing);
        assertEquals("1", application(free, me).payState);
        // The price is taken once: 50000 - 3210 leaves 46790 cents, and amt records the 3210 paid.
        assertEquals(50000 - 3210, me.balance);
        assertEquals("3210", application(free, me).amt);

        // Once the pay screen's result reaches the apply screen, the apply screen finishes. Its
        // own result then marks the details as applied, with one applicant.
        answer(apply, pay);
        assertTrue(apply.isFinishing());
        answer(details, apply);
        assertEquals("已申请", text(details, R.id.applyTv));
        assertEquals("1", text(details, R.id.applyNumTv));
    }

    @Test
    public void hireFromTheListWithWeChatOrAlipay() {
        Model.User owner = server.state().register("13800000001", "abc123");
        Model.Item tutoring = publishFree(owner, "英语家教", TRAINING, TUTORING, "1", "8000");
        Model.Item moving = publishFree(owner, "搬家", HOUSEKEEPING, MOVING, "2", "30000");
        Model.User me = login("13800000002", "abc123");
        FreeListActivity screen = start(FreeListActivity.class);
        ListView list = screen.findViewById(R.id.freeListView);
        // Two frees give an adapter count of 3, because the adapter holds one row besides the
        // frees.
        waitFrames("the rows", () -> list.getAdapter().getCount() == 3);

        FreeApplyActivity apply = applyFromRow(screen, list, "英语家教");
        // With no preset result, Alipay reports failure. The toast is reset so the same failure
        // text from WeChat is seen afresh.
        tap("支付宝支付");
        waitFrames("the refusal", () -> "支付失败".equals(toast()));
        ShadowToast.reset();
        tap("微信支付");
        payInWeChat(apply);
        waitFrames("the refusal", () -> "支付失败".equals(toast()));
        // Neither failed payment marks the application as paid.
        assertEquals("0", application(tutoring, me).payState);

        // The next WeChat payment answers with 0, which the app treats as success.
        WXApiStandIn.setNextPayResult(0);
        tap("微信支付");
        payInWeChat(apply);
        waitFrames("the success", () -> "申请成功".equals(toast()) && apply.isFinishing());
        // settle is given the prepay id from the last PayReq the app sent; after it succeeds,
        // payState reads "1".
        assertTrue(server.state().settle(((PayReq) WXApiStandIn.getLastRequest()).prepayId));
        assertEquals("1", application(tutoring, me).payState);
        answer(screen, apply);
        // The finished apply screen is destroyed, as Android would do, before the list row is
        // checked.
        destroy(apply);
        waitFrames("the row applied", () -> "已申请".equals(text(rowOf(list, "英语家教"), R.id.applyTv)));

        FreeApplyActivity other = applyFromRow(screen, list, "搬家");
        // amtType "2" is per order: 30000 cents shows as 300.0元.
        assertEquals("300.0元", text(other, R.id.simpleValueTv));
        PayTask.setNextResultStatus("9000");
        tap("支付宝支付");
        waitFrames("the success", () -> "申请成功".equals(toast()) && other.isFinishing());
        // For Alipay, the id settled is the application's own id rather than a prepay id.
        assertTrue(server.state().settle(application(moving, me).id));
        assertEquals("1", application(moving, me).payState);
    }

    /** WeChat answers by starting the app's WXPayEntryActivity. */
    private void payInWeChat(FreeApplyActivity apply) {
        // Waits until an activity has been started on the application context, then follows it
        // from the apply screen as WXPayEntryActivity.
        waitFrames("WeChat", () -> shadowOf(app).peekNextStartedActivity() != null);
        follow(apply, WXPayEntryActivity.class);
    }

    private FreeApplyActivity applyFromRow(FreeListActivity screen, ListView list, String name) {
        rowOf(list, name).findViewById(R.id.applyTv).performClick();
        return follow(screen, FreeApplyActivity.class);
    }

    private android.view.View rowOf(ListView list, String name) {
        // idle lays the list out first. Only attached children are searched, so the row must be on
        // screen, and a name not found fails the test.
        idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(text(list.getChildAt(i), R.id.taskNameTv))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** The user's application for the free on the server. */
    private Model.Relation application(Model.Item free, Model.User user) {
        // The application is the relation of kind "1" between user and free. The result is null
        // when none exists, as the agreement check expects.
        for (Model.Relation r : server.state().relations.values()) {
            if (r.itemId.equals(free.id) && r.userId.equals(user.id) && "1".equals(r.kind)) {
                return r;
            }
        }
        return null;
    }
}
