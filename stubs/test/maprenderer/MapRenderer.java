/*
 * Answers the renderer calls made by play-services-maps from in-memory state through dynamic
 * proxies, so the library's map classes run without drawing anything. Unlike the real renderer,
 * any call not handled here throws UnsupportedOperationException instead of being carried out.
 */
package maprenderer;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzah;
import com.google.android.gms.internal.maps.zzap;
import com.google.android.gms.internal.maps.zzi;
import com.google.android.gms.internal.maps.zzl;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IMapFragmentDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.internal.zzan;
import com.google.android.gms.maps.internal.zzat;
import com.google.android.gms.maps.internal.zzf;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Google Play services map renderer, which can't run here (ShadowMapsCreator hands
 * it to play-services-maps in place of the renderer's creator). The library's own classes
 * (MapFragment, GoogleMap, Marker, Circle, Polyline, UiSettings, CameraUpdateFactory,
 * BitmapDescriptorFactory) run unchanged on top of it:
 * - a MapFragment gets a blank view, and getMapAsync calls back once the main looper runs on, with
 *   a GoogleMap over this renderer's map;
 * - the map keeps what the code adds (markers, circles, polylines with their properties, the camera,
 *   the map type, the UI settings) and the listeners the code sets; tapMap calls the map click
 *   listener as a tap on the map does;
 * - a marker icon is its hue, a camera update the camera position it moves to.
 * Only the renderer calls that the app's map code leads to are answered; the model delegates'
 * methods have obfuscated names in play-services-maps 19.0.0, listed below with the public method
 * that calls each.
 */
public final class MapRenderer {

    /** The map that a getMapAsync callback got last. */
    public static MapRenderer current;

    /**
     * Marker methods missing from this list, such as setDraggable, setAlpha or setRotation, throw
     * here, though the real Marker supports them.
     */
    static final Map<String, String> MARKER = names("zzj getPosition zzw setPosition zzm getTitle zzA setTitle"
            + " zzl getSnippet zzy setSnippet zzi getTag zzz setTag zzt setIcon zzB setVisible zzC setZIndex zzk getId"
            + " zzo remove zzn hideInfoWindow zzD showInfoWindow zzH isInfoWindowShown");
    /**
     * Circle has no stroke width entry, so getStrokeWidth and setStrokeWidth throw here even
     * though addCircle stores StrokeWidth; the real Circle supports both.
     */
    static final Map<String, String> CIRCLE = names("zzk getCenter zzo setCenter zzd getRadius zzr setRadius"
            + " zzh getStrokeColor zzs setStrokeColor zzg getFillColor zzq setFillColor zzj getTag zzv setTag"
            + " zzw setVisible zzp setClickable zzl getId zzn remove");
    /**
     * Polylines answer only setVisible and remove, so getPoints, setPoints, getColor and the like
     * throw here, while the real Polyline supports them.
     */
    static final Map<String, String> POLYLINE = names("zzA setVisible zzp remove");

