/*
 * Builds a bare activity under Robolectric and asks MWMFileProvider.startFileIntent to open a
 * system file that lies outside the provider's roots; the test passes only when the call returns
 * false and the activity's shadow records no started activity.
 */
package com.talnerel;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** MWMFileProvider offers only files inside its roots (one inside them: FirstStartTest's manual). */
@RunWith(RobolectricTestRunner.class)
public class FileSharingTest {
    @Test
    public void fileOutsideTheRootsIsNotOffered() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(MWMFileProvider.startFileIntent(activity, new File("/etc/hosts"), "text/plain", new Intent(), "Open"));
        // getNextStartedActivity takes the next intent the shadow saw started, so null here means
        // no activity was launched at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
