/*
 * Retained fragment that owns the editing session: the drawing view, the placed emoji views, and
 * one EditOverDrawables history shared by strokes and emojis. onCreate loads the picked image into
 * the view. When a recreated activity attaches, onActivityCreated moves that state onto the new
 * activity's views. undo, redo and addEmojiView work through the shared history.
 * getDrawableImageViewBitmap flattens the image, strokes and emojis into one bitmap, then clears
 * the emoji overlays and shows that bitmap in the view.
 */
package com.galderio.blackout;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CanvasFragment extends Fragment {
    private DrawableImageView drawableImageView;
    /**
     * Kept in the order the emojis were placed. The flattening loop treats the first INVISIBLE
     * entry as the end of the placed emojis.
     */
    private List<EmojiView> emojiViews = new ArrayList<>();
    /**
     * A single history for both strokes and emojis, so undo and redo step back and forth through
     * both in the order they were made.
     */
    private EditOverDrawables editOverDrawables = new EditOverDrawables();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps these fields across configuration changes, and onCreate
        // does not run again for the new activity.
        setRetainInstance(true);
        drawableImageView = (DrawableImageView) getActivity().findViewById(R.id.imageView);
        drawableImageView.setEditOverDrawables(editOverDrawables);

        // The image URI is read from the starting Intent under IMAGE_URI_KEY.
        Uri imageUri = getActivity().getIntent().getParcelableExtra(Constants.IMAGE_URI_KEY);

        final int screenImageWidth = getResources().getDisplayMetrics().widthPixels;
        final int screenImageHeight = getResources().getDisplayMetrics().heightPixels;

        // The image is scaled to fit within the screen size, for example 1080x1920. The load is the
        // application's, so the picture outlives the activity with this retained fragment.
        Glide.with(getActivity().getApplicationContext()).load(imageUri).override(screenImageWidth, screenImageHeight).fitCenter().into(drawableImageView);

        AnalyticsHelper.sendAnalyticsEvent(getActivity(), AnalyticsEvents.Selection.NAME, AnalyticsEvents.Selection.LOADED);

        drawableImageView.setAdjustViewBounds(true);
    }

    /**
     * onCreate runs once, but a retained fragment outlives its activity: when a new activity
     * replaces the old one, the picture, strokes, paint settings and emojis move to its views.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DrawableImageView imageView = (DrawableImageView) getActivity().findViewById(R.id.imageView);
        // On the first attach this is the same view that onCreate found, so there is nothing to
        // move.
        if (imageView == drawableImageView) {
            return;
        }
        // The new view shares the old stroke list object, so strokes and their visibility carry
        // over.
        imageView.strokes = drawableImageView.strokes;
        imageView.setSelectPaintSettings(drawableImageView.getSelectedPaintSettings());
        imageView.setImageDrawable(drawableImageView.getDrawable());
        imageView.setAdjustViewBounds(true);
        imageView.setEditOverDrawables(editOverDrawables);
        // The history holds the old view as an entry once for each stroke. Replacing every
        // occurrence makes later undo and redo act on the view now on screen.
        Collections.replaceAll(editOverDrawables.undoables, drawableImageView, imageView);
        drawableImageView = imageView;
        RelativeLayout layout = (RelativeLayout) getActivity().findViewById(R.id.canvasLayout);
        for (EmojiView emojiView : emojiViews) {
            ((ViewGroup) emojiView.getParent()).removeView(emojiView);
            layout.addView(emojiView);
        }
    }

    public Serializable getSelectedPaintSettings() {
        return drawableImageView.getSelectedPaintSettings();
    }

    public void undo() {
        editOverDrawables.undo();
    }

    public void redo() {
        editOverDrawables.redo();
    }

    public void setSelectPaintSettings(PaintSettings selectPaintSettings) {
        drawableImageView.setSelectPaintSettings(selectPaintSettings);
    }

    public void addEmojiView(EmojiView iv) {
        // Placing an emoji after some undos discards the undone ones at the end of the list,
        // matching how addUndoable drops the redo history. For example, five emojis with two
        // undone keep the first three, and this one becomes the fourth.
        emojiViews.subList(getNumberOfVisible(), emojiViews.size()).clear();
        emojiViews.add(iv);
        editOverDrawables.addUndoable(iv);
    }

    public Bitmap getDrawableImageViewBitmap() {
        ArrayList<Drawable> emojiLayers = new ArrayList<>();
        for (int i = 0; i < emojiViews.size(); i++) {
            EmojiView view = emojiViews.get(i);
            if (view.getVisibility() == View.INVISIBLE) {
                break;
            }
            Drawable drawable = view.getDrawable();
            emojiLayers.add(drawable);

            // Converts to coordinates relative to the image view: an emoji at x=300 over an image
            // view at x=100 gets left=200.
            int left = Math.round(view.getX() - drawableImageView.getX());
            int top = Math.round(view.getY() - drawableImageView.getY());
            drawable.setBounds(left, top, left + view.getWidth(), top + view.getHeight());

            String metrics = String.format(AnalyticsEvents.Emoji.METRICS, view.getName(), left, top, view.getWidth(), view.getHeight());

            AnalyticsHelper.sendAnalyticsEvent(getActivity(), AnalyticsEvents.Emoji.NAME, metrics);
        }
        // LayerDrawable draws its layers in array order, so emojis placed later cover earlier
        // ones.
        LayerDrawable layers = new LayerDrawable(emojiLayers.toArray(new Drawable[emojiLayers.size()]));
        ImageView allEmojiViews = new ImageView(getActivity());
        allEmojiViews.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        allEmojiViews.setImageDrawable(layers);

        // The bitmap matches the view's current pixel size, and the view's draw() paints the image
        // with the visible strokes on top through onDraw.
        Bitmap bitmap = Bitmap.createBitmap(drawableImageView.getWidth(), drawableImageView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas imageCanvas = new Canvas(bitmap);
        drawableImageView.draw(imageCanvas);

        allEmojiViews.draw(imageCanvas);

        RelativeLayout layout = (RelativeLayout) getActivity().findViewById(R.id.canvasLayout);
        for (ImageView iv : emojiViews) {
            layout.removeView(iv);
        }
        emojiViews.clear();
        drawableImageView.setImageBitmap(bitmap);
        // The count is the number of emoji layers plus one for the base image, for example two
        // emojis report 3.
        AnalyticsHelper.sendAnalyticsEvent(getActivity(), AnalyticsEvents.Finishing.NAME, AnalyticsEvents.Finishing.LAYERS_COUNT + (emojiLayers.size() + 1));
        return bitmap;

    }

    /**
     * Counts the emojis whose own isVisible() reports true, which is separate from the Android
     * view visibility checked in getDrawableImageViewBitmap.
     */
    private int getNumberOfVisible() {
        int numberOfVisibleEmojis = 0;
        for (EmojiView view : emojiViews) {
            if (view.isVisible()) {
                numberOfVisibleEmojis++;
            }
        }
        Log.v("Emoji", "numberOfVisibleEmojis " + numberOfVisibleEmojis);
        return numberOfVisibleEmojis;
    }

}
