package com.ixtatia.dialcoapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ixtatia.dialcoapp.activity.LoginActivity;
import com.ixtatia.dialcoapp.activity.MainActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host: the stand-in server on a free loopback port, the app pointed at it,
 * the launcher activity started as Android starts it. Prints what the screen shows and writes
 * target/screen.png. Not part of the test run: mvn test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        Activity shown = main;
        if (main.isFinishing()) {
            shown = follow(LoginActivity.class);
        }
        for (int i = 0; i < 20; i++) {
            idle();
        }
        View screen = shown.getWindow().getDecorView();
        System.out.println("== " + shown.getClass().getSimpleName() + " shows:\n" + textOf(screen));
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream png = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("== picture: target/screen.png");
    }
}
