/*
 * Finds the launcher activity from the package manager's launch intent and starts it through Host.
 * Host.follow then starts each activity the app asks for. The test runs the looper for two seconds
 * and draws the final window into a PNG.
 */
package ir.tortezo.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as the launcher does (README: mvn test -Dtest=StartApp), follows the activities
 * that its startup chain opens, and saves the screen that it reaches as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity launcher = Host.start(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch);
        Activity screen = Host.follow(launcher);
        // Two seconds of looper time let posted and delayed work on the main looper run before the
        // view is drawn.
        Host.idle(2000);
        View root = screen.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so drawing the root into it captures
        // the whole window as the activity shows it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("StartApp: reached " + screen.getClass().getName() + ", saved target/screen.png");
    }
}
