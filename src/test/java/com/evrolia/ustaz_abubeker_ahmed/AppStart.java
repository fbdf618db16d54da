package com.evrolia.ustaz_abubeker_ahmed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start: runs the stand-in server, starts the launcher (SplashActivity) under Robolectric with the app
 * pointed at that server, follows the activities the app starts until it settles, then prints the visible texts of
 * the screen reached and saves a picture of it to target/start.png. Run with: mvn -q test -Dtest=AppStart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppStart extends ServerTestBase {

    @Test
    public void start() throws Exception {
        Activity activity = open(SplashActivity.class, null);
        settle();
        for (Intent next; (next = nextActivity()) != null && next.getComponent() != null; settle()) {
            activity = open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        for (String text : texts(root)) {
            System.out.println("  " + text);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/start.png");
    }
}
