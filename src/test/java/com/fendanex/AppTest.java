package com.fendanex;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import appserver.AppServer;

/** Base of the app's tests: a copy of the sample data served on this machine, and the app driven as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/** A change to the served app JSON. */
	protected interface Edit {
		void apply(JSONObject json) throws Exception;
	}

	protected AppServer server;
	protected File data;

	/** Serves a copy of the sample data, its app JSON changed by edit (may be null). */
	protected File serve(Edit edit) throws Exception {
		Path from = new File("stubs/server/data").toPath();
		// Each call serves a new temp copy, so edits never reach stubs/server/data.
		Path to = Files.createTempDirectory("appdata");
		try (Stream<Path> files = Files.walk(from)) {
			for (Path p : (Iterable<Path>) files::iterator)
				if (!Files.isDirectory(p)) {
					// Files.copy does not create parent folders.
					Files.createDirectories(to.resolve(from.relativize(p)).getParent());
					Files.copy(p, to.resolve(from.relativize(p)), StandardCopyOption.REPLACE_EXISTING);
				}
		}
		data = to.toFile();
		if (edit != null)
			edit(edit);
		// Points the shared server at this copy.
		server = AppStart.serve(data);
		return data;
	}

	/** Changes the served app JSON. */
	protected void edit(Edit edit) throws Exception {
		// Rewrites the copy in place, so later requests see the change.
		File app = new File(data, "app/1/app.json");
		JSONObject json = new JSONObject(new String(Files.readAllBytes(app.toPath()), "UTF-8"));
		edit.apply(json);
		Files.write(app.toPath(), json.toString().getBytes("UTF-8"));
	}

	/** Starts the app on the served data and returns the screen it settles on. */
	protected Activity start(Edit edit) throws Exception {
		serve(edit);
		return AppStart.launch(null);
	}

	protected static Activity launch(Intent extras) throws Exception {
		return AppStart.launch(extras);
	}

	protected static Activity settle(Activity activity) throws Exception {
		return AppStart.settle(activity);
	}

	/** The visible view showing exactly this text. */
	protected static View find(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		assertNotNull("no view shows \"" + text + "\" in " + AppStart.texts(activity.getWindow().getDecorView()), view);
		return view;
	}

	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE)
			return null;
		// Matches the whole text exactly, and only on visible views.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// Returns the first match, depth first in child order.
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	protected static boolean shows(Activity activity, String text) {
		// Unlike find(Activity, String), this does not fail when no view matches.
		return find(activity.getWindow().getDecorView(), text) != null;
	}

	/** Taps the view showing the text (or the list row / cell holding it) and lets the app settle. */
	protected static Activity tap(Activity activity, String text) throws Exception {
		View view = find(activity, text);
		// Climbs to a view with a click listener, but stops at a direct child of an AdapterView.
		// List rows take item clicks, not performClick.
		while (!view.hasOnClickListeners() && view.getParent() instanceof View && !(view.getParent() instanceof android.widget.AdapterView))
			view = (View) view.getParent();
		if (view.getParent() instanceof android.widget.AdapterView) {
			android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
			int position = list.getPositionForView(view);
			list.performItemClick(view, position, list.getItemIdAtPosition(position));
		} else
			view.performClick();
		return settle(activity);
	}
}
