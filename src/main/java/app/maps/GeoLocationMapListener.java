/*
 * Routes Google Maps callbacks for a geofence map screen through one dispatcher. Each constructor
 * records a kind number and the listener, and onTransact switches on that kind, casts the listener
 * back to GeoLocationActivity, and reads and writes that activity's fields. The map-ready path
 * registers the activity as the other listeners, draws a circle and marker for each fence read
 * from the listed database files, may draw a tracking polyline, and then moves the camera. Marker
 * clicks, circle clicks and drags do nothing below zoom 4; at or above it they select fences,
 * recolour markers and keep circles under dragged markers. Static fields on GeoLocationActivity
 * (fences, saved centre, zoom and ids) carry state between calls.
 */
package app.maps;

import geo.DisplayTextResult;

import app.base.AppUtils;

import com.talnerel.Group;

import android.content.Intent;
import android.location.Location;
import android.view.View;

import com.braladex.AbstractDatabase;
import com.braladex.MemDatabase;
import com.braladex.RSetCursor;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnCircleClickListener;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerDragListener;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.talnerel.AbstractPagerActivity;
import com.talnerel.GeoLocationActivity;
import com.talnerel.GeoFence;
import com.talnerel.GeofenceEntry;
import com.talnerel.LocationHelper;
import com.talnerel.NoteActivity;
import com.talnerel.SettingsStore;

import java.io.File;
import java.util.ArrayList;

/**
 * One object serves the map's five listener interfaces, which GeoLocationActivity implements by
 * passing the call on to onTransact. Each constructor sets the kind, and the target is cast back
 * to GeoLocationActivity when a call arrives.
 */
public final class GeoLocationMapListener {

	/**
	 * Selects the branch in onTransact: 0 marker click, 1 map ready, 2 marker drag, 3 circle
	 * click, 4 map click. The constructor that was used sets it once, and the numbers do not
	 * follow the constructors' order.
	 */
	public final int kind;
	/**
	 * The listener passed in; every branch casts it to GeoLocationActivity, so it must be one.
	 */
	public final Object target;

	public GeoLocationMapListener(OnMapReadyCallback listener) {
		this.kind = 1;
		this.target = listener;
	}

	public GeoLocationMapListener(OnMapClickListener listener) {
		this.kind = 4;
		this.target = listener;
	}

	public GeoLocationMapListener(OnMarkerClickListener listener) {
		this.kind = 0;
		this.target = listener;
	}

	public GeoLocationMapListener(OnCircleClickListener listener) {
		this.kind = 3;
		this.target = listener;
	}

	public GeoLocationMapListener(OnMarkerDragListener listener) {
		this.kind = 2;
		this.target = listener;
	}

