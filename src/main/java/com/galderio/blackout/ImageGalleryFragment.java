/*
 * Shows the device's images in a grid and opens the canvas when one is tapped. onCreateView wires
 * a GalleryAdapter to a GridLayoutManager and a spacing decoration. It then starts an ImageLoader
 * that fills the adapter with a MediaStore cursor. The fragment itself serves as the adapter's tap
 * listener.
 */
package com.galderio.blackout;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ImageGalleryFragment extends Fragment implements GalleryAdapter.GalleryItemViewHolderListener {

    public ImageGalleryFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment is retained, so this instance survives configuration changes.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.recycler_view, container, false);

        GalleryAdapter adapter = new GalleryAdapter(getActivity(), R.layout.gallery_item, this);
        // The column count here and in the decoration must match the cell size of a
        // NUM_GRID_COLUMN-th of the screen width in GalleryAdapter.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), Config.NUM_GRID_COLUMN);

        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setHasFixedSize(true);

        // The spacing dimension, in pixels, is passed to the decoration as the gap between cells.
        int itemBorder = getResources().getDimensionPixelSize(R.dimen.spacing);
        recyclerView.addItemDecoration(new RecyclerViewItemDecoration(Config.NUM_GRID_COLUMN, itemBorder, true));
        recyclerView.setAdapter(adapter);


        ImageLoader loader = new ImageLoader(getActivity(), adapter);

        // Loader ID 1 identifies this query in the fragment's LoaderManager. If a loader with that
        // ID already exists, its data is reused rather than queried again.
        getLoaderManager().initLoader(1, null, loader);

        return v;
    }

    @Override
    public void callback(Uri imageUri) {
        Intent intent = new Intent(getActivity(), CanvasActivity.class);
        // CanvasActivity reads the chosen image from the IMAGE_URI_KEY extra.
        intent.putExtra(Constants.IMAGE_URI_KEY, imageUri);
        AnalyticsHelper.sendAnalyticsEvent(getActivity(), AnalyticsEvents.Selection.NAME, AnalyticsEvents.Selection.SELECTED);
        startActivity(intent);
    }
}
