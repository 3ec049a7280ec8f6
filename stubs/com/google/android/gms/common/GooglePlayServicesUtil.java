// Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesUtil: reports
// whether Play services are installed; this machine has none.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		// Always SERVICE_MISSING, unlike the library.
		return ConnectionResult.SERVICE_MISSING;
	}
}
