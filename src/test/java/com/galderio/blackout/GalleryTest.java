/*
 * Robolectric tests of the launcher gallery over the samples Host registers. The first checks
 * newest-first order by item id, square thumbnails a third of the screen tall, and the grid's
 * spacing. The second uses a short screen, scrolls thumbnails out of view and back so their views
 * are recycled, and checks that each shown thumbnail gets its picture again.
 */
package com.galderio.blackout;

import android.app.Application;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    @Test
    public void launcherShowsThePicturesNewestFirstInThreeColumns() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<Uri> samples = Host.register(app);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        Host.idleUntilGalleryShows(grid, samples.size());

        // Three columns, so each cell takes a third of the screen width.
        int third = app.getResources().getDisplayMetrics().widthPixels / 3;
        int spacing = app.getResources().getDimensionPixelSize(R.dimen.spacing);
        for (int i = 0; i < samples.size(); i++) {
            ImageView thumbnail = (ImageView) grid.getChildAt(i);
            // The item id is the row's _id, which equals the last path segment of the inserted
            // Uri. Reversing the index puts the newest first.
            assertEquals(samples.get(samples.size() - 1 - i).getLastPathSegment(), String.valueOf(grid.getChildItemId(thumbnail)));
            assertEquals(thumbnail.getWidth(), thumbnail.getDrawable().getIntrinsicWidth());
            assertEquals(thumbnail.getWidth(), thumbnail.getDrawable().getIntrinsicHeight());
            assertEquals(third, thumbnail.getHeight());
            // Width plus spacing must be within spacing of a third, because the decoration takes
            // spacing from each cell in integer parts.
            assertEquals(third, thumbnail.getWidth() + spacing, spacing);
            // Rows start after the top spacing and step by a third plus spacing. For example, i=4
            // is row 1, so its top is spacing + third + spacing.
            assertEquals(spacing + (i / 3) * (third + spacing), thumbnail.getTop());
        }
        // The grid's outer left and right edges also keep a full spacing.
        assertEquals(spacing, grid.getChildAt(0).getLeft());
        assertEquals(grid.getWidth() - spacing, grid.getChildAt(2).getRight());
    }

    @Test
    @Config(qualifiers = "w360dp-h160dp-xxhdpi")
    public void thumbnailsScrolledAwayAndBackShowTheirPictures() throws Exception {
        Host.register(RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        Host.idleUntil(() -> grid.getChildCount() > 0 && ((ImageView) grid.getChildAt(0)).getDrawable() != null);
        int row = grid.getChildAt(0).getHeight();
        grid.scrollBy(0, row + 30);
        grid.scrollBy(0, -row - 30);
        // After scrolling back, every child shown must have its drawable again.
        Host.idleUntilGalleryShows(grid, grid.getChildCount());
    }
}
