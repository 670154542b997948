/*
 * Drives the message list, settings screens, update check and push receiver under Robolectric
 * against a stub server whose state each test fills or reads. Each test logs in, starts an
 * activity, clicks through to the next screen with follow, and waits with waitUntil or
 * waitForToast for asynchronous results before asserting. The helpers at the end read list rows
 * without counting footer views, render and tap rows, and imitate a user scrolling to the end of a
 * list so that the next page is requested.
 */
package com.beldatec.android.market;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.beldatec.R;
import com.beldatec.android.AppTestCase;
import com.beldatec.android.bean.DownDataInfo;
import com.beldatec.android.push.ZPushMessageReceiver;
import com.beldatec.android.service.DownloadService;
import com.beldatec.android.ui.activity.AboutActivity;
import com.beldatec.android.ui.activity.FeedbackActivity;
import com.beldatec.android.ui.activity.MainActivity;
import com.beldatec.android.ui.activity.MsgsActivity;
import com.beldatec.android.ui.activity.SetActivity;
import com.beldatec.android.ui.activity.SysMsgActivity;
import com.beldatec.android.ui.view.TitleLayout;
import com.beldatec.stubs.server.Model;
import com.google.gson.JsonObject;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Messages, system notices, feedback, about and version, update check, push. */
public class MessagesAndSettingsTest extends AppTestCase {

