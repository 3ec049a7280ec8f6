package com.fendanex;

import android.app.Activity;

import com.fendanex.AppsBuilderApplication.OnAsyncDownloadCompleteListener;
import com.fendanex.AppsBuilderApplication.OnAsyncJSONDownloadCompleteListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the app JSON from the server, keeping the last good copy in the app's cache folder for
 * starts without network, and the text of pages shown in cache mode.
 */
public class JSONManager {

	private static final String TAG = "JSONManager";

	/** The app JSON (server, else the cached copy, else null); the listener runs on the UI thread. */
	public static void getAppJSON(final Activity activity, final OnAsyncJSONDownloadCompleteListener listener) {
		AppsBuilderApplication app = (AppsBuilderApplication) activity.getApplication();
		final String url = app.getServer() + "/app/" + AppsBuilderApplication.getAppId() + "/app.json";
		final File cache = new File(Utilities.getCacheFolder(activity), "app.json");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A valid answer overwrites the cached copy. An empty or unparsable answer falls
				// back to the cached copy.
				JSONObject json = parse(Utilities.download(activity, url, null, true));
				if (json != null)
					write(cache, json.toString());
				else
					json = parse(read(cache));
				// null when both the server and the cache fail. The listener has to handle that.
				final JSONObject result = json;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.onAsyncDownloadComplete(result);
					}
				});
			}
		}).start();
	}

	/** The text of a page (a server-relative url is joined to the server); "" on failure. */
	public static void getUrlContent(Activity activity, String url, OnAsyncDownloadCompleteListener listener) {
		// Only urls starting with "/" are joined. "page" without a slash is requested as it
		// stands.
		if (url.startsWith("/"))
			url = ((AppsBuilderApplication) activity.getApplication()).getServer() + url;
		Utilities.getRemoteFile(activity, url, null, listener, false);
	}

	private static JSONObject parse(String s) {
		// Blank text counts as no data, so a failed download ("") never replaces the cache.
		if (s == null || s.trim().length() == 0)
			return null;
		try {
			return new JSONObject(s);
		} catch (JSONException e) {
			return null;
		}
	}

	private static String read(File file) {
		if (!file.isFile())
			return null;
		try {
			// Decoded as UTF-8 to match write.
			return new String(Utilities.readAll(new FileInputStream(file)), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static void write(File file, String s) {
		// Creates the cache folder on the first write.
		file.getParentFile().mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(s.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
			}
		}
	}
}
