/*
 * Covers the certificate-exam screens: the sign-up form with photo upload and two payment
 * channels, the linked agreement page, the practice question bank, the timed formal exam,
 * certificate lookup and the tip page that links the exams. Tests seed or edit the stub server's
 * state before driving a screen: users, topics, topic registrations, exam results and uploaded
 * files. They then assert both the widgets and what the server recorded. The answer helper reads
 * each topic's "success" field to click the right option, and the click helper finds a view by its
 * label.
 */
package com.beldatec.android.exam;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.beldatec.R;
import com.beldatec.android.AppTestCase;
import com.beldatec.android.ui.activity.CertificateQueryActivity;
import com.beldatec.android.ui.activity.ExamSignUpActivity;
import com.beldatec.android.ui.activity.ExamSignUpResultActivity;
import com.beldatec.android.ui.activity.ExamTipPageActivity;
import com.beldatec.android.ui.activity.FormalExamActivity;
import com.beldatec.android.ui.activity.QuestionBankActivity;
import com.beldatec.android.ui.activity.WebViewActivity;
import com.beldatec.android.ui.view.TitleLayout;
import com.beldatec.stubs.server.Model;
import com.beldatec.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Certificate exams: sign-up and pay, question bank, formal exam, certificate query. */
public class ExamTest extends AppTestCase {

    @Test
    public void signUpChecksTheFormUploadsThePhotoAndPays() throws Exception {
        Model.User user = login("13800001601", "123456");
        // Storage-read permission is granted before the screen starts, since the photo step reads
        // a file picked from outside the app.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ExamSignUpActivity signUp = start(ExamSignUpActivity.class);
        // the categories are the 016 dictionaries the screen caches
        waitUntil("the categories", () -> {
            // The click is repeated on every poll because the categories load asynchronously, and
            // a click made before they arrive opens no picker dialog.
            signUp.findViewById(R.id.typeEt).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing();
        });
        Dialog wheel = ShadowDialog.getLatestDialog();
        withText(wheel.getWindow().getDecorView(), "中级证书考试").performClick();
        wheel.findViewById(R.id.sureTv).performClick();
        // Choosing this category sets the fee the form shows, and later the amount the
        // registration records.
        assertEquals("人民币：200元", text(signUp, R.id.moneyTv));

        // Validation runs in a fixed order: paying with empty fields asks for the details first,
        // and only once they are filled does it ask for the photo.
        click(signUp, "支付宝支付");
        assertEquals("请完善信息", ShadowToast.getTextOfLatestToast());
        type(signUp, R.id.nameEt, "张三");
        type(signUp, R.id.numberEt, "110101199001011234");
        type(signUp, R.id.phoneEt, "13800001601");
        type(signUp, R.id.addressEt, "北京市海淀区3#楼");
        click(signUp, "支付宝支付");
        assertEquals("请选择证件照片", ShadowToast.getTextOfLatestToast());

        // The pick intent the screen starts is answered directly with a file URI pointing to a
        // small PNG written to the cache directory. The label then switches to its selected form.
        signUp.findViewById(R.id.uploadPhotoTv).performClick();
        Intent pick = shadowOf(signUp).getNextStartedActivity();
        File photo = new File(app.getCacheDir(), "id.png");
        BufferedImage image = new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, Color.BLUE);
        ImageIO.write(image, "png", photo);
        shadowOf(signUp).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitUntil("the photo", () -> text(signUp, R.id.uploadPhotoTv).equals("上传证件照片(已选择)"));

        // the server refuses the registration (the session ended there) after the photo went up
        String token = user.token;
        // The token the stub server checks is swapped out only for this one payment attempt. The
        // loading fragment must be gone and no registration recorded before the real token is put
        // back for the next attempts.
        user.token = "ended";
        click(signUp, "支付宝支付");
        waitForToast("登录已失效，请重新登录");
        waitUntil("the loading gone", () -> signUp.getSupportFragmentManager().findFragmentByTag("loadFragment") == null);
        assertTrue(server.state().topicRegisters.isEmpty());
        user.token = token;

