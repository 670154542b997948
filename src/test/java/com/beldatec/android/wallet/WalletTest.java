/*
 * Exercises the wallet screens against the stub server reached through server.state(), whose maps
 * (recharges, payOrders, drawCashes, banks, dictionaries) the tests both seed and inspect. Money
 * is counted in cents and shown as yuan with two decimals, so 10000 reads ¥100.00. recharged
 * credits a user by placing a recharge order and settling it on the server. Alipay goes through
 * the PayTask stub, which answers unpaid unless told otherwise, and the test plays the WeChat
 * answer itself. When a child screen finishes, answer is called before waiting on the parent's
 * refreshed values.
 */
package com.beldatec.android.wallet;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.beldatec.R;
import com.beldatec.android.profile.MineTestCase;
import com.beldatec.android.ui.activity.AddBankCardActivity;
import com.beldatec.android.ui.activity.MainActivity;
import com.beldatec.android.ui.activity.MyAccountActivity;
import com.beldatec.android.ui.activity.RollInActivity;
import com.beldatec.android.ui.activity.RollOutActivity;
import com.beldatec.stubs.server.Model;
import com.beldatec.wxapi.WXPayEntryActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WalletTest extends MineTestCase {

    @Test
    public void billsNewestFirstWithTheBalanceNoneAndOffline() {
        Model.User me = login("13900000001", "secret1");
        ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
        // The active network is saved so it can be restored; with none set, the account screen
        // shows the failure toast and offers a reload.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        MyAccountActivity offline = start(MyAccountActivity.class);
        assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
        assertEquals("重新加载", text(offline, R.id.tipTv));
        shadowOf(network).setActiveNetworkInfo(online);
        // Tapping the empty area reloads, now online, and finds no bills.
        offline.findViewById(R.id.emptyLlyt).performClick();
        waitUntil("no bills", () -> text(offline, R.id.tipTv).equals("无数据"));

        // 10000 + 5050 = 15050 cents, shown as ¥150.50; bills come newest first, each with the
        // balance after it, so row 0 is the 50.50 credit at 150.50.
        recharged(me, 10000);
        recharged(me, 5050);
        MainActivity main = mineTab();
        main.findViewById(R.id.accountLlyt).performClick();
        MyAccountActivity account = follow(main, MyAccountActivity.class);
        ListView bills = account.findViewById(R.id.lv);
        waitUntil("the bills", () -> bills.getAdapter().getCount() == 2);
        assertEquals("¥150.50", text(account, R.id.wealthTv));
        assertEquals("¥+50.50 余额:150.50", bill(bills, 0));
        assertEquals("¥+100.00 余额:100.00", bill(bills, 1));
    }

    @Test
    public void rechargeIsUnpaidUntilThePaymentIsMadeThenTheBalanceGrows() {
        Model.User me = login("13900000002", "secret1");
        MyAccountActivity account = start(MyAccountActivity.class);
        account.findViewById(R.id.rollInTv).performClick();
        RollInActivity rollIn = follow(account, RollInActivity.class);
        View alipay = rollIn.findViewById(R.id.zfbTv);
        View wechat = rollIn.findViewById(R.id.wxTv);
        // With no amount the click only toasts: no order is placed, as the count of two below
        // shows.
        alipay.performClick();
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
        CheckBox agree = rollIn.findViewById(R.id.cb);
        // The agreement box gates both pay buttons: the first click disables them, the second
        // enables them again.
        agree.performClick();
        assertFalse(alipay.isEnabled() || wechat.isEnabled());
        agree.performClick();
        assertTrue(alipay.isEnabled() && wechat.isEnabled());

        ((EditText) rollIn.findViewById(R.id.moneyEt)).setText("32.1");
        alipay.performClick();
        waitForToast("支付失败");
        wechat.performClick();
        // An array because the lambda can only capture effectively final locals; polling
        // getNextStartedActivity picks up the intent the WeChat button sent.
        Intent[] toWeChat = new Intent[1];
        waitUntil("WeChat asked to pay", () -> (toWeChat[0] = shadowOf(app).getNextStartedActivity()) != null);
        // Starting WXPayEntryActivity with that intent plays WeChat's answer; nothing was paid, so
        // the pay screen closes with the failure toast.
        start(WXPayEntryActivity.class, toWeChat[0]);
        waitUntil("the WeChat answer", rollIn::isFinishing);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // One order per attempt, Alipay's and WeChat's, though neither was paid.
        assertEquals(2, server.state().recharges.size());
        assertEquals("3210", server.state().payOrders.values().iterator().next().amt); // 32.1 yuan, not a cent less
        assertEquals(0, me.balance);

        account.findViewById(R.id.rollInTv).performClick();
        RollInActivity paying = follow(account, RollInActivity.class);
        ((EditText) paying.findViewById(R.id.moneyEt)).setText("32.1");
        // Without this the PayTask stub answers cancelled, as in the first attempt.
        PayTask.setNextResultStatus("9000");
        paying.findViewById(R.id.zfbTv).performClick();
        waitForToast("支付成功");
        assertTrue(paying.isFinishing());
        // The client's success credits nothing; the test settles the server order itself, and does
        // so before answer, so the refreshed account shows 3210 cents as ¥32.10.
        assertTrue(server.state().settle(lastRecharge()));
        answer(account, paying);
        waitUntil("the new balance", () -> text(account, R.id.wealthTv).equals("¥32.10"));
        assertEquals(3210, me.balance);
    }

    @Test
    public void withdrawToABankCardTakesItFromTheBalance() throws Exception {
        Model.User me = login("13900000003", "secret1");
        recharged(me, 10000);
        addCard(me);
        MyAccountActivity account = start(MyAccountActivity.class);
        waitUntil("the balance", () -> text(account, R.id.wealthTv).equals("¥100.00"));
        account.findViewById(R.id.rollOutTv).performClick();
        RollOutActivity rollOut = follow(account, RollOutActivity.class);
        assertEquals("可转出金额:100.00元", text(rollOut, R.id.wealthTv));
        cardsAndBanksLoaded(rollOut);

        // Submit checks the amount first, then the card, each with its own toast.
        View sure = rollOut.findViewById(R.id.sureTv);
        sure.performClick();
        assertEquals("请填写转出金额", ShadowToast.getTextOfLatestToast());
        ((EditText) rollOut.findViewById(R.id.moneyEt)).setText("20.05");
        sure.performClick();
        assertEquals("请选择银行卡", ShadowToast.getTextOfLatestToast());
        rollOut.findViewById(R.id.selectCardLlyt).performClick();
        clickText("6222020200001234");
        clickText("确定");
        // The bank name is looked up from the card's code 014001 in the bank names loaded with the
        // cards.
        assertEquals("转出到 张三 的银行卡 中国工商银行", text(rollOut, R.id.toNameTv) + " " + text(rollOut, R.id.bankNameTv));
        sure.performClick();
        waitForToast("转出成功，将在3个工作日内转到您指定银行账户");
        assertTrue(rollOut.isFinishing());
        answer(account, rollOut);
        ListView bills = account.findViewById(R.id.lv);
        // 10000 − 2005 = 7995 cents, taken at once although the toast speaks of working days; the
        // new bill leads the list.
        waitUntil("the new balance", () -> text(account, R.id.wealthTv).equals("¥79.95"));
        assertEquals("¥-20.05 余额:79.95", bill(bills, 0));
        assertEquals(7995, me.balance);
        assertEquals(1, server.state().drawCashes.size());
    }

    @Test
    public void aCardIsPickedEvenWhenTheBankNamesFailToLoad() {
        Model.User me = login("13900000005", "secret1");
        addCard(me);
        // Without dictionary 014 the bank-name load fails with a toast, yet the cards still load
        // and a picked card shows by its number.
        server.state().dictionaries.remove("014");
        RollOutActivity rollOut = start(RollOutActivity.class, new Intent(app, RollOutActivity.class).putExtra("wealth", "0.00"));
        waitForToast("数据处理失败");
        waitUntil("the cards", () -> rollOut.findViewById(R.id.bankNumTv).getVisibility() == View.VISIBLE);
        rollOut.findViewById(R.id.selectCardLlyt).performClick();
        clickText("6222020200001234");
        clickText("确定");
        assertEquals("转出到 张三 的银行卡 6222020200001234", text(rollOut, R.id.toNameTv) + " " + text(rollOut, R.id.bankNumTv));
    }

    @Test
    public void addABankCardAndPickItInTheWithdrawal() throws Exception {
        Model.User me = login("13900000004", "secret1");
        RollOutActivity rollOut = start(RollOutActivity.class, new Intent(app, RollOutActivity.class).putExtra("wealth", "0.00"));
        cardsAndBanksLoaded(rollOut);
        rollOut.findViewById(R.id.addBankCardLlyt).performClick();
        AddBankCardActivity add = follow(rollOut, AddBankCardActivity.class);
        waitUntil("the card types", () -> add.getSupportFragmentManager().findFragmentByTag("loadFragment") == null);

        // The form checks name, card number and type in that order, one toast per missing field.
        clickText("确定");
        assertEquals("请添加姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.nameEt)).setText("李四");
        clickText("确定");
        assertEquals("请添加银行卡号", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.numberEt)).setText("6217000010002222");
        clickText("确定");
        assertEquals("请选择卡类型", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.typeTv).performClick();
        clickText("中国建设银行");
        // This confirm closes the type list; the next one submits the form.
        clickText("确定");
        assertEquals("中国建设银行", text(add, R.id.typeTv));
        clickText("确定");
        waitForToast("添加银行卡成功");
        // The chosen bank is sent as code 014002, together with the typed fields and the user's
        // id.
        JsonObject saved = server.state().banks.values().iterator().next();
        assertEquals("李四 6217000010002222 014002 " + me.id, saved.get("name").getAsString() + " " + saved.get("bankNo").getAsString()
                + " " + saved.get("bankCode").getAsString() + " " + saved.get("userId").getAsString());

        title(add, 0);
        answer(rollOut, add);
        // Back on the withdrawal screen the cards reload, and the new card shows with its bank
        // name.
        TextView number = rollOut.findViewById(R.id.bankNumTv);
        waitUntil("the cards reloaded", () -> number.getVisibility() == View.VISIBLE);
        rollOut.findViewById(R.id.selectCardLlyt).performClick();
        clickText("6217000010002222");
        clickText("确定");
        assertEquals("6217000010002222 中国建设银行", number.getText() + " " + text(rollOut, R.id.bankNameTv));
    }

    /** 张三's card 6222020200001234 of bank 014001, as the add-card screen sends it. */
    private void addCard(Model.User me) {
        // Goes straight to the stub server, skipping the screens; code 014001 is the one whose
        // name dictionary 014 supplies in the tests above.
        JsonObject card = new JsonObject();
        card.addProperty("name", "张三");
        card.addProperty("bankNo", "6222020200001234");
        card.addProperty("bankCode", "014001");
        JsonObject add = new JsonObject();
        add.addProperty("token", me.token);
        add.add("userBank", card);
        server.state().call("add_user_bank", add, server.url());
    }

    /** A recharge the user paid: the server's order settled as the payment provider confirms it. */
    private void recharged(Model.User user, long cents) {
        // The amount is sent as cents in a string, e.g. "10000" for ¥100.00, and the new order is
        // settled at once, so the balance grows as if paid.
        JsonObject q = new JsonObject();
        q.addProperty("token", user.token);
        q.addProperty("amt", String.valueOf(cents));
        server.state().call("recharge", q, server.url());
        server.state().settle(lastRecharge());
    }

    private String lastRecharge() {
        // The last key seen is taken as the newest, which holds only if recharges iterates in
        // insertion order; null when there is none.
        String id = null;
        for (String key : server.state().recharges.keySet()) {
            id = key;
        }
        return id;
    }

    private static String bill(ListView bills, int row) {
        // A null convertView makes the adapter build a fresh row; the texts are joined as in
        // "¥+50.50 余额:150.50".
        View view = bills.getAdapter().getView(row, null, bills);
        return ((TextView) view.findViewById(R.id.moneyTv)).getText() + " " + ((TextView) view.findViewById(R.id.balanceTv)).getText();
    }

    /** Both answers the withdrawal screen asks for on start: the user's cards and the bank names. */
    private void cardsAndBanksLoaded(RollOutActivity rollOut) throws Exception {
        // Read by reflection: renaming these fields in RollOutActivity fails here with
        // NoSuchFieldException, and setAccessible lets get read them if they are private.
        Field cards = RollOutActivity.class.getDeclaredField("userBanks");
        Field banks = RollOutActivity.class.getDeclaredField("bankDicts");
        cards.setAccessible(true);
        banks.setAccessible(true);
        waitUntil("cards and bank names", () -> {
            try {
                // Both set means both answers arrived; the checked IllegalAccessException is
                // rethrown unchecked so the lambda can fail the test.
                return cards.get(rollOut) != null && banks.get(rollOut) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
    }
}
