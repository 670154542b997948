/*
 * Runs the app inside the test sandbox as a manual launcher, not a check. It reuses AppTestCase's
 * in-process server, starts either the launcher activity or a named screen with a user logged in,
 * and lets the screen run for two seconds of wall time. Then it draws the decor view into a PNG
 * and prints the texts shown on screen, walking only the views that are shown.
 */
package com.beldatec.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app as README says: the backend stand-in on 127.0.0.1, then the launcher activity (or the
 * screen named by -Dscreen=SimpleName, with a user logged in), and shows the screen it reaches as
 * target/screen.png and its visible texts. Not one of the tests: run it with -Dtest=AppStart.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestCase {

    @Test
    public void start() throws Exception {
        // The server field was filled by the base class's @Before method, which runs before this
        // test.
        System.out.println("backend stand-in listening on " + server.url());
        // An empty screen name means start from the launcher activity.
        String screen = System.getProperty("screen", "");
        Activity activity;
        if (screen.isEmpty()) {
            // The launcher is found the way Android finds it: the first activity in this package
            // that answers MAIN with the LAUNCHER category.
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
            activity = start(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class));
        } else {
            login("13900000000", "demo123");
            activity = start(Class.forName("com.beldatec.android.ui.activity." + screen).asSubclass(Activity.class));
        }
        long settle = System.currentTimeMillis() + 2000;
        // The condition only looks at the clock. waitUntil keeps draining the main looper for
        // those two seconds, so network answers can arrive and be shown.
        waitUntil("the screen to settle", () -> System.currentTimeMillis() > settle);

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. A screen that was never laid out would
        // have a width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + activity.getClass().getSimpleName() + " -> " + png.getAbsolutePath());
        printTexts(root);
    }

    /**
     * A depth-first walk in child order. It prints a TextView's text, or its hint in brackets when
     * the text is empty, and nothing for views without either.
     */
    private static void printTexts(View view) throws IOException {
        // isShown is false when the view or any ancestor is hidden, so returning here skips the
        // whole hidden subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text.length() > 0) {
                System.out.println("  " + text);
            } else if (hint != null && hint.length() > 0) {
                System.out.println("  [" + hint + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
