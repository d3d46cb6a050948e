/*
 * Runs the app's start path once and reports what appears on screen. It registers the image store
 * with its sample pictures, launches MainActivity and waits for the gallery grid. It then prints
 * each thumbnail's item id and bounds and each options menu title, and draws the decor view into a
 * PNG. Results go only to standard output and the file; nothing is asserted.
 */
package com.galderio.blackout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host would: the image store with the sample pictures, App, then the
 * launcher activity. Prints what the screen shows and writes a screenshot to
 * target/start-gallery.png. Not part of the test run: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        // The number of registered pictures is the count the gallery is awaited for below.
        int pictures = Host.register(RuntimeEnvironment.getApplication()).size();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        Host.idleUntilGalleryShows(grid, pictures);

        System.out.println("Screen: " + activity.getTitle() + ", gallery of " + grid.getChildCount() + " thumbnails");
        for (int i = 0; i < grid.getChildCount(); i++) {
            View thumbnail = grid.getChildAt(i);
            // getChildItemId returns the adapter's stable id, or RecyclerView.NO_ID (-1) if the
            // adapter has no stable ids.
            System.out.println("  thumbnail " + i + ": picture " + grid.getChildItemId(thumbnail) + " at "
                    + thumbnail.getLeft() + "," + thumbnail.getTop() + ", " + thumbnail.getWidth() + "x" + thumbnail.getHeight());
        }
        Menu menu = shadowOf(activity).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("Menu: " + menu.getItem(i).getTitle());
        }

        View window = activity.getWindow().getDecorView();
        // The decor view must already be laid out, because a zero width or height makes
        // createBitmap throw. Drawing produces real pixels because the class runs in native
        // graphics mode.
        Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screenshot));
        try (OutputStream out = new FileOutputStream("target/start-gallery.png")) {
            // PNG is lossless, so the quality value of 100 is ignored. The target folder must
            // already exist, or the stream above cannot open.
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start-gallery.png");
    }
}
