package com.fendanex;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fendanex.AppsBuilderApplication.ABResult;
import com.fendanex.AppsBuilderApplication.DownloadData;
import com.fendanex.AppsBuilderApplication.OnABAuthListener;
import com.fendanex.AppsBuilderApplication.OnAsyncDownloadCompleteListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshAttacher;

/**
 * Static helpers of the app: network, login, navigation, look and gallery.
 */
public class Utilities {

	private static final String TAG = "Utilities";
	/**
	 * Milliseconds, applied to the connect and to each read separately.
	 */
	private static final int TIMEOUT = 15000;
	private static final int CELL_GREY = 0xFFDDDDDD;
	private static final int ACCENT = 0xFF33B5E5;
	/**
	 * Lazily matches up to the first of these extensions, plus an optional query. It stops at
	 * whitespace, quotes and angle brackets, so a URL inside an HTML attribute ends at its quote.
	 * Case-insensitive.
	 */
	private static final Pattern VIDEO_URL = Pattern.compile("https?://[^\\s\"'<>]+?\\.(mp4|3gp|webm|m3u8)(\\?[^\\s\"'<>]*)?", Pattern.CASE_INSENSITIVE);

	/** A batch of files to download; only handed to OnAsyncDownloadQueueCompleteListener. */
	public static class FileRequestQueue {
	}

	/**
	 * GET (params null) or form POST of params; runs on a new thread unless sync. The listener (may
	 * be null) gets the body, "" on failure, on the thread that did the request.
	 */
	public static void getRemoteFile(final Context ctx, final String url, final HashMap<String, String> params,
			final OnAsyncDownloadCompleteListener listener, boolean sync) {
		// _result is never null, only "" on failure, so listeners can trim it directly.
		Runnable job = new Runnable() {
			@Override
			public void run() {
				DownloadData data = new DownloadData();
				data._result = download(ctx, url, params, false);
				if (listener != null)
					listener.onAsyncDownloadComplete(data);
			}
		};
		// With sync the request runs on the caller's thread. Android refuses network on the main
		// thread.
		if (sync)
			job.run();
		else
			new Thread(job).start();
	}

	// Blocking request with the app headers; "" on any failure or an error status
	static String download(Context ctx, String url, Map<String, String> params, boolean json) {
		byte[] body = fetch(ctx, url, params, json);
		try {
			// UTF-8 is always present; the catch only satisfies the checked exception.
			return body == null ? "" : new String(body, "UTF-8");
		} catch (IOException e) {
			return "";
		}
	}

	// The body of a blocking request with the app headers; null on any failure or an error status
	static byte[] fetch(Context ctx, String url, Map<String, String> params, boolean json) {
		HttpURLConnection c = null;
		try {
			c = (HttpURLConnection) new URL(url).openConnection();
			c.setConnectTimeout(TIMEOUT);
			c.setReadTimeout(TIMEOUT);
			for (Map.Entry<String, String> h : getGenericAppsBuilderHeaders(ctx, json).entrySet())
				c.setRequestProperty(h.getKey(), h.getValue());
			// Any non-null params, even an empty map, make a POST. An empty map sends an empty
			// body.
			if (params != null) {
				StringBuilder body = new StringBuilder();
				for (Map.Entry<String, String> p : params.entrySet()) {
					// Form body: {a=1, b=x y} gives "a=1&b=x+y". The order follows the HashMap. A
					// null value sends "key=".
					if (body.length() > 0)
						body.append('&');
					body.append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
				}
				c.setRequestMethod("POST");
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = c.getOutputStream();
				out.write(body.toString().getBytes("UTF-8"));
				out.close();
			}
			// A status of 400 or above counts as failure, and its body is not read.
			if (c.getResponseCode() >= 400)
				return null;
			return readAll(c.getInputStream());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every path, including failure.
			if (c != null)
				c.disconnect();
		}
	}

