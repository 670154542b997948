/*
 * Drives the profile screens reached from the Mine tab against the stub server. It covers the
 * personal centre loading, refreshing and falling back to its local row, and editing the profile
 * with a photo, dates and a role. It also covers the resume summary and work experience pickers,
 * real-name certification with ID photos including failed uploads, and changing both passwords
 * with an SMS code. Tests change the stub's model objects before or between steps, then check both
 * what the screens show and what the server recorded. The private steps pull and idCardPhotos
 * cover a refresh gesture and the two-sided ID photo flow.
 */
package com.beldatec.android.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.beldatec.R;
import com.beldatec.android.api.AppSettings;
import com.beldatec.android.bean.User;
import com.beldatec.android.data.AppHelper;
import com.beldatec.android.data.dao.IndustryDao;
import com.beldatec.android.data.dao.UserInfoDao;
import com.beldatec.android.ui.activity.AccountSafeActivity;
import com.beldatec.android.ui.activity.CertificationActivity;
import com.beldatec.android.ui.activity.DraftBoxActivity;
import com.beldatec.android.ui.activity.IDCardUploadActivity;
import com.beldatec.android.ui.activity.IndustryActivity;
import com.beldatec.android.ui.activity.Job2Activity;
import com.beldatec.android.ui.activity.JobActivity;
import com.beldatec.android.ui.activity.MainActivity;
import com.beldatec.android.ui.activity.ModifyLoginPwActivity;
import com.beldatec.android.ui.activity.ModifyPayPwActivity;
import com.beldatec.android.ui.activity.MsgsActivity;
import com.beldatec.android.ui.activity.MyAccountActivity;
import com.beldatec.android.ui.activity.MyConcernActivity;
import com.beldatec.android.ui.activity.MyExperienceActivity;
import com.beldatec.android.ui.activity.MyInfoActivity;
import com.beldatec.android.ui.activity.ReceiveListActivity;
import com.beldatec.android.ui.activity.RoleActivity;
import com.beldatec.android.ui.activity.SendFreeActivity;
import com.beldatec.android.ui.activity.SendListActivity;
import com.beldatec.android.ui.activity.SendRewardActivity;
import com.beldatec.android.ui.activity.SendTaskActivity;
import com.beldatec.android.ui.activity.SetActivity;
import com.beldatec.android.ui.activity.SimpleTextLvActivity;
import com.beldatec.android.ui.activity.SynopsisActivity;
import com.beldatec.stubs.server.Model;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.umeng.socialize.ShareAction;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends MineTestCase {

    @Test
    public void personalCentreLoadsRefreshesFallsBackToTheLocalRowAndOpensItsRows() throws Exception {
        Model.User me = login("13800000001", "secret1");
        me.nickName = "老王";
        MainActivity main = mineTab();
        assertEquals("老王", text(main, R.id.nameTv));
        // The first load stores a local row keyed by the user id, holding the nickname and the two
        // verification flags.
        List<User> rows = new UserInfoDao(me.id).query(null, "userId=?", new String[] {me.id}, null, null, null);
        assertEquals("老王 1/0", rows.get(0).nickName + " " + rows.get(0).isMobileVerified + "/" + rows.get(0).isEmailVerified);

        me.nickName = "小王";
        me.balance = 12345;
        // The changes are made on the server model first, so the refresh has new data to show.
        pull(main);
        // Runs pending fragment transactions at once, so a loading fragment added by the refresh
        // can be found by its tag straight away.
        main.getSupportFragmentManager().executePendingTransactions();
        assertNotNull("a second load shows the loading dialog too", main.getSupportFragmentManager().findFragmentByTag("loadFragment"));
        waitUntil("the refreshed profile", () -> text(main, R.id.nameTv).equals("小王"));
        // The balance of 12345 cents is shown as 123.45.
        assertEquals("财富 123.45", text(main, R.id.wealthTv));

        // another account on this device, then this one again: each refreshes its own local row
        Model.User other = login("13800000011", "secret1");
        other.nickName = "小李";
        mineTab();
        // Switches back to the first account by its token alone, with no new login.
        AppHelper.setToken(app, me.token);
        mineTab();
        List<User> others = new UserInfoDao(other.id).query(null, "userId=?", new String[] {other.id}, null, null, null);
        assertEquals("小李", others.get(0).nickName);
        // Still one row for the first user, so a refresh updates the local row instead of adding
        // another.
        assertEquals(1, new UserInfoDao(me.id).query(null, "userId=?", new String[] {me.id}, null, null, null).size());

        // Pairs each Mine tab view with the screen it must open. Two different rows lead to each
        // list screen.
        Object[][] screens = {{R.id.headRlyt, MyInfoActivity.class}, {R.id.accountLlyt, MyAccountActivity.class},
                {R.id.draftBoxTv, DraftBoxActivity.class}, {R.id.sendTaskTv, SendTaskActivity.class},
                {R.id.sendFreeTv, SendFreeActivity.class}, {R.id.sendRewardTv, SendRewardActivity.class},
                {R.id.mySendListTv, SendListActivity.class}, {R.id.waitEvaluate1Tv, SendListActivity.class},
                {R.id.receiveListTv, ReceiveListActivity.class}, {R.id.waitEvaluate1Tv2, ReceiveListActivity.class},
                {R.id.myFollowTv, MyConcernActivity.class}, {R.id.myExperienceTv, MyExperienceActivity.class},
                {R.id.settintTv, SetActivity.class}, {R.id.rightTv2, MsgsActivity.class}};
        View mine = main.getSupportFragmentManager().findFragmentByTag("mine").getView();
        for (Object[] row : screens) {
            mine.findViewById((Integer) row[0]).performClick();
            // Taking the next started activity uses up that intent, so each pass checks only the
            // screen its own tap opened.
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) row[1]).getName(), next.getComponent().getClassName());
        }

        mine.findViewById(R.id.inviteTv).performClick();
        // showedToast looks at every toast so far, and the newest one must be the success message.
        assertTrue(ShadowToast.showedToast("分享开始"));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertTrue(ShareAction.getLastShare().getTargetUrl().endsWith("share/invite?userId=" + me.id));

        // the server refuses (the session ended there): a new start falls back to the local row
        me.token = "ended";
        MainActivity again = start(MainActivity.class);
        waitForToast("请求个人中心数据失败");
        // The name comes from the local row, which the earlier refresh had updated.
        assertEquals("小王", text(again, R.id.nameTv));
    }

    @Test
    public void editMyProfileWithANewPhotoAndTheMineTabShowsIt() throws Exception {
        Model.User me = login("13800000002", "secret1");
        MainActivity main = mineTab();
        assertEquals("系统默认昵称", text(main, R.id.nameTv));
        main.findViewById(R.id.headRlyt).performClick();
        MyInfoActivity info = follow(main, MyInfoActivity.class);
        // The real-name state text is filled by the profile load, so it marks the screen as ready.
        waitUntil("my profile", () -> text(info, R.id.realNameStateTv).equals("未认证"));

        info.findViewById(R.id.headIv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.albumTv).performClick();
        pickFromGallery(jpeg("face.jpg"));
        // the camera opened and cancelled: the picked photo stays the one to upload
        info.findViewById(R.id.headIv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.photoTv).performClick();
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        // Saving with an empty nickname is refused with a toast before any request is sent.
        title(info, 4);
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) info.findViewById(R.id.nicknameEt)).setText("新昵称");
        info.findViewById(R.id.sexTv).performClick();
        clickText("女");
        clickText("确定");
        Calendar today = Calendar.getInstance();
        info.findViewById(R.id.birthdayTv).performClick();
        Dialog dates = ShadowDialog.getLatestDialog();
        DatePicker picker = dates.findViewById(R.id.datePicker);
        // Today's date is rejected.
        picker.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        dates.findViewById(R.id.sureTv).performClick();
        assertEquals("不能选择将来日期或当天日期", ShadowToast.getTextOfLatestToast());
        // DatePicker months start at zero, so 4 becomes May, as the birthday text checked below
        // shows.
        picker.updateDate(1990, 4, 20);
        dates.findViewById(R.id.sureTv).performClick();
        info.findViewById(R.id.roleTv).performClick();
        RoleActivity role = follow(info, RoleActivity.class);
        RecyclerView roles = role.findViewById(R.id.recyclerView);
        waitUntil("the roles", () -> roles.getAdapter().getItemCount() > 0);
        // Waits for laid-out children as well as adapter items, because a row's width only exists
        // after layout.
        waitUntil("the rows laid out", () -> roles.getChildCount() > 0);
        assertEquals(roles.getWidth(), roles.getChildAt(0).getWidth()); // a row fills the list's width
        clickText("学生");
        // Hands the role screen's result back to the profile form.
        answer(info, role);
        assertEquals("女", text(info, R.id.sexTv));
        assertEquals("1990年5月20日", text(info, R.id.birthdayTv));
        assertEquals("学生", text(info, R.id.roleTv));

        title(info, 4);
        waitForToast("更新成功");
        assertEquals("新昵称", me.nickName);
        // The picked sex and role reach the server as codes rather than the labels shown.
        assertEquals("1", me.userInfo.sex);
        assertEquals("1990年5月20日", me.userInfo.birthday);
        assertEquals("011002", me.userInfo.work);
        // The part of the photo URL after "files/" is the key under which the stub stored the
        // upload.
        String photo = me.lPhoto.substring(me.lPhoto.lastIndexOf("files/") + "files/".length());
        // A width of 600 shows that the uploaded file is the picture made by jpeg.
        assertEquals("the picked photo went up", 600, ImageIO.read(new ByteArrayInputStream(server.state().files.get(photo))).getWidth());
        // a second save sends the uploaded photo again, not the deleted local copy
        String uploaded = me.lPhoto;
        ShadowToast.reset();
        ((EditText) info.findViewById(R.id.nicknameEt)).setText("又一个昵称");
        title(info, 4);
        waitForToast("更新成功");
        assertEquals("又一个昵称 " + uploaded, me.nickName + " " + me.lPhoto);

        // Going back returns to the main screen, whose Mine tab then shows the last nickname
        // saved.
        title(info, 0);
        answer(main, info);
        waitUntil("the Mine tab updated", () -> text(main, R.id.nameTv).equals("又一个昵称"));
    }

    @Test
    public void resumeSummaryReachesTheServer() {
        cacheDictionaries();
        Model.User me = login("13800000003", "secret1");
        MyInfoActivity info = start(MyInfoActivity.class);
        waitUntil("my profile", () -> text(info, R.id.realNameStateTv).equals("未认证"));
        clickText("个人简介");
        SynopsisActivity synopsis = follow(info, SynopsisActivity.class);
        ((EditText) synopsis.findViewById(R.id.salaryEt)).setText("8000");

        synopsis.findViewById(R.id.degreeTv).performClick();
        SimpleTextLvActivity degrees = follow(synopsis, SimpleTextLvActivity.class);
        // Each picker returns its choice to the summary screen through answer before the next one
        // is opened.
        clickText("本科");
        answer(synopsis, degrees);
        synopsis.findViewById(R.id.industryTv).performClick();
        IndustryActivity industries = follow(synopsis, IndustryActivity.class);
        ExpandableListView groups = industries.findViewById(R.id.industryExpandableListView);
        waitUntil("the industries", () -> groups.getExpandableListAdapter().getGroupCount() > 0);
        // The first tap opens the group and the second picks the child inside it.
        clickText("生活服务");
        clickText("维修");
        title(industries, 4);
        answer(synopsis, industries);
        synopsis.findViewById(R.id.jobTv).performClick();
        Job2Activity jobs = follow(synopsis, Job2Activity.class);
        // The job screen builds its rows in a container instead of an adapter, so the wait counts
        // the container's children.
        waitUntil("the jobs", () -> ((ViewGroup) jobs.findViewById(R.id.container)).getChildCount() > 0);
        clickText("家政服务");
        clickText("保洁");
        clickText("深度保洁");
        title(jobs, 4);
        answer(synopsis, jobs);
        assertEquals("本科 维修 深度保洁", text(synopsis, R.id.degreeTv) + " " + text(synopsis, R.id.industryTv) + " " + text(synopsis, R.id.jobTv));

        clickText("提交");
        waitForToast("提交成功");
        // Each choice is sent as a code rather than the label shown on screen.
        assertEquals("8000 015003 002001002 001001001002",
                me.userInfo.mpay + " " + me.userInfo.edu + " " + me.userInfo.industries + " " + me.userInfo.profession);
    }

    @Test
    public void realNameCertificationIsSubmittedAndThenLocked() throws Exception {
        Model.User me = login("13800000004", "secret1");
        CertificationActivity form = start(CertificationActivity.class,
                new Intent(app, CertificationActivity.class).putExtra("certifyCode", "0"));
        // The form first asks the server for the certification state behind a loading fragment,
        // and taps before that have to wait for it to close.
        waitUntil("the state queried", () -> form.getSupportFragmentManager().findFragmentByTag("loadFragment") == null);
        View submit = form.findViewById(R.id.submitTv);
        // Each missing field gives its own toast, checked in a fixed order: name, ID number,
        // validity date, photos.
        submit.performClick();
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.nameEt)).setText("张三");
        submit.performClick();
        assertEquals("请输入身份证号", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.numberEt)).setText("110101199001011234");
        submit.performClick();
        assertEquals("请选择身份证有效期", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.validityTv).performClick();
        Dialog dates = ShadowDialog.getLatestDialog();
        ((DatePicker) dates.findViewById(R.id.datePicker)).updateDate(2030, 2, 7);
        dates.findViewById(R.id.sureTv).performClick();
        submit.performClick();
        assertEquals("请上传身份证照片", ShadowToast.getTextOfLatestToast());

        idCardPhotos(form);

        submit.performClick();
        waitUntil("the form locked", () -> text(form, R.id.statusTv).equals("实名信息正在审核中，请勿修改。"));
        assertEquals(View.GONE, submit.getVisibility());
        assertFalse(form.findViewById(R.id.nameEt).isEnabled());
        // The ID number never appears in the log.
        assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("110101199001011234")));
        JsonObject sent = server.state().identifications.get(me.id);
        // The server model's certifyCode becomes "1" once the submission is received.
        assertEquals("张三 110101199001011234 2030-03-07 00:00:00 1", sent.get("name").getAsString() + " "
                + sent.get("idcardNo").getAsString() + " " + sent.get("idcardEndTm").getAsString() + " " + me.certifyCode);
        for (String side : new String[] {"idcardFrontUrl", "idcardReverseUrl"}) {
            String url = sent.get(side).getAsString();
            // Each ID photo URL ends in the key of a non-empty file the stub stored.
            assertTrue(url, server.state().files.get(url.substring(url.lastIndexOf('/') + 1)).length > 0);
        }

        CertificationActivity again = start(CertificationActivity.class,
                new Intent(app, CertificationActivity.class).putExtra("certifyCode", "1"));
        waitUntil("the state shown", () -> text(again, R.id.nameEt).equals("张三"));
        assertEquals("实名信息正在审核中，请勿修改。", text(again, R.id.statusTv));
        assertEquals(View.GONE, again.findViewById(R.id.submitTv).getVisibility());
        GridView pictures = again.findViewById(R.id.gv);
        // The long press is sent straight to the listener with no view, for the first picture.
        pictures.getOnItemLongClickListener().onItemLongClick(pictures, null, 0, 0);
        frames();
        assertNull("the locked form offers no delete", showing("是否确定删除"));
        again.onBackPressed();
        // Going back returns the locked state to the screen that opened the form.
        assertEquals("1", shadowOf(again).getResultIntent().getStringExtra("certifyCode"));
    }

    @Test
    public void afterAFailedReviewPicturesAreDeletedAndNewOnesUploaded() throws Exception {
        Model.User me = login("13800000007", "secret1");
        JsonObject failed = new JsonObject();
        for (String[] f : new String[][] {{"name", "李四"}, {"idcardNo", "110101199202021234"}, {"idcardEndTm", "2031-01-01"},
                {"idcardFrontUrl", server.url() + "files/old-front.jpg"}, {"idcardReverseUrl", server.url() + "files/old-back.jpg"}, {"state", "2"}}) {
            failed.addProperty(f[0], f[1]);
        }
        server.state().identifications.put(me.id, failed);
        CertificationActivity form = start(CertificationActivity.class,
                new Intent(app, CertificationActivity.class).putExtra("certifyCode", "2"));
        waitUntil("the failed review", () -> text(form, R.id.statusTv).equals("认证失败"));
        GridView grid = form.findViewById(R.id.gv);
        // Both old photos are loaded from the stored URLs.
        assertEquals(2, grid.getAdapter().getCount());
        // After a failed review the long press offers delete, and confirming it leaves one
        // picture.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        confirm("是否确定删除");
        frames();
        assertEquals(1, grid.getAdapter().getCount());

        idCardPhotos(form);
        // an upload answered with no JSON, then one that cannot connect: each reported, the form free again
        for (String broken : new String[] {server.url() + "gone/", "http://127.0.0.1:1/"}) {
            ShadowToast.reset();
            // The URL is set for this one tap and restored in finally, even if the tap throws, so
            // later calls reach the stub server again.
            AppSettings.serverUrl = broken;
            try {
                form.findViewById(R.id.submitTv).performClick();
            } finally {
                AppSettings.serverUrl = server.url();
            }
            waitForToast("图片上传失败");
            // The loading fragment must close after each failure, or the next submit could not be
            // tapped.
            waitUntil("the loading gone", () -> form.getSupportFragmentManager().findFragmentByTag("loadFragment") == null);
        }
        form.findViewById(R.id.submitTv).performClick();
        waitUntil("the form locked", () -> text(form, R.id.statusTv).equals("实名信息正在审核中，请勿修改。"));
        // The final submit stores new photo URLs, each backed by a stored non-empty file.
        for (String side : new String[] {"idcardFrontUrl", "idcardReverseUrl"}) {
            String url = server.state().identifications.get(me.id).get(side).getAsString();
            assertTrue(url, server.state().files.get(url.substring(url.lastIndexOf('/') + 1)).length > 0);
        }
    }

    @Test
    public void workExperienceLoadsFromTheMineTabAndSaves() throws Exception {
        cacheDictionaries();
        Model.User me = login("13800000005", "secret1");
        JsonObject earlier = new JsonObject();
        earlier.addProperty("position", "001001001002");
        earlier.addProperty("monIncome", "5000");
        earlier.addProperty("education", "高中");
        JsonObject save = new JsonObject();
        save.addProperty("token", me.token);
        save.add("userExperience", earlier);
        // The earlier experience is saved with a direct server call, so the screen's first load
        // has data.
        server.state().call("add_user_experience", save, server.url());
        MainActivity main = mineTab();
        main.findViewById(R.id.myExperienceTv).performClick();
        MyExperienceActivity experience = follow(main, MyExperienceActivity.class);
        waitUntil("my experience", () -> text(experience, R.id.salaryEt).equals("5000"));
        // The stored position code is shown as its job label.
        assertEquals("深度保洁 高中", text(experience, R.id.jobTv) + " " + text(experience, R.id.degreeEt));

        experience.findViewById(R.id.jobTv).performClick();
        JobActivity jobs = follow(experience, JobActivity.class);
        ExpandableListView groups = jobs.findViewById(R.id.occupationExpandableListView);
        waitUntil("the jobs", () -> groups.getExpandableListAdapter().getGroupCount() > 0);
        clickText("家政服务");
        clickText("日常保洁");
        title(jobs, 4);
        answer(experience, jobs);
        // The next industry list has to come from the server instead of this cache.
        new IndustryDao("").writeFile("industry", "[{"); // a cache that no longer reads: the list comes from the server
        experience.findViewById(R.id.industryTv).performClick();
        IndustryActivity industries = follow(experience, IndustryActivity.class);
        waitUntil("the industries", () -> ((ExpandableListView) industries.findViewById(R.id.industryExpandableListView))
                .getExpandableListAdapter().getGroupCount() > 0);
        clickText("互联网");
        clickText("软件");
        title(industries, 4);
        answer(experience, industries);
        ((EditText) experience.findViewById(R.id.salaryEt)).setText("6000");
        ((EditText) experience.findViewById(R.id.degreeEt)).setText("大专,在读");
        title(experience, 4);
        waitForToast("更新经历成功");
        JsonObject saved = server.state().experiences.get(me.id);
        // The job and industry are stored as codes, while salary and education are stored as
        // entered.
        assertEquals("001001001001 002002001 6000 大专,在读", saved.get("position").getAsString() + " " + saved.get("indId").getAsString()
                + " " + saved.get("monIncome").getAsString() + " " + saved.get("education").getAsString());

        // opened again, only the salary changed: the job and the industry stay
        experience.finish();
        // The old screen is finished and destroyed, so the next start builds a fresh one that
        // loads from the server.
        destroyFinished();
        MyExperienceActivity again = start(MyExperienceActivity.class);
        waitUntil("my experience again", () -> text(again, R.id.salaryEt).equals("6000"));
        assertEquals("日常保洁 软件", text(again, R.id.jobTv) + " " + text(again, R.id.industryTv));
        ((EditText) again.findViewById(R.id.salaryEt)).setText("7000");
        ShadowToast.reset();
        title(again, 4);
        waitForToast("更新经历成功");
        saved = server.state().experiences.get(me.id);
        // Saving again with only the salary changed keeps the job and industry codes from before.
        assertEquals("001001001001 002002001 7000", saved.get("position").getAsString() + " " + saved.get("indId").getAsString()
                + " " + saved.get("monIncome").getAsString());
    }

    @Test
    public void changeTheLoginAndThePayPasswordWithAnSmsCode() {
        Model.User me = login("13800000006", "secret1");
        MainActivity main = mineTab();
        main.findViewById(R.id.headRlyt).performClick();
        MyInfoActivity info = follow(main, MyInfoActivity.class);
        clickText("账户安全");
        AccountSafeActivity safe = follow(info, AccountSafeActivity.class);
        for (int row : new int[] {R.id.loginPasswdLlyt, R.id.payPasswdLlyt}) {
            safe.findViewById(row).performClick();
            // Both rows follow the same flow, and each opens its own password screen.
            Class<? extends Activity> screen = row == R.id.loginPasswdLlyt ? ModifyLoginPwActivity.class : ModifyPayPwActivity.class;
            Activity change = follow(safe, screen);
            clickText("确定");
            // Confirming with empty fields is refused before any request is sent.
            assertEquals("请完成输入", ShadowToast.getTextOfLatestToast());
            TextView send = change.findViewById(R.id.sendAuthcodeTv);
            send.performClick();
            waitForToast("验证码发送成功");
            // The tip shows the mobile number with its middle digits masked.
            assertEquals("我们已发送验证码到138****0006手机，请查收", text(change, R.id.tipTv));
            // Sending starts a countdown and disables the button.
            assertEquals("重新发送(60)", send.getText().toString());
            assertFalse(send.isEnabled());
            // Moving the main looper 61 seconds ahead passes the whole countdown, which re-enables
            // the button.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            assertEquals("重新发送", send.getText().toString());
            assertTrue(send.isEnabled());

            String code = server.state().lastCode(me.mobile);
            ((EditText) change.findViewById(R.id.et1)).setText(code + "9");
            ((EditText) change.findViewById(R.id.et2)).setText("newpass" + row);
            clickText("确定");
            waitForToast("验证码错误");
            ((EditText) change.findViewById(R.id.et1)).setText(code);
            clickText("确定");
            waitForToast("修改成功");
            assertTrue(change.isFinishing());
        }
        assertEquals("newpass" + R.id.payPasswdLlyt, me.payPwd);
        JsonObject login = new JsonObject();
        login.addProperty("mobile", me.mobile);
        login.addProperty("password", "newpass" + R.id.loginPasswdLlyt);
        // Logging in with the new login password returns the same token, which shows the stored
        // password changed.
        assertEquals(me.token, ((JsonElement) server.state().call("login", login, server.url())).getAsString());
    }

    /** Both sides of the ID card, one from the camera and one from the gallery, handed back to the form. */
    private void idCardPhotos(CertificationActivity form) throws Exception {
        form.findViewById(R.id.picLlyt).performClick();
        IDCardUploadActivity upload = follow(form, IDCardUploadActivity.class);
        // Saving before any photo is chosen is refused with a toast.
        title(upload, 4);
        assertEquals("请选择照片", ShadowToast.getTextOfLatestToast());
        upload.findViewById(R.id.positiveIv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.photoTv).performClick();
        // The front comes from the camera path and the back from the gallery path, so both ways
        // into the form are tested.
        takePhoto(upload);
        upload.findViewById(R.id.negativeIv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.albumTv).performClick();
        pickFromGallery(jpeg("back.jpg"));
        title(upload, 4);
        answer(form, upload);
        // The form shows both sides after the upload screen returns.
        assertEquals(2, ((GridView) form.findViewById(R.id.gv)).getAdapter().getCount());
    }

    /** A pull on the Mine tab: the gesture ends in the screen's own PtrHandler. */
    private static void pull(MainActivity main) throws Exception {
        PtrFrameLayout frame = main.findViewById(R.id.refreshLv);
        // The handler is read from PtrFrameLayout's private field, so the refresh starts without a
        // touch gesture.
        Field handler = PtrFrameLayout.class.getDeclaredField("mPtrHandler");
        handler.setAccessible(true);
        PtrHandler ptr = (PtrHandler) handler.get(frame);
        // The handler must allow the refresh, as it would before a real pull, before
        // onRefreshBegin starts the reload.
        assertTrue(ptr.checkCanDoRefresh(frame, frame.getContentView(), frame.getHeaderView()));
        ptr.onRefreshBegin(frame);
    }
}
