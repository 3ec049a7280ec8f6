// Stand-in for the Facebook SDK's com.facebook.SessionState: the life cycle states of a Session.
package com.facebook;

public enum SessionState {
	/**
	 * Lacks the SDK's OPENED_TOKEN_UPDATED.
	 */
	CREATED, CREATED_TOKEN_LOADED, OPENING, OPENED, CLOSED_LOGIN_FAILED, CLOSED;

	public boolean isOpened() {
		return this == OPENED;
	}

	public boolean isClosed() {
		return this == CLOSED_LOGIN_FAILED || this == CLOSED;
	}
}