	/**
	 * Closes the stream, even on failure.
	 */
	static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/** Headers sent with every request to the app server (and WebView pages). */
	public static Map<String, String> getGenericAppsBuilderHeaders(Context context, boolean json) {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("X-AppsBuilder-AppId", String.valueOf(AppsBuilderApplication.getAppId()));
		// The id registerDevice stored from the server's answer.
		headers.put("X-AppsBuilder-Id", AppsBuilderApplication.getAppsBuilderId(context));
		headers.put("X-AppsBuilder-Platform", "android");
		if (json)
			headers.put("Accept", "application/json");
		return headers;
	}

	// The app's own cache folder (app JSON, unpacked cache.zip)
	static File getCacheFolder(Context ctx) {
		// One cache folder per app id, named by the R.string.path_cache format.
		return new File(ctx.getCacheDir(), String.format(ctx.getString(R.string.path_cache), String.valueOf(AppsBuilderApplication.getAppId())));
	}

	private static String server(Activity activity) {
		return ((AppsBuilderApplication) activity.getApplication()).getServer();
	}

	private static JSONObject appJson(Activity activity) {
		return ((AppsBuilderApplication) activity.getApplication()).getJsonApp(activity);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		return info != null && info.isConnected();
	}

	public static boolean servicesConnected(Context context) {
		return GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
	}

	/** Registers this device with the server; the id it answers is kept as the AppsBuilder id. */
	public static void registerDevice(final Activity activity) {
		final Context ctx = activity.getApplicationContext();
		// ANDROID_ID may be missing. Build.MODEL is sent instead.
		String device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		HashMap<String, String> params = new HashMap<String, String>();
		// init registers before setAppId, so the id comes from the resource
		params.put("appid", activity.getString(R.string.app_id));
		params.put("device", TextUtils.isEmpty(device) ? Build.MODEL : device);
		getRemoteFile(ctx, server(activity) + "/app/device/register", params, new OnAsyncDownloadCompleteListener() {
			@Override
			public void onAsyncDownloadComplete(DownloadData result) {
				// A failed request gives "", which keeps the id already stored.
				String id = result._result.trim();
				if (!TextUtils.isEmpty(id))
					AppsBuilderApplication.setAppsBuilderId(ctx, id);
			}
		}, false);
	}

