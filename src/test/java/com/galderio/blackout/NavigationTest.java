/*
 * Checks, under Robolectric, where the app's menus and lists lead: the launcher's three menu
 * items, the About list's three rows and the Licenses list's four rows. Each test builds a real
 * activity, triggers an item and inspects the intent it tried to start without following it, so no
 * second screen opens. rows and tap reduce a ListView to its row texts and to the result of a
 * click.
 */
package com.galderio.blackout;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    @Test
    public void launcherMenuOpensAboutRecommendsAndRates() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Clicking About starts AboutActivity by class name, an explicit intent.
        assertEquals(AboutActivity.class.getName(), Host.clickMenu(activity, R.id.action_about).getComponent().getClassName());
        // Recommend goes through a chooser, and the send intent it offers is carried in the
        // chooser's EXTRA_INTENT extra.
        Intent chooser = Host.clickMenu(activity, R.id.action_recommend);
        Intent recommend = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, recommend.getAction());
        assertEquals("text/plain", recommend.getType());
        assertTrue(recommend.getStringExtra(Intent.EXTRA_TEXT).contains(Constants.GOOGLE_PLAY_APP_URI));
        Intent rate = Host.clickMenu(activity, R.id.action_rate_app);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse(Constants.GOOGLE_PLAY_APP_URI), rate.getData());

        // Each of the three clicks above records one event, and the list keeps them in click
        // order.
        assertEquals(Arrays.asList("Navigation/AboutClicked", "Navigation/RecommendClicked", "Navigation/RateAppClicked"),
                Host.sentEvents(activity));
    }

    @Test
    public void aboutListsItsLinksAndTheLicenses() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listViewAbout);

        // Row texts come in adapter order, and the tap positions below index into this same order,
        // so position 0 is Contact us and position 2 is Licenses.
        assertEquals(Arrays.asList("Contact us", "Other apps", "Licenses"), rows(list));
        assertEquals(Intent.ACTION_VIEW, tap(activity, list, 0).getAction());
        assertEquals(Intent.ACTION_VIEW, tap(activity, list, 1).getAction());
        assertEquals(LicensesActivity.class.getName(), tap(activity, list, 2).getComponent().getClassName());
    }

    @Test
    public void licensesListTheFourLibrariesAndOpenTheirPages() {
        LicensesActivity activity = Robolectric.buildActivity(LicensesActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listViewLicenses);

        assertEquals(Arrays.asList("ACRA", "Glide", "Google Material Design Icons", "Holo ColorPicker"), rows(list));
        Intent page = tap(activity, list, 1);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // Position 1 is Glide, so its page is that library's license file.
        assertEquals("https://github.com/bumptech/glide/blob/master/LICENSE", page.getDataString());
    }

    private static List<String> rows(ListView list) {
        // Robolectric does not lay out a ListView by itself, so this creates its child views from
        // the adapter before getChildCount and getChildAt can see any rows. Each row view must be
        // a TextView, or the cast below fails.
        shadowOf(list).populateItems();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((android.widget.TextView) list.getChildAt(i)).getText().toString());
        }
        return rows;
    }

    private static Intent tap(Activity activity, ListView list, int position) {
        // performItemClick reports whether a click listener ran, so a row without one fails here
        // rather than yielding a null intent below.
        assertTrue(shadowOf(list).performItemClick(position));
        // Takes and removes the oldest intent the activity started, so each later tap sees only
        // its own.
        return shadowOf(activity).getNextStartedActivity();
    }
}