    public final List<Map<String, Object>> markers = new ArrayList<>();
    public final List<Map<String, Object>> circles = new ArrayList<>();
    public final List<Map<String, Object>> polylines = new ArrayList<>();
    public final Map<String, Object> uiSettings = new HashMap<>();
    public final Map<String, Object> listeners = new HashMap<>();
    public CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2.0f);
    public int mapType = 1;
    int nextId;
    final IGoogleMapDelegate delegate = proxy(IGoogleMapDelegate.class, (method, args) -> this.onMapCall(method, args));

    /** The renderer's creator, as play-services-maps asks for it. */
    static zzf creator() {
        return proxy(zzf.class, (method, args) -> {
            switch (method.getName()) {
                case "zze": // CameraUpdateFactory
                    return proxy(ICameraUpdateFactoryDelegate.class, (factoryMethod, factoryArgs) -> {
                        // Only newLatLngZoom is answered, so other CameraUpdateFactory methods
                        // such as newLatLng or zoomTo throw here, while the library builds camera
                        // updates for them.
                        if (!factoryMethod.getName().equals("newLatLngZoom")) {
                            throw new UnsupportedOperationException("stand-in map renderer: " + factoryMethod.getName());
                        }
                        return ObjectWrapper.wrap(CameraPosition.fromLatLngZoom((LatLng) factoryArgs[0], (Float) factoryArgs[1]));
                    });
                case "zzj": // BitmapDescriptorFactory; zze is defaultMarker(hue)
                    return proxy(zzi.class, (iconMethod, iconArgs) -> {
                        if (!iconMethod.getName().equals("zze")) {
                            throw new UnsupportedOperationException("stand-in map renderer: " + iconMethod.getName());
                        }
                        return ObjectWrapper.wrap(iconArgs[0]);
                    });
                case "zzf": // a MapFragment's delegate
                    return fragmentDelegate(new MapRenderer());
                default: // renderer type and start-up logging
                    return defaultValue(method);
            }
        });
    }

    static IMapFragmentDelegate fragmentDelegate(MapRenderer map) {
        return proxy(IMapFragmentDelegate.class, (method, args) -> {
            if (method.getName().equals("onCreateView")) {
                LayoutInflater inflater = ObjectWrapper.unwrap((IObjectWrapper) args[0]);
                return ObjectWrapper.wrap(new FrameLayout(inflater.getContext()));
            }
            if (method.getName().equals("getMapAsync")) {
                zzat callback = (zzat) args[0];
                new Handler(Looper.getMainLooper()).post(() -> {
                    current = map;
                    try {
                        callback.zzb(map.delegate);
                    } catch (RemoteException e) {
                        throw new IllegalStateException(e);
                    }
                });
            }
            // The fragment's lifecycle calls need nothing here.
            return defaultValue(method);
        });
    }

    /** A tap on the map at point, as the map click listener gets it. */
    public void tapMap(LatLng point) throws RemoteException {
        zzan listener = (zzan) this.listeners.get("MapClickListener");
        if (listener != null) {
            listener.zzb(point);
        }
    }

    Object onMapCall(Method method, Object[] args) {
        String name = method.getName();
        switch (name) {
            case "addMarker": {
                MarkerOptions options = (MarkerOptions) args[0];
                Map<String, Object> values = this.overlay(this.markers);
                values.put("Position", options.getPosition());
                values.put("Title", options.getTitle());
                values.put("Snippet", options.getSnippet());
                values.put("Icon", options.getIcon() == null ? null : options.getIcon().zza());
                values.put("Draggable", options.isDraggable());
                values.put("Visible", options.isVisible());
                values.put("ZIndex", options.getZIndex());
                values.put("InfoWindowShown", false);
                return overlayProxy(zzah.class, this.markers, values, MARKER);
            }
            case "addCircle": {
                CircleOptions options = (CircleOptions) args[0];
                Map<String, Object> values = this.overlay(this.circles);
                values.put("Center", options.getCenter());
                values.put("Radius", options.getRadius());
                values.put("StrokeWidth", options.getStrokeWidth());
                values.put("StrokeColor", options.getStrokeColor());
                values.put("FillColor", options.getFillColor());
                values.put("Visible", options.isVisible());
                values.put("Clickable", options.isClickable());
                return overlayProxy(zzl.class, this.circles, values, CIRCLE);
            }
            case "addPolyline": {
                PolylineOptions options = (PolylineOptions) args[0];
                Map<String, Object> values = this.overlay(this.polylines);
                values.put("Points", new ArrayList<>(options.getPoints()));
                values.put("Width", options.getWidth());
                values.put("Color", options.getColor());
                values.put("Visible", options.isVisible());
                return overlayProxy(zzap.class, this.polylines, values, POLYLINE);
            }
            case "getCameraPosition":
                return this.camera;
            case "animateCamera":
                // The camera jumps to the target at once and any duration or callback argument is
                // ignored, unlike the real GoogleMap, which moves the camera over time; moveCamera
                // is not handled and throws.
                this.camera = ObjectWrapper.unwrap((IObjectWrapper) args[0]);
                return null;
            case "setMapType":
                this.mapType = (Integer) args[0];
                return null;
            case "getUiSettings":
                return proxy(IUiSettingsDelegate.class, (settingsMethod, settingsArgs) -> {
                    // Only setters are recorded, so the isX getters of UiSettings, which the real
                    // map answers, throw here.
                    if (!settingsMethod.getName().startsWith("set")) {
                        throw new UnsupportedOperationException("stand-in map renderer: " + settingsMethod.getName());
                    }
                    this.uiSettings.put(settingsMethod.getName().substring(3), settingsArgs[0]);
                    return null;
                });
            default:
                if (name.startsWith("setOn")) {
                    this.listeners.put(name.substring(5), args[0]);
                    return null;
                }
                throw new UnsupportedOperationException("stand-in map renderer: " + name);
        }
    }

    Map<String, Object> overlay(List<Map<String, Object>> list) {
        Map<String, Object> values = new HashMap<>();
        values.put("Id", String.valueOf(this.nextId++));
        values.put("Tag", ObjectWrapper.wrap(null));
        list.add(values);
        return values;
    }

    /** A marker, circle or polyline delegate: each getX/isX reads and each setX writes property X. */
    static <T> T overlayProxy(Class<T> type, List<Map<String, Object>> list, Map<String, Object> values, Map<String, String> names) {
        return proxy(type, (method, args) -> {
            String name = names.get(method.getName());
            if (name == null) {
                throw new UnsupportedOperationException("stand-in map renderer: " + type.getSimpleName() + "." + method.getName());
            }
            switch (name) {
                case "remove":
                    list.remove(values);
                    return null;
                case "showInfoWindow":
                case "hideInfoWindow":
                    values.put("InfoWindowShown", name.startsWith("show"));
                    return null;
                default:
                    if (name.startsWith("set")) {
                        values.put(name.substring(3), args[0]);
                        return null;
                    }
                    return values.get(name.substring(name.startsWith("is") ? 2 : 3));
            }
        });
    }

    interface Call {
        Object invoke(Method method, Object[] args) throws Throwable;
    }

    static <T> T proxy(Class<T> type, Call call) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (InvocationHandler) (self, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                    case "equals":
                        return self == args[0];
                    case "hashCode":
                        return System.identityHashCode(self);
                    default:
                        return type.getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(self));
                }
            }
            return call.invoke(method, args);
        }));
    }

    static Object defaultValue(Method method) {
        Class<?> type = method.getReturnType();
        if (type == boolean.class) {
            return false;
        }
        if (type == int.class) {
            return 0;
        }
        return null;
    }

    static Map<String, String> names(String pairs) {
        String[] words = pairs.trim().split(" +");
        Map<String, String> names = new HashMap<>();
        for (int i = 0; i < words.length; i += 2) {
            names.put(words[i], words[i + 1]);
        }
        return names;
    }
}
