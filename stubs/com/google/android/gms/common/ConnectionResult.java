// Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult: the outcome of
// a connection attempt (this machine has no Play services, so failures cannot be resolved).
package com.google.android.gms.common;

public class ConnectionResult {

	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;

	private final int statusCode;

	public ConnectionResult(int statusCode) {
		this.statusCode = statusCode;
	}
}
