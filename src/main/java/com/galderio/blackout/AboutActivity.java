/*
 * Shows a three-row list linking to contact, other apps and licenses, and starts the tapped row's
 * Intent. Each row pairs a label with either a web address or an explicit Intent for
 * LicensesActivity. Every tap sends one navigation analytics event before the new screen starts.
 */
package com.galderio.blackout;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        final ListView listViewAbout = (ListView) findViewById(R.id.listViewAbout);
        // Declared final so the anonymous click listener can index it; the row position in the
        // list is used directly as the index into this array.
        final ListItem[] listItems = {
                new ListItem(getResources().getString(R.string.contact_us), Uri.parse("https://twitter.com/exampledev")),
                new ListItem(getResources().getString(R.string.other_apps), Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDev")),
                new ListItem(getResources().getString(R.string.title_activity_licenses), new Intent(AboutActivity.this, LicensesActivity.class)),
        };

        // ArrayAdapter puts each item's toString() text into android.R.id.text1 of the simple
        // one-line row layout.
        ArrayAdapter<ListItem> adapter = new ArrayAdapter<>(AboutActivity.this, android.R.layout.simple_list_item_1, android.R.id.text1, listItems);
        listViewAbout.setAdapter(adapter);
        listViewAbout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The same ABOUT_CLICKED action is sent whichever row was tapped.
                AnalyticsHelper.sendAnalyticsEvent(AboutActivity.this, Constants.EventCategory.NAVIGATION, Constants.NavigationActions.ABOUT_CLICKED);
                startActivity(listItems[position].getIntent());
            }
        });
    }
}
