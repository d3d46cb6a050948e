/*
 * Hosts a CanvasFragment that has no container view and is found again by tag, and routes each
 * menu action to it. Undo and redo go straight to the fragment. Paint settings go to a dialog as a
 * copied Serializable and come back through onDialogPositiveClick. Save and share both write the
 * fragment's bitmap into the device image store, and share then hands the returned content Uri to
 * a chooser. Analytics events go out for opening settings, saving, sharing and confirmed paint
 * changes.
 */
package com.galderio.blackout;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

/**
 * The editing screen: the chosen image in the canvas layout, with CanvasFragment holding the
 * strokes, emojis and their history. Its menu undoes, redoes, opens the paint settings and the
 * emoji picker, and saves or shares the flattened picture.
 */
public class CanvasActivity extends AppCompatActivity implements CanvasSettingsDialogFragment.CanvasSettingsDialogListener {
    /**
     * The same tag adds the fragment and finds it later, including after the fragment manager
     * brings it back on recreation.
     */
    static final String CANVAS_FRAGMENT_TAG = "canvasFragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // CanvasFragment looks up R.id.imageView, so the layout comes first.
        setContentView(R.layout.activity_canvas);
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would put two fragments under one tag.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(new CanvasFragment(), CANVAS_FRAGMENT_TAG).commit();
        }
    }

    /**
     * Looks the fragment up on every call instead of caching it, so after a recreation it returns
     * the live instance.
     */
    private CanvasFragment getCanvasFragment() {
        return (CanvasFragment) getFragmentManager().findFragmentByTag(CANVAS_FRAGMENT_TAG);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_canvas, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Fetched once for every case. Undo and redo just forward to the fragment's history.
        CanvasFragment canvasFragment = getCanvasFragment();
        switch (item.getItemId()) {
            case R.id.action_undo:
                canvasFragment.undo();
                return true;
            case R.id.action_redo:
                canvasFragment.redo();
                return true;
            case R.id.action_paint_settings:
                AnalyticsHelper.sendAnalyticsEvent(this, Constants.EventCategory.NAVIGATION, Constants.NavigationActions.SETTINGS_CLICKED);
                // The dialog edits a copy, so Cancel leaves the current settings as they were.
                PaintSettings current = (PaintSettings) canvasFragment.getSelectedPaintSettings();
                // The copy starts from defaults and takes colour, width and opacity, which are the
                // only fields PaintSettings holds.
                PaintSettings edited = new PaintSettings();
                edited.setColor(current.getColor());
                edited.setStrokeWidth(current.getStrokeWidth());
                edited.setOpacity(current.getOpacity());
                Bundle arguments = new Bundle();
                arguments.putSerializable(Constants.ARGUMENT_KEY_PAINTSETTINGS, edited);
                CanvasSettingsDialogFragment settingsDialog = new CanvasSettingsDialogFragment();
                settingsDialog.setArguments(arguments);
                // Only OK reports back, through onDialogPositiveClick, because this activity is
                // the dialog's listener. Cancel sends nothing, so the selection stays unchanged.
                settingsDialog.show(getFragmentManager(), "canvasSettings");
                return true;
            case R.id.action_add_emoji:
                // Shown under the tag emojiSelector, which the tests use to reach its dialog.
                new EmojiSelectorDialogFragment().show(getFragmentManager(), "emojiSelector");
                return true;
            case R.id.action_save:
                // insertImage returns null when the store does not take the image. The toast
                // follows that result, but the SAVED event is sent either way.
                String saved = saveToImageStore(canvasFragment.getDrawableImageViewBitmap());
                Toast.makeText(this, saved != null ? R.string.image_saved : R.string.image_not_saved, Toast.LENGTH_SHORT).show();
                AnalyticsHelper.sendAnalyticsEvent(this, AnalyticsEvents.Finishing.NAME, AnalyticsEvents.Finishing.SAVED);
                return true;
            case R.id.action_share:
                // Sharing saves first because the receiving app gets a content Uri, not a bitmap.
                // Each share therefore adds a picture to the store.
                String shared = saveToImageStore(canvasFragment.getDrawableImageViewBitmap());
                if (shared == null) {
                    Toast.makeText(this, R.string.image_not_saved, Toast.LENGTH_SHORT).show();
                    return true;
                }
                Intent share = new Intent(Intent.ACTION_SEND);
                // The type is JPEG because insertImage compresses the bitmap as a JPEG.
                share.setType("image/jpeg");
                share.putExtra(Intent.EXTRA_STREAM, Uri.parse(shared));
                startActivity(Intent.createChooser(share, getString(R.string.share_title)));
                AnalyticsHelper.sendAnalyticsEvent(this, AnalyticsEvents.Finishing.NAME, AnalyticsEvents.Finishing.SHARED);
                return true;
        }
        // Ids not listed here fall through to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stores the bitmap in the device's image store and returns its content Uri, or null.
     */
    private String saveToImageStore(Bitmap bitmap) {
        return MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, getString(R.string.app_name), null);
    }

    @Override
    public void onDialogPositiveClick(CanvasSettingsDialogFragment dialog) {
        // The dialog's edited copy becomes the fragment's selected settings. Strokes already drawn
        // keep the Paint they were started with.
        PaintSettings paintSettings = dialog.getPaintSettings();
        getCanvasFragment().setSelectPaintSettings(paintSettings);
        // The action string formats colour, width and opacity into the template. For example, a
        // test expects the chosen colour, 80 and 255.
        AnalyticsHelper.sendAnalyticsEvent(this, AnalyticsEvents.Drawing.NAME, String.format(AnalyticsEvents.Drawing.PaintSettings,
                paintSettings.getColor(), paintSettings.getStrokeWidth(), paintSettings.getOpacity()));
    }
}
