package com.seldedex.mobile.browser;

import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import com.seldedex.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

/**
 * The start command's host (not a test: the test command does not run it). It starts the app as
 * Android would, under Robolectric: the launcher intent, or a VIEW of -Dstart.url or a SEARCH of
 * -Dstart.query, creates the Application and MainActivity and takes them through their lifecycle,
 * with the stand-in server running for the app's config, tracking and update URLs. It prints what
 * the screen holds and writes a picture of the window to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // The port comes from the standin.port system property.
        StandInServer server = StandInServer.start(Integer.getInteger("standin.port"));
        // The server gets the same configuration.json that the app ships in its assets.
        server.setConfig(new String(Files.readAllBytes(Paths.get("src/main/assets/configuration.json")), "UTF-8"));
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // start.url is chosen over start.query; with neither property set, the launcher intent
        // stays.
        if (System.getProperty("start.url") != null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(System.getProperty("start.url")));
        } else if (System.getProperty("start.query") != null) {
            intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, System.getProperty("start.query"));
        }
        // setup takes the activity through create, start and resume and makes its window visible.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Runs main-looper tasks for up to 3 s of looper time, so posted work has run before the
        // screen is read.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        // No tab may be open, so the printing below checks for null.
        LightningView tab = activity.currentTab;
        System.out.println("tabs:  " + activity.tabManager.size());
        System.out.println("url:   " + (tab == null ? null : tab.getUrl()));
        System.out.println("title: " + (tab == null ? null : tab.getTitle()));
        View window = activity.getWindow().getDecorView();
        // The decor view's measured size sets the bitmap's size, and the native graphics mode
        // makes draw produce real pixels.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 does not change the output.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getAbsolutePath());
        server.stop();
    }
}
