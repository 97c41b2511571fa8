package com.talnerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** A file opened through MWMFileProvider reaches the chosen app as a content uri that serves it. */
@RunWith(RobolectricTestRunner.class)
public class FileSharingTest {
    // FileProvider keeps the roots it read in a static, with an earlier test's folders
    @Before
    public void forgetProviderRoots() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    @Test
    public void viewedFileIsServedByTheProvider() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File file = new File(activity.getCacheDir(), "tmp/note.pdf");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "%PDF-1.4".getBytes());
        assertTrue(MWMFileProvider.startFileIntent(activity, file, "application/pdf", new Intent(Intent.ACTION_VIEW), "Open"));
        Intent chosen = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = chosen.getData();
        assertEquals("content://com.mwmemo.light.files/cache/tmp/note.pdf", uri.toString());
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertEquals("%PDF-1.4", new String(in.readAllBytes()));
        }
        // A file outside the provider's roots is not offered.
        assertFalse(MWMFileProvider.startFileIntent(activity, new File("/etc/hosts"), "text/plain", new Intent(), "Open"));
    }
}
