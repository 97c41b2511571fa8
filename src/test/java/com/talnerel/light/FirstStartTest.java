/*
 * Starts the main screen with storage mounted but no book made first, then checks what that start
 * gives. The book named "sample" is open on page 0, with "Welcome" as its first top row. Each
 * listed drawer action starts its screen, and the help action opens a document containing the
 * manual's heading. Every test builds its own screen through the start helper.
 */
package com.talnerel.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.talnerel.DirAndFileActivity;
import com.talnerel.GeoFencesActivity;
import com.talnerel.ItemListFragment;
import com.talnerel.ListItem;
import com.talnerel.ReminderActivity;
import com.talnerel.SettingsActivity;
import com.talnerel.SumsActivity;
import com.talnerel.TestStorage;

import java.io.File;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The first start: the sample book comes from the assets and the pager shows its top items. */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {
    /**
     * Only storage is mounted before the screen starts; no book is created or named in settings,
     * so the screen opens whatever the first start provides.
     */
    private static MainActivityLight start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestStorage.mountStorage(context);
        return TestStorage.startMainScreen(null);
    }

    @Test
    public void restoresTheSampleBookAndShowsItsTopItems() throws Exception {
        MainActivityLight main = start();
        assertEquals("sample", MainActivityLight.currentDb.getFileName());
        assertEquals(0, main.pager.getCurrentItem());
        ItemListFragment first = (ItemListFragment) main.pagerAdapter.getFragmentAt(0);
        assertEquals("Welcome", ((ListItem) first.listView.getAdapter().getItem(0)).text);
    }

    // Each drawer entry that opens a screen starts the one it names, and that screen starts.
    @Test
    public void drawerEntriesOpenTheirScreens() throws Exception {
        MainActivityLight main = start();
        // Granted before the loop, so every screen built below, the geofence screen among them,
        // starts with fine and coarse location already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // The two arrays are parallel: the action at index i must start the class at index i of
        // screens, so an entry added to one needs its partner at the same index in the other.
        long[] ids = {3, 4, 10, 11, 12, 13, 107};
        Class<?>[] screens = {ReminderActivity.class, SumsActivity.class, AboutActivityLight.class,
                FullVersionActivity.class, GeoFencesActivity.class, DirAndFileActivity.class, SettingsActivity.class};
        for (int i = 0; i < ids.length; i++) {
            main.handleMenuAction(ids[i]);
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // setup() drives the started screen through create, start and resume with the intent
            // the main screen sent, so any exception there fails the test.
            Robolectric.buildActivity(screens[i].asSubclass(Activity.class), started).setup();
        }
    }

    @Test
    public void theHelpEntryOpensTheManual() throws Exception {
        MainActivityLight main = start();
        main.handleMenuAction(103);
        // The started intent wraps the real view intent in EXTRA_INTENT; that inner intent's data
        // URI is what the content resolver opens.
        Intent view = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        try (InputStream in = main.getContentResolver().openInputStream(view.getData())) {
            // The whole stream is read and decoded with the default charset; only the heading
            // substring has to match.
            assertTrue(new String(in.readAllBytes()).contains("<h1>Notes</h1>"));
        }
    }
}
