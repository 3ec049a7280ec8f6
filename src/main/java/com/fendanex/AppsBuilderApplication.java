/*
 * Holds the app-wide state of a generated app: which startup mode to use, the server address, the
 * app id, the cached app JSON and feeds, layout and logout flags, and Facebook login state. `init`
 * runs first from the launching activity and reports DEMO, RELEASE or PUSH to its listener. Later
 * calls read the flags it reset and the server it stored. The app JSON and some settings are
 * cached in fields, some of them static and so shared by every instance, and are mirrored in the
 * AB_SHARED_PREFERENCES file, so getters fall back to the stored copy when the field is empty.
 * Category lookups walk the cached app JSON by a list of positions, and Facebook login reports
 * back through the `Session.StatusCallback` this class implements.
 */
package com.fendanex;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.fendanex.Other.MessageBar;
import com.facebook.Session;
import com.facebook.SessionState;
import com.google.android.gms.location.LocationClient;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppsBuilderApplication extends Application implements Session.StatusCallback {

	private static final String TAG = "AppsBuilderApplication";
    private Activity activity;

	/**
	 * Intent extra key. When the launching intent carries it, `init` skips all setup and reports
	 * PUSH.
	 */
	public static final String AB_NOTIFICATION_PUSH_INTENT = "com.fendanex.PUSH_INTENT";
	public static final String AB_SHARED_PREFERENCES = "com.fendanex.AB_SHARED_PREFERENCES";
	private boolean demo;

	/**
	 * Static so `getAppId` works without an instance. It stays 0 until `setAppId` runs, which
	 * `init` does only in release mode.
	 */
	private static int APP_ID;

	private JSONObject feeds;
	/**
	 * Static, so every instance sees the same parsed app JSON; `getJsonApp` fills it from
	 * preferences when it is null.
	 */
	private static JSONObject jsonApp;
	public static LocationClient mLocationClient;

	public boolean facebookSessionStarted = false;
	private boolean gpsEnabled, buttonMenuLogout, buttonMenuLogoutHome;
	private boolean noLandscape;
	private String server;
	private MediaPlayer player;
	private static WebView advWebView;
	
	public static final int AB_NOTIFICATION_AUDIO =0;
	public static final int AB_NOTIFICATION_PUSH=1;
	public static final String AB_BROADCAST="com.appsbuilder.intent.action.broadcast";
	public static final String AB_SERVICES="com.appsbuilder.intent.action.services";
	
	public static final int MENU_LOGOUT = 16777201;

    /**
     * 1024 * 1024 * 4 = 4,194,304, passed to `BitmapLruImageCache` as its size when
     * `getImageLoader` first runs.
     */
    private static final int MEMORY_CACHE = 1024 * 1024 * 4;
	private static RequestQueue requestImgQueue;
	private static ImageLoader mImageLoader;
	private static ImageLoader.ImageCache mImageCache;

	@SuppressWarnings("deprecation")
	public void init (final Activity activity, final AppsBuilderMain.OnABModeListener listener){

		// A push launch reports PUSH at once: layout flags, demo and GPS settings, server,
		// location and device registration are all left as they were.
		if (activity.getIntent().getStringExtra(AB_NOTIFICATION_PUSH_INTENT) != null)
			listener.callback(ABMode.PUSH);
		else {
			// The layout, logout and orientation flags are reset to false on every non-push start,
			// before anything reads them.
			setAppLayoutTab(false);
			setAppLayoutFixedMenu(false);
			setAppLayoutTabSlide(false);
			setButtonLogout(false, false);
			setNoLandscape(false);

			// The demo and GPS resources count as enabled only when they are exactly "1".
			setAppDemo(getString(R.string.demo).equals("1"));
			// Passing null makes `setServer` fall back to the baseurl resource and store it, which
			// replaces any server saved by an earlier run.
			setServer(activity, null);
			setGpsEnabled(getString(R.string.gps).equals("1"));

			AppsBuilderExtra extra = new AppsBuilderExtra();

			// The GPS flag must be set before this call, because the location-manager path reads
			// `getGpsEnabled()` to decide whether to listen to GPS.
			extra.initUserLocationRetrieve(activity, this);

			Intent services = new Intent(AB_BROADCAST);
			services.putExtra("gcm", true);
			sendBroadcast(services);

			Utilities.registerDevice(activity);

			// Demo mode reports DEMO without setting APP_ID, so it stays 0. Release mode parses
			// the app_id resource first, and a non-integer value throws NumberFormatException
			// before RELEASE is reported.
			if (isDemoApp())
				listener.callback(ABMode.DEMO);
			else {
				setAppId(activity, Integer.parseInt(getString(R.string.app_id)));
				listener.callback(ABMode.RELEASE);
			}
		}
	}

	public MessageBar getAbMessageBar (Activity activity, boolean timeout){
		return new MessageBar(activity, timeout);
	}

	/**
	 * Creates the client lazily. `AppsBuilderExtra.setUserLocationRetrieve` assigns the static
	 * field and calls `connect`, so the returned client may still be connecting.
	 */
	public static LocationClient getGoogleServicesLocationClient(Context context) {

		if(mLocationClient == null) {
			AppsBuilderExtra extra = new AppsBuilderExtra();
			extra.setUserLocationRetrieve(context);
		}
		return mLocationClient;
	}

	private void setAppDemo(boolean demo) {
		this.demo = demo;
		
	}
	public boolean isDemoApp() {
		return demo;
	}
	
	/**
	 * Builds one static queue shared by all callers. Its disk cache lives under the first caller's
	 * cache dir, at the path_cache pattern formatted with the app id plus "/images". It is started
	 * once, on creation.
	 */
	public static RequestQueue getRequestImgQueue(final Activity activity){
		if (requestImgQueue == null) {
			requestImgQueue = new RequestQueue(new DiskBasedCache(new File(activity.getCacheDir(), String.format(activity.getString(R.string.path_cache), activity.getString(R.string.app_id))+"/images")), new BasicNetwork(new HurlStack()));
			requestImgQueue.start();
		}
		
		return requestImgQueue;
	}
	
	public static void addImageRequest(Activity activity, ImageRequest imageRequest) {
		getRequestImgQueue(activity).add(imageRequest);
	}
	
	/**
	 * The loader and its memory cache are created once on top of the shared image queue, so later
	 * calls ignore their activity.
	 */
	public static ImageLoader getImageLoader(final Activity activity){
		if (mImageLoader == null){
			mImageCache = new BitmapLruImageCache(MEMORY_CACHE);
			mImageLoader = new ImageLoader(getRequestImgQueue(activity), mImageCache);
		}
		
		return mImageLoader;
	}
	
	public boolean noLandscape() {
		return noLandscape;
	}
	
	public void setNoLandscape(boolean noLandscape) {
		this.noLandscape = noLandscape;
	}
	
	private void setGpsEnabled(Boolean gps) {
		this.gpsEnabled = gps;
	}
	
	public boolean getGpsEnabled() {
		return gpsEnabled;
	}
	
	
	public void setButtonLogout(boolean status, boolean logoutInHome){
		buttonMenuLogout = status;
		this.buttonMenuLogoutHome = logoutInHome;
	}
	
	public boolean getButtonLogoutEnabled(){
		return buttonMenuLogout;
	}
	
	public boolean isButtonMenuLogoutHome(){
		return buttonMenuLogoutHome;
	}

    public boolean isAppLayoutTab(){
        return isLayoutTab;
    }

    public void setAppLayoutFixedMenu(Boolean fixedMenu) {
        isLayoutFixedMenu = fixedMenu;
    }

    public boolean isAppLayoutFixedMenu(){
        return isLayoutFixedMenu;
    }

    public void setAppLayoutTab(Boolean tab) {
        isLayoutTab = tab;
    }

    public boolean isAppLayoutTabSlide(){
        return isLayoutTabSlide;
    }

    public void setAppLayoutTabSlide(Boolean tabSlide) {
        isLayoutTabSlide = tabSlide;
    }

    private boolean isLayoutTab;
    private boolean isLayoutFixedMenu;
    private boolean isLayoutTabSlide;
	
	/**
	 * Stores the current time in epoch milliseconds under "auth_timeout";
	 * `getTimeoutAuthentication` returns -1 until this has run.
	 */
	public void setTimeoutAuthentication(Context context){
		SharedPreferences settings = context.getSharedPreferences(AB_SHARED_PREFERENCES, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong("auth_timeout", new Date().getTime()).commit();
	}
	
	public long getTimeoutAuthentication(Context context){
		return context.getSharedPreferences(AB_SHARED_PREFERENCES, MODE_PRIVATE).getLong("auth_timeout", -1);
	}
	
	/**
	 * Returns the stored "first_start" flag, false by default. Reading true writes false back, so
	 * each stored true is reported only once.
	 */
	public boolean isFirstStart(Context context) {
		Boolean check = false;
		SharedPreferences settings = context.getSharedPreferences(AB_SHARED_PREFERENCES, MODE_PRIVATE);
		check = settings.getBoolean("first_start", false);
		if (check) 
			settings.edit().putBoolean("first_start", false).commit();
		
		return check;
	}
	
	public static void setAppsBuilderId (Context context, String id) {
		SharedPreferences settings = context.getSharedPreferences(AB_SHARED_PREFERENCES, MODE_PRIVATE);
		settings.edit().putString("appsbuilderid", id).commit();
	}
	
	public static String getAppsBuilderId(Context context){
		return context.getSharedPreferences(AB_SHARED_PREFERENCES, MODE_PRIVATE).getString("appsbuilderid", "");
	}
	
	
	public void setAppId(Activity activity, int appId){
		APP_ID = appId;
	}
	
	public void setServer(Activity activity, String serverString){
		
		// Null or empty input uses the baseurl resource. The chosen value is always written to
		// preferences under "server".
		if (serverString == null || TextUtils.isEmpty(serverString))
			server = activity.getString(R.string.baseurl);
		else
			server =  serverString;
		
		SharedPreferences settings = getSharedPreferences(AB_SHARED_PREFERENCES, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("server", server).commit();
	}
	
	/**
	 * Release mode always returns the baseurl resource and overwrites the field. Demo mode keeps
	 * the field; if it is null, it uses the stored "server", and if nothing is stored, baseurl.
	 */
	public String getServer() {
		if (!isDemoApp())
			server = getString(R.string.baseurl);
		else {
			if (server == null){
				SharedPreferences settings = getSharedPreferences(AB_SHARED_PREFERENCES, MODE_PRIVATE);
				server = settings.getString("server", getString(R.string.baseurl));
			}
		}
		return server;
	}
	
	public static int getAppId() {
		return APP_ID;
	}
	
	/**
	 * Uses `activity.getPreferences`, a file private to that activity class rather than
	 * AB_SHARED_PREFERENCES, so `getFeed` reads the value back only through the same activity
	 * class.
	 */
	public void setNextFeed(Activity activity, JSONObject feed){
		feeds = feed;
		
		try {
			SharedPreferences settings = activity.getPreferences(MODE_PRIVATE);
			settings.edit().putString("feeds", feed.toString()).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	 /**
	  * Returns the field if set. Otherwise it parses the stored string; when nothing is stored the
	  * parse throws, the exception is printed, and null is returned.
	  */
	 public JSONObject getFeed(Activity activity) {
		 if (feeds == null) {
			 SharedPreferences settings = activity.getPreferences(MODE_PRIVATE);
			 String sFeeds = settings.getString("feeds", "");
			 try {
				feeds = new JSONObject(sFeeds);
			} catch (JSONException e) {
				e.printStackTrace();
			} 
		 }
		 return feeds;
	 }

	/**
	 * Caches the JSON in the static field and persists its text under "json", so `getJsonApp` can
	 * rebuild it after the field is lost.
	 */
	public void setJsonApp(Activity activity, JSONObject infos){
		
		jsonApp = infos;
		
		SharedPreferences settings = getSharedPreferences(AB_SHARED_PREFERENCES, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("json", infos.toString()).commit();
	}
	
	/**
	 * Same fallback as `getFeed`, but from AB_SHARED_PREFERENCES. If the stored text cannot be
	 * parsed, the result is null.
	 */
	public JSONObject getJsonApp(Activity activity){
		if (jsonApp == null){
			SharedPreferences settings = getSharedPreferences(AB_SHARED_PREFERENCES, MODE_PRIVATE);
			 String sInfos = settings.getString("json", new String());
			 try {
				 jsonApp = new JSONObject(sInfos);
			} catch (JSONException e) {
				e.printStackTrace();
			}  
		}
		return jsonApp;
	}
	
	public void setFacebookPreferences (boolean auth){
		SharedPreferences settings = getSharedPreferences(AB_SHARED_PREFERENCES, MODE_PRIVATE);
		settings.edit().putBoolean("facebookAuth", auth).commit();
	}
	
	public boolean getFacebookAuthenticate(){
		return getSharedPreferences(AB_SHARED_PREFERENCES, MODE_PRIVATE).getBoolean("facebookAuth", false);
	}
	
	public WebView getAdvWebView(){
		return advWebView;
	}
	
	public void setAdvWebView(WebView webView){
		advWebView = webView;
	}
	
	public void setMailingListRegistered(boolean ml){
		SharedPreferences settings = getSharedPreferences(AB_SHARED_PREFERENCES, MODE_PRIVATE);
		settings.edit().putBoolean("mailing_list", ml).commit();
	}
	
	public boolean getMailingListRegistered(){
		return getSharedPreferences(AB_SHARED_PREFERENCES, MODE_PRIVATE).getBoolean("mailing_list", false);
		
	}
	
	/**
	 * One player is created lazily and reused by every caller.
	 */
	public MediaPlayer getMediaPlayer(){
        if (player == null)
           player = new MediaPlayer();

        return player;
	}
	
	public interface OnSuccessListener{
		public void callback(boolean isSuccess);
	}

	public enum ABResult {
		SUCCESS,
		FAILED;
	}
	
	public interface OnABAuthListener {
		public void onAuthListener(ABResult result);
	}

	public interface OnJobCompleteListener{
		public void callback(ABResult result);
	}
	
	/**
	 * SUCCESS requires data with a non-empty "categories" array. Null data, a missing key or an
	 * empty array all give FAILED.
	 */
	public ABResult checkForIntegrity (Activity activity, JSONObject data){
		
		return (data == null || !data.has("categories") || data.optJSONArray("categories").length() <= 0)? ABResult.FAILED: ABResult.SUCCESS;
	}
	
	public void logout (final Activity activity, final OnAsyncDownloadCompleteListener listener){
		Utilities.logout(activity, listener);
	}
	
	/**
	 * The page's pageoption.auth object decides the outcome, and "enable" defaults to true. For
	 * example, {"auth":{}} runs the check, while {"auth":{"enable":false}} succeeds at once. The
	 * NullPointerException catch covers a pageoption that is not an object.
	 */
	public void checkAuthApp (final Activity activity, final View view, JSONObject type, final OnABAuthListener listener, final boolean isHome){
		
		JSONObject auth = null;
		boolean enable = false;
		
		try {
			if (type != null && type.has("pageoption"))
				auth = type.optJSONObject("pageoption").optJSONObject("auth");
			
			if (auth != null)
				enable = (auth.optBoolean("enable", true));
		} catch (NullPointerException e){
			e.printStackTrace();
		}
	
	// With no auth or auth disabled, the listener is called synchronously on the caller's thread.
	// Otherwise `Utilities.checkForAppAuth` runs on the UI thread and is left to report the
	// result.
	if (auth == null || !enable){
		listener.onAuthListener(ABResult.SUCCESS);
	}
	else {
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Utilities.checkForAppAuth(activity, view, listener, isHome);
				
			}
		});
	}
	}
	
	
	public void getForPromoPopup (final Activity activity, final OnJobCompleteListener listener){
		
		/*  hide keyboard */
		Utilities.hideSoftwareKeyboard (activity);
		
		AppsBuilderApplication app = (AppsBuilderApplication)activity.getApplication();
		// The URL is the current server followed by the get_promo_popup path, formatted with the
		// static app id.
		String url = app.getServer() + String.format(activity.getString(R.string.get_promo_popup), getAppId());
				
		Utilities.getRemoteFile(activity, url, null, new OnAsyncDownloadCompleteListener() {
			
			@Override
			public void onAsyncDownloadComplete(DownloadData result) {
				
				try {
					
					// An empty or missing "message", a parse failure and any other exception in
					// this block all end in SUCCESS, so the caller always continues.
					final String content = new JSONObject(result._result).optString("message");
					if (TextUtils.isEmpty(content)){
						listener.callback(ABResult.SUCCESS);
					}
					else {
						// Posting to the activity's content root runs the inflation on the UI
						// thread, since the download callback may arrive on another thread.
						final ViewGroup container = (ViewGroup) activity.findViewById(android.R.id.content);
						container.post(new Runnable() {
						    @Override
						    public void run() {
						        final AppsBuilderApplication app = (AppsBuilderApplication)activity.getApplication();
						        
						        // `inflate` attaches the popup layout to the content root and
						        // returns that root, so the popup container is then looked up
						        // inside it.
						        final View mContainer = activity.getLayoutInflater().inflate(R.layout.promopopup, container).findViewById(R.id.promopopupContainer);
						        
						        mContainer.setVisibility(View.VISIBLE);
						        
						        final WebView mWebView = (WebView) mContainer.findViewById(R.id.content);
						        
						        final TextView mButton = (TextView) mContainer.findViewById(R.id.mbButton);
						        mButton.setText("OK");
						        mButton.setOnClickListener(new View.OnClickListener() {
						        	@Override
									public void onClick(View v) {
						        		// The popup is hidden, not removed, and the listener fires
						        		// only when OK is pressed.
						        		mContainer.setVisibility(View.INVISIBLE);
						        		listener.callback(ABResult.SUCCESS);
									}
								});
						        
						        // The server is the base URL, so relative links in the message
						        // resolve against it.
						        mWebView.loadDataWithBaseURL(app.getServer(), content, "text/html", "utf-8", null);
						    }
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					listener.callback(ABResult.SUCCESS);
				}
			}
		}, false);
	}
    
    /**
     * Replaces the "child" array of the node at a path of indices. Every index except the last
     * descends into a "child" array. For example, [2,0] sets categories[2].child[0].child. Only
     * the in-memory app JSON changes; nothing is written to preferences. A bad index or missing
     * key is printed, and the method returns with no further change.
     */
    public void addContentToTree (Activity activity, ArrayList<Integer> mListPosition, JSONArray child){
    	AppsBuilderApplication app = (AppsBuilderApplication) activity.getApplication();
    	JSONArray categories;
    	
    	if (mListPosition == null || mListPosition.size() == 0)
    		return;
    	
    	try {
    		categories =  app.getJsonApp(activity).getJSONArray("categories");
    		int i;
			for (i=0; i<mListPosition.size()-1; i++)
				categories = categories.getJSONObject(mListPosition.get(i)).getJSONArray("child");
			
			categories.getJSONObject(mListPosition.get(i)).put("child", child);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
   /**
    * Uses the same path walk as `addContentToTree` but returns the node. A null or empty path
    * returns the whole app JSON. For example, [1] returns categories[1]. A JSONException or
    * NullPointerException during the walk gives null.
    */
   public static JSONObject getABCategory (Activity activity, ArrayList<Integer> mListPosition){
    	
    	JSONObject item =  ( (AppsBuilderApplication) activity.getApplication()).getJsonApp(activity);
    	JSONArray categories; 
    	try {
    	if (mListPosition == null || mListPosition.size() == 0)
    		return item;
    	
    	try {
    		
    		categories =  item.getJSONArray("categories");   		
			int i;
			for (i=0; i<mListPosition.size()-1; i++)
				categories = categories.getJSONObject(mListPosition.get(i)).getJSONArray("child");
			
			item = categories.getJSONObject(mListPosition.get(i));
			
		} catch (NullPointerException e){
			e.printStackTrace();
			return null;
		}
    	} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
    	
    	return item;
    }

    /**
     * Set by `facebookLoginClicked` and read in `facebookView`, so a login must start there before
     * status callbacks arrive.
     */
    private AppsBuilderApplication.OnABAuthListener authCallback;
    public void facebookLoginClicked(Activity activity, String id, Bundle savedInstanceState, OnABAuthListener callback) {

        Session session = null;
        // Stored for `facebookView`, which runs later from the session callback and needs an
        // activity to reach the application.
        this.activity = activity;
        this.authCallback = callback;

        if (session == null){

            // Restores a session from saved state first, with this object as its status callback.
            // Otherwise it builds a new session for the given app id.
            if (savedInstanceState != null)
                session = Session.restoreSession(activity, null, this, savedInstanceState);

            if ( session == null)
                session = new Session.Builder(activity).setApplicationId(id).build();

            Session.setActiveSession(session);
            // A session with a cached token is opened for reading right away.
            if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED))
                session.openForRead(new Session.OpenRequest(activity).setCallback(this));
        }

        // A login starts only from the CREATED, CLOSED_LOGIN_FAILED or CLOSED states; sessions
        // that are opening or already open are left as they are.
        if (session.getState().equals(SessionState.CREATED) || session.getState().equals(SessionState.CLOSED_LOGIN_FAILED) || session.getState().equals(SessionState.CLOSED)){

            // facebookSessionStarted marks a login started here, so that a later close can be
            // reported as FAILED. Without a network, only a message bar is shown and the callback
            // is never called.
            if (Utilities.isNetworkAvailable(activity))
                if (!session.isOpened() && !session.isClosed()){
                    facebookSessionStarted = true;
                    session.openForRead(new Session.OpenRequest(activity).setCallback(AppsBuilderApplication.this));
                }
                else {
                    // `openActiveSession` is called with its login-UI flag set to true.
                    Session.openActiveSession(activity, true, AppsBuilderApplication.this);
                    facebookSessionStarted = true;
                }
            else
                ((AppsBuilderApplication) activity.getApplication()).getAbMessageBar(activity, true).show("Check your internet connection", "OK", -1, null);
        }
    }

    @Override
    public void call(Session session, SessionState state, Exception exception) {
        facebookView(session);
    }

    private void facebookView(Session session) {

        // On open, the access token is posted to the facebook_register URL on a background thread
        // with no listener. SUCCESS is reported straight away, without waiting for that request.
        if (session.isOpened()){
            facebookSessionStarted = false;
            setFacebookPreferences(true);
            new Thread (new Runnable() {
                public void run() {
                    AppsBuilderApplication app = (AppsBuilderApplication) activity.getApplication();

                    HashMap<String,String> params = new HashMap<String, String>();
                    final String url = app.getServer() + String.format(getString(R.string.facebook_register));
                    params.put("access_token", session.getAccessToken());
                    Utilities.getRemoteFile(getApplicationContext(), url, params, null, false);
                }
            }).start();

            authCallback.onAuthListener(ABResult.SUCCESS);
        }
        else if (facebookSessionStarted && session.isClosed()){
            // The login started here was cancelled or failed
            facebookSessionStarted = false;
            authCallback.onAuthListener(ABResult.FAILED);
        }
    }

    /**
     * Closes the active session and clears its cached token, then records facebookAuth as false;
     * an already closed session is left alone.
     */
    public void onClickLogout(Activity activity) {
        AppsBuilderApplication app = (AppsBuilderApplication) activity.getApplication();
        Session session = Session.getActiveSession();

        if (!session.isClosed()) {
            session.closeAndClearTokenInformation();
            app.setFacebookPreferences(false);
        }
    }

    /**
     * Result holder for downloads: getForPromoPopup parses _result as JSON text.
     */
    static final class DownloadData {
		public String _result;
		public Bundle _args;
	}
	
	public interface OnAsyncDownloadCompleteListener {
	  void onAsyncDownloadComplete (DownloadData result);
	}
	
	public interface OnAsyncDownloadQueueCompleteListener {
		public void onAsyncDownloadComplete (Utilities.FileRequestQueue requestQueue);
	}
	
	public interface OnAsyncJSONDownloadCompleteListener {
		public void onAsyncDownloadComplete (JSONObject result);
	}

	public interface ABSwipeToRefreshListener {
		public void onRefresh();
	}
	
	/**
	 * The startup mode that `init` reports to its listener.
	 */
	public enum ABMode {
		DEMO,
		RELEASE,
		PUSH;
	}

}
