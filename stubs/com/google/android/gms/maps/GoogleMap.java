// Stand-in for Google Maps' com.google.android.gms.maps.GoogleMap: keeps the map settings and the
// markers placed on it (nothing is drawn).
package com.google.android.gms.maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_TERRAIN = 3;
	public static final int MAP_TYPE_HYBRID = 4;

	private int mapType = MAP_TYPE_NORMAL;
	private boolean trafficEnabled;
	private boolean myLocationEnabled;
	private final List<Marker> markers = new ArrayList<Marker>();

	public void setMapType(int type) {
		mapType = type;
	}

	public int getMapType() {
		return mapType;
	}

	public void setTrafficEnabled(boolean enabled) {
		trafficEnabled = enabled;
	}

	public boolean isTrafficEnabled() {
		return trafficEnabled;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	/**
	 * This stub takes a title and coordinates and keeps markers in a readable list, unlike the
	 * Maps API, whose addMarker takes MarkerOptions.
	 */
	public Marker addMarker(String title, double lat, double lng) {
		Marker marker = new Marker(title, lat, lng);
		markers.add(marker);
		return marker;
	}

	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(markers);
	}

	/** A place shown on the map. */
	public static final class Marker {
		public final String title;
		public final double lat, lng;

		Marker(String title, double lat, double lng) {
			this.title = title;
			this.lat = lat;
			this.lng = lng;
		}
	}
}
