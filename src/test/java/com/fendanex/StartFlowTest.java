/*
 * Tests what happens between launch and the first category home: a promo popup whose HTML message
 * goes into a WebView, a mailing-list dialog that rejects a bad email and registers a good one
 * with the server, and a launch from a push message that shows the message first. Each test taps
 * through to AppsBuilderFragmentActivityCategory. The server's request records show which calls
 * were made.
 */
package com.fendanex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** Jobs 3, 4, 17: promo popup, mailing list and push message before the first screen. */
public class StartFlowTest extends AppTest {

	@Test
	public void promoPopupShowsTheServersMessageAndOkGoesOn() throws Exception {
		serve(null);
		// The file is written after serve(null) and before launch, so it is already in the data
		// folder when the app starts.
		Files.writeString(new File(data, "app/1/promo.json").toPath(), "{\"message\":\"<b>Summer sale</b>\"}");
		Activity main = launch(null);
		View popup = main.findViewById(R.id.promopopupContainer);
		assertEquals(View.VISIBLE, popup.getVisibility());
		// The shadow keeps the last loadDataWithBaseURL call, and its data must equal the JSON
		// message with the markup unchanged.
		assertEquals("<b>Summer sale</b>", shadowOf((WebView) popup.findViewById(R.id.content)).getLastLoadDataWithBaseURL().data);
		Activity home = tap(main, "OK");
		assertEquals(AppsBuilderFragmentActivityCategory.class, home.getClass());
		assertTrue(shows(home, "Members area"));
	}

	/**
	 * It is static and takes the test, so other test classes can reuse it; it turns on
	 * "mailinglist" in the app JSON that start is given.
	 */
	static Activity startWithMailingList(AppTest test) throws Exception {
		return test.start(json -> json.getJSONObject("mailinglist").put("enable", true));
	}

	@Test
	public void mailingListAsksAgainForABadEmailAndSendsAGoodOne() throws Exception {
		Activity main = startWithMailingList(this);
		assertTrue(shows(main, "Join our list"));
		TextView email = main.findViewById(R.id.username);
		assertEquals(View.VISIBLE, email.getVisibility());
		email.setText("not-an-email");
		// After the rejected email the same dialog is still up, so the same TextView is reused for
		// the second try.
		tap(main, "OK");
		assertTrue(shows(main, "Please insert a valid email."));
		assertTrue(shows(main, "Join our list"));
		email.setText("ann@mail.example-1.com");
		tap(main, "OK");
		assertFalse(shows(main, "Join our list"));
		// Records hold the path plus the decoded parameters sorted by name, so a lone email
		// parameter gives exactly this string.
		assertTrue(server.records().contains("/app/mailinglist/register email=ann@mail.example-1.com"));
		assertTrue(shows(main, "Thanks!"));
		Activity home = tap(main, "OK");
		assertEquals(AppsBuilderFragmentActivityCategory.class, home.getClass());
	}

	@Test
	public void mailingListCancelGoesStraightHome() throws Exception {
		Activity home = tap(startWithMailingList(this), "Cancel");
		assertEquals(AppsBuilderFragmentActivityCategory.class, home.getClass());
		// No record may start with this path, so Cancel must skip the register call entirely.
		assertFalse(server.records().stream().anyMatch(r -> r.startsWith("/app/mailinglist")));
	}

	@Test
	public void pushLaunchShowsTheMessageThenStartsAsUsual() throws Exception {
		serve(null);
		Activity main = launch(new Intent().putExtra(AppsBuilderApplication.AB_NOTIFICATION_PUSH_INTENT, "Hello push"));
		assertEquals(AppsBuilderMain.class, main.getClass());
		assertTrue(shows(main, "Hello push"));
		// No app.json request is recorded while the push message is up.
		assertFalse(server.records().contains("/app/1/app.json"));
		Activity home = tap(main, "OK");
		assertEquals(AppsBuilderFragmentActivityCategory.class, home.getClass());
		assertTrue(shows(home, "Members area"));
	}
}