	/**
	 * The code is 1 for every kind except the marker drag, where 1, 2 and 3 are drag start, drag
	 * and drag end. The argument is the kind's map object: Marker, GoogleMap, Marker, Circle or
	 * LatLng.
	 */
	public final boolean onTransact(int code, Object argument) {
		boolean z;
		switch (this.kind) {
			case 0:	/* com.google.android.gms.maps.internal.IOnMarkerClickListener   */
			{
				z = true;
				// Only code 1 is a click; any other code is reported as not handled.
				if (1 != code) {
					return false;
				}
				Marker marker = (Marker) argument;
				GeoLocationActivity activity = (GeoLocationActivity) ((OnMarkerClickListener) this.target);
				// Clicks below zoom 4 change nothing, the same threshold the drag and circle
				// handlers use.
				if (activity.mapCamera.getCameraPosition().zoom >= 4.0f) {
					// The tag is the GeofenceEntry attached when the map-ready path created the
					// marker; markers without a tag, such as the current-location marker, skip
					// selection.
					GeofenceEntry entry = (GeofenceEntry) marker.getTag();
					if (null != entry) {
						// With flags 2, marker clicks never select a fence, though the marker may
						// still be recoloured below.
						if (2 != activity.flags && null != entry.circle) {
							if (0 == activity.mode) {
								// In mode 0 an entry can be selected only if its type matches the
								// flags (31 with flags 0, 32 with flags 1); in other modes only
								// circles already in the static fences list can be selected.
								if ((31 == entry.type && 0 == activity.flags) || (32 == entry.type && 1 == activity.flags)) {
									activity.highlightSelected(entry.objectId, entry.dbName);
									activity.selectFence(entry.circle);
								}
							} else if (GeoLocationActivity.containsFence(entry.circle)) {
								activity.selectFence(entry.circle);
							}
						}
					}
					if (null != entry && 0 == activity.mode) {
						if (null != activity.selectedMarker) {
							if (!activity.selectedMarker.getId().equals(marker.getId())) {
								// The marker selected before goes back to hue 0, unless it is the
								// marker clicked again.
								activity.selectedMarker.setIcon(BitmapDescriptorFactory.defaultMarker(0.0f));
							}
						}
						marker.setIcon(BitmapDescriptorFactory.defaultMarker(120.0f));
						if (null != activity.selectedMarker) {
							// A second click on the marker that is already selected opens
							// NoteActivity with request code 2, passing true to putFenceExtras.
							if (activity.selectedMarker.getId().equals(marker.getId())) {
								Intent intent = new Intent(activity, NoteActivity.class);
								activity.putFenceExtras(intent, z);
								activity.startActivityForResult(intent, 2);
							}
						}
						activity.selectedMarker = marker;
					}
				}
				// The marker click answers false (the map's default handling) whether or not
				// anything was selected.
				return false;
			}
			case 1:	/* com.google.android.gms.maps.internal.IOnMapReadyCallback      */
			{
				boolean z1 = true;
				if (1 != code) {
					return false;
				}
				GoogleMap googleMap = (GoogleMap) argument;
				GeoLocationActivity activity = (GeoLocationActivity) ((OnMapReadyCallback) this.target);
				// mapCamera is stored before anything else, because every later step and every
				// other handler reads activity.mapCamera.
				activity.appBar.setVisibility(View.VISIBLE);
				activity.mapCamera = googleMap;
				// The activity is registered as each of the four listeners. It must implement all
				// four listener interfaces, or these casts throw ClassCastException.
				googleMap.setOnMapClickListener((OnMapClickListener) activity);
				activity.mapCamera.setOnMarkerClickListener((OnMarkerClickListener) activity);
				activity.mapCamera.setOnMarkerDragListener((OnMarkerDragListener) activity);
				activity.mapCamera.setOnCircleClickListener((OnCircleClickListener) activity);
				activity.mapCamera.setMapType(GeoLocationActivity.mapTypeValues[GeoLocationActivity.mapTypeIndex]);
				UiSettings uiSettings = activity.mapCamera.getUiSettings();
				// The compass, map toolbar, my-location button and zoom controls are all turned off.
				uiSettings.setCompassEnabled(false);
				uiSettings.setMapToolbarEnabled(false);
				uiSettings.setMyLocationButtonEnabled(false);
				uiSettings.setZoomControlsEnabled(false);
				// The static fences list is created lazily and is not cleared here, so its entries
				// build up across calls.
				if (null == GeoLocationActivity.fences) {
					GeoLocationActivity.fences = new ArrayList<>();
				}
				String dbPath = SettingsStore.dbPath;
				// A null result from listDbFiles skips all fence loading and the
				// refreshFenceStyles call.
				Group[] dbEntries = AbstractPagerActivity.listDbFiles(activity, new File(dbPath), false, AbstractPagerActivity.getSampleNames(5));
				if (null != dbEntries) {
					// selectedIndex is reset before the scan; only the track branch below sets it
					// again.
					activity.selectedIndex = -1;
					for (int i = 0; i < dbEntries.length; i++) {
						AbstractDatabase db = SettingsStore.openDatabase(dbEntries[i].name);
						if (null != db) {
							MemDatabase database = (MemDatabase) db;
							// Only databases whose getFlags(false) is above 3 are queried; every
							// database that opens is closed at the end of its iteration either
							// way.
							if (database.getFlags(false) > 3) {
								// Rows give the geo text in column 0, the object id in column 1,
								// and two ints in columns 3 and 4; column 2 is not read.
								RSetCursor cursor = database.queryCursor(database.buildExecCommand(50, "3,0"));
								ArrayList list = activity.fenceObjects;
								if (null != cursor) {
									if (cursor.rset.fieldCount > 0) {
										for (RSetCursor row = database.advanceCursor(cursor); null != row; row = database.advanceCursor(cursor)) {
											String geoUri = row.getString(0);
											int objectId = row.getInt(1);
											int entryFlags = row.getInt(3);
											int extraValue = row.getInt(4);
											String dbName = activity.dbName;
											String uri;
											boolean selected;
											// A row is the activity's own object when the file
											// name and objectId match and flags is not 2. If the
											// activity has a geoText, that text replaces the
											// stored one and the row's fences count as selected.
											if (null != dbName && 2 != activity.flags && dbName.equals(db.getFileName())) {
												int currentId = activity.objectId;
												if (objectId == currentId) {
													// After a restore in a mode other than 0,
													// loadFencesFor rebuilds the current object's
													// fences, and the continue skips drawing this row.
													if (activity.restored && 0 != activity.mode) {
														activity.pendingLatLng = activity.loadFencesFor(currentId, activity.dbName);
														continue;
													}
													uri = activity.geoText;
													if (null != uri) {
														selected = true;
													} else {
														uri = geoUri;
														selected = false;
													}
												} else {
													uri = geoUri;
													selected = false;
												}
											} else {
												uri = geoUri;
												selected = false;
											}
											// A null points list means the row draws nothing;
											// otherwise each GeoFence point becomes one circle and
											// one marker.
											DisplayTextResult parsed = LocationHelper.parseGeoUri(uri, true);
											ArrayList points = (ArrayList) parsed.points;
											if (null != points) {
												// For the selected object, the first point becomes
												// the pending camera target.
												if (selected) {
													double latitude = ((GeoFence) points.get(0)).latitude;
													double longitude = ((GeoFence) points.get(0)).longitude;
													activity.pendingLatLng = new LatLng(latitude, longitude);
												}
												for (int j = 0; j < points.size(); j++) {
													String title = (String) parsed.label;
													String snippet = (String) parsed.name;
													double latitude = ((GeoFence) points.get(j)).latitude;
													double longitude = ((GeoFence) points.get(j)).longitude;
													LatLng latLng = new LatLng(latitude, longitude);
													GoogleMap circleMap = activity.mapCamera;
													CircleOptions circleOptions = new CircleOptions();
													// The GeoFence altitude field is used as the circle
													// radius, which the Maps API reads in metres.
													circleOptions.center(latLng).strokeWidth(3.0f).radius(((GeoFence) points.get(j)).altitude).clickable(true);
													Circle circle = circleMap.addCircle(circleOptions);
													GoogleMap markerMap = activity.mapCamera;
													MarkerOptions markerOptions = new MarkerOptions();
													markerOptions.position(latLng).title(title).icon(BitmapDescriptorFactory.defaultMarker(0.0f));
													// Markers are draggable only for the selected
													// object, and only outside mode 0.
													markerOptions.draggable(selected && 0 != activity.mode);
													Marker marker = markerMap.addMarker(markerOptions);
													String fileName = db.getFileName();
													// The marker and the circle share one GeofenceEntry
													// tag, so a click on either one leads back to both.
													GeofenceEntry entry = new GeofenceEntry(marker, circle, objectId, entryFlags, extraValue, fileName);
													marker.setTag(entry);
													if (null != snippet && snippet.length() > 0) {
														marker.setSnippet(snippet);
													}
													circle.setTag(entry);
													// Outside mode 0 the selected object's fences also
													// go into the static fences list, which
													// containsFence checks when circles are clicked or
													// dragged.
													if (selected && 0 != activity.mode) {
														if (null != ((GeoFence) points.get(j)).label) {
															entry.text = ((GeoFence) points.get(j)).label;
														}
														GeoLocationActivity.fences.add(entry);
													}
													// Every fence drawn is appended to
													// activity.fenceObjects, across all databases.
													list.add(entry);
													// Fill uses selectedColor for entries whose type
													// matches the flags, or for the selected object;
													// otherwise fillColor. For example, entryFlags 32
													// with flags 1 is filled as selected even if it is
													// not the current object.
													circle.setFillColor((31 == entryFlags && 0 == activity.flags) || (32 == entryFlags && 1 == activity.flags) ? activity.selectedColor
															: selected ? activity.selectedColor : activity.fillColor);
													int strokeColor = activity.fillColor;
													// After a restore in mode 0, the outline marks the
													// saved object (savedObjectId and the savedDbName
													// file); otherwise it marks the selected object.
													if (activity.restored && 0 == activity.mode) {
														String savedDbName = GeoLocationActivity.savedDbName;
														if (null != savedDbName && GeoLocationActivity.savedObjectId == objectId
																&& savedDbName.equals(db.getFileName())) {
															strokeColor = activity.selectedColor;
														}
													} else if (selected) {
														strokeColor = activity.selectedColor;
													}
													circle.setStrokeColor(strokeColor);
													// In mode 0, the marker whose objectId equals
													// savedSubObjectId and whose file name equals
													// savedGeoText is selected again: hue 120,
													// pendingNoteText is applied and cleared, and
													// savedSubObjectId is reset to -1 so no later marker
													// matches.
													if (0 == activity.mode) {
														String savedGeoText = GeoLocationActivity.savedGeoText;
														if (null != savedGeoText && GeoLocationActivity.savedSubObjectId == objectId
																&& savedGeoText.equals(db.getFileName())) {
															activity.selectedMarker = marker;
															marker.setIcon(BitmapDescriptorFactory.defaultMarker(120.0f));
															activity.setNoteText(activity.pendingNoteText);
															activity.pendingNoteText = null;
															GeoLocationActivity.savedSubObjectId = -1;
														}
													}
												}
											}
										}
									}
									// The cursor is closed only after all of its rows are read.
									cursor.close();
								}
								// With flags 2 and an objectId set, the activity's own database
								// also supplies a track through a second query built from code 49
								// and the object id.
								if (2 == activity.flags && -1 != activity.objectId) {
									String trackDbName = activity.dbName;
									if (null != trackDbName && trackDbName.equals(db.getFileName())) {
										RSetCursor trackCursor = database.queryCursor(database.buildExecCommand(49, "1," + activity.objectId));
										if (null != trackCursor) {
											int rowCount = trackCursor.rset.fieldCount;
											if (rowCount > 1) {
												// When the count is above 1800 and showTrackingPath
												// is on, that flag is turned off and
												// showTrackingRoute is turned on before the line is
												// drawn.
												if (rowCount > 1800 && GeoLocationActivity.showTrackingPath) {
													GeoLocationActivity.showTrackingPath = false;
													GeoLocationActivity.showTrackingRoute = true;
												}
												// selectedIndex records how many fences come before
												// the track in fenceObjects.
												activity.selectedIndex = list.size();
												PolylineOptions polylineOptions = new PolylineOptions();
												polylineOptions.width(5.0f).color(activity.defaultColor);
												RSetCursor trackRow = database.advanceCursor(trackCursor);
												// Each addPointFromCursor call takes the current row
												// and returns the next one; the loop ends when it
												// returns null.
												while (null != trackRow) {
													trackRow = activity.addPointFromCursor(db, trackCursor, trackRow, polylineOptions, -1);
												}
												activity.trackPolyline = activity.mapCamera.addPolyline(polylineOptions);
												activity.trackPolyline.setVisible(true);
											}
											trackCursor.close();
										}
									}
								}
							}
							database.closeHandle(true);
						}
					}
					// Styles are refreshed once, after every database has been read.
					activity.refreshFenceStyles();
				}
				// Mode 1 also adds fences from geoText. A restore goes through loadFencesFor(0,
				// ""); otherwise the text is parsed with true and, if that gives no points, parsed
				// again with false.
				if (1 == activity.mode) {
					if (activity.restored) {
						activity.pendingLatLng = activity.loadFencesFor(0, "");
					} else {
						String geoText = activity.geoText;
						if (null != geoText) {
							DisplayTextResult parsed = LocationHelper.parseGeoUri(geoText, true);
							if (null == parsed.points) {
								parsed = LocationHelper.parseGeoUri(activity.geoText, false);
							}
							if (null != parsed.points) {
								for (int i2 = 0; i2 < ((ArrayList) parsed.points).size(); i2++) {
									double latitude = ((GeoFence) ((ArrayList) parsed.points).get(i2)).latitude;
									double longitude = ((GeoFence) ((ArrayList) parsed.points).get(i2)).longitude;
									LatLng latLng = new LatLng(latitude, longitude);
									// 8 is passed where the map-click path passes the current
									// zoom, and the first point becomes the pending target.
									activity.addFence(latLng, 8.0f, ((GeoFence) ((ArrayList) parsed.points).get(i2)).label);
									if (i2 == 0) {
										activity.pendingLatLng = latLng;
									}
								}
							}
						}
					}
				}
				int mode = activity.mode;
				LatLng myLatLng;
				// The device-location marker is added in modes 0 and 1. In other modes it is added
				// only when no pending target exists, and then it serves as the fallback target.
				if (1 != mode && 0 != mode && null != activity.pendingLatLng) {
					myLatLng = null;
				} else {
					Location location = LocationHelper.getBestLocation(activity);
					double latitude = location.getLatitude();
					double longitude = location.getLongitude();
					myLatLng = new LatLng(latitude, longitude);
					GoogleMap locationMap = activity.mapCamera;
					MarkerOptions locationOptions = new MarkerOptions();
					// Hue 210 and z-index 1 make the location marker stand apart from the fence
					// markers and draw it above them.
					locationOptions.position(myLatLng).title(activity.getString(2131821185)).draggable(false);
					locationOptions.icon(BitmapDescriptorFactory.defaultMarker(210.0f));
					activity.locationMarker = locationMap.addMarker(locationOptions);
					activity.updateLocationTime(location);
					Marker locationMarker = activity.locationMarker;
					locationMarker.setZIndex(1.0f);
				}
				if (null == activity.pendingLatLng) {
					activity.pendingLatLng = myLatLng;
				}
				// A fresh start centres on the pending target at zoom 8; a restore reuses the
				// saved static centre and zoom.
				if (!activity.restored) {
					GeoLocationActivity.savedZoom = 8.0d;
					GeoLocationActivity.savedCenter = activity.pendingLatLng;
				}
				GoogleMap cameraMap = activity.mapCamera;
				LatLng center = GeoLocationActivity.savedCenter;
				float zoom = (float) GeoLocationActivity.savedZoom;
				cameraMap.animateCamera(CameraUpdateFactory.newLatLngZoom(center, zoom));
				// In mode 0, tracking is switched on again if it was requested; if
				// setLocationTracking fails, the static flag is cleared.
				if (0 == activity.mode) {
					boolean trackingEnabled = GeoLocationActivity.trackingEnabled;
					if (trackingEnabled && !activity.setLocationTracking(trackingEnabled)) {
						GeoLocationActivity.trackingEnabled = false;
					}
				}
				return z1;
			}
			case 2:	/* com.google.android.gms.maps.internal.IOnMarkerDragListener     */
			{
				z = true;
				// Codes 1, 2 and 3 all keep the circle centred on the dragged marker at zoom 4 or
				// above. Only drag start also selects the fence, and only for circles in the
				// static fences list.
				switch (code) {
					case 1:
					{
						Marker marker = (Marker) argument;
						GeoLocationActivity activity = (GeoLocationActivity) this.target;
						if (activity.mapCamera.getCameraPosition().zoom >= 4.0f) {
							GeofenceEntry entry = (GeofenceEntry) marker.getTag();
							if (null != entry.circle) {
								if (GeoLocationActivity.containsFence(entry.circle)) {
									entry.circle.setCenter(marker.getPosition());
									activity.selectFence(entry.circle);
								}
							}
						}
						break;
					}
					case 2:
					{
						Marker marker = (Marker) argument;
						GeoLocationActivity activity = (GeoLocationActivity) this.target;
						if (activity.mapCamera.getCameraPosition().zoom >= 4.0f) {
							GeofenceEntry entry = (GeofenceEntry) marker.getTag();
							if (null != entry.circle) {
								entry.circle.setCenter(marker.getPosition());
							}
						}
						break;
					}
					case 3:
					{
						Marker marker = (Marker) argument;
						GeoLocationActivity activity = (GeoLocationActivity) this.target;
						if (activity.mapCamera.getCameraPosition().zoom >= 4.0f) {
							GeofenceEntry entry = (GeofenceEntry) marker.getTag();
							if (null != entry.circle) {
								entry.circle.setCenter(marker.getPosition());
							}
						}
						break;
					}
					default:
						return false;
				}
				return z;
			}
			case 3:	/* com.google.android.gms.maps.internal.IOnCircleClickListener    */
			{
				z = true;
				if (1 != code) {
					return false;
				}
				Circle circle = (Circle) argument;
				GeoLocationActivity activity = (GeoLocationActivity) ((OnCircleClickListener) this.target);
				// Follows the marker-click rules, but keyed on the circle's tag and without the
				// flags 2 exclusion. Every code-1 click returns true, including clicks ignored
				// below zoom 4.
				if (activity.mapCamera.getCameraPosition().zoom >= 4.0f) {
					if (0 == activity.mode) {
						GeofenceEntry entry = (GeofenceEntry) circle.getTag();
						if ((31 == entry.type && 0 == activity.flags) || (32 == entry.type && 1 == activity.flags)) {
							activity.highlightSelected(entry.objectId, entry.dbName);
							activity.selectFence(circle);
						}
					} else if (GeoLocationActivity.containsFence(circle)) {
						activity.selectFence(circle);
					}
				}
				return z;
			}
			case 4:	/* com.google.android.gms.maps.internal.IOnMapClickListener       */
			{
				boolean z2 = false;
				if (1 != code) {
					return false;
				}
				LatLng latLng = (LatLng) argument;
				GeoLocationActivity activity = (GeoLocationActivity) ((OnMapClickListener) this.target);
				activity.appBar.setVisibility(View.VISIBLE);
				// Below zoom 4 a string-resource toast is shown instead of a fence; modes 1 and 2
				// add a fence at the clicked point with the current zoom; mode 0 only shows the
				// app bar. Every code-1 click returns true.
				if (activity.mapCamera.getCameraPosition().zoom < 4.0f) {
					AppUtils.showToastAndLog(activity, activity.getString(2131821184));
				} else if (1 == activity.mode || 2 == activity.mode) {
					activity.addFence(latLng, activity.mapCamera.getCameraPosition().zoom, null);
				}
				z2 = true;
				return z2;
			}
			default:
				return false;
		}
	}
}
