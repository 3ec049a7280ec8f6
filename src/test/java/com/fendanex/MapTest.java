/*
 * Tests the map page. map returns the map of the first added map fragment, so each test first
 * opens the Map category and then reads its markers and settings. The first test checks the marker
 * for the category's own place and the menu's map type, traffic and location items. The others
 * cover a category without coordinates whose children give the markers, and a protected map after
 * a failed login.
 */
package com.fendanex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;

import org.json.JSONObject;
import org.junit.Test;

/** Job 11: the map page, its place and the map menu. */
public class MapTest extends AppTest {

	static GoogleMap map(Activity a) {
		for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments())
			if (f instanceof AppsBuilderSupportMapFragment && f.isAdded())
				return ((AppsBuilderSupportMapFragment) f).getMap();
		// Failing here names the problem if the map fragment was never added.
		throw new AssertionError("no map");
	}

	@Test
	public void mapShowsThePlaceAndTheMenuSetsTypeTrafficAndLocation() throws Exception {
		Activity a = tap(start(null), "Map");
		GoogleMap map = map(a);
		assertEquals(1, map.getMarkers().size());
		assertEquals("Map", map.getMarkers().get(0).title);
		assertEquals(45.4642, map.getMarkers().get(0).lat, 1e-6);
		assertEquals(9.19, map.getMarkers().get(0).lng, 1e-6);
		// Each pair links a menu item to the map type it must set, and ends on normal so the map
		// is back to its default type.
		int[][] types = { { R.id.satellite, GoogleMap.MAP_TYPE_SATELLITE }, { R.id.hibrid, GoogleMap.MAP_TYPE_HYBRID },
				{ R.id.terrain, GoogleMap.MAP_TYPE_TERRAIN }, { R.id.normal, GoogleMap.MAP_TYPE_NORMAL } };
		for (int[] t : types) {
			assertTrue(shadowOf(a).clickMenuItem(t[0]));
			assertEquals(t[1], map.getMapType());
		}
		shadowOf(a).clickMenuItem(R.id.traffic);
		shadowOf(a).clickMenuItem(R.id.location);
		assertTrue(map.isTrafficEnabled() && map.isMyLocationEnabled());
		// A second click on traffic and on location must switch each off again.
		shadowOf(a).clickMenuItem(R.id.traffic);
		shadowOf(a).clickMenuItem(R.id.location);
		assertFalse(map.isTrafficEnabled() || map.isMyLocationEnabled());
	}

	@Test
	public void mapWithoutItsOwnPlaceMarksItsChildPlaces() throws Exception {
		Activity a = tap(start(json -> {
			// The ninth category is the map; removing its latitude makes it fall back to its
			// children's places.
			JSONObject c = json.getJSONArray("categories").getJSONObject(8);
			c.remove("lat");
			c.put("child", new org.json.JSONArray("[{nome:'A',lat:1,lng:2},{nome:'No place'},{nome:'B',lat:3,lng:4}]"));
		}), "Map");
		GoogleMap map = map(a);
		assertEquals(2, map.getMarkers().size());
		// The child without coordinates gets no marker, and the other two keep their order, so B
		// is second.
		assertEquals("B", map.getMarkers().get(1).title);
	}

	@Test
	public void protectedMapWithAFailedLoginLeavesTheMapMenuIdle() throws Exception {
		Activity a = tap(start(json -> json.getJSONArray("categories").getJSONObject(8).put("pageoption", new JSONObject("{auth:{enable:true}}"))), "Map");
		LoginTest.login(a, "demo", "wrong");
		// With the login failed the map menu items must not throw, and the failure message must
		// still be shown.
		shadowOf(a).clickMenuItem(R.id.satellite);
		shadowOf(a).clickMenuItem(R.id.traffic);
		assertTrue(shows(settle(a), "Login failed. Please check your credentials and try again"));
	}
}
