/*
 * Checks how category pages load into the content WebView: a live site loads by URL, a cached site
 * loads the file's bytes with a base URL, and an inline page loads its HTML. The back helper
 * reaches the WebView's key listener to check whether Back walks the page history. The last test
 * blocks a local server until the page has been left, to check that the late answer raises nothing
 * on any thread.
 */
package com.fendanex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpServer;

/** Job 7: web pages from a site URL, a cached site, inline HTML; back through the page's history. */
public class WebPageTest extends AppTest {

	private static WebView web(Activity a) {
		return a.findViewById(R.id.content);
	}

	/** A second page in the page's history (the shadow keeps none itself), then back to its key listener: true when it went back. */
	private static boolean back(WebView web) {
		shadowOf(web).pushEntryToHistory("http://127.0.0.1:8089/site/index.html");
		shadowOf(web).pushEntryToHistory("http://127.0.0.1:8089/site/other.html");
		// View has no getter for its OnKeyListener, so it is read by reflection from the private
		// mListenerInfo and mOnKeyListener fields; renaming those fields breaks this helper.
		View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(web, "mListenerInfo"), "mOnKeyListener");
		// Both parts must hold: the key is consumed and goBack runs exactly once. A listener that
		// returns true without going back still gives false.
		return keys.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)) && shadowOf(web).getGoBackInvocations() == 1;
	}

	@Test
	public void sitesCachedSitesAndInlinePages() throws Exception {
		Activity home = start(null);
		tap(home, "Website");
		assertEquals("http://127.0.0.1:8089/site/index.html", shadowOf(web(home)).getLastLoadedUrl());
		// For a live site, Back in the page is expected not to go back through the history, unlike
		// the cached site below.
		assertFalse(back(web(home)));
		home.onBackPressed();
		tap(home, "Cached site");
		ShadowWebView.LoadDataWithBaseURL page = shadowOf(web(home)).getLastLoadDataWithBaseURL();
		assertEquals("http://127.0.0.1:8089", page.baseUrl);
		// The page must be the exact file from the data folder, decoded as UTF-8, with the server
		// origin as the base URL so that relative links resolve against it.
		assertEquals(new String(Files.readAllBytes(new File(data, "site/index.html").toPath()), "UTF-8"), page.data);
		assertTrue(back(web(home)));
		home.onBackPressed();
		tap(home, "Inline page");
		assertEquals("<html><body><h1>Inline page</h1><p>Hello.</p></body></html>", shadowOf(web(home)).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void aSchemelessSiteUrlGetsHttp() throws Exception {
		Activity home = start(json -> json.getJSONArray("categories").getJSONObject(1).getJSONObject("option").put("url", "www.example.com/index.html"));
		tap(home, "Website");
		assertEquals("http://www.example.com/index.html", shadowOf(web(home)).getLastLoadedUrl());
	}

	@Test
	public void leavingACachedSiteBeforeItArrivesIsQuiet() throws Exception {
		CountDownLatch release = new CountDownLatch(1);
		// Port 0 lets the system pick a free port. The handler waits on the latch, so the cached
		// page cannot arrive until the test releases it.
		HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		site.createContext("/", exchange -> {
			try {
				release.await();
			} catch (InterruptedException e) {
			}
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("ok".getBytes());
			exchange.close();
		});
		site.start();
		List<Throwable> crashes = new ArrayList<>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Catches uncaught exceptions from every thread, so a crash in the late download fails the
		// empty-list check instead of going unseen; the previous handler is restored in finally.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			Activity home = tap(start(json -> json.getJSONArray("categories").getJSONObject(2).getJSONObject("option")
					.put("url", "http://127.0.0.1:" + site.getAddress().getPort() + "/slow.html")), "Cached site");
			// Leave and settle first, then release the server and settle again, so the answer
			// reaches an activity that has already gone back.
			home.onBackPressed();
			settle(home);
			release.countDown();
			settle(home);
			assertEquals(List.of(), crashes);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
			site.stop(0);
		}
	}
}
