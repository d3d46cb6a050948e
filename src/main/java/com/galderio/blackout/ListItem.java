/*
 * Pairs a display name with an intent. toString gives the name for list adapters, and the Uri
 * constructor wraps the address in an ACTION_VIEW intent.
 */
package com.galderio.blackout;

import android.content.Intent;
import android.net.Uri;

public class ListItem {
    private String name;
    private Intent intent;

    public ListItem(String name, Intent intent) {
        this.name = name;
        this.intent = intent;
    }

    public ListItem(String name, Uri uri) {
        this.name = name;
        this.intent = new Intent(Intent.ACTION_VIEW, uri);
    }

    public Intent getIntent() {
        return intent;
    }

    @Override
    public String toString() {
        return name;
    }
}
