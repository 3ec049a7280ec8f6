/*
 * Tests the category home screen in three forms: paged grid, list and tablet grid. Each test
 * starts the app with an edit to the app JSON, then checks which panel is visible and which
 * category names appear. The grid test also pages the panel and opens a folder, checking that the
 * old level disappears and the folder's children appear.
 */
package com.fendanex;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Job 5: the category home as grid pages, as a list, on a tablet; a folder opens its children. */
public class CategoryHomeTest extends AppTest {

	@Test
	public void gridHomeShowsPagesAndAFolderOpensItsChildren() throws Exception {
		Activity home = start(null);
		assertEquals(AppsBuilderFragmentActivityCategory.class, home.getClass());
		assertEquals(View.VISIBLE, home.findViewById(R.id.lowpanelH).getVisibility());
		// 14 categories, 3x3 a page: two dots
		ViewGroup dots = home.findViewById(R.id.page_indicator);
		assertEquals(2, dots.getChildCount());
		assertTrue(shows(home, "Members area"));
		// scrolled to the second page, its dot lights up
		View panel = home.findViewById(R.id.lowpanelH);
		// Scrolling by exactly one panel width lands on the second grid page, which should change
		// which indicator dot is lit.
		panel.scrollTo(panel.getWidth(), 0);
		// The lit dot is the more opaque one, so the second dot's alpha must now be higher than
		// the first's.
		assertTrue(dot(dots, 1) > dot(dots, 0));
		tap(home, "Sub-categories");
		// A folder replaces the current level with its children, so a name from the top level must
		// no longer be shown.
		assertTrue(shows(home, "About us") && shows(home, "Our site"));
		assertFalse(shows(home, "Members area"));
	}

	@Test
	public void gridHomeWithoutARowCountFitsItsRowsToTheScreen() throws Exception {
		// Without a row count the grid must size its rows from the screen height and still be the
		// visible home, not fall back to the list.
		Activity home = start(json -> json.getJSONObject("layoutoption").remove("rows"));
		assertEquals(View.VISIBLE, home.findViewById(R.id.lowpanelH).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.listview).getVisibility());
		assertTrue(shows(home, "Sub-categories"));
	}

	// the alpha of a page dot
	static int dot(ViewGroup dots, int i) {
		// The unsigned shift keeps only the top byte of the ARGB colour, giving an alpha from 0 to
		// 255 that never comes out negative.
		return ((android.graphics.drawable.GradientDrawable) dots.getChildAt(i).getBackground()).getColor().getDefaultColor() >>> 24;
	}

	@Test
	public void listHomeShowsRows() throws Exception {
		Activity home = start(json -> json.put("layout", "list"));
		ListView list = home.findViewById(R.id.listview);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.lowpanelH).getVisibility());
		// The list has one row for each of the 14 categories.
		assertEquals(14, list.getAdapter().getCount());
		assertTrue(shows(home, "Sub-categories") && shows(home, "Website"));
	}

	@Test
	@Config(qualifiers = "sw720dp-land")
	public void tabletShowsTheTabletGrid() throws Exception {
		// Removing the second category's image checks that the tablet grid still builds a cell for
		// a category with no picture.
		Activity home = start(json -> json.getJSONArray("categories").getJSONObject(1).remove("img"));
		ViewGroup panel = home.findViewById(R.id.lowpanel);
		assertEquals(View.VISIBLE, panel.getVisibility());
		// The tablet home puts a table, not the phone grid, as the panel's first child.
		assertTrue(panel.getChildAt(0) instanceof android.widget.TableLayout);
		assertTrue(AppStart.texts(panel).containsAll(java.util.Arrays.asList("Sub-categories", "Website", "Gallery", "Members area")));
	}
}
