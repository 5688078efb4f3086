/*
 * Resolves the app's launcher activity through the package manager, then builds each activity in
 * Robolectric and follows every activity it starts in turn, until one starts nothing more. That
 * last activity is the screen waiting for input. Its title and the texts of its shown TextViews
 * are printed by a recursive walk of the decor view. The decor view is then drawn into a bitmap
 * and saved as a PNG.
 */
package com.galrezo.pdftojpg;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric as a launcher does (README: mvn -q test -Dtest=LaunchApp): the
 * manifest's MAIN/LAUNCHER activity, then whatever the app starts itself, until a screen waits for
 * the user. Prints that screen and its visible texts and saves target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // get(0) takes the first match, so a manifest with no launcher activity throws
        // IndexOutOfBoundsException here.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(intent, 0).get(0);
        // The query only selects a match, so the component is set explicitly: the loop reads
        // getComponent() from each intent and would fail on a null component.
        intent.setClassName(app, launcher.activityInfo.name);
        Activity screen = null;
        while (intent != null) {
            System.out.println("started: " + intent.getComponent().getClassName());
            // setup() runs create, start, postCreate, resume and visible. The intent is passed so
            // the activity sees the same extras a real start would carry.
            screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // Idling first lets posted work, such as a delayed redirect, start its next activity
            // before getNextStartedActivity is read. A null result ends the loop.
            ShadowLooper.idleMainLooper();
            intent = shadowOf(screen).getNextStartedActivity();
        }
        View root = screen.getWindow().getDecorView();
        System.out.println("screen: " + screen.getClass().getName() + " \"" + screen.getTitle() + "\"");
        printTexts(root);
        // Width and height come from the layout done during setup; a zero size would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/launch.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // isShown is false when this view or any ancestor is not VISIBLE, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
