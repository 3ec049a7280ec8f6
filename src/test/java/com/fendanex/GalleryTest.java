/*
 * Tests the gallery: its thumbnail grid and the full-screen pager a thumbnail opens. open finds
 * the grid as the last child of the list, checks its two image cells and clicks one. The pager's
 * menu then shows image info, saves the image through MediaStore and shares it. The recorded
 * inserts and the started chooser are read back to check each action. The other tests blank a
 * description, point an image at a missing file and give the pager an empty feed.
 */
package com.fendanex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver.InsertStatement;

import uk.co.senab.photoview.PhotoView;

/** Job 10: the gallery's thumbnails, its full-screen pager and the pager's menu. */
public class GalleryTest extends AppTest {

	static final Uri IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

	static Activity open(Activity a, int cell) throws Exception {
		ViewGroup list = (ViewGroup) a.findViewById(R.id.list);
		// The grid is taken as the last child of the list container.
		GridView grid = (GridView) list.getChildAt(list.getChildCount() - 1);
		// The served gallery feed has two images, so the grid must hold exactly two cells.
		assertEquals(2, grid.getChildCount());
		assertNotNull(grid.getChildAt(cell).findViewById(R.id.image));
		// The click passes the cell's view, position and adapter id, as a real tap would.
		grid.performItemClick(grid.getChildAt(cell), cell, grid.getItemIdAtPosition(cell));
		return settle(a);
	}

	@Test
	public void thumbnailOpensThePagerWithInfoSaveAndShare() throws Exception {
		Activity a = tap(start(null), "Gallery");
		// Opening the second thumbnail must start the pager on item 1, not on the first image.
		a = open(a, 1);
		ViewPager pager = (ViewPager) a.findViewById(R.id.view_pager);
		assertTrue(pager instanceof AppsBuilderFragmentGallerySlider.HackyViewPager);
		assertEquals(1, pager.getCurrentItem());
		assertTrue(pager.getChildAt(0) instanceof PhotoView);

		shadowOf(a).clickMenuItem(R.id.image_info);
		assertTrue(shows(settle(a), "TITLE: Green\n\nDESCRIPTION:Second photo"));

		shadowOf(a).clickMenuItem(R.id.save);
		assertTrue(shows(settle(a), "Image Green has been saved in Gallery"));
		List<InsertStatement> saved = shadowOf(a.getContentResolver()).getInsertStatements();
		assertEquals(IMAGES, saved.get(0).getUri());
		// Saving inserts one row into external images, named after the image's title.
		assertEquals("Green", saved.get(0).getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));

		shadowOf(a).clickMenuItem(R.id.share);
		Intent chooser = shadowOf(a.getApplication()).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
		// The shared stream is the external images URI with id 2 appended, not the image's web
		// address.
		assertEquals(Uri.withAppendedPath(IMAGES, "2"), stream);
	}

	@Test
	public void imageWithoutDescriptionOrFileShowsTitleOnlyAndIsNotSaved() throws Exception {
		serve(null);
		File f = new File(data, "feeds/gallery.json");
		Files.write(f.toPath(), new String(Files.readAllBytes(f.toPath()), "UTF-8")
				.replace("First photo", "").replace("\"content\": \"/images/photo1", "\"content\": \"/images/gone").getBytes("UTF-8"));
		Activity a = open(tap(launch(null), "Gallery"), 0);
		shadowOf(a).clickMenuItem(R.id.image_info);
		assertTrue(shows(settle(a), "TITLE: Red"));
		shadowOf(a).clickMenuItem(R.id.save);
		// Info then shows only the title, and saving neither shows the saved message nor inserts
		// any row.
		assertFalse(shows(settle(a), "Image Red has been saved in Gallery"));
		assertTrue(shadowOf(a.getContentResolver()).getInsertStatements().isEmpty());
	}

	@Test
	public void pagerOverAFeedWithoutItemsHasNoInfo() throws Exception {
		Activity a = tap(start(null), "Gallery");
		((AppsBuilderApplication) a.getApplication()).setNextFeed(a, new JSONObject());
		a = open(a, 0);
		shadowOf(a).clickMenuItem(R.id.image_info);
		assertTrue(shows(settle(a), "No info are available!"));
	}
}
