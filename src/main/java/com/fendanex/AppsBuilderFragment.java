package com.fendanex;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fendanex.AppsBuilderApplication.ABResult;
import com.fendanex.AppsBuilderApplication.DownloadData;
import com.fendanex.Other.MessageBar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base fragment of a category page: reads the category named by "treeCategory", checks its login
 * and prepares its items (the feed or the sub-categories), then calls contentPrepared.
 */
public class AppsBuilderFragment extends Fragment {

	protected View view;
	protected JSONObject json;
	protected boolean home;
	protected JSONArray items;
	// Set by the subclasses; called on the UI thread once items are ready
	protected AppsBuilderApplication.OnJobCompleteListener contentPrepared;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// Without arguments the page is not home.
		home = args != null && args.getBoolean("home", false);
		// An absent path gives the whole app JSON.
		json = AppsBuilderApplication.getABCategory(getActivity(), args != null ? args.getIntegerArrayList("treeCategory") : null);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Subclasses inflate view before calling super.
		return view;
	}

	// The feed slider is popped on back (see AppsBuilderFragmentActivity.onBackPressed)
	public boolean isSlider() {
		return this instanceof AppsBuilderFragmentWebViewSlider;
	}

	protected static boolean isFeedType(String type) {
		return type.equals("news") || type.equals("web") || type.equals("video") || type.equals("gallery");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final Activity activity = getActivity();
		final AppsBuilderApplication app = (AppsBuilderApplication)activity.getApplication();
		// Content is prepared only after the login check answers SUCCESS. FAILED shows a message
		// whose tap shows the login form again.
		app.checkAuthApp(activity, getView(), json, new AppsBuilderApplication.OnABAuthListener() {
			@Override
			public void onAuthListener(ABResult result) {
				if (result == null) {
					// Login cancelled: go back
					Utilities.clearHistory(activity, false);
				} else if (result.equals(ABResult.SUCCESS)) {
					prepareContent(activity, app);
				} else {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							app.getAbMessageBar(activity, true).show("Login failed. Please check your credentials and try again", "OK", -1,
									new MessageBar.OnMessageClickListener() {
										public void onMessageClick() {
											if (activity.findViewById(R.id.auth) != null)
												activity.findViewById(R.id.auth).setVisibility(View.VISIBLE);
										}
									});
						}
					});
				}
			}
		}, home);
	}

	private void prepareContent(final Activity activity, final AppsBuilderApplication app) {
		JSONObject jsonApp = app.getJsonApp(activity);
		if (json != null && isFeedType(json.optString("type"))) {
			// A feed: fetch it, keep it for the sliders and the web view, and show its items
			String url = json.optString("url");
			// A url without a scheme is server-relative: "feeds/1" and "/feeds/1" both become the
			// server followed by "/feeds/1".
			if (Uri.parse(url).getScheme() == null)
				url = app.getServer() + (url.startsWith("/") ? "" : "/") + url;
			// The listener runs on the download thread, not the UI thread.
			Utilities.getRemoteFile(activity, url, null, new AppsBuilderApplication.OnAsyncDownloadCompleteListener() {
				@Override
				public void onAsyncDownloadComplete(DownloadData data) {
					// Starts as FAILED, so a failed download (body "") or an unparsable feed
					// reports FAILED, since JSONObject rejects both.
					ABResult res = ABResult.FAILED;
					try {
						JSONObject feed = new JSONObject(data._result);
						app.setNextFeed(activity, feed);
						// A feed without "items" gets an empty array, so it reports SUCCESS with
						// no rows instead of leaving items null.
						items = feed.optJSONArray("items");
						if (items == null)
							items = new JSONArray();
						res = ABResult.SUCCESS;
					} catch (Exception e) {
						e.printStackTrace();
					}
					notifyContent(activity, res);
				}
			}, false);
		} else {
			// Sub-categories, or the app categories at home
			if (home || json == null || json == jsonApp)
				items = jsonApp != null ? jsonApp.optJSONArray("categories") : null;
			else
				items = json.optJSONArray("child");
			notifyContent(activity, ABResult.SUCCESS);
		}
	}

	private void notifyContent(Activity activity, final ABResult result) {
		// Posted because prepareContent may be running on the download thread.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Skipped when the fragment went away while the feed was loading
				if (contentPrepared != null && isAdded())
					contentPrepared.callback(result);
			}
		});
	}
}
