/*
 * Binds rows of a MediaStore image cursor to square grid cells and reports taps as content URIs.
 * Each bind builds the image URI from the row's _ID and attaches a click listener that forwards it
 * to the listener given at construction. Glide then loads the photo, cropped to a cell one
 * NUM_GRID_COLUMN-th of the screen width wide. Glide loads are cleared when a cell is recycled or
 * detached, and onViewAttachedToWindow binds again when that has left the cell empty.
 */
package com.galderio.blackout;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class GalleryAdapter extends CursorRecyclerAdapter<GalleryAdapter.GalleryItemViewHolder> {
    private int mLayout;
    private Context mContext;
    private GalleryItemViewHolderListener mViewHolderListener;

    public GalleryAdapter(Context context, int layout, GalleryItemViewHolderListener viewHolderListener) {
        // There is no cursor at first; ImageLoader supplies one through changeCursor once the
        // query finishes.
        super(null);

        mContext = context;
        mLayout = layout;
        mViewHolderListener = viewHolderListener;

        setHasStableIds(true);
    }

    public static class GalleryItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private GalleryItemViewHolderListener mListener;

        public GalleryItemViewHolder(View view, GalleryItemViewHolderListener listener) {
            super(view);
            mListener = listener;
            imageView = (ImageView) view.findViewById(R.id.listPhoto);
        }

        /**
         * The previous listener is replaced on every bind, so a recycled cell reports only its
         * current image.
         */
        public void setOnClickListener(final Uri imageUri) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mListener != null) {
                        mListener.callback(imageUri);
                    }
                }
            });
        }

        public ImageView getImageView() {
            return imageView;
        }
    }

    public interface GalleryItemViewHolderListener {
        void callback(Uri imageUri);
    }

    @Override
    public GalleryItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

        return new GalleryItemViewHolder(inflater.inflate(mLayout, viewGroup, false), mViewHolderListener);
    }

    @Override
    public void onBindViewHolder(GalleryItemViewHolder holder, Cursor cursor) {
        int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        // Example: a 1080-pixel-wide screen with 3 columns gives 360-pixel cells. The cell's
        // minimum size and Glide's target size both use this value.
        final int photoSize = screenWidth / Config.NUM_GRID_COLUMN;

        ImageView imageView = holder.getImageView();
        // Clears the image left from the previous row so it does not show while the new load runs.
        imageView.setImageDrawable(null);
        imageView.setMinimumHeight(photoSize);
        imageView.setMinimumWidth(photoSize);

        int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
        // Appending the _ID to the external images content URI gives the URI of that single image.
        Uri imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
        holder.setOnClickListener(imageUri);

        Glide.with(mContext).load(imageUri).override(photoSize, photoSize).centerCrop().crossFade(50).into(imageView);

        Log.v("blackout", "bind view holder for cursor at: " + cursor.getPosition());
    }

    @Override
    public void onViewRecycled(GalleryItemViewHolder holder) {
        // Stops any pending load and frees the cell's image so the holder can take a new row.
        Glide.clear(holder.getImageView());
    }

    @Override
    public void onViewDetachedFromWindow(GalleryItemViewHolder holder) {
        Glide.clear(holder.getImageView());
    }

    /**
     * A cell that comes back from RecyclerView's cache is attached without a new bind, and its
     * photo was cleared on detach, so it is bound again. Glide keeps a view's load in its tag, and
     * clearing empties it.
     */
    @Override
    public void onViewAttachedToWindow(GalleryItemViewHolder holder) {
        if (holder.getImageView().getTag() == null) {
            onBindViewHolder(holder, holder.getAdapterPosition());
        }
    }
}