    @Test
    public void messagesComeInPagesAndASystemMessageOpensTheNotices() {
        Model.User user = login("13800001502", "123456"); // registering leaves a type "0" welcome message
        // Ten type "1" messages with ids 900001 to 900010 are added for this user. With the
        // welcome message that makes 11, one more than the first page of 10 holds, so exactly one
        // row is left for page 2.
        for (int i = 1; i <= 10; i++) {
            Model.Message m = new Model.Message();
            m.id = String.valueOf(900000 + i);
            m.userId = user.id;
            m.type = "1";
            m.title = "新的申请" + i;
            m.content = "有人申请了任务";
            server.state().messages.put(m.id, m);
        }
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.tab_mine).performClick();
        View mine = main.getSupportFragmentManager().findFragmentByTag("mine").getView();
        ((TitleLayout) mine.findViewById(R.id.titleLayout)).getRightTv2().performClick();
        MsgsActivity msgs = follow(main, MsgsActivity.class);
        ListView list = msgs.findViewById(R.id.listView);
        waitUntil("page 1", () -> rows(list) == 10);
        // Row 0 holds the last seeded message, "新的申请10", which shows the order the list uses.
        assertEquals("新的申请10", title(list, 0));
        endOfList(list);
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE); // again before the page arrives
        // Waiting for exactly 11 rows, with the assertion after the toast repeating it, shows that
        // the doubled idle event did not append page 2 twice.
        waitUntil("page 2", () -> rows(list) == 11);
        // The welcome message from registration is the only item on page 2, so it becomes row 10.
        assertEquals("欢迎加入", title(list, 10));
        endOfList(list);
        // A scroll past the last page adds no rows and raises the no-more-data toast.
        waitForToast("没有更多数据了");
        assertEquals(11, rows(list));
        // Clearing the recorded toasts means the next wait can only match a toast raised by
        // tapping the loading footer.
        ShadowToast.reset();
        tapLoadingFooter(list);
        waitForToast("没有更多数据了");

        tap(list, 0); // a type "1" message opens nothing
        assertNull(shadowOf(msgs).getNextStartedActivity());
        // Row 10 is the welcome message, and tapping it opens SysMsgActivity.
        tap(list, 10);
        SysMsgActivity notices = follow(msgs, SysMsgActivity.class);
        ListView noticeList = notices.findViewById(R.id.listView);
        waitUntil("the notices", () -> rows(noticeList) == 10);
    }

    @Test
    public void settingsShowVersionAboutNoticesAndSendFeedback() {
        login("13800001503", "123456");
        SetActivity set = start(SetActivity.class);
        assertEquals("当前版本：1.0.0", ((TextView) set.findViewById(R.id.versionTv)).getText().toString());
        click(set, "关于我们");
        AboutActivity about = follow(set, AboutActivity.class);
        String introduction = ((TextView) about.findViewById(R.id.introduceTv)).getText().toString();
        // The about text is compared with the aboutme resource rendered through Html.fromHtml, so
        // only the visible text, without markup, has to match.
        assertEquals(Html.fromHtml(about.getString(R.string.aboutme)).toString(), introduction);
        assertTrue(introduction.startsWith("自由帮"));
        click(set, "系统通知");
        SysMsgActivity notices = follow(set, SysMsgActivity.class);
        // A fresh user has only the notice left by registration, so the list settles at one row.
        waitUntil("the welcome notice", () -> rows(notices.findViewById(R.id.listView)) == 1);

        click(set, "帮助");
        FeedbackActivity feedback = follow(set, FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.editText)).setText("   ");
        click(feedback, "提交");
        // The always-true condition serves only as a settle step before checking that the screen
        // did not finish.
        waitUntil("idle", () -> true);
        assertFalse(feedback.isFinishing());
        ((EditText) feedback.findViewById(R.id.editText)).setText("希望增加#夜间模式");
        click(feedback, "提交");
        waitUntil("feedback sent", feedback::isFinishing);
        assertEquals(1, server.state().advises.size());
        // The stored content keeps the '#' exactly as typed.
        assertEquals("希望增加#夜间模式", server.state().advises.get(0).get("content").getAsString());
    }

    @Test
    public void checkUpdateDownloadsANewerVersionAndInstallsIt() throws Exception {
        login("13800001504", "123456");
        // as on a device, the public directories lie in the external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        SetActivity set = start(SetActivity.class);
        click(set, "检查更新");
        // With the dictionary as seeded, the check reports the current version and starts no
        // service.
        waitForToast("已是最新版本");
        assertNull(shadowOf(set).getNextStartedService());

        // The entry at index 1 of dictionary "013" holds the update description, and it is edited
        // in place, so each later check reads the changed values.
        JsonObject update = server.state().dictionaries.getAsJsonArray("013").get(1).getAsJsonObject();
        update.getAsJsonObject("description").addProperty("versionCode", ""); // not filled in: the check fails
        click(set, "检查更新");
        waitForToast("数据解析失败");
        // A versionCode of "2" and a url on the stub server make the next check start
        // DownloadService.
        update.getAsJsonObject("description").addProperty("versionCode", "2");
        update.getAsJsonObject("description").addProperty("url", server.url() + "files/beldatec-2.apk");
        click(set, "检查更新");
        // peekNextStartedService waits without consuming the intent, so getNextStartedService
        // below still returns it.
        waitUntil("the download", () -> shadowOf(set).peekNextStartedService() != null);
        Intent download = shadowOf(set).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        DownDataInfo info = (DownDataInfo) download.getSerializableExtra("DownDataInfo");
        assertEquals(server.url() + "files/beldatec-2.apk", info.getUrl());
        // The expected target is beldatec.apk in the public Downloads directory, which the setup
        // above placed under external storage.
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "beldatec.apk");
        assertEquals(apk.getPath(), info.getFileName());

        // The service is built from the intent the activity sent, then started with flags 0 and
        // startId 1.
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, download).create();
        service.startCommand(0, 1);
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        // downloadTasks is read statically, and keyAt(0) takes the first key, which must be the id
        // of the only enqueued request.
        long id = DownloadService.downloadTasks.keyAt(0);
        assertEquals(info.getUrl(), shadowOf(shadowOf(manager).getRequest(id)).getUri().toString());
        // Destroying this instance lets a second instance run the same intent after the file
        // exists.
        service.destroy();

        // a package already downloaded goes to the installer through the FileProvider
        apk.getParentFile().mkdirs();
        // An empty file is enough, because the test expects the installer rather than a new
        // download once the file is present.
        apk.createNewFile();
        service = Robolectric.buildService(DownloadService.class, download).create();
        service.startCommand(0, 2);
        service.destroy();
        // The install intent is started through the application context, so it is taken from the
        // application's shadow, not the activity's.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The URI uses the authority com.beldatec.fileprovider with the path prefix "download"
        // before the file name.
        assertEquals("content://com.beldatec.fileprovider/download/beldatec.apk", install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void pushMessagesReachTheReceiverInTheManifest() {
        push(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).putExtra(PushMessageReceiver.EXTRA_COMMAND, "register")
                .putStringArrayListExtra(PushMessageReceiver.EXTRA_COMMAND_ARGUMENTS, new ArrayList<>(Arrays.asList("reg-1"))));
        ZPushMessageReceiver receiver = null;
        // The loop scans every receiver registered on the application, and the last
        // ZPushMessageReceiver found is kept. If none is registered, receiver stays null.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.broadcastReceiver instanceof ZPushMessageReceiver) {
                receiver = (ZPushMessageReceiver) w.broadcastReceiver;
            }
        }
        // The register command's first argument is stored in the private field mRegId, which is
        // read by reflection.
        assertEquals("reg-1", ReflectionHelpers.getField(receiver, "mRegId"));
        push(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE)
                .putExtra(PushMessageReceiver.EXTRA_CONTENT, "您有新的申请").putExtra(PushMessageReceiver.EXTRA_TOPIC, "tasks"));
        assertEquals("您有新的申请", ReflectionHelpers.getField(receiver, "mMessage"));
        assertEquals("tasks", ReflectionHelpers.getField(receiver, "mTopic"));
        push(new Intent(PushMessageReceiver.ACTION_MESSAGE_ARRIVED)
                .putExtra(PushMessageReceiver.EXTRA_CONTENT, "审核通过").putExtra(PushMessageReceiver.EXTRA_ALIAS, "u1"));
        // An ACTION_MESSAGE_ARRIVED broadcast replaces mMessage and records the alias.
        assertEquals("审核通过", ReflectionHelpers.getField(receiver, "mMessage"));
        assertEquals("u1", ReflectionHelpers.getField(receiver, "mAlias"));
    }

    /**
     * push sends the intent to the application, then uses an always-true wait as a settle step so
     * the receiver has run before the caller reads its fields.
     */
    private void push(Intent intent) {
        app.sendBroadcast(intent);
        waitUntil("the broadcast", () -> true);
    }

    /**
     * The adapter's count includes footer views, for example 11 messages plus one loading footer
     * give 12, so rows subtracts them.
     */
    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    /**
     * title renders a fresh row with no convertView, so it also works for rows that are not on
     * screen.
     */
    private static String title(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.titleTv)).getText().toString();
    }

    /**
     * tap passes a freshly rendered view and uses the position as the row id too.
     */
    private static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The user scrolls to the end of the list (its last row, the footer below it) and lets go. */
    private void endOfList(ListView list) {
        // Selecting count minus 2, the last data row, brings the footer below it into view.
        list.setSelection(list.getAdapter().getCount() - 2);
        // This waits until layout actually shows the footer as the last visible position before
        // the scroll state is reported.
        waitUntil("laid out", () -> list.getLastVisiblePosition() == list.getAdapter().getCount() - 1);
        // This helper reads the listener from the mOnScrollListener field by reflection, while the
        // test body above takes it from the shadow.
        AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
        l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /**
     * click finds the view whose text matches anywhere under the activity's decor view and clicks
     * it.
     */
    private static void click(Activity activity, String text) {
        View v = withText(activity.getWindow().getDecorView(), text);
        v.performClick();
    }
}
