/*
 * Tests the fixed side-menu layout. Each test sets layout to fixedmenu, optionally picking an
 * autoopen index, and checks that the drawer lists all categories and that the chosen category
 * fills the content. slide drives the drawer animation by hand between opening, picking and
 * checking. The last test runs the login form inside this layout with a wrong and then a right
 * password.
 */
package com.fendanex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Test;

/** Job 6: the fixed side menu lists the categories, opens the auto-open one and shows a picked one; a protected page asks for login there too. */
public class FixedMenuTest extends AppTest {

	/** Runs the drawer's slide: Robolectric draws no frames, so nothing calls computeScroll. */
	private static void slide(DrawerLayout layout) {
		// 50 steps of 20 ms give the drawer one second of simulated time, enough for its scroller
		// to finish.
		for (int i = 0; i < 50; i++) {
			layout.computeScroll();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	@Test
	public void drawerListsCategoriesAutoOpensAndShowsThePickedOne() throws Exception {
		Activity fixed = start(json -> {
			json.put("layout", "fixedmenu");
			// autoopen 3 opens the fourth category on start, which the WebView check below finds
			// as the inline page HTML.
			json.getJSONObject("layoutoption").put("autoopen", 3);
		});
		assertEquals(AppsBuilderFragmentActivityFixed.class, fixed.getClass());
		ListView drawer = fixed.findViewById(R.id.left_drawer_list);
		assertEquals(14, drawer.getAdapter().getCount());
		assertTrue(AppStart.texts(drawer).containsAll(java.util.Arrays.asList("Sub-categories", "Website", "Inline page")));
		WebView web = fixed.findViewById(R.id.content);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Inline page"));
		DrawerLayout layout = fixed.findViewById(R.id.drawer_layout);
		layout.openDrawer(GravityCompat.START);
		slide(layout);
		assertTrue(layout.isDrawerOpen(GravityCompat.START));
		// Clicking row 1 picks the second category, which must close the drawer and load the site
		// URL in the content.
		drawer.performItemClick(null, 1, 1);
		slide(layout);
		assertFalse(layout.isDrawerOpen(GravityCompat.START));
		// The content view is looked up again after settling, not reused from the earlier lookup.
		web = settle(fixed).findViewById(R.id.content);
		assertEquals("http://127.0.0.1:8089/site/index.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void fixedMenuWithoutLayoutOptionsOpensTheFirstCategoryInADefaultDrawer() throws Exception {
		Activity fixed = start(json -> {
			json.put("layout", "fixedmenu");
			json.remove("layoutoption");
		});
		assertEquals(AppsBuilderFragmentActivityFixed.class, fixed.getClass());
		// With no layout options the drawer falls back to 169 dp, converted to pixels for the
		// current density.
		assertEquals(Utilities.getPixelsFromDips(fixed, 169), fixed.findViewById(R.id.left_drawer).getLayoutParams().width);
		assertTrue(shows(fixed, "About us"));
	}

	@Test
	public void protectedPageUnderTheFixedMenuAsksForLoginAndOpensForTheRightUser() throws Exception {
		Activity fixed = start(json -> {
			json.put("layout", "fixedmenu");
			// autoopen 13 is the last of the 14 categories, the protected members page.
			json.getJSONObject("layoutoption").put("autoopen", 13);
		});
		View form = fixed.findViewById(R.id.auth);
		assertEquals(View.VISIBLE, form.getVisibility());
		LoginTest.login(fixed, "demo", "wrong");
		// A wrong password loads no page HTML at all.
		assertNull(LoginTest.pageHtml(fixed));
		// Tapping the failure message dismisses it, after which the login form must be shown
		// again.
		tap(fixed, "Login failed. Please check your credentials and try again");
		assertEquals(View.VISIBLE, form.getVisibility());
		LoginTest.login(fixed, "demo", "secret");
		assertEquals(View.GONE, form.getVisibility());
		assertTrue(LoginTest.pageHtml(fixed).contains("Welcome, member."));
	}
}
