/*
 * Covers the account screens end to end: login from the guide, quick SMS login with its resend
 * countdown, registration, refusal for a phone that is already registered, password reset and
 * logout. Each test seeds the stub server, drives activities by typing and clicking views, and
 * follows the activity each screen starts. Results are checked through toasts, widget state, the
 * server's records and the token AppHelper stores. The assertOpensMain helper ends most flows by
 * waiting for the screen to finish and checking that MainActivity was launched.
 */
package com.beldatec.android.account;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldatec.R;
import com.beldatec.android.AppTestCase;
import com.beldatec.android.data.AppHelper;
import com.beldatec.android.ui.activity.FastLoginActivity;
import com.beldatec.android.ui.activity.ForgetPwdActivity;
import com.beldatec.android.ui.activity.GuideActivity;
import com.beldatec.android.ui.activity.LoginActivity;
import com.beldatec.android.ui.activity.MainActivity;
import com.beldatec.android.ui.activity.RegistActivity;
import com.beldatec.android.ui.activity.SetActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTestCase {

    /**
     * An 11-digit number that passes the screens' format check, so only the deliberate ten-digit
     * input trips it.
     */
    private static final String PHONE = "13800001111";

    @Test
    public void logInFromTheGuideWithPhoneAndPassword() {
        String token = server.state().register(PHONE, "abc123").token;
        // The guide's skip control is found by its label, since the test refers to it by no id.
        GuideActivity guide = start(GuideActivity.class);
        button(guide, "跳过").performClick();
        LoginActivity login = follow(guide, LoginActivity.class);

        type(login, R.id.login_phone_et, PHONE);
        // A wrong password comes first, to show that the refusal re-enables the login button so
        // the user can retry.
        type(login, R.id.login_password_et, "abc999");
        click(login, R.id.login_btn);
        waitForToast("手机号或密码错误");
        assertTrue(login.findViewById(R.id.login_btn).isEnabled());

        type(login, R.id.login_password_et, "abc123");
        click(login, R.id.login_btn);
        assertOpensMain(login);
        assertEquals(token, AppHelper.getToken(app));
    }

    @Test
    public void quickLoginWithAnSmsCodeAfterTheCountdown() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.login_fast_tv);
        FastLoginActivity fast = follow(login, FastLoginActivity.class);

        click(fast, R.id.sendSMSTv);
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        type(fast, R.id.phoneEt, "1380000111");
        click(fast, R.id.sendSMSTv);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        type(fast, R.id.phoneEt, PHONE);
        click(fast, R.id.sendSMSTv);
        waitForToast("验证码发送成功");

        // The send control turns into a seconds countdown. It reads 60 right after sending and 50
        // after 10 seconds of main-looper time, and it is still unclickable then. After a further
        // 51 seconds, 61 seconds in all, the 60-second wait is over and the control is clickable
        // again.
        TextView send = fast.findViewById(R.id.sendSMSTv);
        assertEquals("60)", send.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("50)", send.getText().toString());
        assertFalse(send.isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(51));
        assertTrue(send.isClickable());

        // The code is the one the stub server recorded as last sent to this phone, so it matches
        // whatever the server generated.
        type(fast, R.id.authcodeEt, server.state().lastCode(PHONE));
        click(fast, R.id.completeTv);
        assertOpensMain(fast);
        assertEquals(server.state().userByMobile(PHONE).token, AppHelper.getToken(app));
    }

    @Test
    public void registerWithAnSmsCodeAndAnAlphanumericPassword() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.login_regist_tv);
        RegistActivity regist = follow(login, RegistActivity.class);

        type(regist, R.id.phoneEt, PHONE);
        click(regist, R.id.sendSMSTv);
        waitForToast("发送手机验证码成功");
        type(regist, R.id.authcodeEt, server.state().lastCode(PHONE));
        // The password rules are checked in order. Five characters is rejected as too simple, and
        // six letters with no digit is rejected for not mixing digits and letters.
        type(regist, R.id.passwdEt, "abc12");
        click(regist, R.id.completeTv);
        assertEquals("密码不能设置的太简单", ShadowToast.getTextOfLatestToast());
        type(regist, R.id.passwdEt, "abcdef");
        click(regist, R.id.completeTv);
        assertEquals("密码必须是数字和字母的组合", ShadowToast.getTextOfLatestToast());
        type(regist, R.id.passwdEt, "abc123");
        // The agreement box starts ticked, so this click unticks it to provoke the must-agree
        // toast; the next click ticks it again.
        click(regist, R.id.cb);
        click(regist, R.id.completeTv);
        assertEquals("请同意青橙协议", ShadowToast.getTextOfLatestToast());
        click(regist, R.id.cb);

        click(regist, R.id.completeTv);
        waitForToast("恭喜你成为青橙用户");
        // A successful registration also finishes the login screen that opened it, not only
        // itself.
        assertTrue(login.isFinishing());
        assertOpensMain(regist);
        assertEquals("abc123", server.state().userByMobile(PHONE).password);
        assertEquals(server.state().userByMobile(PHONE).token, AppHelper.getToken(app));
    }

    @Test
    public void aRegisteredPhoneGetsNoRegisterCodeAndTheCountdownStops() {
        // With the phone already on record, the server refuses to send a code and records none.
        // The hint stays hidden and the send control stays clickable, which shows the countdown
        // was stopped.
        server.state().register(PHONE, "abc123");
        RegistActivity regist = start(RegistActivity.class);
        type(regist, R.id.phoneEt, PHONE);
        click(regist, R.id.sendSMSTv);
        waitForToast("该手机号已注册");
        assertEquals(View.GONE, regist.findViewById(R.id.remindTv).getVisibility());
        assertTrue(regist.findViewById(R.id.sendSMSTv).isClickable());
        assertEquals(null, server.state().lastCode(PHONE));
    }

    @Test
    public void resetAForgottenPasswordThenLogInWithIt() {
        server.state().register(PHONE, "old123");
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.login_forget_tv);
        ForgetPwdActivity forget = follow(login, ForgetPwdActivity.class);

        type(forget, R.id.phoneEt, PHONE);
        click(forget, R.id.sendSMSTv);
        waitForToast("发送验证码成功");
        type(forget, R.id.authcodeEt, server.state().lastCode(PHONE));
        // Five characters fails the length rule here just as it does on the registration screen.
        type(forget, R.id.passwdEt, "new12");
        click(forget, R.id.completeTv);
        assertEquals("密码不能设置太简单", ShadowToast.getTextOfLatestToast());
        type(forget, R.id.passwdEt, "new123");
        click(forget, R.id.completeTv);
        waitForToast("密码重置成功");
        // The screen is checked as finishing only after 500 ms of looper time, so its close is
        // expected to follow the success toast after a delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(forget.isFinishing());
        assertEquals("new123", server.state().userByMobile(PHONE).password);

        // The original login screen is still alive beneath the reset screen and is reused to log
        // in with the new password.
        type(login, R.id.login_phone_et, PHONE);
        type(login, R.id.login_password_et, "new123");
        click(login, R.id.login_btn);
        assertOpensMain(login);
    }

    @Test
    public void logOutClearsTheTokenAndTheGuideThenLeadsToLogin() {
        login(PHONE, "abc123");
        SetActivity set = start(SetActivity.class);
        button(set, "退出登录").performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定退出？", ((TextView) confirm.findViewById(R.id.messageTv)).getText().toString());
        // leftTv is the confirming button of the logout dialog.
        confirm.findViewById(R.id.leftTv).performClick();

        // Logout leaves an empty string as the token rather than removing it.
        assertEquals("", AppHelper.getToken(app));
        follow(set, LoginActivity.class);
        assertTrue(set.isFinishing());

        // A fresh guide screen again leads to login, so logout must also reset the guide state.
        GuideActivity guide = start(GuideActivity.class);
        button(guide, "跳过").performClick();
        follow(guide, LoginActivity.class);
    }

    /**
     * Waits for the screen to finish, then checks that the next activity it started is
     * MainActivity. getNextStartedActivity takes that intent out of the shadow's queue.
     */
    private void assertOpensMain(Activity screen) {
        waitUntil("the main screen", screen::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Searches the whole window by label and fails with an AssertionError naming the text, instead
     * of a NullPointerException on the click.
     */
    private static View button(Activity a, String text) {
        View found = withText(a.getWindow().getDecorView(), text);
        if (found == null) {
            throw new AssertionError("no view with text " + text);
        }
        return found;
    }
}
