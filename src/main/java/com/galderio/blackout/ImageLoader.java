/*
 * Supplies the gallery's cursor. LoaderManager calls onCreateLoader to query MediaStore image IDs,
 * then hands the result to the GalleryAdapter when it arrives and clears it on reset.
 */
package com.galderio.blackout;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

public class ImageLoader implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final String SELECTION = "";
    /**
     * Only the _ID column is needed, since the adapter builds each image's content URI from it.
     */
    private static final String[] PROJECTION = { MediaStore.Images.Media._ID };
    /**
     * The most recently modified images come first.
     */
    private static final String ORDER = MediaStore.Images.Media.DATE_MODIFIED + " DESC";
    private final Context mContext;
    private GalleryAdapter mAdapter;

    public ImageLoader(Context context, GalleryAdapter adapter){
        mContext = context;
        mAdapter = adapter;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Log.v("blackout", "onCreateLoader: " + System.currentTimeMillis());
        return new CursorLoader(mContext, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, SELECTION, null, ORDER);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        Log.v("blackout", "onLoadFinished: " + System.currentTimeMillis());
        mAdapter.changeCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor before the loader's data becomes invalid.
        mAdapter.changeCursor(null);
    }
}
