package com.talnerel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;

import java.io.File;

import maprenderer.MapRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GeoLocationActivityTest {
    /** In mode 1 a tap on the map adds a fence there, 1e7 / 2^zoom across at the start zoom 8. */
    @Test
    public void mapTapAddsFence() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        for (File dir : context.getExternalFilesDirs(null)) {
            ShadowEnvironment.setExternalStorageState(dir, Environment.MEDIA_MOUNTED);
        }
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(47.0);
        here.setLongitude(8.0);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Robolectric.buildActivity(GeoLocationActivity.class,
                new Intent(context, GeoLocationActivity.class).putExtra("mode", 1)).setup();
        shadowOf(Looper.getMainLooper()).idle();

        MapRenderer.current.tapMap(new LatLng(48.0, 11.0));

        GeofenceEntry fence = (GeofenceEntry) GeoLocationActivity.fences.get(0);
        assertEquals(new LatLng(48.0, 11.0), fence.circle.getCenter());
        assertEquals(1.0E7 / 256, fence.circle.getRadius(), 1e-6);
    }
}
