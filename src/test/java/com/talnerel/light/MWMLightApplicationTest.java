package com.talnerel.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.talnerel.MyContext;

import io.appmetrica.analytics.AppMetrica;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MWMLightApplicationTest {
    @Test
    public void startActivatesAnalyticsAndSetsTheAppContext() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(MWMLightApplication.class, app.getClass());
        assertSame(app, AppMetrica.context);
        assertEquals("YOUR_APPMETRICA_API_KEY", AppMetrica.config.apiKey);
        assertSame(app, MyContext.getContext());
    }
}
