/*
 * Puts the gallery fragment directly into the window's content area and answers three menu items.
 * Each item first sends a navigation analytics event and then leaves the screen. About starts
 * AboutActivity. Recommend sends a plain-text message carrying the store Uri through a chooser.
 * Rate app views that same Uri directly.
 */
package com.galderio.blackout;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The launcher screen: the gallery of the device's images, with About, Recommend and Rate app in
 * its menu.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The gallery fragment is retained, so it is added only on the first creation.
        if (savedInstanceState == null) {
            // android.R.id.content is the window's content frame, so this activity needs no layout
            // of its own.
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, new ImageGalleryFragment())
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_about:
                AnalyticsHelper.sendAnalyticsEvent(this, Constants.EventCategory.NAVIGATION, Constants.NavigationActions.ABOUT_CLICKED);
                startActivity(new Intent(this, AboutActivity.class));
                return true;
            case R.id.action_recommend:
                AnalyticsHelper.sendAnalyticsEvent(this, Constants.EventCategory.NAVIGATION, Constants.NavigationActions.RECOMMEND_CLICKED);
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                // The recommend text and the store Uri are joined by one space into a single
                // EXTRA_TEXT string.
                share.putExtra(Intent.EXTRA_TEXT, getString(R.string.recommend_text) + " " + Constants.GOOGLE_PLAY_APP_URI);
                startActivity(Intent.createChooser(share, getString(R.string.menu_recommend)));
                return true;
            case R.id.action_rate_app:
                AnalyticsHelper.sendAnalyticsEvent(this, Constants.EventCategory.NAVIGATION, Constants.NavigationActions.RATE_APP_CLICKED);
                // ACTION_VIEW on the store Uri lets whatever app handles it open the app's page.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.GOOGLE_PLAY_APP_URI)));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