        // WeChat answers unpaid
        click(signUp, "微信支付");
        // The WeChat payment starts an activity, which is followed to WXPayEntryActivity; that
        // activity reports the failure.
        waitUntil("WeChat", () -> shadowOf(signUp).peekNextStartedActivity() != null);
        follow(signUp, WXPayEntryActivity.class);
        waitForToast("支付失败");
        // A failed payment still leaves one registration on the server, recorded with payType 1
        // and payState 00. Its fields are joined with slashes so one assertion compares them all.
        assertEquals(1, server.state().topicRegisters.size());
        Model.TopicRegister register = server.state().topicRegisters.values().iterator().next();
        assertEquals("张三/016002/110101199001011234/13800001601/北京市海淀区3#楼/200/1/00", register.name + "/"
                + register.regType + "/" + register.idcardNo + "/" + register.mobile + "/" + register.address + "/"
                + register.amt + "/" + register.payType + "/" + register.payState);
        // The recorded photo is a path whose last segment must be a key among the uploaded files;
        // the path doubles as the failure message.
        assertTrue(register.photo, server.state().files.containsKey(register.photo.substring(register.photo.lastIndexOf('/') + 1)));

        // a payment the test lets through shows the result
        PayTask.setNextResultStatus("9000");
        click(signUp, "支付宝支付");
        waitUntil("the result", () -> shadowOf(signUp).peekNextStartedActivity() != null);
        ExamSignUpResultActivity result = follow(signUp, ExamSignUpResultActivity.class);
        assertEquals("¥ 200元", text(result, R.id.moneyTv));
        // Each payment attempt records its own registration, so the earlier failed one and this
        // one make two.
        assertEquals(2, server.state().topicRegisters.size());

