package com.fendanex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import appserver.AppServer;

/**
 * Starts the app on this machine: the server of stubs/server on the data folder named by -Dapp.data,
 * then AppsBuilderMain through the manifest's launcher intent under Robolectric, following the
 * activities the app starts until its screen settles. Prints the texts shown and writes
 * target/screen.png. Its helpers also drive the app in the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	static AppServer server;

	/** Serves the given data folder on the port of R.string.baseurl (one server per test JVM). */
	public static AppServer serve(File data) throws Exception {
		if (server == null) {
			// The port is bound once per JVM. Later calls only point the running server at another
			// folder.
			server = new AppServer(data, 8089);
			server.start();
		} else
			server.setDataDir(data);
		return server;
	}

	/** Launches the app as the launcher does and follows it until it settles. */
	public static Activity launch(Intent extras) throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.fendanex");
		if (extras != null)
			intent.putExtras(extras);
		return settle(open(intent));
	}

	/** Creates, starts and resumes the activity an explicit intent names. */
	public static Activity open(Intent intent) throws Exception {
		// The intent must name a component. setup() creates, starts and resumes the activity.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
	}

	/** Runs the main looper while the app works, opening each activity it starts; returns the one on top. */
	public static Activity settle(Activity activity) throws Exception {
		long quietSince = System.currentTimeMillis();
		long end = quietSince + 15000;
		// Stops after 1.5 s with no new activity, or after 15 s in all. Each activity opened
		// restarts the quiet period.
		while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 1500) {
			shadowOf(Looper.getMainLooper()).idle();
			// Taking the intent removes it from the queue. Intents for other packages are dropped
			// unopened.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals("com.fendanex")) {
				activity = open(next);
				quietSince = System.currentTimeMillis();
			}
			// Gives work on other threads, such as server requests, time to post results back to
			// the looper.
			Thread.sleep(20);
		}
		// Runs whatever was posted after the last pass.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The texts of the visible text views, top to bottom. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		// Skips the whole subtree, so texts under a hidden parent are never listed.
		if (view.getVisibility() != View.VISIBLE)
			return out;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return out;
	}

	@Test
	public void start() throws Exception {
		serve(new File(System.getProperty("app.data", "stubs/server/data")));
		Activity activity = launch(null);
		View decor = activity.getWindow().getDecorView();
		System.out.println("Screen: " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
		for (String text : texts(decor))
			System.out.println("  " + text);
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new android.graphics.Canvas(bitmap));
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/screen.png");
		server.stop();
		// Cleared so a later serve in this JVM starts a new server.
		server = null;
	}
}
