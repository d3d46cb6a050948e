/*
 * Builds a dialog holding a grid of emoji thumbnails and, on a tap, places that emoji on the
 * canvas. onCreateDialog reads the application's sorted map of emoji resource IDs to names. It
 * creates one ImageView per cell, sets its view ID to the resource ID and loads its thumbnail with
 * Glide. The tap handler decodes the full bitmap from that ID, wraps it in an EmojiView, centres
 * it in the activity's canvasLayout, hands it to the canvas fragment and closes the dialog. If
 * decoding or scaling runs out of memory, the error goes to ACRA and an alert takes the dialog's
 * place.
 */
package com.galderio.blackout;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import java.util.TreeMap;

import org.acra.ACRA;

public class EmojiSelectorDialogFragment extends DialogFragment {
    public EmojiSelectorDialogFragment() {
        super();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The layout is inflated without a parent because the builder attaches it later through
        // setView.
        final View emojiSelectorView = inflater.inflate(R.layout.emoji_selector, null);
        int currentImageIndex = 0;
        int rowCount;

        FragmentManager fragmentManager = getFragmentManager();

        // The click handlers use this fragment, so a fragment tagged CANVAS_FRAGMENT_TAG must
        // already exist when the dialog is built.
        final CanvasFragment canvasFragment = (CanvasFragment) fragmentManager.findFragmentByTag(CanvasActivity.CANVAS_FRAGMENT_TAG);
        final GridLayout emojiGrid = (GridLayout) emojiSelectorView.findViewById(R.id.emojiGrid);
        App application = (App) getActivity().getApplicationContext();
        // The TreeMap's keys come out in ascending order, so the grid shows emojis sorted by
        // resource ID. The value for each key is the emoji's name.
        final TreeMap<Integer, String> imageIds  = application.getAllEmojiResourceIDs();

        // Integer division means only whole rows are built, so the loops add rowCount times
        // EMOJI_SELECTOR_COLUMNS_COUNT cells. For example, 24 emojis in 6 columns give 4 rows.
        rowCount = imageIds.size() / Constants.EMOJI_SELECTOR_COLUMNS_COUNT;
        Integer[] keyArray = new Integer[imageIds.size()];
        // The keys are copied into an array so the nested loops can reach the n-th key through
        // currentImageIndex.
        imageIds.keySet().toArray(keyArray);

        for (int i=0; i<rowCount; i++) {
            for (int j=0; j<Constants.EMOJI_SELECTOR_COLUMNS_COUNT; j++) {
                ImageView iv = new ImageView(getActivity());
                // The resource ID doubles as the view ID, which is how the click handler knows
                // which image to decode and which name to look up.
                iv.setId(keyArray[currentImageIndex]);
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Bitmap bitmap;
                            ImageView imageView = (ImageView) v;

                            // The image is decoded at full resolution on every tap, which is where
                            // an OutOfMemoryError can arise.
                            bitmap = BitmapFactory.decodeResource(getResources(), imageView.getId());
                            // EMOJI_VIEW_MIN_WIDTH and EMOJI_VIEW_MAX_WIDTH are the pixel width
                            // limits that pinch resizing stays within. The emoji moves on with the
                            // retained canvas fragment when the activity is replaced, so it holds
                            // the application's context.
                            EmojiView emojiView = new EmojiView(getActivity().getApplicationContext(), Constants.EMOJI_VIEW_MIN_WIDTH, Constants.EMOJI_VIEW_MAX_WIDTH, bitmap, imageIds.get(imageView.getId()));
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            emojiView.setLayoutParams(params);
                            // Only the displayed image starts at EMOJI_VIEW_INIT_WIDTH square; the
                            // EmojiView keeps the full decoded bitmap as its scaling source.
                            bitmap = Bitmap.createScaledBitmap(bitmap, Constants.EMOJI_VIEW_INIT_WIDTH, Constants.EMOJI_VIEW_INIT_WIDTH, false);

                            emojiView.setImageBitmap(bitmap);

                            // The emoji is centred in the activity's canvasLayout and also passed
                            // to the canvas fragment, so both the view tree and the fragment hold
                            // it.
                            RelativeLayout layout = (RelativeLayout) getActivity().findViewById(R.id.canvasLayout);
                            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            lp.addRule(RelativeLayout.CENTER_VERTICAL);
                            emojiView.setLayoutParams(lp);
                            layout.addView(emojiView);
                            canvasFragment.addEmojiView(emojiView);
                            dismiss();
                            // The event label is SELECTED followed by the emoji's name.
                            AnalyticsHelper.sendAnalyticsEvent(getActivity(), AnalyticsEvents.Emoji.NAME, AnalyticsEvents.Emoji.SELECTED + imageIds.get(imageView.getId()));
                        } catch (OutOfMemoryError oom) {
                            ACRA.getErrorReporter().handleException(oom);
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage("Cannot add more icons. Maximum number of allowed icons reached.")
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            ;
                                        }
                                    })
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .show();
                            dismiss();
                            System.gc();
                        }
                    }
                });

                // The grid shows EMOJI_SELECTOR_ICON_WIDTH square thumbnails loaded by Glide,
                // separate from the full bitmap decoded on tap.
                Glide.with(this)
                        .load(keyArray[currentImageIndex])
                        .override(Constants.EMOJI_SELECTOR_ICON_WIDTH, Constants.EMOJI_SELECTOR_ICON_WIDTH)
                        .fitCenter()
                        .into(iv);

                // Inserting at currentImageIndex keeps the grid order equal to the key order.
                emojiGrid.addView(iv, currentImageIndex);
                currentImageIndex++;
            }
        }

        builder.setView(emojiSelectorView);

        Dialog dialog = builder.create();
        // A transparent window background leaves only the inflated layout's own drawing visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }

}
