/*
 * Sends the app's own request events and waits for the matching success or failure event, then
 * compares the answer with the server state. It covers SMS registration and login, and
 * dictionaries reaching the lookups in CommonUtils and AppHelper. It also covers a wallet round
 * trip of top-up, settlement, bank card, withdrawal and bill. Amounts travel as strings in
 * hundredths.
 */
package com.beldatec.android.request;

import com.beldatec.android.AppTestCase;
import com.beldatec.android.bean.Dictionarie;
import com.beldatec.android.bean.DrawCash;
import com.beldatec.android.bean.UserBank;
import com.beldatec.android.data.AppHelper;
import com.beldatec.android.event.AddBankCardEvent;
import com.beldatec.android.event.LoginEvent;
import com.beldatec.android.event.MyAccountEvent;
import com.beldatec.android.event.RegistEvent;
import com.beldatec.android.event.ReqDictionariesEvent;
import com.beldatec.android.event.RollInEvent;
import com.beldatec.android.event.RollOutEvent;
import com.beldatec.android.event.SendTaskEvent;
import com.beldatec.android.util.CommonUtils;
import com.beldatec.stubs.server.Model;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Accounts, dictionaries and the wallet through the app's own request services and the backend stand-in. */
public class AccountAndWalletServicesTest extends AppTestCase {

    /**
     * Reads the balance through the same request the send screen uses, returned as the server's
     * string.
     */
    private String balance(String token) {
        SendTaskEvent.GetAmtEvent amt = new SendTaskEvent.GetAmtEvent();
        amt.token = token;
        return send(amt, SendTaskEvent.GetAmtSucEvent.class).data;
    }

    @Test
    public void registerWithTheSmsCodeThenLogIn_wrongCodeAndWrongPasswordAreRefused() {
        RegistEvent.ReqSMSCodeEvent sms = new RegistEvent.ReqSMSCodeEvent();
        sms.mobile = "13900000001";
        sms.type = "2";
        send(sms, RegistEvent.ReqSMSCodeSucEvent.class);
        // Reads the code the server issued for this mobile and type, so the test does not depend
        // on its value.
        String code = server.state().code("13900000001", "2");

        RegistEvent.ReqRegistEvent regist = new RegistEvent.ReqRegistEvent();
        regist.mobile = "13900000001";
        regist.password = "abc123";
        // Picks a code that is always different from the issued one, so the first attempt always
        // fails.
        regist.code = code.equals("123456") ? "654321" : "123456";
        assertEquals("验证码错误", send(regist, RegistEvent.ReqRegistFailEvent.class).res_msg);
        // A refused registration leaves no user behind.
        assertNull(server.state().userByMobile("13900000001"));

        regist.code = code;
        String token = send(regist, RegistEvent.ReqRegistSucEvent.class).data;
        // The token returned to the app is the one the server stored for the new user.
        assertEquals(server.state().userByMobile("13900000001").token, token);

        LoginEvent.ReqLoginEvent login = new LoginEvent.ReqLoginEvent();
        login.mobile = "13900000001";
        login.password = "abc123";
        assertEquals(token, send(login, LoginEvent.ReqLoginSucEvent.class).data);
        login.password = "abc124";
        assertEquals("手机号或密码错误", send(login, LoginEvent.ReqLoginFailEvent.class).res_msg);
    }

    @Test
    public void dictionariesReachTheAppsFileDatabaseAndDaoCaches() {
        ReqDictionariesEvent req = new ReqDictionariesEvent();
        req.pCodes = CommonUtils.getCodeList();
        ReqDictionariesEvent.ReqDictionariesSucEvent answer = send(req, ReqDictionariesEvent.ReqDictionariesSucEvent.class);
        // The request asks for the groups listed by getCodeList, and the answer brings back three
        // groups.
        assertEquals(3, answer.groupList.size());

        // Each lookup reads a different cache (industry, job, dictionary name, file database), so
        // all of them must be filled by the one answer.
        assertEquals("软件", CommonUtils.getIndustryName("002002001"));
        assertEquals("安卓开发", CommonUtils.getJobName("001002001001"));
        assertEquals("学生", AppHelper.getDictNameByCode("011002"));
        assertEquals("本科", AppHelper.getDictNameFromDb("015003"));
        assertTrue(AppHelper.hasDictCode("011001", "011"));
        List<Dictionarie> exams = AppHelper.loadAllDictionaries();
        assertEquals(2, exams.size());
        assertEquals("016002", exams.get(1).dictCode);
        assertEquals("200", exams.get(1).dictValue);
    }

    @Test
    public void aWithdrawalToABankCardLowersTheBalance() {
        Model.User u = login("13900000002", "abc123");

        RollInEvent rollIn = new RollInEvent();
        rollIn.token = u.token;
        rollIn.amt = "5000";
        String order = send(rollIn, RollInEvent.RollInSucEvent.class).id;
        // A top-up only creates a payment order. The balance stays "0" until settle marks the
        // order paid.
        assertEquals("0", balance(u.token)); // unpaid until the payment is settled
        assertTrue(server.state().settle(order));
        assertEquals("5000", balance(u.token));

        AddBankCardEvent add = new AddBankCardEvent();
        add.token = u.token;
        add.userBank = new UserBank();
        add.userBank.name = "张三";
        add.userBank.bankNo = "6222020000001234";
        add.userBank.bankCode = "014001";
        send(add, AddBankCardEvent.AddBankCardSucEvent.class);
        RollOutEvent.GetBankListEvent cards = new RollOutEvent.GetBankListEvent();
        cards.token = u.token;
        UserBank card = send(cards, RollOutEvent.GetBankListSucEvent.class).list.get(0);
        assertEquals("6222020000001234", card.bankNo);

        RollOutEvent.WithdrawsCashEvent draw = new RollOutEvent.WithdrawsCashEvent();
        draw.token = u.token;
        draw.drawCash = new DrawCash();
        draw.drawCash.payType = "2";
        draw.drawCash.amt = "1500";
        // drawNum takes the card's id from the list, not its bank number.
        draw.drawCash.drawNum = card.id;
        send(draw, RollOutEvent.WithdrawsCashSucEvent.class);
        assertEquals("3500", balance(u.token));

        MyAccountEvent.BillEvent bills = new MyAccountEvent.BillEvent();
        bills.token = u.token;
        MyAccountEvent.BillSucEvent page = send(bills, MyAccountEvent.BillSucEvent.class);
        // The first bill entry is the withdrawal, with a negative change and the balance after it.
        assertEquals("-1500", page.objects.get(0).changeAmt);
        assertEquals("3500", page.objects.get(0).sufAmt);

        draw.drawCash.amt = "3501";
        // 3501 is one more than the balance of 3500, so the server refuses it and the balance is
        // unchanged.
        assertEquals("余额不足", send(draw, RollOutEvent.WithdrawsCashFailEvent.class).res_msg);
        assertEquals("3500", balance(u.token));
    }
}
