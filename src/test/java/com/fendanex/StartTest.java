/*
 * Covers the start from launch to the first screen. It checks that category names come from the
 * app JSON, that an empty category list leaves the main activity with the loading error, and that
 * a start still reaches home when app.json is missing from the data folder.
 */
package com.fendanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.File;

import org.junit.Test;

/** Job 1: the start, from the launcher to the first screen, and its error path. */
public class StartTest extends AppTest {

	@Test
	public void startsOnTheCategoryHomeOfTheServedApp() throws Exception {
		Activity home = start(json -> json.optJSONArray("categories").optJSONObject(1).put("nome", "Our website"));
		assertEquals(AppsBuilderFragmentActivityCategory.class, home.getClass());
		assertTrue(shows(home, "Our website"));
		assertTrue(shows(home, "Gallery"));
	}

	@Test
	public void appJsonWithoutCategoriesShowsTheLoadingError() throws Exception {
		// With zero categories no home is opened, so the activity stays AppsBuilderMain.
		Activity main = start(json -> json.put("categories", new org.json.JSONArray()));
		assertEquals(AppsBuilderMain.class, main.getClass());
		assertTrue(shows(main, "Error Loading the App!!\n\rCheck your internet connection!!"));
	}

	@Test
	public void withoutTheServerTheFirstStartUsesTheBundledCache() throws Exception {
		serve(null);
		// Deleted after serve(null), so reaching home with "Members area" shows that the start
		// managed without this file.
		new File(data, "app/1/app.json").delete();
		Activity home = launch(null);
		assertEquals(AppsBuilderFragmentActivityCategory.class, home.getClass());
		assertTrue(shows(home, "Members area"));
	}
}
