package com.fendanex;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.fendanex.Other.MessageBar;

/**
 * Launcher activity: initialises the application and shows the splash, or first a pushed message.
 * The reload menu restarts the app from here.
 */
public class AppsBuilderMain extends AppsBuilderFragmentActivity implements AppsBuilderApplication.OnJobCompleteListener {

	/**
	 * Answered by app.init with the start mode.
	 */
	public interface OnABModeListener {
		void callback(AppsBuilderApplication.ABMode mode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A fresh install has no "first_start" yet: mark it so the splash unpacks cache.zip once.
		SharedPreferences settings = getSharedPreferences(AppsBuilderApplication.AB_SHARED_PREFERENCES, MODE_PRIVATE);
		if (!settings.contains("first_start"))
			settings.edit().putBoolean("first_start", true).commit();
		// Must be set before super.onCreate, which calls it for a non-secondary launch.
		activityCallback = this;
		super.onCreate(savedInstanceState);
	}

	// Called by the parent onCreate once the main layout is in place
	@Override
	public void callback(AppsBuilderApplication.ABResult result) {
		// Starts init. modeListener then chooses between the pushed message and the splash.
		app.init(this, modeListener);
	}

	/**
	 * Held in a field so the message tap can hand the same listener back to init.
	 */
	private final OnABModeListener modeListener = new OnABModeListener() {
		@Override
		public void callback(AppsBuilderApplication.ABMode mode) {
			if (mode == AppsBuilderApplication.ABMode.PUSH) {
				String text = getIntent().getStringExtra(AppsBuilderApplication.AB_NOTIFICATION_PUSH_INTENT);
				app.getAbMessageBar(AppsBuilderMain.this, false).show(text, "OK", -1, new MessageBar.OnMessageClickListener() {
					@Override
					public void onMessageClick() {
						// Without the extra, init takes the usual start path.
						getIntent().removeExtra(AppsBuilderApplication.AB_NOTIFICATION_PUSH_INTENT);
						app.init(AppsBuilderMain.this, modeListener);
					}
				});
			} else {
				// DEMO and RELEASE: the splash loads the app JSON and opens the first activity.
				getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new AppsBuilderFragmentSplash()).commit();
			}
		}
	};
}
