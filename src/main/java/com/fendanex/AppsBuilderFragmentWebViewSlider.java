/*
 * Pages horizontally through every item of the app feed, each page an AppsBuilderFragmentWebView
 * built for its position and the feed type. onCreate reads the arguments and installs
 * contentPrepared, a callback inherited from AppsBuilderFragment. On success that callback loads
 * the feed's "items", attaches the pager adapter and jumps to the starting index. The options menu
 * adds a share action that sends the current page's title and link through a chooser.
 */
package com.fendanex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.fendanex.AppsBuilderApplication.ABResult;
import com.fendanex.AppsBuilderApplication.OnJobCompleteListener;

public class AppsBuilderFragmentWebViewSlider extends AppsBuilderFragment {
	private WebViewPagerAdapter webViewPageAdapter;
	private ViewPager pager;
	private int index;
	
	private String feedType;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// The key here is "feedType"; when it is absent, the type "web" is used.
    	feedType = getArguments().getString("feedType");
    	if (feedType == null)
    		feedType = "web";
    	
    	contentPrepared = new OnJobCompleteListener() {
			public void callback(ABResult success) {
				if (success.equals(ABResult.SUCCESS))
				{
				    AppsBuilderApplication app = (AppsBuilderApplication)getActivity().getApplication();
			    	index = getArguments().getInt("index");
			    	try {
						// A missing or malformed "items" array is only logged, and items keeps its
						// previous value.
						items = app.getFeed(getActivity()).getJSONArray("items");
					} catch (Exception e) {
						e.printStackTrace();
					}
			    	
					// The adapter uses the child fragment manager, so the page fragments go and come
					// back with this slider.
					webViewPageAdapter = new WebViewPagerAdapter(getChildFragmentManager());
			    	// items must be assigned before the adapter is attached, because getCount
			    	// reads its length.
			    	pager = (ViewPager)view.findViewById(R.id.view_pager);
			    	pager.setAdapter(webViewPageAdapter);
			    	// Leaves a 25-pixel gap between adjacent pages.
			    	pager.setPageMargin(25);
			        pager.setCurrentItem(index);
				}
			}
    	};
    }
    
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	view = inflater.inflate(R.layout.slider_page, container, false);
    	Utilities.setIconTitleActionBar(getActivity(), home, json);
    	setHasOptionsMenu(true);
        return view;
    }
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
    @Override
	public void onResume() {
		super.onResume();
    	if (pager != null)
    		pager.setCurrentItem(pager.getCurrentItem());
	}
	
    @Override
    public void onDestroy() {
    	super.onDestroy();
    }
    
    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// feedType is never null after onCreate, so the share menu is inflated whenever no share
		// item is present yet; any search item is then removed.
		if (feedType != null && menu.findItem(R.id.share) == null)
    	{
    		inflater.inflate(R.menu.newsmenu, menu);
    		Utilities.setIconMenu(getActivity(), "share", menu.findItem(R.id.share));
    	}
		
		if (menu.findItem(R.id.search) != null)
			menu.removeItem(R.id.search);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemId = item.getItemId();
		boolean res = true;
		// The share action is consumed here, and every other item goes to the base class.
		if (itemId == R.id.share)
		{
			this.shareItem();
		}
		else
			res = super.onOptionsItemSelected(item);
		return res;
	}

	
	// Fire an intent to allow SHARE on other networks etc.
	private void shareItem()
	{
		// Shares whichever page is currently shown. JSON errors, such as a missing "title" or
		// "link", and a pager never built because the content failed, are only logged.
		try
		{
			int indexItem = pager.getCurrentItem();
			String title = items.getJSONObject(indexItem).getString("title");
			String url = items.getJSONObject(indexItem).getString("link");
			// An empty link shows a message bar instead of the chooser.
			if (url != null && !TextUtils.isEmpty(url))
			{
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Look at: " + title);
				sharingIntent.putExtra(Intent.EXTRA_TEXT, url);
				startActivity(Intent.createChooser(sharingIntent, "Share"));
			}
			else
			{
				((AppsBuilderApplication)getActivity().getApplication()).getAbMessageBar(getActivity(), true).show("There is no url to share!", "OK", -1);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
    

    /**
     * FragmentStatePagerAdapter keeps only pages near the current one and saves the state of the
     * rest; each page is created on demand for its position.
     */
    public class WebViewPagerAdapter extends FragmentStatePagerAdapter {

        public WebViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() { 
                return items.length();
        }

        @Override
        public Fragment getItem(int position) {
        	// feedType is passed through, so every page renders its item the same way.
        	return AppsBuilderFragmentWebView.newInstance(getActivity(), position, feedType);
        }
    }


}
