/*
 * Gets the device location through a Google Play services `LocationClient` stored in the static
 * `AppsBuilderApplication.mLocationClient`, or, when the services are unavailable, through
 * LocationManager network and GPS updates for 30 seconds. The only fix handling here records the
 * offset between the GPS clock and the device clock.
 */
package com.fendanex;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;

import java.util.List;

public class AppsBuilderExtra implements LocationListener, GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener	{

	/**
	 * Static so any code can read it without an instance. It stays 0 until a GPS fix arrives.
	 */
	public static long gpsTimeDifference;
	public boolean facebookSessionStarted = false;
	private Activity activity;

	private AppsBuilderApplication.OnABAuthListener authCallback;
	
	public AppsBuilderExtra() {
	}

    public void setUserLocationRetrieve(Context context) {

        // This object is both the connection callback and the failure listener, and both are
        // empty, so `connect` just starts the client.
        AppsBuilderApplication.mLocationClient = new LocationClient(context, this, this);
        AppsBuilderApplication.mLocationClient.connect();
    }
	
	// falls back to the LocationManager when Google Play services are not available
	public void initUserLocationRetrieve(Context context, final AppsBuilderApplication app) {
		
		
		if (Utilities.servicesConnected(context)) {
			setUserLocationRetrieve(context);
		} else {
		
		final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		
		try {
			// `getProviders(true)` returns only enabled providers, so disabled ones are never
			// requested.
			List<String> lista = locationManager.getProviders(true);
			
			if(lista.contains(LocationManager.NETWORK_PROVIDER)) {
				// Asks for updates at most every 300 ms, with no minimum distance.
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 300, 0, this);
			} 
			
			// GPS is used only when the app's GPS flag, which `init` set from resources, is on and
			// the provider is enabled.
			if(app.getGpsEnabled() && lista.contains(LocationManager.GPS_PROVIDER)) { //can use gps
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 300, 0, this);
			}
			
			// A background thread sleeps 30,000 ms (30 s) and then removes this listener from
			// every provider. An interrupt ends the wait early.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(30000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					} 
					
					if(locationManager != null) {
						locationManager.removeUpdates(AppsBuilderExtra.this);
					}
				}
			}).start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		}
	}


	@Override
	public void onLocationChanged(Location location) {
		
		// Only GPS fixes are used. For example, a fix time of 1,000,500 ms against a device time
		// of 1,000,000 ms stores +500, which is positive when the device clock is behind.
		if (location.getProvider().equalsIgnoreCase(LocationManager.GPS_PROVIDER)) //GPS PROVIDER
		{
			long gpsTime = location.getTime();
			setGpsTimeDifference(gpsTime - System.currentTimeMillis());
		}
	}
	
	public static void setGpsTimeDifference(long g){
		gpsTimeDifference = g;
	}
	
	@Override
	public void onProviderDisabled(String provider) {
	}
	@Override
	public void onProviderEnabled(String provider) {
	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onConnectionFailed(ConnectionResult arg0) {
		
	}

	@Override
	public void onConnected(Bundle arg0) {	
	}

	@Override
	public void onDisconnected() {
	}
	
}
