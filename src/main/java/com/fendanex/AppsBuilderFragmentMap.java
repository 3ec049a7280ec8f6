/*
 * Shows a map screen whose map is created only after the base fragment reports its content ready.
 * onCreate sets the inherited contentPrepared callback, and on a SUCCESS result prepareMap adds an
 * AppsBuilderSupportMapFragment into R.id.map, passing it this fragment's arguments. Menu items
 * change the map type or toggle traffic and position display on that child. Until the child
 * exists, every menu click goes to the base class.
 */
package com.fendanex;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;

/**
 * MapView implementation
 **/
public class AppsBuilderFragmentMap extends AppsBuilderFragment {

	private AppsBuilderSupportMapFragment supportMapFragment;
	private FragmentManager fragmentManager;
	private final String LOG_TAG = "AppsBuilderFragmentMap";
	
	public AppsBuilderFragmentMap() {	
	}
		
	@Override
    public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // The map is built only after content loads successfully; on any other result no map
	    // fragment exists and the menu actions below are left to the base class.
	    contentPrepared = new AppsBuilderApplication.OnJobCompleteListener(){
	    	@Override
			public void callback(AppsBuilderApplication.ABResult success){
	    		if (success.equals(AppsBuilderApplication.ABResult.SUCCESS)){
		    		prepareMap();
				}
	    	}
	    };	
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Stores the map layout in the inherited view field before delegating; the base
    	// implementation supplies the returned view.
    	view = inflater.inflate(R.layout.mapview, container, false);
    	return super.onCreateView(inflater,container,savedInstanceState);
    }	
    
	
	private void prepareMap() {
	
		supportMapFragment = new AppsBuilderSupportMapFragment();	
		// The map fragment reads the same arguments bundle as this fragment.
		supportMapFragment.setArguments(this.getArguments());
		
		fragmentManager = getFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.add(R.id.map, supportMapFragment);
		ft.show(supportMapFragment);
		ft.commit();   
	}	
	
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) { 
    	
    	// The menu is not cleared first, so these items are added to whatever the menu already
    	// holds.
    	inflater.inflate(R.menu.mapmenu, menu);
    }    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean res = true;
    	
    	if (supportMapFragment == null) {
    		res = super.onOptionsItemSelected(item);
    	} else if (item.getItemId() == R.id.satellite) {
    		supportMapFragment.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
    	} else if (item.getItemId() == R.id.hibrid) {
    		supportMapFragment.setMapType(GoogleMap.MAP_TYPE_HYBRID);
    	} else if (item.getItemId() == R.id.terrain) {
    		supportMapFragment.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
    	} else if (item.getItemId() == R.id.normal) {
    		supportMapFragment.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    	} else if (item.getItemId() == R.id.traffic) {
    		// Each toggle flips the stored flag and then applies it; for example, traffic off
    		// becomes on, and showTraffic then displays it.
    		supportMapFragment.setTraffic(!supportMapFragment.getTraffic());
    		supportMapFragment.showTraffic();
    	} else if (item.getItemId() == R.id.location) {
    		supportMapFragment.setShowPosition(!supportMapFragment.getShowPosition());
    		supportMapFragment.showPosition();
    	} else {
    		res = super.onOptionsItemSelected(item);
    	}		
    	
    	return res;
    }     
    
}
