/*
 * Starts the app the way Android would and dumps what the first screen shows. The launcher
 * activity is looked up through the package manager, not named, and built with its launch intent.
 * It is taken through setup, and the main looper is idled. For the activity window, and for a
 * dialog if one is showing, the visible texts are printed and the view tree is drawn into a PNG.
 * Native graphics mode is what makes the drawn pictures real rather than blank.
 */
package com.dalrolor.android.callreminder;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNotNull;

/**
 * The start: runs the app in its host, Robolectric, the way Android starts it. The Application named
 * in the manifest is created, the launcher activity is found through the package manager and taken
 * through its lifecycle; the texts on screen are printed and a PNG of each window is written to
 * target/start/. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        // Resolves the activity from the manifest's MAIN/LAUNCHER filter, so a change in the
        // manifest changes what this test starts.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no MAIN/LAUNCHER activity in the manifest", launch);
        System.out.println("Launcher: " + launch.getComponent().getClassName());

        // asSubclass throws ClassCastException if the launcher class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs work posted during start-up, such as a dialog shown after resume, before the screen
        // is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        File dir = new File("target/start");
        dir.mkdirs();
        show("Screen", activity.getWindow().getDecorView(), new File(dir, "screen.png"));
        // getLatestDialog returns null when no dialog was ever created; a dismissed one is skipped
        // by the isShowing check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            show("Dialog", dialog.getWindow().getDecorView(), new File(dir, "dialog.png"));
        }
    }

    private static void show(String what, View root, File png) throws Exception {
        System.out.println("== " + what + " ==");
        printTexts(root);
        // A root that has not been laid out reports 0; 480 by 800 is used then, because
        // createBitmap rejects a zero size.
        int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getPath());
    }

    private static void printTexts(View v) {
        // A view that is invisible or gone hides its whole subtree, so the walk stops there.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printTexts(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
