/*
 * Shows the feed's items as full-screen, zoomable image pages that the user swipes through,
 * starting at a given position. onCreate must run first: it loads the items array and picks the
 * start index, and it sets the action bar from a category object. onActivityCreated then binds the
 * pager to an inner adapter over that same array. The share, save and info menu actions all read
 * the item at the pager's current page. Each page's image loads asynchronously through Volley, and
 * a tap toggles the action bar. HackyViewPager is a pager variant whose touch interception never
 * throws IllegalArgumentException.
 */
package com.fendanex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.fendanex.Other.MessageBar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Slider Gallery Fragment
 * It shows a given Index image gallery
 */
public class AppsBuilderFragmentGallerySlider extends Fragment {

	/**
	 * Set in onActivityCreated; its current item is the position that share, save and info read,
	 * and the value saved on rotation.
	 */
	private ViewPager pager;
    GalleryPagerAdapter galleryViewPageAdapter;
	
    private Activity activity;    
    
    /**
     * Taken from the "index" argument on a fresh start, or from saved state on a restart, then
     * applied once to the pager.
     */
    private int index; //index of the first image to show 
    
    /**
     * Feed entries read by position: page N shows entry N, whose "content", "title" and
     * "description" keys are read.
     */
    private JSONArray items;
    /**
     * Category object found through the treeCategory path; used here only to set the action bar's
     * icon and title.
     */
    private JSONObject json;    

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is never called for this fragment.
		setHasOptionsMenu(true);
		
        activity = getActivity();
        AppsBuilderApplication app = (AppsBuilderApplication) activity.getApplication();
        
        //checking if i am restarting an existing fragment or starting a new one
        if (savedInstanceState == null ){
            // The argument index is the fallback in both branches, so a restart whose bundle lacks
            // "index" still starts at the requested image.
            index = getArguments().getInt("index");
        }
        else
        	index = savedInstanceState.getInt("index",getArguments().getInt("index"));

        try {           
            // Any failure reading the feed, a missing "items" among them, leaves an empty array, so
            // the pager shows zero pages instead of crashing.
            items = app.getFeed(activity).getJSONArray("items");
        } catch (Exception e) {
            items = new JSONArray();
        }
        

        // Copies into a fresh list, so a missing "treeCategory" argument passes an empty path to
        // getABCategory rather than null.
        ArrayList<Integer> treeCategory = new ArrayList<Integer>();
        ArrayList<Integer> argCategories = getArguments().getIntegerArrayList("treeCategory");
        if (argCategories!=null){
            treeCategory.addAll(argCategories);
        }	
        
