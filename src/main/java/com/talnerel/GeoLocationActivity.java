/*
 * Shows geofences, recorded track points and the device position on a Google map, and lets the
 * user add, resize, delete and select circular fences, then return the result to the caller. The
 * intent extras read in onCreate (mode, filter, oid, dbname, geo) choose the menu, the title and
 * the default layer toggles, while all map events are forwarded to GeoLocationMapListener. Circles
 * and markers are linked to GeofenceEntry objects through their tags. fenceObjects holds every
 * entry this instance draws, and the static fences list together with the saved* and show* statics
 * carries state across activity recreation until the user leaves. Track points come from a
 * MemDatabase through RSetCursor queries and are drawn as markers plus a polyline. Live position
 * comes either from a DbPollRunnable thread or from a LocationTracker, which setLocationTracking
 * starts and stops.
 */
package com.talnerel;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.braladex.AbstractDatabase;
import com.braladex.MemDatabase;
import com.braladex.RSetCursor;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.appbar.AppBarLayout;

import app.maps.GeoLocationMapListener;

import java.util.ArrayList;

import geo.DisplayTextResult;
import app.viewutils.ViewUtils;
import app.base.AppUtils;

/**
 * Implements the map listener interfaces itself but only passes each event on to a new
 * GeoLocationMapListener; location fixes arrive through onLocationUpdate.
 */
