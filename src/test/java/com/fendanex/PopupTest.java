/*
 * Tests a category marked popup that opens as a secondary activity sized to part of the screen.
 * The test checks the window size against the display, closes it with a touch outside, then opens
 * it again and closes it with a configuration change.
 */
package com.fendanex;

import static org.junit.Assert.*;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;

import org.junit.Test;

/** Job 16: a "popup" category opens a sized secondary activity that a touch outside or a rotation closes. */
public class PopupTest extends AppTest {

	@Test
	public void popupCategoryOpensASizedWindowClosedByOutsideTouchOrRotation() throws Exception {
		Activity home = start(json -> json.getJSONArray("categories").getJSONObject(3).put("popup", true));
		Activity popup = tap(home, "Inline page");
		assertEquals(AppsBuilderFragmentActivity.class, popup.getClass());
		// Both extras must be set, marking the window as a secondary activity that shows tablet
		// content.
		assertTrue(popup.getIntent().getBooleanExtra("isSecondaryActivity", false) && popup.getIntent().getBooleanExtra("tabletContent", false));
		DisplayMetrics dm = new DisplayMetrics();
		popup.getWindowManager().getDefaultDisplay().getMetrics(dm);
		WindowManager.LayoutParams p = popup.getWindow().getAttributes();
		// Width is 80% of the display and height is the display minus 100 pixels; a 480 by 800
		// display would give 384 by 700.
		assertEquals(dm.widthPixels * 80 / 100, p.width);
		assertEquals(dm.heightPixels - 100, p.height);
		// A touch at (5, 5) is inside the window and must leave it open.
		popup.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertFalse(popup.isFinishing());
		// A negative x lies left of the window, so this touch counts as outside and finishes the
		// activity.
		popup.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, -200, 5, 0));
		assertTrue(popup.isFinishing());
		popup = tap(home, "Inline page");
		assertEquals(AppsBuilderFragmentActivity.class, popup.getClass());
		// Any configuration change, here the same configuration passed again, closes the popup.
		popup.onConfigurationChanged(popup.getResources().getConfiguration());
		assertTrue(popup.isFinishing());
	}
}
