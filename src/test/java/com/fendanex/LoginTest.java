/*
 * Tests login for protected pages and apps, the options menu, logout and Facebook login. login
 * fills and submits the form. menu asks the activity to fill a fresh menu so tests can check for
 * the logout item, and pageHtml reads the HTML the shown page received. recreated follows the
 * shadow's private controller to the activity that replaced the current one after logout. The
 * server's recorded requests are checked after each login and logout, and the last test calls the
 * auth and server setters directly.
 */
package com.fendanex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.Session;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 2, 13, 14: login for a protected page, the menu (info, reload, logout), Facebook login; the auth and server rules. */
public class LoginTest extends AppTest {

	/**
	 * The logout item is looked up by this id, both to click it and to check whether the menu
	 * offers it.
	 */
	static final int LOGOUT = AppsBuilderApplication.MENU_LOGOUT;

	static Activity login(Activity a, String user, String password) throws Exception {
		((TextView) a.findViewById(R.id.auth_username)).setText(user);
		((TextView) a.findViewById(R.id.auth_password)).setText(password);
		a.findViewById(R.id.auth_ok).performClick();
		return settle(a);
	}

	static Menu menu(Activity a) {
		Menu m = new RoboMenu(a);
		// Filling a fresh menu this way shows exactly which items the activity offers in its
		// current state.
		a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, m);
		return m;
	}

	/** The activity that replaced a after the app recreated it. */
	static Activity recreated(Activity a) throws Exception {
		// The shadow keeps the controller in a private field, so reflection reads it, and get
		// returns whichever activity it now holds.
		return settle(((ActivityController<?>) ReflectionHelpers.getField(shadowOf(a), "controller")).get());
	}

	/** The HTML the shown page's WebView got, null when none. */
	static String pageHtml(Activity a) {
		View page = ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
		var data = shadowOf((WebView) page.findViewById(R.id.content)).getLastLoadDataWithBaseURL();
		// Returns null when the WebView has had no data load yet, as on a page still waiting for
		// login.
		return data == null ? null : data.data;
	}

	@Test
	public void protectedPageAsksForLoginAndOpensForTheRightUser() throws Exception {
		Activity a = tap(start(null), "Members area");
		View form = a.findViewById(R.id.auth);
		assertEquals(View.VISIBLE, form.getVisibility());
		// Cancelling hides the form and leaves the failure message, which the next tap dismisses.
		tap(a, "Cancel");
		assertEquals(View.GONE, form.getVisibility());
		tap(a, "Login failed. Please check your credentials and try again");
		login(a, "demo", "wrong");
		// A wrong password also hides the form and loads no page until the failure message is
		// tapped.
		assertEquals(View.GONE, form.getVisibility());
		assertNull(pageHtml(a));
		tap(a, "Login failed. Please check your credentials and try again");
		assertEquals(View.VISIBLE, form.getVisibility());
		login(a, "demo", "secret");
		assertEquals(View.GONE, form.getVisibility());
		assertTrue(pageHtml(a).contains("Welcome, member."));
		assertNotNull(menu(a).findItem(LOGOUT));
		// The login request must reach the server with the app id, password and user name as form
		// fields.
		assertTrue(server.records().contains("/app/login appid=1&password=secret&username=demo"));
	}

	@Test
	public void protectedAppAsksForLoginAtStartThenOpensItsHome() throws Exception {
		// Turning on auth for the whole app keeps start on the main activity until the user logs
		// in.
		Activity main = start(json -> json.put("pageoption", new JSONObject("{auth:{enable:true}}")));
		assertEquals(AppsBuilderMain.class, main.getClass());
		Activity home = login(main, "demo", "secret");
		assertEquals(AppsBuilderFragmentActivityCategory.class, home.getClass());
		assertTrue(shows(home, "Members area"));
	}

	@Test
	public void homeMenuShowsTheInfoAndReloads() throws Exception {
		Activity home = start(null);
		// Without a login the menu has no logout item.
		assertNull(menu(home).findItem(LOGOUT));
		shadowOf(home).clickMenuItem(R.id.info);
		settle(home);
		assertTrue(shows(home, "Sample app served by the stand-in server."));
		shadowOf(home).clickMenuItem(R.id.reload);
		shadowOf(Looper.getMainLooper()).idle();
		// Reload starts the main activity again.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AppsBuilderMain.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void logoutAfterAPageLoginAsksAndTellsTheServer() throws Exception {
		Activity a = login(tap(start(null), "Members area"), "demo", "secret");
		shadowOf(a).clickMenuItem(LOGOUT);
		settle(a);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Logout first asks for confirmation and only tells the server once OK is clicked.
		assertEquals("Are you sure to logout?", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		dialog.findViewById(R.id.ok).performClick();
		settle(a);
		assertTrue(server.records().contains("/app/logout appid=1"));
		// After logout the app recreates the activity, so later checks must use the new one.
		a = recreated(a);
		assertNull(menu(a).findItem(LOGOUT));
		assertEquals(View.VISIBLE, a.findViewById(R.id.auth).getVisibility());
	}

	@Test
	public void facebookLoginOpensThePageFromTheLoginResultAndLogoutClosesIt() throws Exception {
		Activity a = tap(start(null), "Members area");
		tap(a, "Login with Facebook");
		var cancelled = shadowOf(a).getNextStartedActivityForResult();
		// A cancelled Facebook result counts as a failed login and shows the same message.
		shadowOf(a).receiveResult(cancelled.intent, Activity.RESULT_CANCELED, null);
		tap(settle(a), "Login failed. Please check your credentials and try again");
		assertEquals(View.VISIBLE, a.findViewById(R.id.auth).getVisibility());
		tap(a, "Login with Facebook");
		var started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Session.LOGIN_ACTION, started.intent.getAction());
		assertEquals(64206, started.requestCode);
		// No page HTML is loaded until the Facebook result comes back.
		assertNull(pageHtml(a));
		// The access token in a successful result is registered with the server before the page
		// opens.
		shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("access_token", "tok1"));
		settle(a);
		assertTrue(pageHtml(a).contains("Welcome, member."));
		assertTrue(server.records().contains("/app/facebook/register access_token=tok1"));
		assertNotNull(menu(a).findItem(LOGOUT));
		shadowOf(a).clickMenuItem(LOGOUT);
		settle(a);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		settle(a);
		// Logging out also closes the Facebook session and shows no failure message.
		assertTrue(Session.getActiveSession().isClosed());
		assertFalse(shows(a, "Login failed. Please check your credentials and try again"));
	}

	@Test
	public void authIsAskedOnlyWhenEnabledAndTheServerIsFixedOutsideDemo() throws Exception {
		Activity home = start(null);
		AppsBuilderApplication app = (AppsBuilderApplication) home.getApplication();
		List<Object> results = new ArrayList<>();
		for (String type : new String[] { "{}", "{\"pageoption\":{}}", "{\"pageoption\":{\"auth\":{\"enable\":false}}}" })
			app.checkAuthApp(home, null, new JSONObject(type), results::add, false);
		assertEquals(List.of(AppsBuilderApplication.ABResult.SUCCESS, AppsBuilderApplication.ABResult.SUCCESS, AppsBuilderApplication.ABResult.SUCCESS), results);
		app.checkAuthApp(home, null, new JSONObject("{\"pageoption\":{\"auth\":{}}}"), results::add, false);
		settle(home);
		// Auth present without an enable key counts as enabled: no result is reported and the form
		// is shown.
		assertEquals(3, results.size());
		assertEquals(View.VISIBLE, home.findViewById(R.id.auth).getVisibility());

		String base = home.getString(R.string.baseurl);
		app.setServer(home, "http://127.0.0.2:1");
		// Outside demo mode setServer is ignored and the server stays at the built-in base URL.
		assertEquals(base, app.getServer());
		var demo = AppsBuilderApplication.class.getDeclaredMethod("setAppDemo", boolean.class);
		demo.setAccessible(true);
		demo.invoke(app, true);
		app.setServer(home, "http://127.0.0.2:1");
		// Once demo mode is on, setServer takes effect.
		assertEquals("http://127.0.0.2:1", app.getServer());
		var field = AppsBuilderApplication.class.getDeclaredField("server");
		field.setAccessible(true);
		field.set(app, null);
		// getServer still returns the demo address after the field is nulled, so it does not rest
		// on that field alone.
		assertEquals("http://127.0.0.2:1", app.getServer());
	}
}