public class GeoLocationActivity extends ListenerHolder implements LocationCallback, OnMapReadyCallback, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener,
        GoogleMap.OnCircleClickListener, GoogleMap.OnMarkerDragListener {

    public final MessageHandler positionListener;
    /**
     * Every GeofenceEntry this instance draws, in list order; redrawTrackPath can insert track
     * points in the middle, so indexes such as selectedIndex refer to this list.
     */
    public final ArrayList fenceObjects;
    /**
     * Static list of editable fence entries shared by all instances. onCreate sets it to null on a
     * fresh start and onDestroy does so when the user leaves, so the menu handlers and addFence
     * test it for null before use. On recreation the entries survive and loadFencesFor draws them
     * again.
     */
    public static ArrayList fences;
    /**
     * Value of the "mode" extra, -1 when absent; 0, 1 and 2 pick the layer defaults, the title and
     * the menu in onCreate.
     */
    public int mode;
    public int objectId;
    /**
     * Read from the "flags" extra only when filter is 2; setLocationTracking takes bits 4 to 7 as
     * an index into MWMListenerService.delayTiersMs.
     */
    public int flags;
    /**
     * Value of the "filter" extra; only 2 enables the tracking-path code in isEditingSelected,
     * hasSavedSelection and redrawTrackPath.
     */
    public int filter;
    public String dbName;
    /**
     * Position in fenceObjects where redrawTrackPath inserts track markers; -1 turns redrawing
     * off.
     */
    public int selectedIndex;
    /**
     * The four colors are loaded in onCreate from settings 129, 128, 130 and 131, and fixed alpha
     * bits are ORed into each.
     */
    public int selectedColor;
    public int fillColor;
    public int strokeColor;
    public int defaultColor;
    /**
     * Sub-object id of the selected track marker. addPointFromCursor selects again the marker with
     * this id, and onDestroy writes the current choice back so a recreated instance restores it.
     */
    public static int savedSubObjectId = -1;
    public static int savedObjectId = -1;
    /**
     * savedGeoText is given a database name both in onCreate and in onDestroy, paired with
     * savedObjectId for the selected fence.
     */
    public static String savedDbName;
    public static String savedGeoText;
    /**
     * Index 0 to 3 into mapTypeValues and menuItemIds; it is static, so the chosen map type
     * carries over to the next instance.
     */
    public static int mapTypeIndex;
    /**
     * The show* toggles are static and keep their values across recreation; onCreate resets them
     * only on a fresh start, and refreshFenceStyles applies them.
     */
    public static boolean showMarkers = true;
    public static boolean showPolylines = true;
    public static boolean showCircles = true;
    public static boolean showCircleFills = true;
    public static boolean showDwellFences = true;
    public static boolean showEnterFences = true;
    public static boolean showExitFences = true;
    public static boolean showLabels = true;
    public static boolean showTrackingPath = true;
    /**
     * The menu handlers keep showTrackingRoute and showTrackingPath from both being on, but both
     * may be off.
     */
    public static boolean showTrackingRoute;
    public static boolean trackingEnabled;
    /**
     * trackingEnabled mirrors the tracking menu check; trackingActive marks a saved selection
     * whose status was nonzero.
     */
    public static boolean trackingActive;
    /**
     * Camera zoom and target written in onDestroy for the next instance.
     */
    public static double savedZoom;
    public static LatLng savedCenter;
    /**
     * True while animationTimer runs; the resize, delete and selectFence paths cancel the timer
     * and clear this flag first.
     */
    public boolean animating;
    public CountDownTimer animationTimer;
    public GoogleMap mapCamera;
    /**
     * Non-null only after LocationTracker.initProviders succeeded in setLocationTracking.
     */
    public LocationTracker locationHelper;
    public Marker locationMarker;
    public Thread locationThread;
    /**
     * Holds the database and rowId given to the refresher thread; disabling tracking and onDestroy
     * call hasRecord(rowId) on that database.
     */
    public final DbPollRunnable locationRefresher;
    /**
     * The selected fence's stroke is drawn in strokeColor, which loadFencesFor uses to select it
     * again.
     */
    public Circle selectedFence;
    public Marker selectedMarker;
    public Polyline trackPolyline;
    /**
     * Position of the newest track point when points are appended in order.
     */
    public LatLng pendingLatLng;
    /**
     * Note text returned by the edit activity, held until a marker is selected to receive it.
     */
    public String pendingNoteText;
    public String geoText;
    /**
     * Set by setNoteText; the done item reports it once as MarkerTextChanged and then clears it.
     */
    public static boolean markerTextChanged;
    public boolean restored;
    /**
     * True when the user leaves through back, home or done, so onDestroy clears the shared state;
     * it stays false when the activity is only recreated.
     */
    public boolean finishing;
    public AppBarLayout appBar;
    /**
     * Menu ids of the four map types in the same order as mapTypeValues, so a single mapTypeIndex
     * selects both the map type and the checked item.
     */
    public static final int[] menuItemIds = {2131296372, 2131297020, 2131296657, 2131297159};
    /**
     * GoogleMap map type constants passed to setMapType, indexed by mapTypeIndex.
     */
    public static final int[] mapTypeValues = {1, 2, 4, 3};

    /**
     * -1 marks mode, objectId and selectedIndex as unset; later code checks for -1 before using
     * them.
     */
    public GeoLocationActivity() {
        this.positionListener = new MessageHandler(3, this);
        this.fenceObjects = new ArrayList();
        this.locationRefresher = new DbPollRunnable(this);
        this.restored = false;
        this.finishing = false;
        this.mode = -1;
        this.objectId = -1;
        this.flags = 0;
        this.filter = 0;
        this.selectedIndex = -1;
        this.animating = false;
    }

    /**
     * Fences are matched on the value of getId(), not on reference.
     */
    public static boolean containsFence(Circle circle) {
        // fences must be non-null here, because a null list throws on size().
        for (int index = 0; index < fences.size(); ++index) {
            if (((GeofenceEntry)fences.get(index)).circle.getId().equals(circle.getId())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Starts or stops the live position feed. The return value is true only when a source started,
     * so the disable path always returns false. Enabling first tries a database refresher thread
     * for the object named in settings and otherwise falls back to a LocationTracker.
     */
    public final boolean setLocationTracking(boolean enabled) {
        boolean started = false;

        if (enabled) {
            boolean activeTracking = trackingActive;

            // An active tracking state counts only if the saved selection still reports a nonzero
            // status.
            if (activeTracking) {
                activeTracking = this.hasSavedSelection(true);
            }

            if (!activeTracking) {
                trackingActive = false;
            }

            AbstractDatabase database;

            // With an active saved selection the method shows a message, clears trackingActive and
            // closes the database, then sets activeTracking to false. From here on the method
            // therefore always takes the non-active branch.
            if (activeTracking) {
                database = SettingsStore.openDatabase(this.dbName);
                ViewUtils.getInstance();
                // Bits 4 to 7 of flags pick a delay tier, and indexes 12 to 15 have no tier and
                // become Integer.MAX_VALUE. Example: flags 0x35 gives (0x35 & 0xf0) >> 4 = 3.
                int delayIndex = (this.flags & 0xf0) >> 4;
                int delayMs;
                if (delayIndex < 12) {
                    delayMs = MWMListenerService.delayTiersMs[delayIndex];
                } else {
                    delayMs = Integer.MAX_VALUE;
                }

                AppUtils.showToastAndLog(this, this.getString(2131821683));
                trackingActive = false;

                if (database != null) {
                    ((MemDatabase)database).closeHandle(false);
                    database = null;
                }

                activeTracking = false;
            } else {
                database = null;
            }

            int selectedOid;
            boolean hasSelection;

            if (!activeTracking) {
                // The object to follow comes from setting 11 (object id) and setting 12 (database
                // name); both must be present before a database is opened.
                selectedOid = SettingsStore.getIntFrom(11, -1, SettingsStore.settingsDb);
                String selectedDbName = SettingsStore.getStringFrom(12, SettingsStore.settingsDb, null);
                hasSelection = selectedDbName != null && selectedOid != -1;

                if (hasSelection) {
                    database = SettingsStore.openDatabase(selectedDbName);
                }
            } else {
                hasSelection = false;
                selectedOid = -1;
            }

            checkSelection:
            if (database != null) {
                if (!activeTracking) {
                    if (!hasSelection) {
                        started = false;
                        break checkSelection;
                    }

                    // Only refresh from the database when the selected object updates often and precisely enough
                    String oidText = selectedOid + "";
                    MemDatabase memDatabase = (MemDatabase)database;
                    // Command 12 runs with the object id as text. Column 1 of the first row is the
                    // status word, and a null or empty result counts as 0.
                    RSetCursor statusCursor = memDatabase.queryCursor(memDatabase.buildExecCommand(12, oidText));
                    int status;

                    if (statusCursor != null) {
                        if (statusCursor.rset.fieldCount > 0) {
                            statusCursor.moveToFirst();
                            status = statusCursor.getInt(1);
                        } else {
                            status = 0;
                        }

                        statusCursor.close();
                    } else {
                        status = 0;
                    }

                    // Status bits 4 to 7 choose the delay tier and bits 12 to 15 the distance
                    // tier; indexes past the tables become Integer.MAX_VALUE. Example: status
                    // 0x1230 gives delay index 3 and distance index 1.
                    int statusDelayIndex = (status & 0xf0) >> 4;
                    int statusDelayMs;
                    if (statusDelayIndex < 12) {
                        statusDelayMs = MWMListenerService.delayTiersMs[statusDelayIndex];
                    } else {
                        statusDelayMs = Integer.MAX_VALUE;
                    }

                    int distanceIndex = (status & 0xf000) >> 12;
                    int distanceM = distanceIndex < 8 ? MWMListenerService.distanceTiersM[distanceIndex] : Integer.MAX_VALUE;

                    // Failing either limit skips the refresher thread; started stays false, so the
                    // LocationTracker path below runs instead.
                    if (statusDelayMs >= 30000 || distanceM >= 100) {
                        started = false;
                        break checkSelection;
                    }
                }

                // Only one refresher thread is created per instance. If one already exists,
                // started stays false and a LocationTracker is started as well.
                if (this.locationThread == null) {
                    MemDatabase memDatabase = (MemDatabase)database;
                    // A link id of 0 means no thread. The refresher stores rowId in every case but
                    // receives the database only when rowId is nonzero.
                    long rowId = this.locationRefresher.rowId = memDatabase.getLinkId();

                    if (rowId != 0L) {
                        this.locationRefresher.database = memDatabase;
                    }

                    if (rowId != 0L) {
                        this.locationThread = new Thread((ThreadGroup)null, this.locationRefresher, "MWMLocRfr");
                        this.locationThread.start();
                        // Setting database to null hands the open handle to the refresher, so the
                        // close at the end of the method skips it.
                        database = null;
                        started = true;
                    } else {
                        started = false;
                    }
                } else {
                    started = false;
                }
            } else {
                started = false;
            }

            // Runs whenever the refresher thread did not start.
            if (!started || activeTracking) {
                if (this.locationHelper == null) {
                    this.locationHelper = new LocationTracker(this);
                }

                if (this.locationHelper.initProviders(this)) {
                    // Update interval in milliseconds: 2000 when GPS is enabled, otherwise 20000.
                    int locationTimeInterval = 20000;

                    if (this.locationHelper.gpsEnabled) {
                        locationTimeInterval = 2000;
                    }

                    this.locationHelper.updateCount = 0;
                    this.locationHelper.configure(528, locationTimeInterval, 1, 0);
                    started = true;
                } else {
                    // When no provider can be used, the helper is dropped and a message is shown;
                    // started stays false.
                    this.locationHelper = null;
                    AppUtils.showToastAndLog(this, this.getString(2131821102));
                }
            }

            // Closes any handle that was not handed to the refresher.
            if (database != null) {
                ((MemDatabase)database).closeHandle(true);
            }
        } else {
            ViewUtils.getInstance();

            // Disabling: a running refresher gets hasRecord(rowId) on its database only when both
            // the database and a nonzero rowId are set. Without a thread, an existing
            // LocationTracker is stopped if its flags are set and then released.
            if (this.locationThread != null) {
                MemDatabase refresherDatabase = this.locationRefresher.database;

                if (refresherDatabase != null) {
                    long rowId = this.locationRefresher.rowId;

                    if (rowId != 0L) {
                        refresherDatabase.hasRecord(rowId);
                    }
                }
            } else if (this.locationHelper != null) {
                if (this.locationHelper.hasFlags()) {
                    this.locationHelper.stop();
                }

                this.locationHelper = null;
            }
        }

        return started;
    }

    /**
     * Turns the current row of cursor into a track marker (type 28). It returns
     * advanceCursor(markerCursor), which is null after the last row, so callers loop until null.
     * Column 0 is a geo URI, column 1 a time and column 2 the sub-object id. insertPos -1 appends
     * the entry and adds its point to polylineOptions; any other value inserts the entry at that
     * index of fenceObjects and leaves the polyline alone. A row whose URI gives no points adds
     * nothing but still advances.
     */
    public final RSetCursor addPointFromCursor(AbstractDatabase database, RSetCursor markerCursor, RSetCursor cursor, PolylineOptions polylineOptions, int insertPos) {
        int markerFlags = 0;
        String blockName = "";
        String timestamp = AppUtils.formatDateTimeLocal(this, cursor.readLong(1));
        String geoUri = cursor.getString(0);
        int subObjectId = cursor.getInt(2);
        DisplayTextResult result = LocationTracker.parseGeoUri(geoUri, false);
        ArrayList coordList = (ArrayList)result.points;
        LatLng pos = null;
        String displayText = "";

        // Only the first parsed point is used. Its label becomes the marker title and its name is
        // appended to the timestamp shown as the snippet.
        if (coordList != null) {
            pos = new LatLng(((GeoFence)coordList.get(0)).latitude, ((GeoFence)coordList.get(0)).longitude);

            if (insertPos == -1) {
                polylineOptions.add(pos);
            }

            displayText = (String)result.label;
            timestamp = timestamp + " " + ((String)result.name);
        }

        RSetCursor nextCursor = ((MemDatabase)database).advanceCursor(markerCursor);
        // The last row in append mode is the newest point. Its position goes to pendingLatLng, and
        // flag 33554432 makes refreshFenceStyles always show it.
        if (nextCursor == null && coordList != null && insertPos == -1) {
            this.pendingLatLng = pos;
            markerFlags = 33554432;
        }

        if (coordList != null) {
            // An empty label falls back to geoText: its parsed label, else its parsed name, or the
            // raw text when it yields no points. A non-empty label sets flag 16777216, which the
            // tracking-route toggle checks.
            if (displayText.length() == 0) {
                if (this.geoText != null) {
                    DisplayTextResult resultb = LocationTracker.parseGeoUri(this.geoText, true);

                    ArrayList savedCoordList = (ArrayList)resultb.points;

                    if (savedCoordList != null) {
                        blockName = (String)resultb.label;
                        if (blockName.length() == 0) {
                            blockName = (String)resultb.name;
                        }
                    } else {
                        blockName = this.geoText;
                    }
                }

                displayText = blockName;
            } else {
                markerFlags |= 16777216;
            }

            GoogleMap m = this.mapCamera;
            MarkerOptions mko = new MarkerOptions();

            if (pos == null) {
                throw new IllegalArgumentException("latlng cannot be null - a position is required.");
            } else {
                // Hue 0 gives the default red marker, and track markers cannot be dragged.
                mko.position(pos).title(displayText).icon(BitmapDescriptorFactory.defaultMarker(0.0F)).draggable(false);
            }

            Marker addedMarker = m.addMarker(mko);
            // The entry is stored as the marker tag so that click handlers and setNoteText can
            // reach it from the marker.
            GeofenceEntry addedObject = new GeofenceEntry(addedMarker, (Circle)null, subObjectId, 28, markerFlags, (String)null);
            addedMarker.setTag(addedObject);

            if (timestamp != null && timestamp.length() > 0) {
                addedMarker.setSnippet(timestamp);
            }

            // The marker matching savedSubObjectId becomes the selection, drawn with hue 120, and
            // receives any note text waiting from onActivityResult.
            if (savedSubObjectId == subObjectId) {
                this.selectedMarker = addedMarker;
                this.selectedMarker.setIcon(BitmapDescriptorFactory.defaultMarker(120.0F));
                this.setNoteText(this.pendingNoteText);
                this.pendingNoteText = null;
            }

            if (insertPos != -1) {
                this.fenceObjects.add(insertPos, addedObject);
            } else {
                this.fenceObjects.add(addedObject);
            }
        }

        return nextCursor;
    }

    /**
     * Writes the id of the current selection for the caller. A selected track marker without a
     * circle always wins, with subobject_id and this activity's dbName. A fence marker wins only
     * when preferMarker is true, and then uses the entry's dbName. Otherwise the selected fence
     * supplies dbname and object_id, and nothing is written when neither selection carries a tag.
     */
    public final void putFenceExtras(Intent intent, boolean preferMarker) {
        if (this.selectedMarker != null) {
            GeofenceEntry state = (GeofenceEntry)this.selectedMarker.getTag();

            if (state != null) {
                Circle fence = state.circle;
                int subObjectId = state.objectId;

                if (fence == null) {
                    intent.putExtra("subobject_id", subObjectId);
                    intent.putExtra("dbname", this.dbName);
                    return;
                }

                if (preferMarker) {
                    intent.putExtra("subobject_id", subObjectId);
                    intent.putExtra("dbname", state.dbName);
                    return;
                }
            }
        }

        if (this.selectedFence != null) {
            GeofenceEntry fenceState = (GeofenceEntry)this.selectedFence.getTag();
            if (fenceState != null) {

                intent.putExtra("dbname", fenceState.dbName);
                intent.putExtra("object_id", fenceState.objectId);
            }
        }

    }

    /**
     * True only in filter 2 when settings 11 and 12 name the same object id and database as the
     * intent; it decides whether position updates redraw the track path.
     */
    public final boolean isEditingSelected() {
        boolean editing = false;

        if (this.filter == 2) {
            int editingOid = SettingsStore.getIntFrom(11, -1, SettingsStore.settingsDb);
            String editingDbName = SettingsStore.getStringFrom(12, SettingsStore.settingsDb, null);

            if (this.dbName != null && editingDbName != null && this.objectId != -1 && this.dbName.equals(editingDbName) && editingOid == this.objectId) {
                editing = true;
            }
        }

        return editing;
    }

    /**
     * Maps an entry's flag bits to one show* toggle, with base = flags & 0x70000000 and shape =
     * flags & 7. When both are zero the entry counts as a label. Otherwise base picks enter
     * (0x10000000), dwell (0x20000000) or exit (0x30000000 or 0x40000000), and a shape of 1 to 5
     * then overrides that choice. Example: 0x20000002 ends on showCircles, while 0x20000006 keeps
     * showDwellFences. Any other base with shape 0, 6 or 7 gives false.
     */
    public final boolean isFenceVisible(int index) {
        int base = ((GeofenceEntry)this.fenceObjects.get(index)).flags & 1879048192;
        int shape = ((GeofenceEntry)this.fenceObjects.get(index)).flags & 7;
        boolean visible = false;

        if (base == 0 && shape == 0) {
            visible = GeoLocationActivity.showLabels;
        } else {
            if (base != 0) {
                if (base == 268435456) {
                    visible = GeoLocationActivity.showEnterFences;
                } else if (base == 536870912) {
                    visible = GeoLocationActivity.showDwellFences;
                } else if (base == 805306368 || base == 1073741824) {
                    visible = GeoLocationActivity.showExitFences;
                }
            }

            if (shape != 0) {
                if (shape != 1) {
                    if (shape == 2) {
                        visible = GeoLocationActivity.showCircles;
                    } else if (shape == 3 || shape == 4 || shape == 5) {
                        visible = GeoLocationActivity.showCircleFills;
                    }
                } else {
                    visible = GeoLocationActivity.showCircleFills;
                }
            }
        }

        return visible;
    }

    /**
     * In filter 2, opens the intent's database and reports whether any bit of the status low byte
     * is set, with -1 treated as 0. requireActivePath skips the check of setting 7 in that
     * database, which must otherwise be nonzero. An opened handle is always closed before
     * returning.
     */
    public final boolean hasSavedSelection(boolean requireActivePath) {
        boolean found = false;

        if (this.filter == 2 && this.dbName != null && this.objectId != -1) {
            AbstractDatabase database = SettingsStore.openDatabase(this.dbName);

            if (database != null) {
                if (requireActivePath || SettingsStore.getIntFrom(7, 0, database) != 0) {
                    int status = ((MemDatabase)database).getStatus();

                    if (((status == -1 ? 0 : status) & 255) != 0) {
                        found = true;
                    }
                }

                ((MemDatabase)database).closeHandle(true);
            }
        }

        return found;
    }

    /**
     * Grows (zoomIn false) or shrinks (zoomIn true) the selected fence's radius by one step scaled
     * to the camera zoom, and returns whether it changed. mapScale is e^z times (2/e)^z, which
     * equals 2^z, so the step is 500000 / 2^z metres; at zoom 10 that is about 488.3 m. Shrinking
     * is refused when the result would fall below one step, and growing when it would exceed
     * 7,500,000 m.
     */
    public final boolean zoomMapBy(boolean zoomIn) {
        if (this.selectedFence == null) {
            AppUtils.showToastAndLog(this, this.getString(2131821171));
            return false;
        }

        if (this.mapCamera.getCameraPosition().zoom < 4.0F) {
            AppUtils.showToastAndLog(this, this.getString(2131821184));
            return false;
        }

        double mapScale = Math.exp(this.mapCamera.getCameraPosition().zoom) * Math.exp(Math.log(2.0D / Math.exp(1.0D)) * this.mapCamera.getCameraPosition().zoom);
        double currentRadius = this.selectedFence.getRadius();
        double radiusStep = 500000.0D / mapScale;
        double newRadius;

        if (zoomIn) {
            newRadius = currentRadius - radiusStep;

            if (newRadius < 0.0D || newRadius < radiusStep) {
                return false;
            }
        } else {
            newRadius = currentRadius + radiusStep;

            if (newRadius > 7500000.0D) {
                return false;
            }
        }

        Circle fence = this.selectedFence;

        fence.setRadius(newRadius);
        return true;

    }

    /**
     * Draws the shared fences of one object again on this map. Each entry in fences with matching
     * dbName and objectId gets a new clickable circle and a draggable marker copied from its old
     * map objects' center, radius, colors, title and snippet. The entry is then rebound to the new
     * objects and added to fenceObjects. The return value is the center of fences[0] when that
     * entry matches, and null otherwise.
     */
    public final LatLng loadFencesFor(int oid, String dbName) {
        LatLng firstCenter = null;
        for (int index = 0; index < fences.size(); ++index) {
            if (((GeofenceEntry) fences.get(index)).dbName.equals(dbName) && ((GeofenceEntry) fences.get(index)).objectId == oid) {
                LatLng center = ((GeofenceEntry) fences.get(index)).circle.getCenter();

                if (index == 0) {
                    firstCenter = center;
                }

                double radius = ((GeofenceEntry) fences.get(index)).circle.getRadius();
                Circle oldFence = ((GeofenceEntry) fences.get(index)).circle;
                int fenceStrokeColor = oldFence.getStrokeColor();
                int fenceFillColor = oldFence.getFillColor();

                GoogleMap m = this.mapCamera;
                CircleOptions fenceOptions = new CircleOptions();
                fenceOptions.center(center).strokeWidth(3.0F).radius(radius).clickable(true);

                Circle fence = m.addCircle(fenceOptions);
                fence.setTag(((GeofenceEntry) fences.get(index)));
                fence.setStrokeColor(fenceStrokeColor);
                fence.setFillColor(fenceFillColor);

                Marker oldMarker = ((GeofenceEntry) fences.get(index)).marker;
                String oldTitle = oldMarker.getTitle();
                String oldSnippet = oldMarker.getSnippet();

                m = this.mapCamera;
                MarkerOptions markerOptions = new MarkerOptions();

                markerOptions.position(center).title(oldTitle).icon(BitmapDescriptorFactory.defaultMarker(0.0F)).draggable(true);
                Marker addedMarker = m.addMarker(markerOptions);
                addedMarker.setTag(((GeofenceEntry) fences.get(index)));
                addedMarker.setSnippet(oldSnippet);

                ((GeofenceEntry) fences.get(index)).marker = addedMarker;
                ((GeofenceEntry) fences.get(index)).circle = fence;
                this.fenceObjects.add((fences.get(index)));

                // The fence whose first color equals strokeColor is selected again. selectFence
                // passes strokeColor to setStrokeColor for the selected fence.
                if (fenceStrokeColor == this.strokeColor) {
                    this.selectedFence = fence;
                }
            }
        }

        return firstCenter;
    }

    /**
     * Puts note text into the selected marker's title; null does nothing, and selectedMarker must
     * be set and tagged. For track markers (type 28), an empty note falls back to geoText as in
     * addPointFromCursor, and a non-empty note sets flag 16777216. The info window is hidden and
     * shown again to redraw it, and markerTextChanged is set for the done result.
     */
    public final void setNoteText(String text) {
        String noteText = text;

        if (noteText != null) {
            int length = noteText.length();
            GeofenceEntry state = (GeofenceEntry)this.selectedMarker.getTag();

            if (state.type == 28) {
                if (length == 0) {
                    if (this.geoText == null) {
                        noteText = "";
                    } else {
                        DisplayTextResult result = LocationTracker.parseGeoUri(this.geoText, true);
                        ArrayList coordList = (ArrayList)result.points;

                        if (coordList != null) {
                            String blockName = (String)result.label;
                            if (blockName.length() == 0) {
                                noteText = (String)result.name;
                            } else {
                                noteText = blockName;
                            }
                        } else {
                            noteText = this.geoText;
                        }
                    }
                } else {
                    state.flags |= 16777216;
                }
            }

            Marker marker = this.selectedMarker;

            marker.setTitle(noteText);

            this.selectedMarker.hideInfoWindow();
            this.selectedMarker.showInfoWindow();
            markerTextChanged = true;
        }
    }

    /**
     * Colors the circles in fenceObjects for the object oid in dbName. Its own circles get
     * selectedColor for stroke and fill. The others get fillColor fill, with a selectedColor
     * stroke for type 31 in filter 0 or type 32 in filter 1, and a fillColor stroke otherwise.
     * Nothing changes when the selected fence already belongs to that object, and every circle
     * must carry an entry tag.
     */
    public final void highlightSelected(int oid, String dbName) {
        boolean alreadySelected = false;

        if (this.selectedFence != null) {
            GeofenceEntry fenceState = (GeofenceEntry)this.selectedFence.getTag();
            if (fenceState.objectId == oid && fenceState.dbName.equals(dbName)) {
                alreadySelected = true;
            }
        }

        if (!alreadySelected) {
            for (int index = 0; index < this.fenceObjects.size(); ++index) {
                Circle fence = ((GeofenceEntry)this.fenceObjects.get(index)).circle;

                if (fence != null) {
                    GeofenceEntry entry = (GeofenceEntry)fence.getTag();

                    if (entry.objectId == oid && entry.dbName.equals(dbName)) {
                        fence.setStrokeColor(this.selectedColor);
                        fence.setFillColor(this.selectedColor);
                    } else {
                        int type = entry.type;
                        int color;
                        if (type == 31 && this.filter == 0 || type == 32 && this.filter == 1) {
                            color = this.selectedColor;
                        } else {
                            color = this.fillColor;
                        }

                        fence.setStrokeColor(color);
                        fence.setFillColor(this.fillColor);
                    }
                }
            }
        }

    }

    /**
     * Applies the show* toggles to every entry in fenceObjects. A track marker (type 28) is shown
     * when it has flag 33554432, when showTrackingPath is on, or when showTrackingRoute is on and
     * it has flag 16777216. Types 31 and 32 are hidden while showMarkers or showPolylines is off;
     * otherwise isFenceVisible decides. Entries of any other type are left as they are.
     */
    public final void refreshFenceStyles() {
        int index = 0;

        while (true) {
            if (index >= this.fenceObjects.size()) {
                return;
            }

            if (((GeofenceEntry)this.fenceObjects.get(index)).type == 28) {
                boolean visible;
                if ((((GeofenceEntry) this.fenceObjects.get(index)).flags & 33554432) != 0) {
                    visible = true;
                } else if (!showTrackingPath) {
                    if (showTrackingRoute && (((GeofenceEntry) this.fenceObjects.get(index)).flags & 16777216) != 0) {
                        visible = true;
                    } else {
                        visible = false;
                    }
                } else {
                    visible = true;
                }

                Marker marker = ((GeofenceEntry) this.fenceObjects.get(index)).marker;
                if (marker != null) {
                    marker.setVisible(visible);
                }
            } else if (((GeofenceEntry) this.fenceObjects.get(index)).type == 31) {
                boolean visible;
                if (showMarkers) {
                    visible = this.isFenceVisible(index);
                } else {
                    visible = false;
                }

                this.setFenceActive(index, visible);
            } else if (((GeofenceEntry) this.fenceObjects.get(index)).type == 32) {
                boolean visible;
                if (showPolylines) {
                    visible = this.isFenceVisible(index);
                } else {
                    visible = false;
                }

                this.setFenceActive(index, visible);
            }

            ++index;
        }

    }

    /**
     * Shows or hides an entry's circle and marker together; a hidden circle also stops receiving
     * clicks.
     */
    public final void setFenceActive(int index, boolean active) {
        Circle fence = ((GeofenceEntry)this.fenceObjects.get(index)).circle;

        if (fence != null) {
            // Fences kept in the shared list stay shown
            if (!active && containsFence(fence)) {
                // Returning here also leaves the entry's marker visible.
                return;
            }

            fence.setVisible(active);
            fence.setClickable(active);
        }

        Marker marker = ((GeofenceEntry)this.fenceObjects.get(index)).marker;

        if (marker != null) {
            marker.setVisible(active);
        }

    }

    /**
     * Adds track markers for the intent's object and replaces the track polyline, in filter 2
     * only. Command 48 runs with the key objectId,sub-id taken from the entry at selectedIndex,
     * for example "5,12". Each row is inserted at selectedIndex, so later rows end up in front of
     * earlier ones. The database handle is closed at the end.
     */
    public final void redrawTrackPath() {
        if (this.filter == 2 && this.dbName != null && this.selectedIndex != -1 && this.objectId != -1) {
            AbstractDatabase database = SettingsStore.openDatabase(this.dbName);

            if (database != null) {
                String trackKey = this.objectId + "," + ((GeofenceEntry) this.fenceObjects.get(this.selectedIndex)).objectId;
                RSetCursor dbCursor = ((MemDatabase)database).queryCursor(((MemDatabase)database).buildExecCommand(48, trackKey));

                if (dbCursor != null) {
                    RSetCursor cursor;

                    int selectedStart;
                    if (dbCursor.rset.fieldCount > 0) {
                        PolylineOptions tracePolylineOptions = new PolylineOptions();
                        tracePolylineOptions.width(5.0F).color(this.defaultColor);
                        cursor = ((MemDatabase)database).advanceCursor(dbCursor);

                        // The loop body is empty because addPointFromCursor draws the current row
                        // and returns the next cursor.
                        for (selectedStart = this.selectedIndex; cursor != null; cursor = this.addPointFromCursor(database, dbCursor, cursor, tracePolylineOptions, selectedStart)) {
                            ;
                        }

                        // Walks from selectedIndex to the first entry that is not a track point,
                        // collecting marker positions in list order for the polyline.
                        for (selectedStart = this.selectedIndex; selectedStart < this.fenceObjects.size(); ++selectedStart) {
                            if (((GeofenceEntry)this.fenceObjects.get(selectedStart)).type != 28) {
                                break;
                            }

                            LatLng tracePoint = ((GeofenceEntry)this.fenceObjects.get(selectedStart)).marker.getPosition();
                            tracePolylineOptions.add(tracePoint);
                        }

                        // Removing the old line keeps just one track polyline on the map.
                        if (this.trackPolyline != null) {
                            this.trackPolyline.remove();
                        }

                        this.trackPolyline = this.mapCamera.addPolyline(tracePolylineOptions);
                        this.trackPolyline.setVisible(true);
                        this.refreshFenceStyles();
                    }

                    dbCursor.close();
                }

                ((MemDatabase)database).closeHandle(true);
            }
        }

    }

    /**
     * Moves the location marker to location, or to LocationTracker.getBestLocation when location
     * is null. locationMarker must already exist.
     */
    public final void updateLocation(Location location) {
        Location locationToShow = location;
        if (location == null) locationToShow = LocationTracker.getBestLocation(this);

        LatLng latLng = new LatLng(locationToShow.getLatitude(), locationToShow.getLongitude());
        Marker marker = this.locationMarker;

        marker.setPosition(latLng);

        this.updateLocationTime(locationToShow);
    }

    /**
     * Makes fence the selection and draws its stroke in strokeColor; picking the current fence
     * again changes no colors. Any running animation timer is cancelled first. The previous
     * fence's stroke returns to selectedColor when it belongs to the same object and database, or
     * when it is type 31 in filter 0 or type 32 in filter 1, and to fillColor otherwise.
     */
    public final void selectFence(Circle fence) {
        boolean sameFence = false;

        if (this.animating) {
            this.animating = false;
            this.animationTimer.cancel();
            this.animationTimer = null;
        }

        Circle current = this.selectedFence;

        if (current != null) {
            sameFence = current.getId().equals(fence.getId());

            if (!sameFence) {
                GeofenceEntry newEntry = (GeofenceEntry)fence.getTag();
                GeofenceEntry oldEntry = (GeofenceEntry)this.selectedFence.getTag();
                int color = this.fillColor;

                if (newEntry.objectId == oldEntry.objectId && newEntry.dbName.equals(oldEntry.dbName)) {
                    color = this.selectedColor;
                } else {
                    int type = oldEntry.type;
                    if (type == 31 && this.filter == 0 || type == 32 && this.filter == 1) {
                        color = this.selectedColor;
                    }
                }

                this.selectedFence.setStrokeColor(color);
            }
        }

        if (!sameFence) {
            this.selectedFence = fence;
            fence.setStrokeColor(this.strokeColor);
        }

    }

    /**
     * Sets the location marker's snippet to the formatted fix time followed by the provider name,
     * when there is one. The info window is reopened only when it is already showing, so the new
     * text appears without opening it.
     */
    public final void updateLocationTime(Location locationToShow) {
        long time = locationToShow.getTime();
        String locationTime = AppUtils.formatDateTime(this, time);
        String provider = locationToShow.getProvider();

        if (provider != null) {
            locationTime = locationTime + " " + provider;
        }

        this.locationMarker.setSnippet(locationTime);

        Marker marker = this.locationMarker;
        boolean infoWindowShown = marker.isInfoWindowShown();

        if (infoWindowShown) {
            this.locationMarker.hideInfoWindow();
            this.locationMarker.showInfoWindow();
        }


    }

    @Override
    public final void onFailure(int errorCode, String reason) {

    }

    /**
     * Each fix moves the position marker; when editing the selected object, the track path is
     * drawn again too.
     */
    @Override
    public final void onLocationUpdate(Location location, int what, int extra) {
        this.updateLocation(location);

        if (this.isEditingSelected()) {
            this.redrawTrackPath();
        }

    }

    // The map's callbacks are handled in GeoLocationMapListener, one kind per listener.
    @Override
    public final void onMapReady(GoogleMap googleMap) {
        new GeoLocationMapListener((OnMapReadyCallback) this).onTransact(1, googleMap);
    }

    @Override
    public final void onMapClick(LatLng latLng) {
        new GeoLocationMapListener((GoogleMap.OnMapClickListener) this).onTransact(1, latLng);
    }

    /**
     * Returns the listener's result, which the map uses to decide whether its default marker-click
     * behaviour runs.
     */
    @Override
    public final boolean onMarkerClick(Marker marker) {
        return new GeoLocationMapListener((GoogleMap.OnMarkerClickListener) this).onTransact(1, marker);
    }

    @Override
    public final void onCircleClick(Circle circle) {
        new GeoLocationMapListener((GoogleMap.OnCircleClickListener) this).onTransact(1, circle);
    }

    /**
     * Drag start, drag and drag end use codes 1, 2 and 3 on the same listener type.
     */
    @Override
    public final void onMarkerDragStart(Marker marker) {
        new GeoLocationMapListener((GoogleMap.OnMarkerDragListener) this).onTransact(1, marker);
    }

    @Override
    public final void onMarkerDrag(Marker marker) {
        new GeoLocationMapListener((GoogleMap.OnMarkerDragListener) this).onTransact(2, marker);
    }

    @Override
    public final void onMarkerDragEnd(Marker marker) {
        new GeoLocationMapListener((GoogleMap.OnMarkerDragListener) this).onTransact(3, marker);
    }

    /**
     * Request 1 is ignored. For request 2 with RESULT_OK (-1), the note text is applied at once
     * when a marker is selected; otherwise it waits in pendingNoteText until addPointFromCursor
     * selects the saved marker. All other results go to the superclass.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                break;
            case 2:
                if (resultCode == -1) {
                    this.pendingNoteText = data.getStringExtra("newnotetext");

                    if (this.selectedMarker != null) {
                        this.setNoteText(this.pendingNoteText);
                        this.pendingNoteText = null;
                    }
                } else {
                    super.onActivityResult(requestCode, resultCode, data);
                }

                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Marks a user exit so that onDestroy clears the shared fences and saved names.
     */
    @Override
    public final void onBackPressed() {
        this.finishing = true;
        super.onBackPressed();
    }

    /**
     * Reads the intent, sets the layer defaults on a fresh start, requests the map, and sets up
     * the toolbar, title and colors. Static state is reset only when savedInstanceState is null;
     * on recreation it is kept and restored is set.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Intent intent;

        AbstractPagerActivity.initSampleName(this);
        AbstractPagerActivity.applyTheme(this);

        super.onCreate(savedInstanceState);
        this.setContentView(2131492950);
        boolean isActiveService = true;

        intent = this.getIntent();

        if (intent != null) {
            this.mode = intent.getIntExtra("mode", -1);
            this.objectId = intent.getIntExtra("oid", -1);
            this.dbName = intent.getStringExtra("dbname");

            // On a fresh start the saved selection comes from the intent.
            if (savedInstanceState == null) {
                GeoLocationActivity.savedSubObjectId = intent.getIntExtra("suboid", -1);
                GeoLocationActivity.savedDbName = this.dbName;
                GeoLocationActivity.savedObjectId = this.objectId;
                GeoLocationActivity.savedGeoText = this.dbName;
            }

            this.geoText = intent.getStringExtra("geo");
            this.filter = intent.getIntExtra("filter", 0);

            // flags matter only for filter 2, where setLocationTracking reads them.
            if (this.filter == 2) {
                this.flags = intent.getIntExtra("flags", 0);
            }
        }

        if (savedInstanceState == null) {
            GeoLocationActivity.trackingEnabled = false;
            GeoLocationActivity.trackingActive = false;
            // In mode 0, filter 1 hides the markers layer and filter 0 hides the polylines layer,
            // while filter 2 shows both. Example: filter 0 gives showMarkers true and
            // showPolylines false.
            if (this.mode == 0) {
                if (this.filter != 1) {
                    isActiveService = true;
                } else {
                    isActiveService = false;
                }

                GeoLocationActivity.showMarkers = isActiveService;

                if (this.filter != 0) {
                    isActiveService = true;
                } else {
                    isActiveService = false;
                }

                GeoLocationActivity.showPolylines = isActiveService;

                if (this.isEditingSelected()) {
                    GeoLocationActivity.trackingEnabled = true;
                }

                // A saved selection with a nonzero status turns on both trackingActive and
                // trackingEnabled.
                if (this.filter == 2) {
                    if (this.hasSavedSelection(false)) {
                        trackingActive = true;
                        GeoLocationActivity.trackingEnabled = true;
                    }
                }
            } else if (this.mode == 1) {
                GeoLocationActivity.showMarkers = true;
                GeoLocationActivity.showPolylines = true;
            } else if (this.mode == 2) {
                GeoLocationActivity.showMarkers = false;
                GeoLocationActivity.showPolylines = false;
            }

            GeoLocationActivity.showCircles = true;
            GeoLocationActivity.showCircleFills = true;
            GeoLocationActivity.showDwellFences = true;
            GeoLocationActivity.showEnterFences = true;
            GeoLocationActivity.showExitFences = true;
            GeoLocationActivity.showLabels = true;
            GeoLocationActivity.showTrackingPath = true;
            GeoLocationActivity.showTrackingRoute = false;
            // fences is cleared only on a fresh start; on recreation it is kept for loadFencesFor.
            fences = null;
            if (intent == null) {
                savedDbName = null;
                savedGeoText = null;
            }
        } else {
            this.restored = true;
        }

        MapFragment fragment = (MapFragment) getFragmentManager().findFragmentById(2131296770);
        // getMapAsync must be called on the main thread, and it delivers the map later through
        // onMapReady.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalStateException("getMapAsync must be called on the main thread.");
        } else {
            fragment.getMapAsync(this);

            Toolbar toolbar = (Toolbar) this.findViewById(2131296861);
            this.x(toolbar);
            // The toolbar background must be a ColorDrawable. Setting 124 replaces its color when
            // it is not -1.
            int color = ((ColorDrawable) toolbar.getBackground()).getColor();
            int savedColor = SettingsStore.getIntFrom(124, -1, SettingsStore.settingsDb);
            if (savedColor != -1) {
                color = savedColor;
            }

            ActionBar actionBar = this.v();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                // Keeps the RGB bits and sets the top byte to 0x77, giving a partly transparent
                // bar over the map; the app bar behind it is made fully transparent.
                actionBar.setBackgroundDrawable(new ColorDrawable(color & 0xffffff | 0x77000000));
            }

            this.appBar = (AppBarLayout) this.findViewById(2131296353);

            this.appBar.setBackgroundColor(0);

            // The title depends on mode and, for modes 0 and 2, also on filter.
            int ro_id = -1;
            switch (this.mode) {
                case 0:
                    switch (this.filter) {
                        case 0:
                            ro_id = 2131821637;
                            break;
                        case 1:
                            ro_id = 2131821641;
                            break;
                        case 2:
                            ro_id = 2131821643;
                            break;
                        default:
                            ro_id = 2131821642;
                            break;
                    }
                    break;
                case 1:
                    ro_id = 2131820582;
                    break;
                case 2:
                    switch (this.filter) {
                        case 0:
                            ro_id = 2131820893;
                            break;
                        case 1:
                            ro_id = 2131820894;
                            break;
                        default:
                            ro_id = -1;
                            break;
                    }
            }
            this.setTitle(this.getString(ro_id));
            // Each color falls back to a fixed default when its setting is -1, then has alpha bits
            // ORed in: 0x66000000 for fillColor and defaultColor, 0x33000000 for selectedColor,
            // and 0xFF000000 for strokeColor. ORing can raise a stored alpha but never lower it.
            this.fillColor = SettingsStore.getIntFrom(128, -1, SettingsStore.settingsDb);
            if (this.fillColor == -1) {
                this.fillColor = 14548855;
            }
            this.fillColor |= 1711276032;

            this.selectedColor = SettingsStore.getIntFrom(129, -1, SettingsStore.settingsDb);
            if (this.selectedColor == -1) {
                this.selectedColor = 11141120;
            }
            this.selectedColor |= 855638016;

            this.strokeColor = SettingsStore.getIntFrom(130, -1, SettingsStore.settingsDb);
            if (this.strokeColor == -1) {
                this.strokeColor = 11141120;
            }
            this.strokeColor |= -16777216;

            this.defaultColor = SettingsStore.getIntFrom(131, -1, SettingsStore.settingsDb);
            if (this.defaultColor == -1) {
                this.defaultColor = 16711680;
            }
            this.defaultColor |= 1711276032;
        }
    }

    /**
     * filter 2 takes precedence over mode when the menu resource is chosen.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        int menuRes = 2131623959;
        MenuInflater m = this.getMenuInflater();
        if (this.mode != 0) menuRes = 2131623958;
        if (this.filter == 2 ) menuRes = 2131623979;
        m.inflate(menuRes, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Saves the camera and the selection into statics for the next instance, unlinks entries from
     * their map objects, and stops the position source. Shared state is cleared only when the user
     * is leaving.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();

        if (this.mapCamera != null) {
            CameraPosition cameraPosition = this.mapCamera.getCameraPosition();

            GeoLocationActivity.savedZoom = cameraPosition.zoom;
            GeoLocationActivity.savedCenter = cameraPosition.target;

            if (this.selectedMarker != null) {
                GeofenceEntry selectedState = (GeofenceEntry)this.selectedMarker.getTag();

                // A track marker selection goes to savedSubObjectId and savedDbName, and a fence
                // selection to savedObjectId and savedGeoText; addPointFromCursor compares
                // savedSubObjectId on the next load.
                GeoLocationActivity.savedSubObjectId = selectedState.objectId;
                GeoLocationActivity.savedDbName = selectedState.dbName;
            }

            if (this.selectedFence != null) {
                GeofenceEntry container = (GeofenceEntry)this.selectedFence.getTag();

                GeoLocationActivity.savedObjectId = container.objectId;
                GeoLocationActivity.savedGeoText = container.dbName;
            }
        }

        // Clearing the tags leaves the entries in fences pointing at their old markers and
        // circles, which loadFencesFor still reads for center, radius, colors and text.
        for (GeofenceEntry entry : (ArrayList<GeofenceEntry>) fenceObjects) {
            Marker marker = entry.marker;
            if (marker != null) {
                marker.setTag(null);
            }

            Circle fence = entry.circle;
            if (fence != null) {
                fence.setTag(null);
            }
        }

        ViewUtils.getInstance();

        // Stops live position the same way as the disable path of setLocationTracking.
        if (this.locationThread != null) {
            MemDatabase refresherDatabase = this.locationRefresher.database;

            if (refresherDatabase != null) {
                long rowId = this.locationRefresher.rowId;

                if (rowId != 0L) {
                    refresherDatabase.hasRecord(rowId);
                }
            }
        }

        if (this.locationHelper != null) {
            if (this.locationHelper.hasFlags()) {
                this.locationHelper.stop();
            }
            this.locationHelper = null;
        }

        // Only a user exit drops the shared fences; a recreation keeps them.
        if (this.finishing) {
            fences = null;
            savedDbName = null;
            savedGeoText = null;
        }

    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // No item is handled here until both fences and the map exist; before that, everything
        // goes to the superclass.
        if (fences == null || this.mapCamera == null) {
            return super.onOptionsItemSelected(item);
        }

        // Delete needs a selected fence and a zoom of at least 4. It removes the fence's circle,
        // its marker and its entry in fences, then clears the selection.
        if (item.getItemId() == 2131296614) {
            Circle fence = this.selectedFence;

            if (fence == null) {
                AppUtils.showToastAndLog(this, this.getString(2131821171));
            } else {
                if (this.mapCamera.getCameraPosition().zoom < 4.0F) {
                    AppUtils.showToastAndLog(this, this.getString(2131821184));
                } else {
                    if (this.animating) {
                        this.animating = false;
                        this.animationTimer.cancel();
                        this.animationTimer = null;
                    }

                    GeofenceEntry stateHolder = (GeofenceEntry)fence.getTag();

                    fence.remove();

                    Marker fenceMarker = stateHolder.marker;

                    fenceMarker.remove();

                    fences.remove(stateHolder);
                    this.selectedFence = null;
                }
            }
        } else {
            // Two pairs of resize items. In each pair, one starts an AnimationTimer only while
            // animating is false, and the other changes the radius by a single step; false grows
            // the radius and true shrinks it.
            if (item.getItemId() == 2131296988) {
                if (!this.animating) {
                    this.animating = true;
                    this.zoomMapBy(false);
                    this.animationTimer = new AnimationTimer(this, false).start();
                }
            } else if (item.getItemId() == 2131296989) {
                this.zoomMapBy(false);
            } else if (item.getItemId() == 2131296986) {
                if (!this.animating) {
                    this.animating = true;
                    this.zoomMapBy(true);
                    this.animationTimer = new AnimationTimer(this, true).start();
                }
            } else if (item.getItemId() == 2131296987) {
                this.zoomMapBy(true);
            } else if (item.getItemId() == 2131296615) {
                Intent resultIntent = new Intent();
                String geoFence;

                if (this.mode == 0) {
                    // MarkerTextChanged is sent once and the flag is then cleared.
                    if (markerTextChanged) {
                        markerTextChanged = false;
                        resultIntent.putExtra("MarkerTextChanged", true);
                    }

                    this.putFenceExtras(resultIntent, false);
                    this.setResult(-1, resultIntent);
                } else if (fences.size() != 0) {
                    geoFence = "geo:";

                    for (int index = 0; index < fences.size(); ++index) {

                        LatLng center = ((GeofenceEntry) fences.get(index)).circle.getCenter();
                        double radius = ((GeofenceEntry) fences.get(index)).circle.getRadius();
                        if (center != null) {
                            // The radius is rounded to whole metres, and the entry's text follows
                            // it after a space.
                            geoFence = geoFence + center.latitude + "," + center.longitude + " " + Math.round(radius);
                            if (((GeofenceEntry) fences.get(index)).text != null) {
                                StringBuilder textBuilder = new StringBuilder();
                                textBuilder.append(geoFence);
                                textBuilder.append(" ");
                                textBuilder.append(((GeofenceEntry) fences.get(index)).text);
                                geoFence = textBuilder.toString();
                            }
                        }

                        if (index != fences.size() - 1) {
                            StringBuilder separatorBuilder = new StringBuilder();
                            separatorBuilder.append(geoFence);
                            separatorBuilder.append(" ");
                            geoFence = separatorBuilder.toString();
                        }
                    }

                    resultIntent.putExtra("newgeofence", geoFence);
                    this.setResult(-1, resultIntent);
                }

                this.finishing = true;
                this.finish();
            } else {
                // Home counts as a user exit, like back and done.
                if (item.getItemId() == android.R.id.home) {
                    this.finishing = true;
                    return super.onOptionsItemSelected(item);
                }

                if (item.getItemId() == 2131296773) {
                    Intent helpIntent = new Intent(this, HelpActivity.class);
                    this.startActivity(helpIntent);
                } else if (item.getItemId() == 2131296775) {
                    // In mode 0, moves the location marker to the best known location and redraws
                    // the track when editing the selected object.
                    boolean editing = this.isEditingSelected();

                    if (this.mode == 0) {
                        this.updateLocation((Location)null);
                        if (editing) {
                            this.redrawTrackPath();
                        }
                    }
                } else if (item.getItemId() == 2131296771) {
                    // Turning tracking off always gets false from setLocationTracking, so that
                    // path shows its message. A failed start shows nothing here. Both cases leave
                    // trackingEnabled and trackingActive false, while a successful start shows a
                    // message of its own.
                    boolean wasEnabled = trackingEnabled;
                    trackingEnabled = wasEnabled ^ true;
                    if (!this.setLocationTracking(trackingEnabled)) {
                        if (wasEnabled) {
                            AppUtils.showToastAndLog(this, this.getString(2131821100));
                        }

                        GeoLocationActivity.trackingEnabled = false;
                        trackingActive = false;
                    } else {
                        AppUtils.showToastAndLog(this, this.getString(2131821101));
                    }
                } else if (item.getItemId() == 2131296772) {

                    ViewUtils.getInstance();
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                    String message = this.getString(2131820951) + "\n" + this.getString(2131820966);
                    alertDialog.setMessage(message);
                    alertDialog.setPositiveButton(this.getString(2131821349), null);
                    alertDialog.setTitle(2131821169);
                    alertDialog.create().show();

                } else if (item.getItemId() == 2131296777) {
                    showMarkers ^= true;
                    this.refreshFenceStyles();
                } else if (item.getItemId() == 2131296778) {
                    showPolylines ^= true;
                    this.refreshFenceStyles();
                } else if (item.getItemId() == 2131296781) {
                    showCircleFills ^= true;
                    this.refreshFenceStyles();
                } else if (item.getItemId() == 2131296782) {
                    showCircles ^= true;
                    this.refreshFenceStyles();
                } else if (item.getItemId() == 2131296784) {
                    showEnterFences ^= true;
                    this.refreshFenceStyles();
                } else if (item.getItemId() == 2131296785) {
                    showDwellFences ^= true;
                    this.refreshFenceStyles();
                } else if (item.getItemId() == 2131296786) {
                    showExitFences ^= true;
                    this.refreshFenceStyles();
                } else if (item.getItemId() == 2131296783) {
                    showLabels ^= true;
                    this.refreshFenceStyles();
                } else if (item.getItemId() == 2131296779) {
                    // Turning the path on turns the route off, and the route handler below does
                    // the reverse.
                    showTrackingPath ^= true;

                    if (GeoLocationActivity.showTrackingPath) {
                        showTrackingRoute = false;
                    }

                    this.refreshFenceStyles();
                } else if (item.getItemId() == 2131296780) {
                    showTrackingRoute ^= true;

                    if (GeoLocationActivity.showTrackingRoute) {
                        showTrackingPath = false;
                    }

                    this.refreshFenceStyles();
                } else if (item.getItemId() == 2131296776) {
                    // Cycles through 0 to 3 and wraps; for example, from 3 it goes back to 0,
                    // which sets map type mapTypeValues[0] = 1.
                    ++mapTypeIndex;

                    if (mapTypeIndex > 3) {
                        mapTypeIndex = 0;
                    }

                    this.mapCamera.setMapType(mapTypeValues[mapTypeIndex]);
                } else if (item.getItemId() == 2131296372) {
                    mapTypeIndex = 0;
                    this.mapCamera.setMapType(mapTypeValues[mapTypeIndex]);
                } else if (item.getItemId() == 2131297020) {
                    mapTypeIndex = 1;
                    this.mapCamera.setMapType(mapTypeValues[mapTypeIndex]);
                } else if (item.getItemId() == 2131296657) {
                    mapTypeIndex = 2;
                    this.mapCamera.setMapType(mapTypeValues[mapTypeIndex]);
                } else if (item.getItemId() == 2131297159) {
                    mapTypeIndex = 3;
                    this.mapCamera.setMapType(mapTypeValues[mapTypeIndex]);
                } else {
                    return super.onOptionsItemSelected(item);
                }
            }
        }

        return true;
    }

    /**
     * Matches the check marks to the static toggles each time the menu is shown, skipping items
     * missing from the inflated menu. The three tracking items are set only in filter 2. The
     * checked map type item is found through menuItemIds[mapTypeIndex].
     */
    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        int selectedType;
        MenuItem item = menu.findItem(2131296777);

        if (item != null) {
            item.setChecked(GeoLocationActivity.showMarkers);
        }

        item = menu.findItem(2131296778);
        if (item != null) {
            item.setChecked(GeoLocationActivity.showPolylines);
        }

        item = menu.findItem(2131296781);
        if (item != null) {
            item.setChecked(GeoLocationActivity.showCircleFills);
        }

        item = menu.findItem(2131296782);
        if (item != null) {
            item.setChecked(GeoLocationActivity.showCircles);
        }

        item = menu.findItem(2131296784);
        if (item != null) {
            item.setChecked(GeoLocationActivity.showEnterFences);
        }

        item = menu.findItem(2131296785);
        if (item != null) {
            item.setChecked(GeoLocationActivity.showDwellFences);
        }

        item = menu.findItem(2131296786);
        if (item != null) {
            item.setChecked(GeoLocationActivity.showExitFences);
        }

        item = menu.findItem(2131296783);
        if (item != null) {
            item.setChecked(GeoLocationActivity.showLabels);
        }

        item = menu.findItem(2131296771);
        if (item != null) {
            item.setChecked(GeoLocationActivity.trackingEnabled);
        }

        if (this.filter == 2) {
            item = menu.findItem(2131296779);
            if (item != null) {
                item.setChecked(GeoLocationActivity.showTrackingPath);
            }

            item = menu.findItem(2131296780);
            if (item != null) {
                item.setChecked(GeoLocationActivity.showTrackingRoute);
            }

            item = menu.findItem(2131296772);
            if (item != null) {
                item.setChecked(GeoLocationActivity.trackingActive);
            }
        }

        selectedType = menuItemIds[mapTypeIndex];

        item = menu.findItem(selectedType);
        if (item != null) {
            item.setChecked(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Adds a new editable fence at point when fences exists. The radius is 1e7 / 2^zoom metres,
     * because psf times e^zoom equals 2^zoom; at zoom 10 that is 9765.625 m. The entry copies
     * dbName, objectId and type from fences[0], or uses an empty name, 0 and -1 when the list is
     * empty. It gets a selectedColor fill, becomes the selection through selectFence, and is added
     * to both fences and fenceObjects.
     */
    public final void addFence(LatLng point, float zoom, String text) {
        if (fences != null) {

            double psf = Math.exp(Math.log(2.0D / Math.exp(1.0)) * zoom);
            double mapScale = Math.exp(zoom) * psf;
            GoogleMap m = this.mapCamera;
            CircleOptions co = new CircleOptions();
            co.center(point).strokeWidth(3.0f).radius(1.0E7D / mapScale).clickable(true);

            Circle fence = m.addCircle(co);
            m = this.mapCamera;
            MarkerOptions mo = new MarkerOptions();
            mo.position(point).title("New geo-fence.").icon(BitmapDescriptorFactory.defaultMarker(0.0f)).draggable(true);

            Marker addedMarker = m.addMarker(mo);
            String fenceDbName = "";
            int fenceOid = 0;
            int fenceType = -1;
            if (fences.size() > 0) {
                fenceDbName = ((GeofenceEntry) fences.get(0)).dbName;
                fenceOid = ((GeofenceEntry) fences.get(0)).objectId;
                fenceType = ((GeofenceEntry) fences.get(0)).type;
            }
            GeofenceEntry container = new GeofenceEntry(addedMarker, fence, fenceOid, fenceType, 0, fenceDbName);
            addedMarker.setTag(container);
            fence.setTag(container);
            // Stored text is appended after the radius for this fence in the done geo string.
            if (text != null) {
                container.text = text;
            }

            fence.setFillColor(this.selectedColor);


            this.selectFence(fence);
            fences.add(container);
            this.fenceObjects.add(container);
        }
    }
}
