/*
 * Shows the device position on a mapsforge map as a marker with an accuracy circle. Fixes come
 * from the platform gps and network providers and, when Play services are usable, from the fused
 * provider through a GoogleApiClient. All fixes pass through onLocationChanged, which stores
 * per-provider values, keeps the better fix, moves the marker and circle, may animate the map, and
 * forwards the fix to the listener. Satellite callbacks fill the counts and fix flags that
 * getGpsStatusText reads. The Context must implement LocationOverlayListener; setEnabled starts
 * updates, stopLocationUpdates ends them, and the active flag decides whether anything is drawn.
 */
package org.prirerel.mapyourtown;

import android.content.Context;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.Canvas;
import org.mapsforge.core.graphics.GraphicFactory;
import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.overlay.Circle;
import org.mapsforge.map.model.MapViewPosition;
import org.mapsforge.map.reader.MapFile;

import x2.ResourceIds;

/**
 * This class provides location awareness to MapsForge.
 */
public class LocationOverlay extends Layer implements LocationListener,
														  ResultCallback,
														  GpsStatus.Listener,
														  GoogleApiClient.ConnectionCallbacks,
														  GoogleApiClient.OnConnectionFailedListener,
														  com.google.android.gms.location.LocationListener {
	/**
	 * Shared by the static paint helpers, which run before any instance exists.
	 */
	private static final GraphicFactory graphicFactory = AndroidGraphicFactory.INSTANCE;
	private Location cachedLocation;
	private final Circle accuracyCircle;

	/**
	 * While false, draw returns at once, so the marker and circle stay hidden.
	 */
	private boolean active;

	private final LocationMarker marker;
	private final MapViewPosition mapPosition;

	/**
	 * Passed to requestLocationUpdates, so new values from the setters apply only at the next
	 * startLocationUpdates.
	 */
	private float minDistance;
	private long minTime;
	/**
	 * Raw list of boxed Float values; recordAccuracy keeps at most 10.
	 */
	private final List
	accuracySamples = new LinkedList();


	public static LatLong toLatLong(Location loc) {
		return new LatLong(loc.getLatitude(), loc.getLongitude());
	}

	private double gpsLatitude;
	private double gpsLongitude;
	private float gpsAccuracy;

	private double networkLatitude;
	private double networkLongitude;
	private float networkAccuracy;

	private double fusedLatitude;
	private double fusedLongitude;
	private float fusedAccuracy;

	private int satelliteCount;
	private int usedSatelliteCount;
	private boolean hasGoodFix;
	private boolean hasFix;
	private float averageAccuracy;
	/**
	 * Time in milliseconds of the chosen fix; onGpsStatusChanged counts a fix as good only within
	 * 10 seconds of it.
	 */
	private long fixTime;
	private int speedKmh;



	private GoogleApiClient apiClient;
	private LocationRequest locationRequest;
	/**
	 * Milliseconds for the fused LocationRequest; initClient reads them, so they must be set
	 * before it runs.
	 */
	private long updateInterval;
	private long fastestInterval;
	private FusedLocationProviderApi fusedApi = LocationServices.FusedLocationApi;
	/**
	 * When false, every incoming fix replaces the current one without comparison.
	 */
	private boolean filterEnabled;
	private long staleThreshold;
	private final byte zoomLevel;
	/**
	 * Milliseconds beyond which chooseBetterLocation decides on age alone.
	 */
	private long maxTimeDelta;
	/**
	 * When true, setEnabled succeeds only if a platform provider could be registered.
	 */
	private boolean requireGps;
	private final LocationManager locationManager;
	private boolean connectionSuspended;
	private boolean googlePlay;
	/**
	 * Set by setTracking; gates satellite processing, accuracy sampling and speed updates.
	 */
	private boolean tracking;
	/**
	 * One-shot request to animate to the next fix; onLocationChanged clears it.
	 */
	private boolean recenterPending;
	/**
	 * Current best fix; chooseBetterLocation compares each new fix against it.
	 */
	private Location location;
	private boolean followLocation;
	GnssStatus.Callback gnssCallback;
	private MapFile mapFile;
	private LocationOverlayListener listener;

	/**
	 * Copied from the chosen fix in onLocationChanged; 0 when that fix has no accuracy.
	 */
	private float accuracy;
	private double longitude;
	private double latitude;
	Context context;

	public LocationOverlay(Context context, MapViewPosition mapViewPosition, Bitmap bitmap, MapFile mapFile) {
		// Uses a translucent blue fill, a blue stroke, asks for Play services and does not require
		// GPS.
		this(context, mapViewPosition, bitmap, createFillPaint(), createStrokePaint(),true, false, mapFile);
	}

	public LocationOverlay(Context context,
						   MapViewPosition mapPosition,
						   Bitmap bitmap,
						   Paint circleFill,
						   Paint circleStroke,
						   boolean useGooglePlay,
						   boolean useGps,
						   MapFile mapFile) {
		this.zoomLevel = 10;
		minDistance = 0;
		minTime = 0;
		gpsLatitude = 0.0;
		gpsLongitude = 0.0;
		gpsAccuracy = 0;

		networkLatitude = 0.0;
		networkLongitude = 0.0;
		networkAccuracy = 0;

		fusedLatitude = 0.0;
		fusedLongitude = 0.0;
		fusedAccuracy = 0;

		satelliteCount = 0;
		usedSatelliteCount = 0;

		averageAccuracy = 0;
		speedKmh = 0;



		// These defaults must precede the initClient call below, which builds the request from
		// them.
		updateInterval = 500;
		fastestInterval = 250;
		fusedApi = LocationServices.FusedLocationApi;
		staleThreshold = 120000; // 1000 * 120 seconds
		maxTimeDelta = 60000; // 1000 * 60 seconds;


		this.mapFile = mapFile;
		googlePlay = useGooglePlay;
		requireGps = useGps;
		this.context = context;
		// When Play services are requested but unavailable, platform GPS becomes required instead;
		// initClient is still called below because it tests useGooglePlay, but its own check then
		// builds nothing.
		if(useGooglePlay && GooglePlayServicesUtil.isGooglePlayServicesAvailable(context)
				!= ConnectionResult.SUCCESS) {
			googlePlay = false;
			requireGps = true;
		}
		this.filterEnabled = true;

		// A context that does not implement the listener fails here with a clearer message.
		try {
			listener = ((LocationOverlayListener) context);
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement LocationOverlayListener");
		}

		this.mapPosition = mapPosition;
		locationManager = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
		// Marker and circle start without a position; onLocationChanged sets it on the first fix.
		this.marker = new LocationMarker(null, bitmap, 0, 0);
		this.accuracyCircle = new Circle(null, 0, circleFill, circleStroke);
		if(useGooglePlay) {
			initClient();
		}
		// API 24 and later report satellites through GnssStatus; older versions use the legacy
		// GpsStatus listener implemented by this class.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			gnssCallback = new GnssStatus.Callback() {
				@Override
				public void onSatelliteStatusChanged(GnssStatus status) {
					// Runs only while tracking; any satellite used in the fix sets both flags, and
					// nothing here clears them.
					if (locationManager != null && tracking) {
						int count = status.getSatelliteCount();
						int used = 0;
						// With 12 satellites of which 5 are usedInFix, the counts become 12 and 5.
						for (int i = 0; i < count; ++i) {
							if (status.usedInFix(i)) {
								used++;
								hasGoodFix = true;
								hasFix = true;
							}
						}
						satelliteCount = count;
						usedSatelliteCount = used;
						listener.onSatellitesUpdated();
					}
				}
			};
			locationManager.registerGnssStatusCallback(gnssCallback);
		} else {
			locationManager.addGpsStatusListener(this);
		}
	}

	private static Paint createFillPaint() {
		// Arguments are alpha, red, green, blue: alpha 48 of 255 gives a faint fill, and the
		// stroke uses alpha 160 at width 2.
		return createPaint(graphicFactory.createColor(48, 0, 0, 255), 0, org.mapsforge.core.graphics.Style.FILL);
	}

	private static Paint createStrokePaint() {
		return createPaint(graphicFactory.createColor(160, 0, 0, 255), 2, org.mapsforge.core.graphics.Style.STROKE);
	}

	private static Paint createPaint(int color, int strokeWidth, org.mapsforge.core.graphics.Style style) {
		Paint paint = graphicFactory.createPaint();
		paint.setColor(color);
		paint.setStrokeWidth(strokeWidth);
		paint.setStyle(style);
		return paint;
	}

	// Keeps the last 10 accuracy samples and updates their average.
	private void recordAccuracy(float accuracy) {
		// The sample is added before averaging, so the size is never 0. Once an 11th sample
		// arrives, the oldest is dropped. Samples 5, 10 and 15 average to 10.
		accuracySamples.add(accuracy);
		if (accuracySamples.size() > 10) {
			accuracySamples.remove(0);
		}
		float total = 0;
		for (Iterator i = accuracySamples.iterator(); i.hasNext();) {
			float a = (Float) i.next();
			total += a;
		}
		averageAccuracy = total / accuracySamples.size();
	}

	private synchronized boolean startLocationUpdates() {
		// Clears earlier registrations so providers are not registered twice; this also runs
		// disconnectClient, so a connected fused client is disconnected here.
		stopLocationUpdates();
		boolean haveProvider = false;
		List<String> l = locationManager.getProviders(true);
		for (String name : l) {
			// Only the enabled gps and network providers are used; any other provider is ignored.
			if (LocationManager.GPS_PROVIDER.equals(name) || LocationManager.NETWORK_PROVIDER.equals(name)) {
				haveProvider = true;
				locationManager.requestLocationUpdates(name, minTime, minDistance, this);
			}
		}
		// After this, active reflects only whether a platform provider was registered.
		active = haveProvider;
		return haveProvider;
	}
	/**
	 * Null-safe equality; two nulls count as equal.
	 */
	private boolean sameString(String s1, String s2) {
		if(s1 == null) {
			return s2 == null;
		} else {
			return s1.equals(s2);
		}
	}

	/**
	 * Logs the status of the specified {@link Status result}.
	 */
	public void logStatus(Status status) {
		// Failed statuses that have a resolution, or that are neither canceled nor interrupted,
		// log nothing.
		if (status.isSuccess()) {
			Log.v("LocationOverlay", "Success!");

		} else if (!status.hasResolution()) {
			if (status.isCanceled()) {
				Log.v("LocationOverlay", "Canceled");

			} else if (status.isInterrupted()) {

				Log.v("LocationOverlay", "Interrupted");

			}
		}
	}
	/* Getters/Setters */
	public void setMinDistance(float minDistance) {
		this.minDistance = minDistance;
	}

	public void setMinTime(long minTime) {
		this.minTime = minTime;
	}

	public synchronized void setFollowLocation(boolean followLocation) {
		this.followLocation = followLocation;
	}

	public synchronized void setTracking(boolean tracking) {
		this.tracking = tracking;
	}

	/**
	 * Connects the GoogleApiClient and starts requesting location updates.
	 */
	protected void connectClient() {
		// Connecting is asynchronous; onConnected requests the fused updates later.
		if (apiClient != null && !apiClient.isConnected() && !apiClient.isConnecting()) {
			apiClient.connect();
		}
		// Set even when there is no client or the connection is still pending, so drawing starts
		// before any fix arrives.
		active = true;
	}
	/**
	 * Disconnects the GoogleApiClient and stops location updates.
	 */
	protected void disconnectClient() {
		// Errors while removing updates are ignored; active is cleared whenever a client exists,
		// whether or not it was connected.
		if(apiClient != null) {
			if (apiClient.isConnected()) {
				try {
					fusedApi.removeLocationUpdates(apiClient, this);
					apiClient.disconnect();
				} catch (Exception e) {

				}
			}
			active = false;
		}
	}
	@Override
	public synchronized void draw(BoundingBox boundingBox, byte zoomLevel, Canvas canvas, Point topLeftPoint) {
		if (!active) {
			return;
		}
		// The circle is drawn first so the marker appears on top of it.
		accuracyCircle.draw(boundingBox, zoomLevel, canvas, topLeftPoint);
		marker.draw(boundingBox, zoomLevel, canvas, topLeftPoint);
	}

	/**
	 * Stops location updates, and disconnects the client.
	 * Location overlay will no longer be drawn.
	 */
	public synchronized void stopLocationUpdates() {
		// Read before disconnectClient, which clears active; without it, platform updates would
		// never be removed when a client exists.
		boolean wasActive = active;
		disconnectClient();
		if(wasActive) {
			active = false;
			locationManager.removeUpdates(this);
		}
	}

	/**
	 * The parameter only arms the one-shot recenter. When GPS is not required, this returns true
	 * even if no platform provider is registered. The display model reaches the marker and circle
	 * only on success.
	 */
	public synchronized boolean setEnabled(boolean followLocation) {
		connectClient();
		if(!requireGps || startLocationUpdates()) {
			this.recenterPending = followLocation;
			accuracyCircle.setDisplayModel(this.displayModel);
			marker.setDisplayModel(this.displayModel);
			return true;
		}
		return false;
	}


	protected Location chooseBetterLocation(Location newLocation, Location currentBestLocation) {
		// Fixes more than maxTimeDelta (60000) apart are decided by age: one 90 s newer wins, one
		// 70 s older loses. Otherwise accuracy decides: 8 m against 20 m gives a delta of -12, so
		// the new fix wins. A newer 30 m fix against 20 m (delta 10, under 160) wins only from the
		// same provider. Any exception returns the new fix.
		if (currentBestLocation == null) {
			// A new location is always better than no location
			return newLocation;
		}
		if (newLocation == null) {
			return currentBestLocation;
		}
		try {
			// Check whether the new location fix is newer or older
			long timeDelta = newLocation.getTime() - currentBestLocation
					.getTime();

			boolean isSignificantlyNewer = timeDelta > maxTimeDelta;
			boolean isSignificantlyOlder = timeDelta < -maxTimeDelta;
			boolean isNewer = timeDelta > 0;

			// If it's been more than maxTimeDelta since the current location,
			// use the new location because the user has likely moved.
			if (isSignificantlyNewer) {
				return newLocation;
				// If the new location is more than maxTimeDelta older, it must
				// be worse
			} else if (isSignificantlyOlder) {
				return currentBestLocation;
			}

			// Check whether the new location fix is more or less accurate
			int accuracyDelta = (int) (newLocation.getAccuracy() -
									   currentBestLocation.getAccuracy());
			boolean isLessAccurate = accuracyDelta > 0;
			boolean isMoreAccurate = accuracyDelta < 0;
			boolean isSignificantlyLessAccurate = accuracyDelta > 160;

			// Check if the old and new location are from the same provider
			boolean isFromSameProvider = sameString(newLocation.getProvider(),
					currentBestLocation.getProvider());

			// Determine location quality using a combination of timeliness and accuracy
			if (isMoreAccurate) {
				return newLocation;
			} else if (isNewer && !isLessAccurate) {
				return newLocation;
			} else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
				return newLocation;
			} else {
				return currentBestLocation;
			}
		} catch (Exception e) {
			// on any failure the new location is used
		}
		return newLocation;
	}


	/**
	 * Texts are looked up by name; if one lookup fails, it and the later ones stay null and may be
	 * returned.
	 */
	public String getGpsStatusText() {
		String disabledText = null;
		String fixText = null;
		String goodText = null;
		String fairText = null;
		String badText = null;
		String unusableText = null;
		try {
			disabledText = context.getResources().getString(ResourceIds.stringId("gpsinfo_Status_Disabled"));
			fixText = context.getResources().getString(ResourceIds.stringId("gpsinfo_Status_Fix"));
			goodText = context.getResources().getString(ResourceIds.stringId("gpsinfo_Status_Good"));
			fairText = context.getResources().getString(ResourceIds.stringId("gpsinfo_Status_Fair"));
			badText = context.getResources().getString(ResourceIds.stringId("gpsinfo_Status_Bad"));
			unusableText = context.getResources().getString(ResourceIds.stringId("gpsinfo_Status_Unusable"));
		}
		catch (ResourceIds.ResourceNotFoundException e)
		{
			e.printStackTrace();
		}
		// Without a good fix, three or fewer satellites in use only count as a fix;
		// otherwise the accuracy decides the status.
		if (!hasFix) {
			return disabledText;
		} else if (!hasGoodFix && usedSatelliteCount <= 3) {
			return fixText;
		}
		float acc = accuracy;
		if (acc <= 10) {
			return goodText;
		} else if (acc <= 30) {
			return fairText;
		} else if (acc <= 100) {
			return badText;
		} else {
			return unusableText;
		}
	}

	/* ****************************************** */
	/* Getters                                    */
	public synchronized Location getGpsLocation() {
		// Returns the platform's last GPS fix, not the fix chosen by this overlay.
		if (locationManager != null) {
			return locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		} else {
			return null;
		}
	}

	// GoogleApiClient.ConnectionCallbacks implementation.
	@Override
	public void onConnected(Bundle bundle) {
		// The listener hears about a restored connection only after an earlier suspension.
		if(connectionSuspended) {
			connectionSuspended = false;
			listener.onConnectionStateChanged(connectionSuspended);
		}
		try {
			// Uses the request built by initClient; failures are ignored and results reach
			// onResult.
			fusedApi.requestLocationUpdates(apiClient, locationRequest, this).setResultCallback(this);
		} catch(Exception e) {
		}
		// Seeds the getters from the last fused fix; the marker still waits for onLocationChanged.
		Location lastLocation = fusedApi.getLastLocation(apiClient);
		if(lastLocation != null) {
			location = lastLocation;
			latitude = lastLocation.getLatitude();
			longitude = lastLocation.getLongitude();
			fixTime = lastLocation.getTime();
			accuracy = lastLocation.getAccuracy();
			cachedLocation = lastLocation;
			fusedAccuracy = lastLocation.getAccuracy();
			fusedLatitude = lastLocation.getLatitude();
			fusedLongitude = lastLocation.getLongitude();
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// Reports false, meaning not suspended, to the listener.
		connectionSuspended = false;
		listener.onConnectionStateChanged(connectionSuspended);
	}

	@Override
	public void onConnectionSuspended(int i) {
		connectionSuspended = true;
		listener.onConnectionStateChanged(connectionSuspended);
	}

	@Override
	public void onDestroy() {
		// Undoes the satellite registration made in the constructor.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			locationManager.unregisterGnssStatusCallback(gnssCallback);
		} else {
			locationManager.removeGpsStatusListener(this);
		}
		marker.onDestroy();
	}
	@Override
	public void onGpsStatusChanged(int event) {
		// Start and stop reach the listener even when tracking is off.
		if (locationManager != null) {
			switch(event) {
				case GpsStatus.GPS_EVENT_STARTED:
					listener.onGpsChanged();
					break;
				case GpsStatus.GPS_EVENT_STOPPED:
					listener.onGpsChanged();
					break;
			}
		}
		// Satellite counts and fix flags update only while tracking.
		if (locationManager != null && tracking) {
			GpsStatus status = locationManager.getGpsStatus(null);
			// switch statement for what state gps is changing to.
			switch (event) {
				case GpsStatus.GPS_EVENT_STARTED:
					hasFix = true;
					hasGoodFix = false;
					break;
				case GpsStatus.GPS_EVENT_STOPPED:
					hasFix = false;
					hasGoodFix = false;
					break;
				case GpsStatus.GPS_EVENT_FIRST_FIX:
					hasFix = true;
					hasGoodFix = true;
					break;
				case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
					hasFix = true;
					// the fix only counts as good for 10 seconds after the last location
					hasGoodFix = System.currentTimeMillis() - fixTime < 10000;
					break;
				default:
					// Other events return without recounting satellites.
					return;
			}
			Iterable i = status.getSatellites();
			int count = 0;
			int used = 0;
			for(Iterator it = i.iterator(); it.hasNext();) {
				count++;
				GpsSatellite sat = (GpsSatellite) it.next();
				if(sat.usedInFix()) {
					used++;
				}
			}
			satelliteCount=count; usedSatelliteCount= used;
			listener.onSatellitesUpdated();
		}
	}

	@Override
	public void onLocationChanged(Location newLocation) {
		if(newLocation == null) {
			return;
		}
		// The fused provider name is matched ignoring case, gps and network exactly; a missing
		// accuracy is stored as 0.
		if(LocationManager.FUSED_PROVIDER.equalsIgnoreCase(newLocation.getProvider())) {
			fusedLatitude = newLocation.getLatitude();
			fusedLongitude = newLocation.getLongitude();
			if(newLocation.hasAccuracy()) {
				fusedAccuracy = newLocation.getAccuracy();
			} else {
				fusedAccuracy = 0;
			}
		} else if(LocationManager.GPS_PROVIDER.equals(newLocation.getProvider())) {
			gpsLatitude = newLocation.getLatitude();
			gpsLongitude = newLocation.getLongitude();
			if(newLocation.hasAccuracy()) {
				gpsAccuracy = newLocation.getAccuracy();
			} else {
				gpsAccuracy = 0;
			}
		} else if(LocationManager.NETWORK_PROVIDER.equals(newLocation.getProvider())) {
			networkLatitude = newLocation.getLatitude();
			networkLongitude = newLocation.getLongitude();
			if(newLocation.hasAccuracy()) {
				networkAccuracy = newLocation.getAccuracy();
			} else {
				networkAccuracy = 0;
			}
		}
		if(filterEnabled) {
			location = chooseBetterLocation(newLocation, location);
		} else {
			location = newLocation;
		}

		// copy values from the chosen location, as well as accuracy.
		try {
			fixTime = location.getTime();
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			if (location.hasAccuracy()) {
				if (tracking) {
					// Samples the incoming fix's accuracy, which may differ from the fix just
					// chosen.
					recordAccuracy(newLocation.getAccuracy());
				}
				accuracy = location.getAccuracy();
			} else {
				accuracy = 0;
			}
		} catch(Exception e) {
			location = newLocation;
		}
		if(tracking) {
			speedKmh = 0;
			if(location.hasSpeed()) {
				// m/s times 3.6: 10 m/s gives 36 km/h, truncated to an int.
				speedKmh = (int) (location.getSpeed() * 3600 / 1000);
			} else {
				speedKmh = 0;
			}
			listener.onSatellitesUpdated();
		}
		// Marker and circle change under the same lock that draw holds, so a frame never shows
		// half an update.
		synchronized(this) {
			LatLong latlng = toLatLong(location);
			marker.setLatLong(latlng);
			marker.latLong = latlng;
			if(location.hasBearing()) {
				// A bearing of 90 is drawn as 45.
				marker.bearing = location.getBearing() - 45; // fixed -45 offset for the marker.
			}
			accuracyCircle.setLatLong(latlng);

			// Radius is capped at 40 m: 12 gives 12, 55 gives 40, and 0 (no accuracy) gives 40.
			if(location.getAccuracy() != 0.0) {
				if(location.getAccuracy() < 40) {
					accuracyCircle.setRadius(location.getAccuracy());
				} else {
					accuracyCircle.setRadius(40);
				}
			} else {
				accuracyCircle.setRadius(40); // 40m
			}
			if(recenterPending || followLocation) {
				// The one-shot flag clears even when the checks below skip the animation.
				recenterPending = false;
				// animate to location.
				BoundingBox mapBounds = mapFile.getMapFileInfo().boundingBox;
				// Animates only inside the map file's bounds and with accuracy under 25 m.
				if(mapBounds.contains(latlng) && location.getAccuracy() < 25.0) {
					mapPosition.animateTo(latlng);
				}
				// check to make sure we're inside the map file's area
				// check to make sure we have "good enough" accuracy.

			}
			requestRedraw();
		}
		// Called outside the lock, so listener code does not run while draw is blocked.
		listener.onLocationChanged(location);
	}

	@Override
	public void onProviderDisabled(String provider) {
		// Re-registers whichever gps and network providers remain enabled.
		startLocationUpdates();
		listener.onProviderDisabled(provider);
	}

	@Override
	public void onProviderEnabled(String provider) {
		startLocationUpdates();
		listener.onProviderEnabled(provider);
	}

	// receive location status callbacks.
	@Override
	public void onResult(com.google.android.gms.common.api.Result result) {
		// Receives the result of the fused update request made in onConnected.
		Status s = (Status) result;
		logStatus(s);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

		// Only logs; fixes and flags are not changed here.
		switch (status) {
		case LocationProvider.OUT_OF_SERVICE:
			Log.d("LocationOverlay","Location Status Changed: GPS Out of Service");
			break;
		case LocationProvider.TEMPORARILY_UNAVAILABLE:
			Log.d("LocationOverlay",
					"Location Status Changed: GPS Temporarily Unavailable");
			break;
		case LocationProvider.AVAILABLE:
			Log.d("LocationOverlay","Status Changed: GPS Available");
			break;
		}
		return;
	}

	public synchronized Location getNetworkLocation() {
		if (locationManager != null) {
			return locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} else {
			return null;
		}
	}

	public synchronized double getLatitude() {
		return latitude;
	}

	public synchronized double getLongitude() {
		return longitude;
	}

	public synchronized int getSatelliteCount() {
		return satelliteCount;
	}

	public synchronized int getUsedSatelliteCount() {
		return usedSatelliteCount;
	}

	public synchronized int getSpeedKmh() {
		return speedKmh;
	}

	/* End Getters */


	public void initClient() {
		// Does nothing when Play services are unavailable. The client is built only once, and
		// connecting is left to connectClient.
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		if(status == ConnectionResult.SUCCESS) {
			locationRequest = LocationRequest.create();
			locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			locationRequest.setInterval(updateInterval);
			locationRequest.setFastestInterval(fastestInterval);
			if(apiClient == null) {
				apiClient = new GoogleApiClient.Builder(context)
						.addApi(LocationServices.API)
						.addConnectionCallbacks(this)
						.addOnConnectionFailedListener(this)
						.build();
			}
		}
	}

	public synchronized boolean isGpsEnabled() {
		if (locationManager != null) {
			return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} else {
			return false;
		}
	}

	public synchronized boolean isNetworkEnabled() {
		if (locationManager != null) {
			return locationManager.isProviderEnabled(LocationManager
					.NETWORK_PROVIDER);
		} else {
			return false;
		}
	}

	/**
	 * The Context given to the constructor must implement this; every overlay event is forwarded
	 * through it.
	 */
	public interface LocationOverlayListener {
		void onLocationChanged(Location location);
		void onProviderDisabled(String provider);
		void onProviderEnabled(String provider);
		void onGpsChanged();
		void onSatellitesUpdated();
		void onConnectionStateChanged(boolean connectionSuspended);
	}
}
