// Stand-in for Google Play services' com.google.android.gms.location.LocationClient: without Play
// services every connect() fails with SERVICE_MISSING, reported to the failure listener.
package com.google.android.gms.location;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class LocationClient implements GooglePlayServicesClient {

	private final Context context;
	private final ConnectionCallbacks connectionCallbacks;
	private final OnConnectionFailedListener failedListener;

	public LocationClient(Context context, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener failedListener) {
		this.context = context;
		this.connectionCallbacks = connectionCallbacks;
		this.failedListener = failedListener;
	}

	@Override
	public void connect() {
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		// This stub reports the result inside connect(), unlike Play services, where connect()
		// returns at once and calls back later.
		if (status == ConnectionResult.SUCCESS) connectionCallbacks.onConnected(null);
		else failedListener.onConnectionFailed(new ConnectionResult(status));
	}
}
