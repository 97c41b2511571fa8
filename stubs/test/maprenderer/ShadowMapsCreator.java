package maprenderer;

import android.content.Context;

import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.internal.zzf;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for loading the Google Play services map renderer, which can't run here: a Robolectric
 * shadow of the play-services-maps class (zzcc in 19.0.0) whose zza(context, renderer) loads the
 * renderer's creator from Play services. It answers MapRenderer's creator instead, for
 * MapsInitializer and for each MapFragment.
 */
@Implements(className = "com.google.android.gms.maps.internal.zzcc", isInAndroidSdk = false)
public class ShadowMapsCreator {

    @Implementation
    protected static zzf zza(Context context, MapsInitializer.Renderer renderer) {
        return MapRenderer.creator();
    }
}