	/**
	 * Shows the activity's login form (R.id.auth) and answers SUCCESS, FAILED or null (cancelled);
	 * an app already logged in answers SUCCESS at once. The listener runs on the UI thread.
	 */
	public static void checkForAppAuth(final Activity activity, View view, final OnABAuthListener listener, final boolean isHome) {
		final AppsBuilderApplication app = (AppsBuilderApplication) activity.getApplication();
		// The logout button stands for "logged in", so the form is skipped.
		if (app.getButtonLogoutEnabled()) {
			listener.onAuthListener(ABResult.SUCCESS);
			return;
		}
		View found = activity.findViewById(R.id.auth);
		if (found == null && view != null)
			found = view.findViewById(R.id.auth);
		// No login form at all answers FAILED.
		if (found == null) {
			listener.onAuthListener(ABResult.FAILED);
			return;
		}
		final View form = found;
		final EditText username = (EditText) form.findViewById(R.id.auth_username);
		final EditText password = (EditText) form.findViewById(R.id.auth_password);
		form.setVisibility(View.VISIBLE);

		// Facebook login only when the app JSON names a Facebook app id
		JSONObject json = app.getJsonApp(activity);
		final String fbId = json != null ? json.optString("facebook", "") : "";
		View facebook = form.findViewById(R.id.auth_facebook);
		if (facebook != null) {
			facebook.setVisibility(TextUtils.isEmpty(fbId) ? View.GONE : View.VISIBLE);
			facebook.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					app.facebookLoginClicked(activity, fbId, null, new OnABAuthListener() {
						@Override
						public void onAuthListener(final ABResult result) {
							// The Facebook listener's thread is not fixed, so the UI work is
							// posted.
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									form.setVisibility(View.GONE);
									if (result == ABResult.SUCCESS)
										loggedIn(activity, isHome);
									listener.onAuthListener(result);
								}
							});
						}
					});
				}
			});
		}

		form.findViewById(R.id.auth_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftwareKeyboard(activity);
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("username", username.getText().toString());
				params.put("password", password.getText().toString());
				params.put("appid", String.valueOf(AppsBuilderApplication.getAppId()));
				getRemoteFile(activity, server(activity) + "/app/login", params, new OnAsyncDownloadCompleteListener() {
					@Override
					public void onAsyncDownloadComplete(final DownloadData result) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								form.setVisibility(View.GONE);
								// Only "1", after trimming, means success. A failed request ("")
								// is FAILED.
								if (result._result.trim().equals("1")) {
									// The authentication timeout is set only for the server login,
									// not for Facebook.
									app.setTimeoutAuthentication(activity);
									loggedIn(activity, isHome);
									listener.onAuthListener(ABResult.SUCCESS);
								} else
									listener.onAuthListener(ABResult.FAILED);
							}
						});
					}
				}, false);
			}
		});

		form.findViewById(R.id.auth_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftwareKeyboard(activity);
				form.setVisibility(View.GONE);
				// null means cancelled. AppsBuilderFragment then pops the page.
				listener.onAuthListener(null);
			}
		});
	}

	/** A login (server or Facebook) done: the menu offers logout. */
	private static void loggedIn(Activity activity, boolean isHome) {
		((AppsBuilderApplication) activity.getApplication()).setButtonLogout(true, isHome);
		// A FragmentActivity needs the support call to rebuild its menu.
		if (activity instanceof FragmentActivity)
			((FragmentActivity) activity).supportInvalidateOptionsMenu();
		else
			activity.invalidateOptionsMenu();
	}

	/** Server logout; the listener gets the server's answer ("1" when done). */
	public static void logout(Activity activity, OnAsyncDownloadCompleteListener listener) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("appid", String.valueOf(AppsBuilderApplication.getAppId()));
		getRemoteFile(activity, server(activity) + "/app/logout", params, listener, false);
	}

	public static void hideSoftwareKeyboard(final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View focus = activity.getCurrentFocus();
				if (focus == null)
					focus = activity.getWindow().getDecorView();
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null)
					imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
			}
		});
	}

	/** The home activity: the fixed menu for a "fixedmenu*" layout, else the category grid. */
	public static Intent getFirstIntentApp(Activity activity) {
		JSONObject json = appJson(activity);
		String layout = json != null ? json.optString("layout", "") : "";
		// Any layout starting with "fixedmenu" opens the fixed menu. With no app JSON the category
		// grid opens.
		Intent intent = new Intent(activity, layout.startsWith("fixedmenu") ? AppsBuilderFragmentActivityFixed.class
				: AppsBuilderFragmentActivityCategory.class);
		intent.putExtra("home", true);
		return intent;
	}

	public static JSONObject getMailingListEnabled(Activity activity) {
		JSONObject json = appJson(activity);
		JSONObject ml = json != null ? json.optJSONObject("mailinglist") : null;
		// Never null: an empty object when the app has no mailing list.
		return ml != null ? ml : new JSONObject();
	}

	/** Inflates dialog_login over the activity's content and returns it. */
	public static View inflateLoginView(Activity activity) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		View view = activity.getLayoutInflater().inflate(R.layout.dialog_login, content, false);
		// Added over the content. prepareRunnableAuth's buttons remove it.
		content.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return view;
	}

	/** ok / cancel of the view run the Runnables; cancel also removes the view (ok too when removeOnOk). */
	public static void prepareRunnableAuth(Activity activity, final View view, final Runnable ok, final Runnable cancel, final boolean removeOnOk) {
		view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removed before ok runs, so ok sees the view already detached.
				if (removeOnOk)
					removeView(view);
				if (ok != null)
					ok.run();
			}
		});
		view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeView(view);
				if (cancel != null)
					cancel.run();
			}
		});
	}

	private static void removeView(View view) {
		if (view.getParent() instanceof ViewGroup)
			((ViewGroup) view.getParent()).removeView(view);
	}

	public static void prepareDialogStyle(Activity activity, View view) {
		if (view == null)
			return;
		int pad = getPixelsFromDips(activity, 16);
		view.setBackgroundColor(Color.WHITE);
		view.setPadding(pad, pad, pad, pad);
		// keeps touches from reaching what lies below
		view.setClickable(true);
	}

	/** Unpacks the asset zip into the app's cache folder. */
	public static void unzipAssetFile(Context context, String asset) {
		File folder = getCacheFolder(context);
		ZipInputStream zip = null;
		try {
			zip = new ZipInputStream(context.getAssets().open(asset));
			ZipEntry entry;
			byte[] buf = new byte[8192];
			while ((entry = zip.getNextEntry()) != null) {
				// Entry names are resolved inside the cache folder. Existing files are
				// overwritten.
				File out = new File(folder, entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				// A zip may omit directory entries, so parents are created for each file.
				out.getParentFile().mkdirs();
				FileOutputStream fos = new FileOutputStream(out);
				try {
					int n;
					while ((n = zip.read(buf)) > 0)
						fos.write(buf, 0, n);
				} finally {
					fos.close();
				}
			}
		} catch (IOException e) {
			// An error stops the unpacking. Files already written stay.
			e.printStackTrace();
		} finally {
			try {
				if (zip != null)
					zip.close();
			} catch (IOException e) {
			}
		}
	}

	public static void startActivity(Activity activity, Intent intent, boolean clearTask, boolean finish) {
		startActivity(activity, intent, clearTask, finish, true);
	}

	/** Posted to the UI thread, so safe from any thread. */
	public static void startActivity(final Activity activity, final Intent intent, final boolean clearTask, final boolean finish, final boolean animate) {
		// Posted even from the UI thread, so the start happens after this method returns.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// NEW_TASK|CLEAR_TASK starts a fresh task, and the activities already on it are
				// dropped.
				if (clearTask)
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				try {
					activity.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
					// With no activity for the intent, nothing is animated or finished, and the
					// caller stays.
					return;
				}
				if (animate)
					activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				if (finish)
					activity.finish();
			}
		});
	}

	/** The fragment showing the category, with its arguments. */
	public static Fragment getFragment(Activity activity, JSONObject category, ArrayList<Integer> treePath) {
		String type = category.optString("type", "");
		Bundle args = new Bundle();
		args.putIntegerArrayList("treeCategory", treePath);
		// "popup" becomes tabletContent, which sends the page to a secondary activity.
		args.putBoolean("tabletContent", category.optBoolean("popup", false));
		args.putBoolean("home", false);
		Class<?> cls;
		if (type.equals("webpage")) {
			cls = AppsBuilderFragmentWebView.class;
			args.putBoolean("webview", true);
		} else if (type.equals("map"))
			cls = AppsBuilderFragmentMap.class;
		else if (type.equals("action")) {
			cls = AppsBuilderFragmentActionView.class;
			args.putString("uri", category.optString("uri", ""));
			args.putString("itype", category.optString("itype", ""));
			args.putString("sms_body", category.optString("sms_body", ""));
		} else // folder and the feeds
			cls = AppsBuilderFragmentCategory.class;
		Fragment fragment = Fragment.instantiate(activity, cls.getName());
		fragment.setArguments(args);
		return fragment;
	}

	public static boolean isPopupActivity(Activity activity) {
		Intent intent = activity.getIntent();
		// Both extras are needed. openItem's intent carries tabletContent through the copied
		// arguments.
		return intent != null && intent.getBooleanExtra("isSecondaryActivity", false) && intent.getBooleanExtra("tabletContent", false);
	}

	public static boolean isPopupTouchOutOfBounds(Activity activity, MotionEvent event) {
		int x = (int) event.getX(), y = (int) event.getY();
		// The slop tolerates touches just past the edge: with slop 16 and width 500, x from -16 to
		// 516 counts as inside.
		int slop = ViewConfiguration.get(activity).getScaledWindowTouchSlop();
		View decor = activity.getWindow().getDecorView();
		return x < -slop || y < -slop || x > decor.getWidth() + slop || y > decor.getHeight() + slop;
	}

	/** Pops the fragment back stack: all of it, or only the top entry. */
	public static void clearHistory(Activity activity, boolean all) {
		if (!(activity instanceof FragmentActivity))
			return;
		FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
		try {
			// all pops every entry, the first one included. Otherwise only the top entry is
			// popped.
			if (all)
				fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			else
				fm.popBackStack();
		} catch (IllegalStateException e) {
			// state already saved
			e.printStackTrace();
		}
	}

	public static void finishActivity(Activity activity) {
		activity.finish();
	}

	/** A spinner over the view (a FrameLayout such as android.R.id.content). */
	public static void showFragmentLoadingAnimation(View view) {
		if (!(view instanceof ViewGroup))
			return;
		ProgressBar progress = new ProgressBar(view.getContext());
		progress.setIndeterminate(true);
		((ViewGroup) view).addView(progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public static boolean isTablet(Context context) {
		// A screen counts as a tablet when its smallest width is 600dp or more.
		return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
	}

	public static int getPixelsFromDips(Context context, int dips) {
		return (int) (dips * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static boolean hasJellyBean() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	public static int getScreenOrientation(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		return dm.widthPixels > dm.heightPixels ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
	}

	/** "#RRGGBB" with an alpha 0..1 as an ARGB int; null, "" or "#" give transparent. */
	public static int getFlatColor(String hex, double alpha) {
		// null, blank or "#" alone give transparent.
		if (hex == null || hex.trim().length() <= 1)
			return Color.TRANSPARENT;
		try {
			// A missing "#" is added, so "FF0000" parses too.
			int rgb = Color.parseColor(hex.trim().startsWith("#") ? hex.trim() : "#" + hex.trim());
			// Alpha is clamped to 0..1 and replaces any alpha in hex: 0.5 gives round(127.5) =
			// 128.
			int a = (int) Math.round(Math.max(0, Math.min(1, alpha)) * 255);
			return (a << 24) | (rgb & 0xFFFFFF);
		} catch (IllegalArgumentException e) {
			return Color.TRANSPARENT;
		}
	}

	public static Drawable getTabletCellBgColor(Activity activity, boolean home, JSONObject cell) {
		String color = cell != null ? cell.optString("bg_bgcolor", null) : null;
		// A missing or blank colour gives the grey cell.
		if (color == null || color.trim().length() <= 1)
			return new ColorDrawable(CELL_GREY);
		return new ColorDrawable(getFlatColor(color, cell.optDouble("bg_bgalpha", 1)));
	}

	public static int getTabletTitleColor(Activity activity, boolean home, JSONObject cell) {
		String color = cell != null ? cell.optString("title_color", null) : null;
		if (color == null || color.trim().length() <= 1)
			return Color.BLACK;
		return getFlatColor(color, cell.optDouble("title_alpha", 1));
	}

	public static int getTabletFeedBackground(Activity activity) {
		return Color.DKGRAY;
	}

	/** Applies the text style named by style (an object of the app's "layoutoption"). */
	public static void setFont(Activity activity, TextView view, String style, boolean keepSize, boolean forceBlack) {
		JSONObject json = appJson(activity);
		JSONObject layout = json != null ? json.optJSONObject("layoutoption") : null;
		JSONObject font = layout != null && style != null ? layout.optJSONObject(style) : null;
		if (font != null) {
			// Size in sp. keepSize leaves the view's size as it is.
			if (!keepSize && font.has("size"))
				view.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) font.optDouble("size", 14));
			if (font.has("color"))
				view.setTextColor(getFlatColor(font.optString("color"), 1));
			// Without "bold" the style resets the text to NORMAL.
			view.setTypeface(view.getTypeface(), font.optBoolean("bold", false) ? Typeface.BOLD : Typeface.NORMAL);
		}
		// Overrides any style colour.
		if (forceBlack)
			view.setTextColor(Color.BLACK);
	}

	private static ActionBar actionBar(Activity activity) {
		return activity instanceof ActionBarActivity ? ((ActionBarActivity) activity).getSupportActionBar() : null;
	}

	private static void setTitle(Activity activity, CharSequence title) {
		ActionBar ab = actionBar(activity);
		if (ab != null)
			ab.setTitle(title);
		else
			activity.setTitle(title);
	}

	/** Title from the JSON "nome"; at home the app label when it has none. */
	public static void setIconTitleActionBar(Activity activity, boolean home, JSONObject json) {
		if (activity == null)
			return;
		CharSequence title = json != null ? json.optString("nome", "") : "";
		// Only at home does the app label fill a missing "nome".
		if (home && TextUtils.isEmpty(title))
			title = activity.getApplicationInfo().loadLabel(activity.getPackageManager());
		setTitle(activity, title);
	}

	public static void setTitleActionBar(Activity activity, JSONObject json) {
		if (activity != null && json != null)
			setTitle(activity, json.optString("nome", ""));
	}

	public static void setIconMenu(Activity activity, String name, MenuItem item) {
		if (item == null)
			return;
		if ("share".equals(name))
			item.setIcon(android.R.drawable.ic_menu_share);
		else if ("info".equals(name) || "credits".equals(name))
			item.setIcon(android.R.drawable.ic_menu_info_details);
		else if ("save".equals(name))
			item.setIcon(android.R.drawable.ic_menu_save);
		MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
	}

	/**
	 * A plain background colour for the root from the layout option "bgcolor" (the app's layout
	 * option when null); with isMenu also for its menu panel (menuId), white when none and opaqueMenu.
	 * image and colorScheme: nothing configures them yet.
	 */
	public static void setBackgrounds(Activity activity, View root, int menuId, boolean isMenu, JSONObject layoutOption,
			String image, boolean opaqueMenu, JSONObject colorScheme) {
		if (root == null)
			return;
		if (layoutOption == null) {
			JSONObject json = appJson(activity);
			layoutOption = json != null ? json.optJSONObject("layoutoption") : null;
		}
		// No layoutoption, or no colour, gives 0 (transparent), and the root is left untouched.
		int color = layoutOption != null ? getFlatColor(layoutOption.optString("bgcolor", null), layoutOption.optDouble("bgalpha", 1)) : 0;
		if (color != Color.TRANSPARENT)
			root.setBackgroundColor(color);
		View menu = isMenu ? root.findViewById(menuId) : null;
		// The menu takes the same colour. Without one it turns white only when opaqueMenu.
		if (menu != null && color != Color.TRANSPARENT)
			menu.setBackgroundColor(color);
		else if (menu != null && opaqueMenu)
			menu.setBackgroundColor(Color.WHITE);
	}

	public static Drawable getDrawableSelector(Activity activity) {
		StateListDrawable selector = new StateListDrawable();
		// The pressed state comes first: StateListDrawable takes the first match, and the empty
		// set matches every state.
		selector.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(0x80000000 | (ACCENT & 0xFFFFFF)));
		selector.addState(new int[] {}, new ColorDrawable(Color.TRANSPARENT));
		return selector;
	}

	public static void setLayoutActionBar(ActionBarActivity activity, boolean home) {
		ActionBar ab = activity.getSupportActionBar();
		if (ab == null)
			return;
		ab.show();
		ab.setDisplayHomeAsUpEnabled(!home);
	}

	public static PullToRefreshAttacher setLayoutPtrHeader(Activity activity) {
		return PullToRefreshAttacher.get(activity);
	}

	public static int getActionBarHeight(Activity activity) {
		ActionBar ab = actionBar(activity);
		// getHeight is 0 before layout, so the theme's actionBarSize is used instead.
		if (ab != null && ab.getHeight() > 0)
			return ab.getHeight();
		TypedValue tv = new TypedValue();
		if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
			return TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources().getDisplayMetrics());
		return 0;
	}

	public static void setProgressHeaderColor(Activity activity, View view, int id) {
		View v = view != null ? view.findViewById(id) : null;
		if (!(v instanceof ProgressBar))
			return;
		ProgressBar bar = (ProgressBar) v;
		Drawable d = bar.isIndeterminate() ? bar.getIndeterminateDrawable() : bar.getProgressDrawable();
		// mutate keeps the tint off the drawable state other bars share.
		if (d != null)
			d.mutate().setColorFilter(ACCENT, PorterDuff.Mode.SRC_IN);
	}

	/** Shows the loading layout and its spinner. */
	public static void setLayoutLoading(Activity activity, View view, int layoutId, int progressId) {
		View layout = view.findViewById(layoutId);
		if (layout == null)
			return;
		layout.setVisibility(View.VISIBLE);
		// Brought to front so it covers the content.
		layout.bringToFront();
		View progress = layout.findViewById(progressId);
		if (progress != null)
			progress.setVisibility(View.VISIBLE);
	}

	/** Fades hide out and show in; either may be null. */
	public static void showContentAnimation(Activity activity, View show, View hide) {
		// Acts only when visibility changes, so repeated calls don't replay the fade.
		if (hide != null && hide.getVisibility() == View.VISIBLE) {
			hide.startAnimation(AnimationUtils.loadAnimation(hide.getContext(), android.R.anim.fade_out));
			hide.setVisibility(View.GONE);
		}
		if (show != null && show.getVisibility() != View.VISIBLE) {
			show.setVisibility(View.VISIBLE);
			show.startAnimation(AnimationUtils.loadAnimation(show.getContext(), android.R.anim.fade_in));
		}
	}

	/** Adverts come from an ad service, which this app has none of here: nothing to show. */
	public static void setAdv(Activity activity, View view) {
	}

	/** Banners come from an ad service, which this app has none of here: nothing to show. */
	public static void setBanners(Activity activity, View view, JSONObject layoutOption, JSONObject banner) {
	}

	/** The first http(s) URL of a video file in the text; "" when none. */
	public static String getVideoUrl(String content) {
		if (content == null)
			return "";
		Matcher m = VIDEO_URL.matcher(content);
		return m.find() ? m.group() : "";
	}

	public static void setWebViewOptions(Activity activity, Activity context, WebView webView,
			final AppsBuilderFragmentWebView fragment, JSONObject option) {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				fragment.cancelLoadingView();
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				try {
					fragment.setValue(progress);
				} catch (NullPointerException e) {
					// layout without a progress bar
				}
			}
		});
	}

	/** Saves the image at url in the device gallery and returns its Uri. */
	public static Uri retrieveBitmapPathAndCreateMediaInGallery(Activity activity, String title, String desc, String url) throws IOException {
		// A leading "/" joins the url to the server.
		final String full = url.startsWith("/") ? server(activity) + url : url;
		final Context ctx = activity.getApplicationContext();
		final Bitmap[] bitmap = new Bitmap[1];
		Runnable load = new Runnable() {
			@Override
			public void run() {
				byte[] image = fetch(ctx, full, null, false);
				if (image != null)
					bitmap[0] = BitmapFactory.decodeByteArray(image, 0, image.length);
			}
		};
		// no network on the main thread: a worker, joined
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Thread t = new Thread(load);
			t.start();
			try {
				// The main thread waits until the download ends, for up to the request timeouts.
				// If interrupted, the flag is restored and an image not yet loaded raises
				// IOException.
				t.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		} else
			load.run();
		if (bitmap[0] == null)
			throw new IOException("No image at " + full);
		String saved = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap[0], title, desc);
		// insertImage answers null when the gallery does not take the image.
		if (saved == null)
			throw new IOException("Gallery refused " + full);
		return Uri.parse(saved);
	}
}