        json = AppsBuilderApplication.getABCategory(activity,treeCategory);		
		// "home" defaults to false when the caller leaves it out.
		boolean home = getArguments().getBoolean("home",false);		
		Utilities.setIconTitleActionBar(activity, home, json);   
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.slider_page_gallery, container, false);
    }
    
	@Override
	public void onSaveInstanceState (Bundle outState){
		super.onSaveInstanceState(outState);
		outState.putInt("index", pager.getCurrentItem());     
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);

		// Clears the host frame's padding so the pager spans the frame's whole area.
		getActivity().findViewById(R.id.content_frame).setPadding(0, 0, 0, 0);
	    pager = (ViewPager) activity.findViewById(R.id.view_pager);
	    
	    galleryViewPageAdapter = new GalleryPagerAdapter();
	    pager.setAdapter(galleryViewPageAdapter);    

	    // Must come after setAdapter, because the pager clamps the index to the adapter's count:
	    // index 5 with 3 items opens on the last page, index 2.
	    pager.setCurrentItem(index);
        // Keeps two pages alive on each side of the current one, so up to five PhotoViews and
        // their bitmaps can exist at once.
        pager.setOffscreenPageLimit(2);
	}
	
	@Override
	public void onStart(){
		super.onStart();
	}
	
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	super.onCreateOptionsMenu(menu,inflater);

    	// Drops items added by the activity or other fragments, so only the gallery menu remains.
    	menu.clear();
        inflater.inflate(R.menu.gallerymenu, menu);
        if (menu.findItem(R.id.search)!=null)
        	menu.findItem(R.id.search).setVisible(false);           
        Utilities.setIconMenu(this.getActivity(),"share",menu.findItem(R.id.share));
        Utilities.setIconMenu(this.getActivity(),"info",menu.findItem(R.id.image_info));
        Utilities.setIconMenu(this.getActivity(),"save",menu.findItem(R.id.save));
    }     
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The three gallery actions consume the click; any other id goes to the base class.
		if (id == R.id.image_info) {
			showInfoItem();
		} else if (id == R.id.save) {
			saveItem();
		} else if (id == R.id.share) {
			shareItem();

		} else
			return super.onOptionsItemSelected(item);

		return true;
	}
    
    private void shareItem(){
    	  
	    // The current page decides which item is shared. Utilities writes the image into the media
	    // gallery and returns a Uri, which goes to an ACTION_SEND chooser. Any failure, such as an
	    // empty items array or a missing key, is only printed and the user sees nothing.
	    int indexItem = pager.getCurrentItem();
		//retrieving items displayed in the sub activity (ImageAdapterView)
		try {
			String url=items.getJSONObject(indexItem).getString("content");			
			String title = items.getJSONObject(indexItem).getString("title");
			String desc = items.getJSONObject(indexItem).getString("description");
			Uri uri =Utilities.retrieveBitmapPathAndCreateMediaInGallery(this.getActivity(),title, desc, url);			
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
	        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri); 
	        sharingIntent.setType("image/*");          
	        startActivity(Intent.createChooser(sharingIntent, "Share"));

		}catch (Exception e){
	    	e.printStackTrace();
	    }        
    }
    
    /**
     * Does the same gallery write as shareItem but discards the Uri. The confirmation bar shows
     * only when every step succeeds, because an exception jumps past it.
     */
    private void saveItem() {
		int indexItem = pager.getCurrentItem();
		
		// retrieving items displayed in the sub activity (ImageAdapterView)
		try {
			String title = items.getJSONObject(indexItem).getString("title");
			String desc = items.getJSONObject(indexItem).getString("description");
			String url = items.getJSONObject(indexItem).getString("content");
			
			Utilities.retrieveBitmapPathAndCreateMediaInGallery(this.getActivity(), title, desc, url);
			
			MessageBar mMessageBar = ((AppsBuilderApplication) getActivity().getApplication()).getAbMessageBar(getActivity(),false);
			mMessageBar.show("Image "+title+" has been saved in Gallery","OK",-1,null);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    private void showInfoItem(){   	  
	    int indexItem = pager.getCurrentItem();
	    String info = "No info are available!";
		//retrieving items displayed in the sub activity (ImageAdapterView)
		try {
			String title = items.getJSONObject(indexItem).getString("title");
			String desc = items.getJSONObject(indexItem).getString("description");
			info = "TITLE: "+title;
			if (!TextUtils.isEmpty(desc))
				info = info+"\n\nDESCRIPTION:"+desc;

		} catch (JSONException e) {
			e.printStackTrace();
		}		
		AppsBuilderApplication app = (AppsBuilderApplication) activity.getApplication();
	    MessageBar mMessageBar = app.getAbMessageBar(activity,false);
	    mMessageBar.show(info,"OK",-1,null);	    	
    }
    
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	
	/**
	 * Serves one page per entry in items. Each page is a new PhotoView, and that view is also the
	 * page's key object, so isViewFromObject can compare identities and destroyItem can remove the
	 * key directly.
	 */
	private class GalleryPagerAdapter extends PagerAdapter {

		public GalleryPagerAdapter() {
		}

		public int getCount() {
			// items is set in onCreate, so it is non-null by the time the adapter is created in
			// onActivityCreated.
			if (items==null) 
				return 0;
			else
				return items.length();

		}

		public View instantiateItem(ViewGroup container, int position) {


			final PhotoView imageView = new PhotoView(container.getContext());
			
			//toggles the action bar on tap
			imageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener(){
				public void onPhotoTap(View view, float x, float y){
					  final ActionBar actionBar = ((ActionBarActivity) activity).getSupportActionBar();
					  if (actionBar.isShowing()){
						  actionBar.hide();
					  }
					  else{
						  actionBar.show();
						  //hiding if no action
						  final Runnable hideActionBar = new Runnable(){
							  @Override
							  public void run(){
								  if (getActivity()!=null){
									  AppsBuilderApplication app = (AppsBuilderApplication) getActivity().getApplication();
									  if (!app.isAppLayoutFixedMenu()){ //hiding if app not fixed layout menu
										  actionBar.hide();
									  }
								  }
							  }
						  };     
						  // Built on the UI thread where tap callbacks run, so the hide runnable
						  // is posted back to the same thread.
						  Handler handler = new Handler();
					      handler.postDelayed(hideActionBar, 2300L);
						  
					  }


				}
			});
			
			JSONObject item = items.optJSONObject(position);
			String sUrl = null;
			// "content" holds the image path or URL; if it is missing, sUrl stays null and no load
			// starts.
			try {
				sUrl = item.getString("content");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if (sUrl!=null){
				// Relative paths get the server prefix, for example "/img/a.jpg" becomes
				// getServer() + "/img/a.jpg".
				if (sUrl.startsWith("/")){
            		AppsBuilderApplication app = (AppsBuilderApplication) getActivity().getApplication();
					sUrl=app.getServer()+sUrl;
            	}
            	ImageLoader imageLoader = AppsBuilderApplication.getImageLoader(activity);
            	// Volley's ImageLoader first calls onResponse at once, with isImmediate true and a
            	// null bitmap when the image is not cached, which is why the bitmap is checked.
            	// Decoding is bounded to 2048×2048.
            	imageLoader.get(sUrl, new ImageLoader.ImageListener() {
            		// Errors are ignored, leaving the page blank.
            		@Override
            		public void onErrorResponse(VolleyError error) {
    					
            		}
            		@Override
            		public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {	
            			if (response.getBitmap()!=null)
				    		imageView.setImageBitmap(response.getBitmap());	
    				}
    			},2048,2048);        			
					            	
            	container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);			            	
			}
            
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// object is the PhotoView that instantiateItem returned for this position.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		
 

	}
	

	/**
	 * ViewPager that ignores the IllegalArgumentException which
	 * onInterceptTouchEvent may throw and does not intercept in that case.
	 */	
	public static class HackyViewPager extends ViewPager {

		public HackyViewPager(Context context) {
			super(context);
		}

		public HackyViewPager(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			// Returning false when the exception is caught tells the pager not to intercept, so
			// the event passes on to the child view.
			boolean result = false;
			try{
				result = super.onInterceptTouchEvent(ev);
			}catch(IllegalArgumentException e){
				e.printStackTrace();
				result = false;
			}
			return result;
		}
	}


}
