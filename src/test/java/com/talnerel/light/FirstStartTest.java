package com.talnerel.light;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.talnerel.ItemListFragment;
import com.talnerel.ListItem;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The first start: the sample book comes from the assets and the pager shows its top items. */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {
    @Test
    public void restoresTheSampleBookAndShowsItsTopItems() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        for (File dir : context.getExternalFilesDirs(null)) {
            ShadowEnvironment.setExternalStorageState(dir, Environment.MEDIA_MOUNTED);
        }
        MainActivityLight main = Robolectric.buildActivity(MainActivityLight.class).setup().get();
        for (int i = 0; i < 100 && main.loadingDialog.isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("sample", MainActivityLight.currentDb.getFileName());
        assertEquals(0, main.pager.getCurrentItem());
        ItemListFragment first = (ItemListFragment) main.pagerAdapter.getFragmentAt(0);
        assertEquals("Welcome", ((ListItem) first.listView.getAdapter().getItem(0)).text);
    }
}
