/*
 * Robolectric tests of the editing screen, driven end to end. Each test starts in the gallery,
 * taps the newest sample, and builds CanvasActivity from the intent that tap started. It then
 * feeds synthetic touch events and menu clicks, and checks pixels, the undo history, saved files
 * and sent analytics. Helpers turn coordinates into MotionEvents: one pointer for strokes, and two
 * pointers at a given horizontal span for pinches. Host supplies the image store, looper idling
 * and the tracker's hits.
 */
package com.galderio.blackout;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.larswerkman.holocolorpicker.ColorPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * NATIVE graphics mode makes draw produce real pixels, so getPixel on the rendered bitmaps returns
 * actual colours.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CanvasTest {
    /**
     * pickNewestPicture sets all of these up fresh before each test.
     */
    private Application app;
    private List<Uri> samples;
    /**
     * Kept so a test can drive a configuration change on the same activity.
     */
    private ActivityController<CanvasActivity> controller;
    private CanvasActivity activity;
    /**
     * Reassigned after rotation, because the recreated activity has a new view.
     */
    private DrawableImageView imageView;

    /**
     * A tap on the newest thumbnail starts CanvasActivity with its Uri.
     */
    @Before
    public void pickNewestPicture() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // samples is in name order, so its last Uri is the picture the gallery shows first.
        samples = Host.register(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = main.findViewById(R.id.recycler_view);
        // Thumbnails load asynchronously, so the looper runs until the grid has its first child.
        Host.idleUntil(() -> grid.getChildCount() > 0);
        grid.getChildAt(0).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(CanvasActivity.class.getName(), started.getComponent().getClassName());
        // The started intent must carry the newest sample's Uri under IMAGE_URI_KEY.
        assertEquals(samples.get(samples.size() - 1), started.getParcelableExtra(Constants.IMAGE_URI_KEY));

        // setup runs the activity through create, start, resume and visible, so the canvas gets
        // laid out.
        controller = Robolectric.buildActivity(CanvasActivity.class, started).setup();
        activity = controller.get();
        imageView = activity.findViewById(R.id.imageView);
        // Waits for both the drawable and a nonzero width, because pixel checks need the loaded
        // picture and a laid-out view.
        Host.idleUntil(() -> imageView.getDrawable() != null && imageView.getWidth() > 0);
    }

    @Test
    public void pickedPictureIsFittedToTheScreen() {
        int screenWidth = app.getResources().getDisplayMetrics().widthPixels;
        assertEquals(screenWidth, imageView.getDrawable().getIntrinsicWidth());
        // The expected height keeps the sample's 640:480 ratio with integer division. For example,
        // a 320 px wide screen gives 320 * 480 / 640 = 240.
        assertEquals(screenWidth * 480 / 640, imageView.getDrawable().getIntrinsicHeight());
        // The point (10,10) is untouched, so it shows the sample's own colour.
        assertEquals(Color.rgb(200, 40, 40), viewBitmap().getPixel(10, 10));
    }

    @Test
    public void fingerStrokeIsDrawnInTheCurrentPaint() {
        // A horizontal stroke at y=200 from x=100 to x=600. x=350 lies in the middle of it, and
        // y=300 lies off it.
        stroke(100, 200, 600);
        Bitmap drawn = viewBitmap();
        // The default opacity of 255 leaves the exact stroke colour on the line, with no blending.
        assertEquals(Color.YELLOW, drawn.getPixel(350, 200));
        assertEquals(Color.rgb(200, 40, 40), drawn.getPixel(350, 300));
    }

    @Test
    public void undoAndRedoFollowOneHistoryOfStrokesAndEmojis() {
        // Three edits in order (stroke, emoji, stroke). Each undo hides the newest one still
        // shown, whatever its kind.
        stroke(100, 100, 300);
        EmojiView emoji = addEmoji(0);
        stroke(100, 600, 300);

        clickMenu(R.id.action_undo);
        // getShouldDrawStrokes is expected to list only visible strokes, so its size counts what
        // the undos left.
        assertEquals(1, imageView.getShouldDrawStrokes().size());
        assertTrue(emoji.isVisible());
        clickMenu(R.id.action_undo);
        assertFalse(emoji.isVisible());
        // Undoing an emoji must set its view INVISIBLE as well as clearing its flag.
        assertEquals(View.INVISIBLE, emoji.getVisibility());
        clickMenu(R.id.action_undo);
        assertEquals(0, imageView.getShouldDrawStrokes().size());

        // Two redos bring back the first stroke and then the emoji, but not the second stroke.
        clickMenu(R.id.action_redo);
        clickMenu(R.id.action_redo);
        assertEquals(1, imageView.getShouldDrawStrokes().size());
        assertTrue(emoji.isVisible());
    }

    @Test
    public void paintSettingsApplyOnOkAndNotOnCancel() {
        // The first dialog must open on the default width and colour. OK then applies width 80 and
        // blue.
        clickMenu(R.id.action_paint_settings);
        AlertDialog dialog = settingsDialog();
        SeekBar width = dialog.findViewById(R.id.seekBarStrokeWidth);
        ColorPicker picker = dialog.findViewById(R.id.picker);
        assertEquals(Constants.DEFAULT_STROKE_WIDTH, width.getProgress());
        assertEquals(Constants.DEFAULT_STROKE_COLOR, picker.getColor());
        width.setProgress(80);
        picker.setColor(Color.BLUE);
        // The expected colour is read back from the picker and later compared with the stroke's
        // paint.
        int chosen = picker.getColor();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idleUntil(() -> !dialog.isShowing());

        // The second dialog is cancelled after its width is moved to 5. The stroke drawn
        // afterwards must still use 80, which shows the dialog edited a copy.
        clickMenu(R.id.action_paint_settings);
        AlertDialog second = settingsDialog();
        ((SeekBar) second.findViewById(R.id.seekBarStrokeWidth)).setProgress(5);
        second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idleUntil(() -> !second.isShowing());

        stroke(100, 200, 600);
        Stroke stroke = imageView.getShouldDrawStrokes().get(0);
        assertEquals(80f, stroke.getPaint().getStrokeWidth(), 0f);
        assertEquals(chosen, stroke.getPaint().getColor());
        // Host.sentEvents builds these category/action strings. Opacity is 255 because the dialog
        // never changed it.
        assertTrue(Host.sentEvents(app).containsAll(Arrays.asList("Navigation/SettingsClicked",
                "ImageDrawing/" + String.format(AnalyticsEvents.Drawing.PaintSettings, chosen, 80, 255))));
    }

    @Test
    public void emojiPickerShowsFullRowsAndPutsTheEmojiAtTheCentre() {
        clickMenu(R.id.action_add_emoji);
        GridLayout grid = emojiDialog().findViewById(R.id.emojiGrid);
        // Five columns and ten emojis make two full rows. The first cell's id is the em_blue
        // drawable's resource id.
        assertEquals(5, grid.getColumnCount());
        assertEquals(app.getResources().getIdentifier("em_blue", "drawable", app.getPackageName()), grid.getChildAt(0).getId());
        assertEquals(10, grid.getChildCount());

        EmojiView emoji = addEmoji(0);
        RelativeLayout canvas = activity.findViewById(R.id.canvasLayout);
        // The emoji view is 400 px square. Adding half of that (200) to x and y gives its centre,
        // which must match the canvas centre within 1 px.
        assertEquals(400, emoji.getWidth());
        assertEquals(canvas.getWidth() / 2f, emoji.getX() + 200, 1f);
        assertEquals(canvas.getHeight() / 2f, emoji.getY() + 200, 1f);
    }

    @Test
    public void emojiIsDraggedAndPinchedWithinItsLimits() {
        EmojiView emoji = addEmoji(0);
        float x = emoji.getX();
        float y = emoji.getY();
        // Dragging from (100,100) to (150,160) must move the view by the same (+50,+60).
        touch(emoji, MotionEvent.ACTION_DOWN, 100, 100);
        touch(emoji, MotionEvent.ACTION_MOVE, 150, 160);
        assertEquals(x + 50, emoji.getX(), 0.5f);
        assertEquals(y + 60, emoji.getY(), 0.5f);

        // Three pinches follow: spreading, spreading further, then closing from 1400 to 650. After
        // each one the drawable is 450 px wide.
        pinch(emoji, 600, 700, 1050);
        assertEquals(450, emoji.getDrawable().getIntrinsicWidth());
        pinch(emoji, 600, 700, 1400);
        assertEquals(450, emoji.getDrawable().getIntrinsicWidth());
        pinch(emoji, 1400, 1300, 650);
        assertEquals(450, emoji.getDrawable().getIntrinsicWidth());

        // A pinch that ends with one finger lifted: the other finger's moves resize nothing.
        long now = SystemClock.uptimeMillis();
        touchPointers(emoji, now, MotionEvent.ACTION_DOWN, 1, 600);
        // Pointer index 1 is packed into the action with ACTION_POINTER_INDEX_SHIFT, which marks
        // the second finger landing.
        touchPointers(emoji, now, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 600);
        touchPointers(emoji, now + 10, MotionEvent.ACTION_MOVE, 2, 800);
        touchPointers(emoji, now + 20, MotionEvent.ACTION_MOVE, 2, 880);
        // The width after the two-finger moves, before either finger lifts.
        int pinched = emoji.getDrawable().getIntrinsicWidth();
        touchPointers(emoji, now + 30, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 880);
        // Once pointer 1 is up, moves of the remaining finger to a new x must not be read as a
        // pinch.
        touchPointers(emoji, now + 40, MotionEvent.ACTION_MOVE, 1, 600);
        touchPointers(emoji, now + 50, MotionEvent.ACTION_MOVE, 1, 500);
        assertEquals(pinched, emoji.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void editsCarryOnWhenTheScreenTurns() {
        stroke(100, 100, 600);
        EmojiView emoji = addEmoji(0);
        // Switches to landscape, then recreates the activity through the same controller.
        RuntimeEnvironment.setQualifiers("+land");
        // The fragment's strokes and its emoji must come through the recreation.
        activity = controller.configurationChange().visible().get();
        imageView = activity.findViewById(R.id.imageView);
        Host.idleUntil(() -> imageView.getWidth() > 0);

        stroke(100, 300, 600);
        assertEquals(2, imageView.getShouldDrawStrokes().size());
        RelativeLayout canvas = activity.findViewById(R.id.canvasLayout);
        // The same EmojiView object must be attached to the new activity's canvas layout.
        assertEquals(canvas, emoji.getParent());
        // The edits are stroke at y=100, emoji, and stroke at y=300. Two undos hide the y=300
        // stroke and then the emoji, which the pixel checks below confirm.
        clickMenu(R.id.action_undo);
        clickMenu(R.id.action_undo);
        assertEquals(1, imageView.getShouldDrawStrokes().size());
        assertFalse(emoji.isVisible());
        Bitmap drawn = viewBitmap();
        assertEquals(Color.YELLOW, drawn.getPixel(350, 100));
        assertEquals(Color.rgb(200, 40, 40), drawn.getPixel(350, 300));
    }

    @Test
    public void savedPictureHoldsTheStrokeAndTheVisibleEmojiOnly() throws Exception {
        // The first emoji is undone before the second is added, so only em_orange should reach the
        // saved file.
        stroke(100, 100, 600);
        addEmoji(0);
        clickMenu(R.id.action_undo);
        // The grid follows the drawables' names: em_orange is the sixth.
        addEmoji(5);
        clickMenu(R.id.action_save);

        assertEquals(app.getString(R.string.image_saved), ShadowToast.getTextOfLatestToast());
        Uri newest;
        try (Cursor cursor = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, "", null, MediaStore.Images.Media.DATE_MODIFIED + " DESC")) {
            // The store holds the samples plus one new picture. Sorting by DATE_MODIFIED
            // descending puts the new one first.
            assertEquals(samples.size() + 1, cursor.getCount());
            cursor.moveToFirst();
            newest = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getString(0));
        }
        Bitmap saved = read(newest);
        // The saved width equals the view's width, so the file holds the view's rendered size, not
        // the source picture's.
        assertEquals(imageView.getWidth(), saved.getWidth());
        assertClose(Color.YELLOW, saved.getPixel(350, 100));
        // The centre pixel must show the orange emoji, which was placed at the canvas centre. The
        // undone first emoji must not cover it.
        assertClose(Color.rgb(251, 140, 0), saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
        assertTrue(Host.sentEvents(app).contains("ImageFinishing/ImageSaved"));
    }

    @Test
    public void shareOffersTheFlattenedPictureAsAnImageStream() throws Exception {
        stroke(100, 100, 600);
        // Host.clickMenu returns the chooser intent the activity started.
        Intent chooser = Host.clickMenu(activity, R.id.action_share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getType().startsWith("image/"));
        // Reading EXTRA_STREAM back through the resolver shows that the Uri points at stored
        // pixels that contain the stroke.
        Bitmap shared = read(send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertClose(Color.YELLOW, shared.getPixel(350, 100));
        assertTrue(Host.sentEvents(app).contains("ImageFinishing/ImageShared"));
    }

    /**
     * Sends down, a move to the midpoint, a move to the end and up, all at one y, so the stroke is
     * a horizontal line.
     */
    private void stroke(float fromX, float y, float toX) {
        touch(imageView, MotionEvent.ACTION_DOWN, fromX, y);
        touch(imageView, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y);
        touch(imageView, MotionEvent.ACTION_MOVE, toX, y);
        touch(imageView, MotionEvent.ACTION_UP, toX, y);
    }

    /**
     * Down time and event time are both now. The event is recycled after dispatch because obtain
     * takes it from a pool.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Two fingers land at the first span apart, then move to each next span.
     */
    private static void pinch(View view, int... spans) {
        // Each step passes its time as both down time and event time, with steps 10 ms apart.
        long now = SystemClock.uptimeMillis();
        touchPointers(view, now, MotionEvent.ACTION_DOWN, 1, spans[0]);
        touchPointers(view, now, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, spans[0]);
        for (int i = 1; i < spans.length; i++) {
            touchPointers(view, now + 10 * i, MotionEvent.ACTION_MOVE, 2, spans[i]);
        }
        // The second pointer lifts first, then the first pointer, both at the final span.
        touchPointers(view, now + 10 * spans.length, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, spans[spans.length - 1]);
        touchPointers(view, now + 10 * spans.length, MotionEvent.ACTION_UP, 1, spans[spans.length - 1]);
    }

    /**
     * Pointers sit on y=200, symmetric about x=200: pointer 0 at 200 - span/2 and pointer 1 at 200
     * + span/2. For example, span 600 puts them at -100 and 500, so their distance equals the
     * span.
     */
    private static void touchPointers(View view, long downTime, int action, int count, int span) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 200 + (i == 0 ? -span / 2f : span / 2f);
            coords[i].y = 200;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The trailing arguments set x and y precision to 1, and meta state, button state, device,
        // edge flags, source and flags to 0.
        MotionEvent event = MotionEvent.obtain(downTime, downTime, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private void clickMenu(int id) {
        Host.clickMenu(activity, id);
    }

    /**
     * Reaches the dialog through the DialogFragment that CanvasActivity shows under this tag.
     */
    private AlertDialog settingsDialog() {
        return (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("canvasSettings")).getDialog();
    }

    private AlertDialog emojiDialog() {
        return (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("emojiSelector")).getDialog();
    }

    /**
     * Opens the emoji picker and taps the emoji at that grid position.
     */
    private EmojiView addEmoji(int position) {
        clickMenu(R.id.action_add_emoji);
        GridLayout grid = emojiDialog().findViewById(R.id.emojiGrid);
        grid.getChildAt(position).performClick();
        RelativeLayout canvas = activity.findViewById(R.id.canvasLayout);
        // The canvas layout's last child is taken to be the emoji just added.
        EmojiView emoji = (EmojiView) canvas.getChildAt(canvas.getChildCount() - 1);
        // Waits for layout so that size and position checks read final values.
        Host.idleUntil(() -> emoji.getWidth() > 0);
        return emoji;
    }

    private Bitmap viewBitmap() {
        // Draws only the image view (picture and strokes). Emoji views are separate children of
        // the canvas layout and are left out.
        Bitmap bitmap = Bitmap.createBitmap(imageView.getWidth(), imageView.getHeight(), Bitmap.Config.ARGB_8888);
        imageView.draw(new Canvas(bitmap));
        return bitmap;
    }

    private Bitmap read(Uri uri) throws Exception {
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /**
     * Saved pictures are JPEGs, so colours come back close, not equal.
     */
    private static void assertClose(int expected, int actual) {
        // Each colour channel may differ by 12 to allow for JPEG loss. Alpha is not compared.
        String message = Integer.toHexString(expected) + " ~ " + Integer.toHexString(actual);
        assertEquals(message, Color.red(expected), Color.red(actual), 12);
        assertEquals(message, Color.green(expected), Color.green(actual), 12);
        assertEquals(message, Color.blue(expected), Color.blue(actual), 12);
    }
}
