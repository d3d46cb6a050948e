/*
 * Lists third-party libraries and opens each one's license page when tapped. Each entry is a
 * ListItem whose name labels the row and whose VIEW intent is started on click.
 */
package com.galderio.blackout;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class LicensesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_licenses);

        ListView listViewLicenses = (ListView) findViewById(R.id.listViewLicenses);
        final ListItem[] libraries = {
                new ListItem("ACRA", Uri.parse("https://github.com/ACRA/acra/blob/master/LICENSE")),
                new ListItem("Glide", Uri.parse("https://github.com/bumptech/glide/blob/master/LICENSE")),
                new ListItem("Google Material Design Icons", Uri.parse("https://github.com/google/material-design-icons/blob/master/LICENSE")),
                new ListItem("Holo ColorPicker", Uri.parse("https://github.com/LarsWerkman/HoloColorPicker/blob/master/LICENSE"))
        };

        // ArrayAdapter fills text1 with each item's toString, which is the library name.
        ArrayAdapter<ListItem> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, android.R.id.text1, libraries);

        listViewLicenses.setAdapter(adapter);
        listViewLicenses.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same array the adapter shows, so the tapped row's
                // intent is the one launched.
                startActivity(libraries[position].getIntent());
            }
        });
    }
}
