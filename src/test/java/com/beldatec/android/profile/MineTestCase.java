/*
 * Provides the steps the profile and wallet tests share: opening the Mine tab until the profile
 * shows, tapping title-bar items, making real JPEG files, and answering the camera and gallery
 * intents a screen starts. Before each test a content provider is registered under the MediaStore
 * authority, so the camera path works without a device media store. takePhoto and pickFromGallery
 * take the next started activity, so they must come straight after the tap that opened the camera
 * or gallery. clickText finds a view by its text and walks up to whatever can take the tap.
 */
package com.beldatec.android.profile;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

import com.beldatec.R;
import com.beldatec.android.AppTestCase;
import com.beldatec.android.ui.activity.MainActivity;

import cn.finalteam.galleryfinal.GalleryPickerActivity;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the profile and wallet tests: the Mine tab, pickers, photos, taps by text. */
public abstract class MineTestCase extends AppTestCase {

    /**
     * The device's media store, which Android asks to scan a camera's file:// output before the
     * camera starts (target SDK 28): the file stays where the screen put it.
     */
    public static class MediaStoreStandIn extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            // Answers every call by putting the given path, as a file Uri, under EXTRA_STREAM,
            // whatever the method name.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Returning true lets the provider count as loaded. The other operations return null
            // or zero, so only call gives any data.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void mediaStore() {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    /** The main screen on the Mine tab, its profile loaded. */
    protected MainActivity mineTab() {
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.tab_mine).performClick();
        // The test takes the wealth text gaining its prefix as the sign that the profile has
        // arrived.
        waitUntil("the profile", () -> text(main, R.id.wealthTv).startsWith("财富"));
        return main;
    }

    /** Taps a title bar item: 0 left, 1 second left, 3 and 4 on the right. */
    protected static void title(Activity screen, int item) {
        // Index 2 is the title itself. An index above 4 throws ArrayIndexOutOfBoundsException.
        int[] ids = {R.id.leftTv1, R.id.leftTv2, R.id.titleTv, R.id.rightTv1, R.id.rightTv2};
        screen.getWindow().getDecorView().findViewById(ids[item]).performClick();
    }

    /** A small real JPEG, as a camera or the gallery leaves it. */
    protected File jpeg(String name) throws IOException {
        return jpeg(new File(app.getCacheDir(), name));
    }

    protected static File jpeg(File file) throws IOException {
        // The 600 by 480 size lets tests recognise this picture after upload by reading its width
        // back.
        Bitmap bitmap = Bitmap.createBitmap(600, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        // The stream is closed before returning, so the file is complete when the screen reads it.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Answers the camera the screen just opened: a picture written where the screen asked for it. */
    protected void takePhoto(Activity screen) throws IOException {
        Intent camera = shadowOf(screen).getNextStartedActivity();
        // Writes the picture to the path the screen put in EXTRA_OUTPUT, then reports success with
        // no data, so the screen has to read the file it named.
        jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** Answers the gallery stand-in that the screen just opened with this picture. */
    protected void pickFromGallery(File picture) {
        // The gallery start is recorded on the application, not on the screen. The picker is then
        // built from that same intent and run to its own started intent.
        Intent open = shadowOf(app).getNextStartedActivity();
        GalleryPickerActivity picker = Robolectric.buildActivity(GalleryPickerActivity.class, open).setup().get();
        Intent pick = shadowOf(picker).getNextStartedActivity();
        // The picker's request is answered with the file's Uri, as a gallery app would return it.
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    /** Taps the view showing exactly this text, in the newest window that shows it (screens, dialogs). */
    protected void clickText(String text) {
        // Frames run first so dialogs and lists have laid out before the text is searched for.
        frames();
        // Walks up from the matched view. At each level a view with a click listener is tapped
        // before the AdapterView check, and a child of an AdapterView gets an item click at its
        // own position.
        for (View v = find(text); v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                frames();
                return;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                frames();
                return;
            }
        }
        throw new AssertionError("\"" + text + "\" does not take taps");
    }

    /** Lets a few frames pass so that lists lay out their rows. */
    protected static void frames() {
        // A fixed ten frames, with no condition checked.
        for (int i = 0; i < 10; i++) {
            frame();
        }
    }
}
