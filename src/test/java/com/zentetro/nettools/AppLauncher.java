package com.zentetro.nettools;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zentetro.nettools.ui.activity.SplashActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Not a test: the start command (README). It starts the stand-in API server (stubs/server), then the
 * app in its host, Robolectric, with the real App from the manifest, lets the main looper run
 * -Dstart.seconds of its clock (8 by default), then prints the visible texts of the screen on top
 * and writes it to target/screen.png; the server stops after.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    @Rule
    public final StandInServer server = new StandInServer();

    @Test
    public void start() throws Exception {
        AppHost.launch(SplashActivity.class);
        long seconds = Long.getLong("start.seconds", 8);
        for (long i = 0; i < seconds * 10; i++) {
            AppHost.until(() -> false, 30);
            AppHost.run(100);
        }
        Activity top = AppHost.top();
        System.out.println("Screen on top: " + (top == null ? "none" : top.getClass().getSimpleName()));
        for (String text : AppHost.visibleTexts()) {
            System.out.println("  " + text);
        }
        if (top != null) {
            View root = top.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File out = new File("target/screen.png");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("Screenshot: " + out.getAbsolutePath());
        }
    }
}
