/*
 * Starts the launch screen against a local stub server, renders it to a PNG and prints its visible
 * texts, without asserting anything. The server listens on the port parsed from the configured API
 * host, so the app's requests reach it. The main looper is then idled repeatedly so that network
 * results land before the screen is drawn.
 */
package com.calmevel.haidongnbaspace;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmevel.haidongnbaspace.controller.HomeActivity;
import com.calmevel.haidongnbaspace.network.NetworkConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.HttpUrl;
import stubserver.StubServer;

/**
 * The README's start: the stub server on the port the manifest's server_host names, and the
 * launcher in Robolectric; saves target/screenshots/home.png and prints the texts on screen.
 * Run with: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        StubServer server = new StubServer();
        server.start(HttpUrl.parse(NetworkConstants.getInstance().getApiHost()).port());
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // 300 rounds of idling with a 10 ms sleep each give background requests about three
        // seconds of real time to post their results to the main looper.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and NATIVE graphics mode makes draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screenshots/home.png");
        // mkdirs creates target/screenshots on the first run. Its result is ignored because it
        // also returns false when the directory already exists.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath() + "; the screen shows:");
        printTexts(screen);
        server.stop();
    }

    /**
     * Walks the tree depth first. An invisible view cuts off its whole subtree, and a TextView is
     * printed only if it has text and part of it is on screen.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
