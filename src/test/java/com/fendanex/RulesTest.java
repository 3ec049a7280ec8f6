/*
 * Checks the rules the grid and fixed-menu layouts rest on, without starting the app. The first
 * test builds the adapter over grids and checks the column count for each layout name and the grid
 * height from a row count. The second loads the served app JSON and checks category lookup by
 * index path and the integrity check.
 */
package com.fendanex;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.GridView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import com.fendanex.AppsBuilderApplication.ABResult;

/** The rules jobs 5 and 6 rest on: grid columns and height; category paths and the app JSON check. */
public class RulesTest extends AppTest {

	@Test
	public void gridColumnsAndHeight() throws Exception {
		Activity a = Robolectric.setupActivity(Activity.class);
		// Each layout name lines up with the expected column count below; list also gives 2
		// columns.
		String[] layouts = { "grid1", "grid3", "grid4", "grid5", "grid2", "list" };
		int[] columns = { 1, 3, 4, 5, 2, 2 };
		for (int i = 0; i < layouts.length; i++) {
			GridView grid = new GridView(a);
			new AppsBuilderAdapter(a, R.layout.griditem, new JSONArray(), new JSONObject(), false, grid, layouts[i]);
			// A 600-pixel exact width lets the grid lay out so its column count can be read; a
			// height spec of 0 is unspecified.
			grid.measure(MeasureSpec.makeMeasureSpec(600, MeasureSpec.EXACTLY), 0);
			assertEquals(layouts[i], columns[i], grid.getNumColumns());
			// Without a row count the grid keeps wrap-content height.
			assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, grid.getLayoutParams().height);
		}
		GridView grid = new GridView(a);
		new AppsBuilderAdapter(a, R.layout.griditem, new JSONArray(), new JSONObject("{rows:3,row_height:50,cell_margin:[6,0,9,0]}"), false, grid, "grid3");
		// Height is rows times row height plus the first margin, each converted to pixels on its
		// own; at density 1 that is 3 × (50 + 6) = 168.
		assertEquals(3 * (Utilities.getPixelsFromDips(a, 50) + Utilities.getPixelsFromDips(a, 6)), grid.getLayoutParams().height);
	}

	@Test
	public void categoryPathsAndAppJsonCheck() throws Exception {
		Activity a = Robolectric.setupActivity(Activity.class);
		AppsBuilderApplication app = (AppsBuilderApplication) a.getApplication();
		// The app JSON is read from the stub server's data folder, relative to the working
		// directory.
		JSONObject json = new JSONObject(new String(Files.readAllBytes(new File("stubs/server/data/app/1/app.json").toPath()), "UTF-8"));
		app.setJsonApp(a, json);
		// The path 0, 1 picks the first category's second child.
		assertEquals("Our site", AppsBuilderApplication.getABCategory(a, new ArrayList<Integer>(Arrays.asList(0, 1))).optString("nome"));
		// An empty path returns the root object itself, not a copy.
		assertSame(json, AppsBuilderApplication.getABCategory(a, new ArrayList<Integer>()));
		// An index past the end of the categories gives null rather than throwing.
		assertNull(AppsBuilderApplication.getABCategory(a, new ArrayList<Integer>(Arrays.asList(20))));
		assertEquals(ABResult.FAILED, app.checkForIntegrity(a, null));
		assertEquals(ABResult.FAILED, app.checkForIntegrity(a, new JSONObject()));
		// Missing JSON, an empty object and an empty categories array all fail the check; only the
		// full app JSON passes.
		assertEquals(ABResult.FAILED, app.checkForIntegrity(a, new JSONObject("{categories:[]}")));
		assertEquals(ABResult.SUCCESS, app.checkForIntegrity(a, json));
	}
}
