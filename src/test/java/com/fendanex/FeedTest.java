/*
 * Tests the news, web and video feeds and the pager each opens. Most tests call serve, rewrite a
 * served feed file with feed, then launch, so the app loads the edited file. page finds the
 * pager's page by its index argument. web and shared read a page's WebView and the intent wrapped
 * in the share chooser. Other tests check a feed that cannot be reached, a video page with no
 * video, and that back from the pager removes it and its pages.
 */
package com.fendanex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

/** Jobs 8, 9 and 18: news, web and video feeds, their pager and back. */
public class FeedTest extends AppTest {

	/**
	 * Pages opened by link are expected to load this URL, sometimes with a query appended.
	 */
	static final String SITE = "http://127.0.0.1:8089/site/index.html";

	/** Changes a served feed file. */
	void feed(String name, Edit edit) throws Exception {
		// Feed files live under the test data folder as feeds/<name>.json and are rewritten in
		// place as UTF-8.
		File f = new File(data, "feeds/" + name + ".json");
		JSONObject json = new JSONObject(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
		edit.apply(json);
		Files.write(f.toPath(), json.toString().getBytes("UTF-8"));
	}

	/** The view of the slider's page at that index. */
	static View page(Activity a, int index) {
		// The slider sits in content_frame, and its pages are child fragments, so the search goes
		// through the slider's child fragment manager.
		Fragment slider = ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.content_frame);
		for (Fragment f : slider.getChildFragmentManager().getFragments())
			if (f instanceof AppsBuilderFragmentWebView && f.getArguments().getInt("index") == index)
				return f.getView();
		// Failing with a named assertion makes a missing page clear in the report instead of
		// causing a null dereference later.
		throw new AssertionError("no page " + index);
	}

	static ShadowWebView web(Activity a, int index) {
		return shadowOf((WebView) page(a, index).findViewById(R.id.content));
	}

	static Intent shared(Activity a, int menuItem) {
		shadowOf(a).clickMenuItem(menuItem);
		// Sharing goes through a chooser, so the real share intent is the one wrapped in the
		// chooser's EXTRA_INTENT.
		Intent chooser = shadowOf(a.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void newsItemOpensThePagerThereShownInlineOrByLinkAndSharesItsLink() throws Exception {
		serve(null);
		// Only the second item gets a link, so the first page must show inline content and the
		// second must load the link.
		feed("news", json -> json.getJSONArray("items").getJSONObject(1).put("link", SITE + "?n=2"));
		Activity a = tap(launch(null), "News");
		assertTrue(shows(a, "First news"));
		// Tapping the second item opens the pager at index 1, not at the start.
		a = tap(a, "Second news");
		assertEquals(1, ((ViewPager) a.findViewById(R.id.view_pager)).getCurrentItem());
		// With the feed's header info present, the inline page is the header, a style block and
		// the item's content, in that order.
		assertEquals("<h1>News</h1><style type='text/css'>body{font-family:sans-serif}</style><p>The first news in full.</p>",
				web(a, 0).getLastLoadDataWithBaseURL().data);
		assertEquals(SITE + "?n=2", web(a, 1).getLastLoadedUrl());
		assertEquals(SITE + "?n=2", shared(a, R.id.share).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void newsWithoutHeaderOrLinkShowsBareContentAndCannotShare() throws Exception {
		serve(null);
		feed("news", json -> {
			// Dropping infos removes the header, and an empty link leaves nothing to share.
			json.remove("infos");
			json.getJSONArray("items").getJSONObject(0).put("link", "");
		});
		Activity a = tap(tap(launch(null), "News"), "First news");
		assertEquals("<p>The first news in full.</p>", web(a, 0).getLastLoadDataWithBaseURL().data);
		shadowOf(a).clickMenuItem(R.id.share);
		// Without a link no chooser is started, and the app shows a message instead.
		assertNull(shadowOf(a.getApplication()).getNextStartedActivity());
		assertTrue(shows(settle(a), "There is no url to share!"));
	}

	@Test
	public void webFeedItemOpensItsLink() throws Exception {
		serve(null);
		// Without the option object, a web feed item must still open by its link.
		feed("web", json -> json.remove("option"));
		Activity a = tap(tap(launch(null), "Web feed"), "Sample site again");
		assertEquals(1, ((ViewPager) a.findViewById(R.id.view_pager)).getCurrentItem());
		assertEquals(SITE + "?again=1", web(a, 1).getLastLoadedUrl());
	}

	@Test
	public void unreachableFeedSaysSo() throws Exception {
		// Pointing the sixth category at a feed path with no file makes loading fail, so the list
		// shows the connection message.
		Activity a = tap(start(json -> json.getJSONArray("categories").getJSONObject(5).put("url", "/feeds/gone.json")), "Web feed");
		assertTrue(shows(a, "Content not available. Check your internet connection"));
	}

	@Test
	public void pagerWhoseFeedIsGoneCannotShare() throws Exception {
		Activity a = tap(start(null), "News");
		// Deleting the feed after the list is shown but before the pager opens leaves the pager
		// with no feed to build a share intent from.
		new File(data, "feeds/news.json").delete();
		a = tap(a, "First news");
		shadowOf(a).clickMenuItem(R.id.share);
		assertNull(shadowOf(a.getApplication()).getNextStartedActivity());
	}

	@Test
	public void videoItemPlaysItsVideoAndOneWithoutSaysSo() throws Exception {
		serve(null);
		// The content has a link before the video tag, so the player must take the video's src,
		// not the first URL, and keep the upper-case extension and query unchanged.
		feed("video", json -> json.getJSONArray("items").getJSONObject(0).put("content",
				"<a href=\"" + SITE + "\">site</a><video src=\"http://127.0.0.1:8089/media/clip.MP4?t=1\"></video>"));
		Activity a = tap(tap(launch(null), "Videos"), "A clip");
		assertEquals("http://127.0.0.1:8089/media/clip.MP4?t=1", shadowOf((VideoView) page(a, 0).findViewById(R.id.fullvideoview)).getVideoPath());
		// The second item has no video, so its page shows the message instead of a player.
		assertEquals("video not found.", ((TextView) page(a, 1).findViewById(R.id.message)).getText().toString());
	}

	@Test
	public void backFromTheNewsPagerShowsTheList() throws Exception {
		Activity a = tap(tap(start(null), "News"), "First news");
		FragmentManager fm = ((FragmentActivity) a).getSupportFragmentManager();
		assertTrue(fm.findFragmentById(R.id.content_frame) instanceof AppsBuilderFragmentWebViewSlider);
		int entries = fm.getBackStackEntryCount();
		a.onBackPressed();
		// Idling the main looper for 300 ms lets the pop and its transition finish before the back
		// stack is counted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		a = settle(a);
		assertEquals(entries - 1, fm.getBackStackEntryCount());
		assertFalse(fm.findFragmentById(R.id.content_frame) instanceof AppsBuilderFragmentWebViewSlider);
		for (Fragment f : fm.getFragments())
			assertFalse(f instanceof AppsBuilderFragmentWebView && f.isAdded());
		assertTrue(shows(a, "First news") && shows(a, "Second news"));
	}
}
