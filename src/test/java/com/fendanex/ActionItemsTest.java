/*
 * Starts the app on the sample data, taps each action item by its label and checks the ACTION_VIEW
 * intent it starts, then goes back home for the next tap.
 */
package com.fendanex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;

/** Job 12: action items open through ACTION_VIEW intents. */
public class ActionItemsTest extends AppTest {

	private static Intent open(Activity home, String text) {
		View v = find(home, text);
		// Climbs from the text to the first ancestor that handles clicks.
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		v.performClick();
		// Idles several times so posted work can finish starting the activity.
		for (int i = 0; i < 5; i++)
			shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(home.getApplication()).getNextStartedActivity();
		// Returns home so the next label can be found on the same screen.
		home.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent;
	}

	@Test
	public void actionItemsStartViewIntents() throws Exception {
		Activity home = start(null);
		assertEquals("tel:+15550100", open(home, "Call us").getDataString());
		assertEquals("mailto:info@example.com", open(home, "Mail us").getDataString());
		// The link resolves against the local test server's port 8089.
		assertEquals("http://127.0.0.1:8089/site/index.html", open(home, "Website link").getDataString());
		Intent sms = open(home, "SMS");
		assertEquals("smsto:+15550100", sms.getDataString());
		assertEquals("Hello", sms.getStringExtra("sms_body"));
	}
}