        // the agreement opens in the web view
        signUp.findViewById(R.id.protocolTv).performClick();
        WebViewActivity agreement = follow(signUp, WebViewActivity.class);
        assertEquals("服务协议", ((TitleLayout) agreement.findViewById(R.id.titleLayout)).getTitle());
        assertEquals("http://api.service.example/contract4.html",
                shadowOf((WebView) agreement.findViewById(R.id.webView)).getLastLoadedUrl());
        // a page asking for the location is not given it silently
        boolean[] granted = {true};
        shadowOf((WebView) agreement.findViewById(R.id.webView)).getWebChromeClient()
                .onGeolocationPermissionsShowPrompt("http://api.service.example", (origin, allow, retain) -> granted[0] = allow);
        assertFalse(granted[0]);
    }

    @Test
    public void questionBankShowsTheAnswerAndLocksTheOptions() {
        // With no one logged in the load fails. Clicking an option with no question loaded must
        // leave the answer hidden instead of failing.
        QuestionBankActivity offline = start(QuestionBankActivity.class); // no one logged in
        waitForToast("获取数据失败");
        offline.findViewById(R.id.aRb).performClick(); // no question to answer
        assertEquals(View.GONE, offline.findViewById(R.id.answerTv).getVisibility());
        offline.finish();

        login("13800001602", "123456");
        QuestionBankActivity bank = start(QuestionBankActivity.class);
        waitUntil("question 1", () -> text(bank, R.id.smallTitleTv).equals("1. 发布的任务在哪里展示给别人？"));
        // The first question leaves option E hidden. Picking any option reveals the right answer
        // and disables every option.
        RadioButton a = bank.findViewById(R.id.aRb), c = bank.findViewById(R.id.cRb);
        assertEquals("任务大厅", a.getText().toString());
        assertEquals(View.GONE, bank.findViewById(R.id.eRb).getVisibility());
        assertEquals(View.GONE, bank.findViewById(R.id.answerTv).getVisibility());
        a.performClick();
        assertEquals("答案 A", text(bank, R.id.answerTv));
        assertFalse(a.isEnabled());
        assertFalse(c.isEnabled());

        // Moving to the next question hides the answer and re-enables the options. A wrong pick
        // still reveals the right answer, here C, and locks the options.
        bank.findViewById(R.id.nextTv).performClick();
        assertEquals("2. 账户金额按什么单位记录？", text(bank, R.id.smallTitleTv));
        assertEquals(View.GONE, bank.findViewById(R.id.answerTv).getVisibility());
        assertTrue(a.isEnabled());
        a.performClick(); // wrong: the answer is C
        assertEquals("答案 C", text(bank, R.id.answerTv));
        assertFalse(c.isEnabled());

        // Going back restores the first question's revealed answer and locked options. A second
        // click on the first question stays where it is.
        bank.findViewById(R.id.previousTv).performClick();
        assertEquals("1. 发布的任务在哪里展示给别人？", text(bank, R.id.smallTitleTv));
        assertEquals("答案 A", text(bank, R.id.answerTv));
        assertFalse(a.isEnabled());
        bank.findViewById(R.id.previousTv).performClick();
        assertEquals("1. 发布的任务在哪里展示给别人？", text(bank, R.id.smallTitleTv));

        // a question without its answer: nothing is marked and the options stay open
        bank.finish();
        // The finished screen is destroyed before the seed is edited, so the next screen loads the
        // changed topics fresh.
        destroyFinished();
        // Removing the first topic's answer makes a pick reveal an empty answer and leave the
        // options enabled.
        server.state().topics.get(0).getAsJsonObject().remove("success");
        QuestionBankActivity noAnswer = start(QuestionBankActivity.class);
        waitUntil("question 1", () -> text(noAnswer, R.id.smallTitleTv).startsWith("1. "));
        noAnswer.findViewById(R.id.aRb).performClick();
        assertEquals("", text(noAnswer, R.id.answerTv));
        assertTrue(noAnswer.findViewById(R.id.cRb).isEnabled());
    }

    @Test
    public void formalExamCountsDownAsksOnEarlySubmitAndShowsTheScore() {
        FormalExamActivity offline = start(FormalExamActivity.class); // no one logged in: no questions
        waitForToast("获取数据失败");
        // With nothing loaded, submit closes the screen at once, with no confirmation asked.
        offline.findViewById(R.id.aRb).performClick();
        offline.findViewById(R.id.submitTv).performClick();
        assertTrue(offline.isFinishing());
        destroyFinished();

        login("13800001603", "123456");
        FormalExamActivity exam = start(FormalExamActivity.class);
        int n = server.state().topics.size();
        waitUntil("question 1", () -> text(exam, R.id.answerNumTv).equals("0/" + n));
        assertEquals("剩余30分钟", text(exam, R.id.timerTv));
        // The timer shows whole minutes left, rounded down. After 61 seconds, 1800 − 61 = 1739
        // seconds remain, and 1739 / 60 gives 28.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("剩余28分钟", text(exam, R.id.timerTv));

        answer(exam, 0);
        assertEquals("1/" + n, text(exam, R.id.answerNumTv));
        exam.findViewById(R.id.submitTv).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("您还有未答完考题，是否确认提交，提交之后本次考试结束，不能继续答题！",
                ((TextView) ask.findViewById(R.id.messageTv)).getText().toString());
        ask.findViewById(R.id.rightTv).performClick(); // 取消: go on answering
        // The loop answers every remaining question in order, moving forward with next before each
        // answer, so the counter reaches n of n.
        for (int i = 1; i < n; i++) {
            exam.findViewById(R.id.nextTv).performClick();
            answer(exam, i);
        }
        assertEquals(n + "/" + n, text(exam, R.id.answerNumTv));
        exam.findViewById(R.id.submitTv).performClick();
        waitForToast("考试成绩：100分，已通过");
        assertTrue(exam.isFinishing());
        // Submitting with all answers right records one exam result scored 100.
        assertEquals(1, server.state().examResults.size());
        assertEquals(100, server.state().examResults.get(0).score);
    }

    @Test
    public void formalExamSubmitsWhatIsAnsweredWhenTimeRunsOut() {
        login("13800001604", "123456");
        FormalExamActivity exam = start(FormalExamActivity.class);
        waitUntil("question 1", () -> text(exam, R.id.answerNumTv).equals("0/" + server.state().topics.size()));
        answer(exam, 0);
        // Thirty minutes of looper time runs the timer out, which submits on its own with only the
        // first question answered; that scores 20 and fails.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        waitForToast("考试成绩：20分，未通过（60分及格）");
        assertTrue(exam.isFinishing());
        // The recorded answers begin with the first question's entry carrying a choice and the
        // second's entry empty after the underscore.
        assertTrue(server.state().examResults.get(0).answers.startsWith("1_1,2_,"));
    }

    @Test
    public void certificateQueryLooksUpTheNumberTyped() {
        Model.User user = login("13800001605", "123456");
        // Seeds a passed exam result carrying a certificate number, together with a paid
        // registration for the same user; the lookup result draws on both.
        Model.ExamResult passed = new Model.ExamResult();
        passed.userId = user.id;
        passed.passed = true;
        passed.score = 80;
        passed.number = "ZS2024060188";
        passed.createTime = "2024-06-01 10:00:00";
        server.state().examResults.add(passed);
        Model.TopicRegister paid = new Model.TopicRegister();
        paid.id = "7001";
        paid.userId = user.id;
        paid.name = "张三";
        paid.idcardNo = "110101199001011234";
        paid.payState = "01";
        server.state().topicRegisters.put(paid.id, paid);

        CertificateQueryActivity query = start(CertificateQueryActivity.class);
        type(query, R.id.numEt, "  ");
        query.findViewById(R.id.queryTv).performClick();
        // The condition is true at once and only lets pending work run. A whitespace-only number
        // must produce neither a result nor a toast.
        waitUntil("idle", () -> true);
        assertEquals("", text(query, R.id.resultTv));
        assertNull(ShadowToast.getTextOfLatestToast());

        type(query, R.id.numEt, "ZS0000");
        query.findViewById(R.id.queryTv).performClick();
        waitForToast("证书编号不存在");
        type(query, R.id.numEt, "ZS2024060188");
        query.findViewById(R.id.queryTv).performClick();
        waitUntil("the certificate", () -> text(query, R.id.resultTv).contains("张三"));
        // The result is built as labelled lines: creation time, name, number and ID-card number,
        // each ending in a newline.
        assertEquals("创建时间: 2024-06-01 10:00:00\n名    称: 张三\n编号: ZS2024060188\nidcardNo: 110101199001011234\n",
                text(query, R.id.resultTv));
    }

    @Test
    public void tipPageLeadsToMockOrFormalExam() {
        ExamTipPageActivity tip = start(ExamTipPageActivity.class);
        click(tip, "模拟考试");
        assertEquals(QuestionBankActivity.class.getName(), shadowOf(tip).getNextStartedActivity().getComponent().getClassName());
        click(tip, "正式考试");
        assertEquals(FormalExamActivity.class.getName(), shadowOf(tip).getNextStartedActivity().getComponent().getClassName());
        // leftTv1 closes the tip page.
        tip.findViewById(R.id.leftTv1).performClick();
        assertTrue(tip.isFinishing());
    }

    /** Picks the right option of question i (the seed's "success"). */
    private void answer(FormalExamActivity exam, int i) {
        // The "success" field is 1-based, so 1 clicks aRb. A value above 5 or below 1 would fall
        // outside the options array.
        int right = Integer.parseInt(server.state().topics.get(i).getAsJsonObject().get("success").getAsString());
        int[] options = {R.id.aRb, R.id.bRb, R.id.cRb, R.id.dRb, R.id.eRb};
        exam.findViewById(options[right - 1]).performClick();
    }

    private static void click(Activity activity, String label) {
        // Unlike the account tests' helper, this has no null check, so a missing label fails with
        // a NullPointerException.
        withText(activity.getWindow().getDecorView(), label).performClick();
    }
}
