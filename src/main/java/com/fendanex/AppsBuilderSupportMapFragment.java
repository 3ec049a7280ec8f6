/*
 * Map fragment that keeps the map type, traffic and position flags and applies them to the map
 * when it exists. It then puts markers for the category named by "treeCategory" once the activity
 * is created.
 */
package com.fendanex;

import android.os.Bundle;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Map of the category named by the "treeCategory" argument, with the map type, traffic and
 * position toggles of the map menu.
 */
public class AppsBuilderSupportMapFragment extends SupportMapFragment {

	/**
	 * Kept so onActivityCreated can apply it even when it was set before the map existed.
	 */
	private int mapType = GoogleMap.MAP_TYPE_NORMAL;
	private boolean traffic;
	private boolean showPosition;

	public void setMapType(int type) {
		mapType = type;
		if (getMap() != null)
			getMap().setMapType(type);
	}

	public void setTraffic(boolean traffic) {
		this.traffic = traffic;
	}

	public boolean getTraffic() {
		return traffic;
	}

	/**
	 * setTraffic only stores the flag; this call applies it.
	 */
	public void showTraffic() {
		if (getMap() != null)
			getMap().setTrafficEnabled(traffic);
	}

	public void setShowPosition(boolean showPosition) {
		this.showPosition = showPosition;
	}

	public boolean getShowPosition() {
		return showPosition;
	}

	public void showPosition() {
		if (getMap() != null)
			getMap().setMyLocationEnabled(showPosition);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		GoogleMap map = getMap();
		// Without a map, nothing is applied and no marker is added.
		if (map == null)
			return;
		map.setMapType(mapType);
		showTraffic();
		showPosition();
		// A place category gets its marker; otherwise each child with a position does
		JSONObject category = AppsBuilderApplication.getABCategory(getActivity(), getArguments() != null ? getArguments().getIntegerArrayList("treeCategory") : null);
		if (category == null)
			return;
		// A category with its own lat and lng gets one marker, and its children are skipped.
		if (!addMarker(map, category)) {
			JSONArray child = category.optJSONArray("child");
			for (int i = 0; child != null && i < child.length(); i++)
				if (child.optJSONObject(i) != null)
					addMarker(map, child.optJSONObject(i));
		}
	}

	private boolean addMarker(GoogleMap map, JSONObject place) {
		double lat = place.optDouble("lat"), lng = place.optDouble("lng");
		// optDouble gives NaN for a missing or non-numeric value, so such places get no marker.
		if (Double.isNaN(lat) || Double.isNaN(lng))
			return false;
		map.addMarker(place.optString("nome"), lat, lng);
		return true;
	}
}
