/*
 * Tests that starting the app registers location listeners and records how far the GPS clock runs
 * ahead. fix builds a location at fixed coordinates whose time is ahead of the device clock by a
 * given number of milliseconds. The test feeds a GPS fix and then a network fix and checks which
 * one changes the stored offset.
 */
package com.fendanex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

/** Job 15: location updates at start and the GPS clock offset. */
public class LocationTest extends AppTest {

	static Location fix(String provider, long aheadMillis) {
		Location l = new Location(provider);
		l.setLatitude(45.46);
		l.setLongitude(9.19);
		// The fix's timestamp is the device clock plus aheadMillis, so the app's recorded offset
		// should come out close to aheadMillis.
		l.setTime(System.currentTimeMillis() + aheadMillis);
		return l;
	}

	@Test
	public void startListensToNetworkAndGpsAndRecordsTheGpsClockOffset() throws Exception {
		ShadowLocationManager lm = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
		// The network provider is enabled before start so the app registers for it as well as for
		// GPS.
		lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		start(null);
		assertTrue(lm.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).get(0) instanceof AppsBuilderExtra);
		assertTrue(lm.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).get(0) instanceof AppsBuilderExtra);
		lm.simulateLocation(fix(LocationManager.GPS_PROVIDER, 60000));
		// Idling the main looper delivers the simulated fix to the listener before the offset is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		// The 5000 ms tolerance absorbs the time that passes between building the fix and handling
		// it.
		assertEquals(60000, AppsBuilderExtra.gpsTimeDifference, 5000);
		lm.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 600000));
		shadowOf(Looper.getMainLooper()).idle();
		// A network fix 600000 ms ahead leaves the offset at about 60000, so only GPS fixes update
		// it.
		assertEquals(60000, AppsBuilderExtra.gpsTimeDifference, 5000);
	}
}
