package com.galderio.blackout;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.mediastore.ImageStoreProvider;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the start and the tests: the image store, the main looper, and what the
 * analytics tracker was sent.
 */
class Host {
    /**
     * Registers the image-store stand-in and fills it with the sample pictures of stubs/pictures,
     * in name order; the last one is the newest.
     */
    static List<Uri> register(Context context) throws IOException {
        Robolectric.setupContentProvider(ImageStoreProvider.class, MediaStore.AUTHORITY);
        File[] pictures = new File("stubs/pictures").listFiles();
        Arrays.sort(pictures);
        List<Uri> uris = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();
        for (File picture : pictures) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, picture.getName());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            try (OutputStream out = resolver.openOutputStream(uri)) {
                Files.copy(picture.toPath(), out);
            }
            uris.add(uri);
        }
        return uris;
    }

    /**
     * Runs the main looper until the condition holds: Glide and the loaders work on their own
     * threads and post back to it.
     */
    static void idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not reached");
        }
    }

    /**
     * Runs the main looper until the gallery grid shows that many thumbnails, each with its
     * picture loaded.
     */
    static void idleUntilGalleryShows(RecyclerView grid, int count) {
        idleUntil(() -> {
            for (int i = 0; i < grid.getChildCount(); i++) {
                if (((ImageView) grid.getChildAt(i)).getDrawable() == null) {
                    return false;
                }
            }
            return grid.getChildCount() == count;
        });
    }

    /**
     * Picks that item of the activity's options menu; returns the intent it started, if any.
     */
    static Intent clickMenu(Activity activity, int id) {
        assertTrue(activity.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(id)));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The events the app's tracker was sent, as "category/action".
     */
    static List<String> sentEvents(Context context) {
        List<String> events = new ArrayList<>();
        for (Map<String, String> hit : ((App) context.getApplicationContext()).getDefaultTracker().getHits()) {
            events.add(hit.get("&ec") + "/" + hit.get("&ea"));
        }
        return events;
    }
}
