// Stand-in for the Facebook SDK's com.facebook.Session: a sign-in session that opens only when a
// login activity (action "com.facebook.LOGIN") returns RESULT_OK with an "access_token" extra.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class Session {

	public static final String LOGIN_ACTION = "com.facebook.LOGIN";
	public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 64206;
	// Bundle keys of a saved session
	static final String KEY_APP_ID = "com.facebook.Session.appId";
	static final String KEY_TOKEN = "com.facebook.Session.token";

	private static Session activeSession;

	private final String applicationId;
	private SessionState state = SessionState.CREATED;
	private String accessToken;
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

	Session(String applicationId, String token) {
		this.applicationId = applicationId;
		this.accessToken = token;
		if (token != null) state = SessionState.CREATED_TOKEN_LOADED;
	}

	/** Rebuilds a session saved in the bundle, null when the bundle holds none. */
	public static Session restoreSession(Context context, Object tokenCachingStrategy, StatusCallback callback, Bundle bundle) {
		if (bundle == null || !bundle.containsKey(KEY_APP_ID)) return null;
		Session session = new Session(bundle.getString(KEY_APP_ID), bundle.getString(KEY_TOKEN));
		if (callback != null) session.callbacks.add(callback);
		return session;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	/** Opens a new active session with the current session's application id (login UI only if allowed). */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		String appId = activeSession != null ? activeSession.applicationId : null;
		Session session = new Session(appId, null);
		setActiveSession(session);
		if (allowLoginUI) session.openForRead(new OpenRequest(activity).setCallback(callback));
		return session;
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public boolean isClosed() {
		return state.isClosed();
	}

	public String getAccessToken() {
		return accessToken;
	}

	/**
	 * Reopens a restored token at once; otherwise moves to OPENING and starts the login activity,
	 * whose result comes back through onActivityResult.
	 */
	public void openForRead(OpenRequest request) {
		if (request.callback != null && !callbacks.contains(request.callback)) callbacks.add(request.callback);
		if (state == SessionState.CREATED_TOKEN_LOADED) {
			state = SessionState.OPENED;
			notifyCallbacks(null);
			return;
		}
		state = SessionState.OPENING;
		Intent intent = new Intent(LOGIN_ACTION);
		intent.putExtra("app_id", applicationId);
		request.activity.startActivityForResult(intent, DEFAULT_AUTHORIZE_ACTIVITY_CODE);
	}

	/** Finishes a pending login; returns true when the result was meant for this session. */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (requestCode != DEFAULT_AUTHORIZE_ACTIVITY_CODE || state != SessionState.OPENING) return false;
		String token = data != null ? data.getStringExtra("access_token") : null;
		if (resultCode == Activity.RESULT_OK && token != null) {
			accessToken = token;
			state = SessionState.OPENED;
		} else {
			state = SessionState.CLOSED_LOGIN_FAILED;
		}
		notifyCallbacks(null);
		return true;
	}

	public void closeAndClearTokenInformation() {
		accessToken = null;
		state = SessionState.CLOSED;
		notifyCallbacks(null);
	}

	private void notifyCallbacks(Exception exception) {
		for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks))
			callback.call(this, state, exception);
	}

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static final class Builder {
		private String applicationId;

		public Builder(Context context) {
		}

		public Builder setApplicationId(String applicationId) {
			this.applicationId = applicationId;
			return this;
		}

		public Session build() {
			return new Session(applicationId, null);
		}
	}

	public static final class OpenRequest {
		final Activity activity;
		StatusCallback callback;

		public OpenRequest(Activity activity) {
			this.activity = activity;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}
}
