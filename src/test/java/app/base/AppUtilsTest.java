package app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void showToastAndLogShowsTheMessageAndKeepsTheLast30() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        for (int i = 1; i <= 31; i++) {
            AppUtils.showToastAndLog(screen, "message " + i);
        }
        assertEquals("message 31", ShadowToast.getTextOfLatestToast());
        assertEquals(30, AppUtils.messageHistory.size());
        assertTrue(AppUtils.messageHistory.get(0).endsWith(" message 2"));
        assertTrue(AppUtils.lastMessage.endsWith(" message 31"));
    }
}
