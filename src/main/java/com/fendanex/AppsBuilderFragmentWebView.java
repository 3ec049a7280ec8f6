/*
 * Shows one piece of app content in a fragment: either a configured page, when the "webview"
 * argument is set, or item number index of the app feed, played in a VideoView for feed type
 * "video" and otherwise rendered in a WebView. The page's JSON comes either from a "json" argument
 * or from a category tree. onCreate reads the arguments, and onCreateView builds the layout, the
 * loading placeholder and the progress bar. prepareContent fills the views only after checkAuthApp
 * reports success from onActivityCreated, and it runs on the UI thread. Pager visibility changes
 * (setUserVisibleHint) and the lifecycle callbacks pause and resume the WebView and the media
 * player, while setValue and cancelLoadingView let other code drive the progress bar and hide the
 * loading overlay.
 */
package com.fendanex;

import android.app.Activity;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.fendanex.AppsBuilderApplication.ABResult;
import com.fendanex.AppsBuilderApplication.DownloadData;
import com.fendanex.AppsBuilderApplication.OnABAuthListener;
import com.fendanex.AppsBuilderApplication.OnAsyncDownloadCompleteListener;
import com.fendanex.Other.MessageBar;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppsBuilderFragmentWebView extends Fragment {
	private final static String TAG = "AppsBuilderFragmentWebView";
	private JSONObject json;
	private WebView mWebView;
	private ViewStub loading;
	private VideoView mVideoView;
	private View view;
	private ProgressBar progressBar;
	
	/**
	 * Assigned only when the VideoView reports it is prepared, so visibility changes before that
	 * only record isFragmentVisible.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Last value passed to setUserVisibleHint; onPrepared reads it to decide whether to start
	 * playback at once.
	 */
	private boolean isFragmentVisible;
	
	/**
	 * Feed header plus a style block, prepended to inline news content; it is an empty string when
	 * the feed's "infos" can't be read.
	 */
	private String css;
	
	//For webView Homepage and content
	private boolean webview;
	private boolean home;
	
	//For newspaper and video
	private String feedType;
	/**
	 * Position in the feed's "items" array, used for video, news and web items.
	 */
	private int index;
	/**
	 * Create a new instance of AppsBuilderFragmentWebView
	 */
	public static AppsBuilderFragmentWebView newInstance(Activity ctx, int index, String feedType) {
		// Only index and feedtype are set, so onCreate reads webview and home as false and this
		// instance shows a feed item.
		AppsBuilderFragmentWebView f = new AppsBuilderFragmentWebView();
        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putString("feedtype", feedType);
        f.setArguments(args);
        return f;
    }
	
    /**
     * When creating, retrieve this instance's settings from its arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		// Both flags default to false when the argument is absent.
		home = getArguments().getBoolean("home", false);
		webview = getArguments().getBoolean("webview", false);
		if (webview)
		{
			// A "json" string argument takes precedence over the category lookup; a parse error is
			// only logged.
			String sJson = getArguments().getString("json");
			if (sJson != null)
			{
				try
				{
					json = new JSONObject(sJson);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}

			}
			else
			{
				// The page configuration is resolved from the category path stored in
				// "treeCategory".
				ArrayList<Integer> treeCategory = getArguments().getIntegerArrayList("treeCategory");
	    		json = AppsBuilderApplication.getABCategory(getActivity(), treeCategory);
			}
		}
		else
		{
	    	// Feed mode: the feed type is later compared case-insensitively against "video",
	    	// "news" and "web".
	    	index = (getArguments() != null) ? getArguments().getInt("index") : 1;
	    	feedType = (getArguments() != null) ? getArguments().getString("feedtype") : "web";
		}
    }
    
    protected void updateActionBarTitle() {
		Utilities.setTitleActionBar(getActivity(), json);
	}
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// prepareLayout assigns view; the progress setup below runs only when that layout contains
    	// R.id.progressBar.
    	prepareLayout(inflater, container);
    	if (view.findViewById(R.id.progressBar) != null)
		{
	    	progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
	    	progressBar.setProgress(0);
			// With a maximum of 100, setValue takes a percentage.
			progressBar.setMax(100); // Maximum Progress
			progressBar.setVisibility(View.VISIBLE);
			Utilities.setProgressHeaderColor(getActivity(), view, R.id.progressBar);
			Utilities.setProgressHeaderColor(getActivity(), view, android.R.id.progress);
			
			Utilities.setAdv(getActivity(), view);
		}
        return view;
    }
    
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		AppsBuilderApplication app = (AppsBuilderApplication)getActivity().getApplication();
		// Content is built only after the auth check, and the result is moved onto the UI thread
		// with runOnUiThread before any view is touched.
		app.checkAuthApp(getActivity(), getView(), json, new OnABAuthListener() {
			
			@Override
			public void onAuthListener(final ABResult success) {
				getActivity().runOnUiThread(new Runnable() {
		            public void run() {
		            	if (ABResult.SUCCESS.equals(success))
						{
			            	try
			            	{
			            		prepareContent(savedInstanceState);
			            	}
			            	catch (Exception ex)
			            	{
			            		ex.printStackTrace();
			            		// Any exception while building content is logged and
			            		// Utilities.clearHistory is called.
			            		Utilities.clearHistory(getActivity(), false);
			            	}
		            	}
			            else
				        {
							MessageBar mMessageBar = ((AppsBuilderApplication)getActivity().getApplication()).getAbMessageBar(getActivity(), true);
				        	mMessageBar.show("Login failed. Please check your credentials and try again", "OK", -1,
									new MessageBar.OnMessageClickListener() {
										public void onMessageClick(){
											// Tapping OK reveals the activity's R.id.auth view.
											getActivity().findViewById(R.id.auth).setVisibility(View.VISIBLE);
				        				}
									});
						}
		            }
				});
			}
		}, false);
	}

    @Override
    public void onStart() {
    	super.onStart();
    }

    @Override
    public void onResume() {
    	super.onResume();
    	
    	if (webview)
		{
    		// Only page mode contributes an options menu and sets the action bar icon and title.
    		setHasOptionsMenu(true);
			Utilities.setIconTitleActionBar(getActivity(), home, json);
		}
    	
    	// mWebView exists only after prepareContent ran for a non-video mode.
    	if (mWebView != null)
    		mWebView.onResume();
    }

    @Override
    public void onPause() {
    	super.onPause();
    	
    	if (mWebView != null)
    		mWebView.onPause();
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // A pager can call this before the views or the player exist, so each part checks for null
        // first.
        super.setUserVisibleHint(isVisibleToUser);
        
        this.isFragmentVisible = isVisibleToUser;
        if (mediaPlayer != null)
        {
	        if (isFragmentVisible)
	        {
	        	// mediaPlayer is set only in video mode, where setLayout already assigned loading.
	        	loading.setVisibility(View.INVISIBLE);
	        	// A paused video has a non-zero position, so it stays paused when shown again;
	        	// only a video that never started begins here.
	        	if (mediaPlayer.getCurrentPosition() == 0)
	        		mediaPlayer.start();
	        }
	        else
	        	mediaPlayer.pause();
        }
        if (mWebView != null) {
        	//Stop web, video
        	if (isVisibleToUser)
        	{
        		mWebView.onResume();
        	}
        	else
        	{
        		// When the page is hidden, an inline video container is emptied and the web
        		// content is shown again, which stops that video.
        		if (view.findViewById(R.id.video) != null)
        		{
                	view.findViewById(R.id.webcontent).setVisibility(View.VISIBLE);
                	view.findViewById(R.id.video).setVisibility(View.GONE);
                    ((ViewGroup)view.findViewById(R.id.video)).removeAllViews();
        		}
	        	mWebView.onPause();
        	}
        }
    }
    
    
    /**
     * Protected hook that a subclass can override; the default just delegates to setLayout.
     */
    protected void prepareLayout(LayoutInflater inflater, ViewGroup container)
    {
    	setLayout(inflater, container);
    }
    
    protected void setLayout(LayoutInflater inflater, ViewGroup container)
    {
    	if (webview)
    	{
	    	view = inflater.inflate(R.layout.webview, container, false);
	    	setLoadingView();
	    	// Banners are configured from the page's "layoutoption" object.
	    	JSONObject layoutOption = json.optJSONObject("layoutoption");
            Utilities.setBanners(getActivity(), view, layoutOption, null);
	    }
    	else
    	{
    		if (feedType.equalsIgnoreCase("video"))
    		{
    			view = inflater.inflate(R.layout.videoview, container, false);
    			// The video layout's loading stub is inflated at once and kept so onPrepared and
    			// setUserVisibleHint can hide it.
    			loading = (ViewStub)view.findViewById(R.id.loading);
    			loading.inflate();
    		}
    		else
    		{
    			view = inflater.inflate(R.layout.webview, container, false);
    			setLoadingView();
    		}
    	}
    }
    
    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		try {
			// Clearing first drops items left by other fragments before logout and, on the home
			// page, the home menu are added.
			menu.clear();
			
			AppsBuilderApplication app = (AppsBuilderApplication)getActivity().getApplication();
	    	if (app.getButtonLogoutEnabled())
	    		menu.add(Menu.NONE, AppsBuilderApplication.MENU_LOGOUT, Menu.NONE, "logout");
	    	
			// The findItem check keeps the home menu from being inflated twice.
			if (home && menu.findItem(R.id.info) == null)
			{
				inflater.inflate(R.menu.homemenu, menu);
				Utilities.setIconMenu(getActivity(), "credits", menu.findItem(R.id.info));
			}
		}
		catch (NullPointerException ex)
		{
			ex.printStackTrace();
		}
	}
    
    private void setLoadingView()
    {
    	// The progress_content placeholder is added inside webcontent; cancelLoadingView later
    	// animates its progress_layout away.
    	ViewGroup root = (ViewGroup) view.findViewById(R.id.webcontent);
		LinearLayout emptyView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.progress_content, (ViewGroup) view.findViewById(R.id.webcontent), false);
		root.addView(emptyView);
		Utilities.setLayoutLoading(getActivity(), view, R.id.progress_layout, android.R.id.progress);
    }
    
    private void prepareContent(Bundle savedInstanceState)
    {
    	JSONArray items = null;
    	JSONObject feeds = null;
    	final AppsBuilderApplication app = (AppsBuilderApplication)getActivity().getApplication();
    	if (feedType != null && feedType.equalsIgnoreCase("video"))
    	{
    		feeds = app.getFeed(getActivity());
			items = feeds.optJSONArray("items");
			feeds.optJSONObject("option");
			
			// optJSONObject returns null for an index outside the array.
			JSONObject item = items.optJSONObject(index);
			mVideoView = (VideoView) view.findViewById(R.id.fullvideoview);
			MediaController mediaController = new MediaController(getActivity());
	        mediaController.setMediaPlayer(mVideoView);
	        mediaController.setAnchorView(mVideoView);
	        mVideoView.setMediaController(mediaController);
			
			// The playable URL is derived from the item's "content"; an empty result shows a
			// message and hides the spinner instead.
			String sUrl = Utilities.getVideoUrl(item.optString("content"));
			if (!TextUtils.isEmpty(sUrl))
			{
				mVideoView.setVideoPath(sUrl);
				mVideoView.setOnPreparedListener(new OnPreparedListener() {
		            public void onPrepared(MediaPlayer mp) {
		            	// The player is kept for setUserVisibleHint, which starts it later if the
		            	// page isn't visible yet.
		            	mediaPlayer = mp;
		            	if (isFragmentVisible)
		            	{
		            		loading.setVisibility(View.INVISIBLE);
		            		mp.start();
		            	}
		        	}
		        });
			}
			else
			{
				TextView tv = (TextView)view.findViewById(R.id.message);
				tv.setText("video not found.");
				ProgressBar pb = (ProgressBar)view.findViewById(android.R.id.progress);
				pb.setVisibility(View.INVISIBLE);
			}
			mVideoView.setOnTouchListener(new View.OnTouchListener() {
		        public boolean onTouch(View v, MotionEvent event) {
		        	final ActionBar actionBar = ((ActionBarActivity)getActivity()).getSupportActionBar();
		            if(actionBar.isShowing()){
		            }
		            return false;
		        }
		      });
			
	        mVideoView.setOnCompletionListener(new OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					// When playback ends, the whole hosting activity closes.
					getActivity().finish();
				}
			});
    	}
	   	else
    	{
	   		// In page mode the options come from the page's own "option"; in feed mode they come
	   		// from the feed's "option".
	   		final JSONObject option;
    		if (webview)
    		{
    			option = json.optJSONObject("option");
    		}
    		else
    		{
    			feeds = app.getFeed(getActivity());
    			items = feeds.optJSONArray("items");
    			option = feeds.optJSONObject("option");
    		}
    		
    		mWebView = (WebView)view.findViewById(R.id.content);
    		Utilities.setWebViewOptions(getActivity(), getActivity(), mWebView, this, option);
    		mWebView.setOnKeyListener(new View.OnKeyListener() {
        	   // The back key steps through WebView history only when the option enables it.
        	   // Otherwise, or with no option at all, the key goes back to the activity.
        	   final boolean backbtn_for_webview = option != null && option.optBoolean("backbtn_for_webview", false);
        	   public boolean onKey(View v, int keyCode, KeyEvent event) {
        		   boolean handled = false;
        		   if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack() && backbtn_for_webview) { 
        			   mWebView.goBack();
        			   handled = true;
        		   }
      
        		   return handled;
        	   }
        	});
    		
	    	if (feedType != null && feedType.equalsIgnoreCase("news"))
	    	{
	    		try
	    		{
	    			// The header and CSS from the feed's "infos" are prefixed to every inline news
	    			// article.
	    			JSONObject infos = app.getFeed(getActivity()).getJSONObject("infos");
	    			css = infos.optString("header") + "<style type='text/css'>" + infos.optString("css") + "</style>";
	    		}
	    		catch (Exception ex)
	    		{
	    			css = new String();
	    			ex.printStackTrace();
	    		}

	    		// Clearing history makes this item the first entry, so the back key can't step
	    		// into earlier pages.
	    		mWebView.clearHistory();
	    		
	    		final JSONObject item = items.optJSONObject(index);
	    		String s = item.optString("show");
	    		// When "show" is "content", the article HTML is rendered inline against the server
	    		// base URL; otherwise the item's "link" is loaded.
	    		if (s.equals("content"))
	    		{
	    			final StringBuilder content = new StringBuilder(item.optString("content"));
	    			content.insert(0, css);
		    		mWebView.loadDataWithBaseURL(app.getServer(), content.toString(), "text/html", "utf-8", null);
		    		
		    		// This listener replaces the one set above, since a view holds only one key
		    		// listener.
		    		mWebView.setOnKeyListener(new View.OnKeyListener() {
		         	   final boolean backbtn_for_webview = option != null && option.optBoolean("backbtn_for_webview", false);
		         	   public boolean onKey(View v, int keyCode, KeyEvent event) {
		         		   boolean handled = false;
		         		   if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack() && backbtn_for_webview) { 
		         			   mWebView.goBack();
		         			   handled = true;
		         			   // Wait to restore the news after webview render pages
		         			  Runnable updateWebView = new Runnable() {
		         				  public void run() {
		         					  // If stepping back exhausted the history, the article HTML
		         					  // is rendered again and the history reset, so the inline
		         					  // article stays on screen.
		         					  if (!mWebView.canGoBack())
		         					  {
		         						  mWebView.loadDataWithBaseURL(app.getServer(), content.toString(), "text/html", "utf-8", null);
		         						  mWebView.clearHistory();
		         					  }
		         				  }
		         			  };

		         			  // The 300 ms delay lets the goBack navigation take effect before
		         			  // canGoBack is checked.
		         			  new Handler().postDelayed(updateWebView, 300);
		         		   }
		       
		         		   return handled;
		         	   }
		         	});
	    		}
	    		else
	    			mWebView.loadUrl(item.optString("link"), Utilities.getGenericAppsBuilderHeaders(getActivity(), false));
	    	}
	    	else if (webview || feedType.equalsIgnoreCase("web"))
			{
				// In page mode sUrl stays null, so the "site" option or the Base64 "txt" option
				// decides what is shown.
				String sUrl = null;
				//For webview the feed is not enabled.
				if (!webview)
					sUrl = items.optJSONObject(index).optString("link");
				if (sUrl != null)
				{
					String url = sUrl;
					// Server-relative links are joined to the server, e.g. "/p/1" becomes server +
					// "/p/1".
					if (sUrl.startsWith("/"))
			    	{
						url = app.getServer() + url;
			    	}
					if (Uri.parse(url).isRelative())
					{
						url = "http://" + url;
					}
					mWebView.loadUrl(url, Utilities.getGenericAppsBuilderHeaders(getActivity(), false));
				}
				else if (option != null && option.optString("type").equals("site"))
				{
					String url = option.optString("url");
    				if (!TextUtils.isEmpty(url))
    				{
						// In cache mode, the page is fetched through JSONManager and injected as
						// HTML. The scheme plus host and port serve as the base URL so relative resources
						// still resolve. An unparsable URL falls back to the app server.
						if (option.optBoolean("cache", false))
						{
							URL uri = null;
							try
					    	{
								uri = new URL(url);
					    	}
					    	catch (MalformedURLException e)
					    	{
					    	
					    	}
					    	
			    			final String baseUrl;
			    			if (uri != null)
			    			{
			    				baseUrl = uri.getProtocol() + "://" + uri.getAuthority();
			    			}
			    			else
			    				baseUrl = app.getServer();
							JSONManager.getUrlContent(getActivity(), url, new OnAsyncDownloadCompleteListener() {
								
								@Override
								public void onAsyncDownloadComplete(final DownloadData content) {
									// The download callback may run off the UI thread, and WebView
									// calls must run on it; a page left meanwhile is no longer
									// attached, and its view never runs the load.
									mWebView.post(new Runnable() {

										@Override
										public void run() {
											mWebView.loadDataWithBaseURL(baseUrl, content._result, "text/html", "utf-8", null);
										}
									});
									
								}
							});
						}
						else
						{
							String realUrl = url;
							if (url.startsWith("/"))
							{
								realUrl = (app.getServer() + url);
							}
							if (Uri.parse(realUrl).isRelative())
							{
								realUrl =("http://" + realUrl);
							}
	    			
	    					mWebView.loadUrl(realUrl, Utilities.getGenericAppsBuilderHeaders(getActivity(), false));
						}
						
					}

	    		}
				else if (option != null)
	    		{
	    			// "txt" holds Base64-encoded HTML, decoded into a String with the platform
	    			// default charset.
	    			String content = option.optString("txt");
	    			String html = new String(Base64.decode(content, Base64.DEFAULT));
	    			mWebView.loadDataWithBaseURL(app.getServer(), html, "text/html", "utf-8", null);
	    		}
				// Each web branch clears history after starting its load, so the back key can't
				// return to a previous fragment's pages.
				mWebView.clearHistory();
			}
    	}
    }
    
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	// The top padding of the content frame's parent is reset to the current action bar height
    	// after each configuration change, such as a rotation.
    	int actionBarHeight = Utilities.getActionBarHeight(getActivity());
        View content_frame = getActivity().findViewById(R.id.content_frame);
        ((FrameLayout)content_frame.getParent()).setPadding(0, actionBarHeight, 0, 0 );
    }
    

    public void cancelLoadingView()
    {
    	// The loading overlay is hidden 350 ms after the call, using the content animation with no
    	// view to show.
    	Runnable hideLoadingView = new Runnable() {
			public void run() {
				Utilities.showContentAnimation(getActivity(), null, view.findViewById(R.id.progress_layout));
			}
    	};
    	new Handler().postDelayed(hideLoadingView, 350);
    }
    
	public void setValue(int progress)
	{
		// Only valid when onCreateView found R.id.progressBar; values run from 0 to 100.
		progressBar.setProgress(progress);
	}
}
