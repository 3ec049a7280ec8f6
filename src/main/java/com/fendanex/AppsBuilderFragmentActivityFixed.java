package com.fendanex;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppsBuilderFragmentActivityFixed extends AppsBuilderFragmentActivity implements AdapterView.OnItemClickListener, AppsBuilderApplication.OnJobCompleteListener{

	
	private static final String TAG = "AppsBuilderFragmentActivityCategory";
	private JSONArray categories;
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	private View mDrawerSlider;
	private ListView mDrawerList;
	private JSONObject layoutOptions;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, which calls callback and builds the drawer for
		// non-secondary launches.
		activityCallback = this;
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Set after super.onResume so the application again reports the fixed-menu layout whenever
		// this activity returns.
		app.setAppLayoutFixedMenu(true);

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		if (mDrawerToggle != null) mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggls
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
    

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		if (mDrawerToggle.onOptionsItemSelected(item)) return true;
		else return super.onOptionsItemSelected(item);
	}


	@Override
	public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
		// The clicked position is kept in the list tag and acted on only after the drawer finishes
		// closing.
		mDrawerList.setTag(position);
		mDrawerLayout.closeDrawer(mDrawerSlider);
	}

	
	public void categoryClick(int position) {
		categoryClicked = position;
		ArrayList<Integer> cat = new ArrayList<Integer>();
		cat.add(position);
		try {
			// An out-of-range position throws JSONException; it is caught below, and nothing is
			// shown.
			JSONObject elem = categories.getJSONObject(position);
			// The pop is queued rather than immediate, so it completes before or with the replace
			// below.
			getSupportFragmentManager().popBackStack();
			Fragment fragment = Utilities.getFragment(getActivity(), elem, cat);
			fragment.getArguments().putBoolean("home", false);
			// Tablet-content fragments open in their own secondary activity, and the drawer
			// reopens 2.5 s later so the menu is still there on return.
			if (fragment.getArguments().getBoolean("tabletContent")){
				// Show the fragment in a secondary activity
				Intent intent = new Intent(getActivity(), AppsBuilderFragmentActivity.class);
				intent.putExtra("isSecondaryActivity", true);
				intent.putExtra("fragmentClass", fragment.getClass().getCanonicalName()); 
				intent.putExtras(fragment.getArguments());
				Utilities.startActivity(getActivity(), intent, false, false);
				// Reopen the drawer
				Runnable reopenDrawer = new Runnable() {
					@Override
					public void run() {
						mDrawerLayout.openDrawer(mDrawerSlider);
					}
				};
				new Handler().postDelayed(reopenDrawer, 2500);
			} else {
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.content_frame, fragment);
				ft.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	// Callback called when that condition is true or an async job has been complete
	@Override
	public void callback(AppsBuilderApplication.ABResult result) {
		// This replaces the layout set in the parent onCreate, so the drawer views only exist from
		// here on.
		setContentView(R.layout.fixedview);
		// Main view
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Menu and its container (slider)
		mDrawerSlider = findViewById(R.id.left_drawer);
		mDrawerList = (ListView) findViewById(R.id.left_drawer_list);

		// Set the drawer shadow
		mDrawerLayout.setDrawerShadow(getResources().getDrawable(android.R.color.transparent), GravityCompat.START);
		// Backgrounds
		Utilities.setBackgrounds(getActivity(), getActivity().findViewById(R.id.drawer_layout), R.id.left_drawer, true, layoutOptions, null, true, null);

		JSONObject json = ((AppsBuilderApplication)getActivity().getApplication()).getJsonApp(getActivity());
		
		try {
			// If either key is missing, the error is only logged and the field stays null; without
			// layout options the drawer width and the auto-open item below take their defaults.
			categories = json.getJSONArray("categories");
			layoutOptions = json.getJSONObject("layoutoption");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Adapter list
		String sLayout = json.optString("layout");
		// Force the grid layout on tablets
		if(Utilities.isTablet(getActivity())) sLayout = "fixedmenu-grid";
		AppsBuilderAdapter adapter;
		if (Utilities.isTablet(getActivity())) {
			adapter = new AppsBuilderAdapter(getActivity(), R.layout.tablet_griditem, categories, null, false, sLayout.equalsIgnoreCase("fixedmenu"), true);
		} else if (sLayout.equalsIgnoreCase("fixedmenu")) {
			adapter = new AppsBuilderAdapter(getActivity(), R.layout.griditem, categories, layoutOptions, false, true, true);
		} else {
			adapter = new AppsBuilderAdapter(getActivity(), R.layout.griditem, categories, layoutOptions, false, mDrawerList, "grid1");
		}
		mDrawerList.setOnItemClickListener((AdapterView.OnItemClickListener)getActivity());
		mDrawerList.setAdapter(adapter);
		Drawable colorSelector = Utilities.getDrawableSelector(getActivity());	
		mDrawerList.setSelector(colorSelector);

		// Unlock the drawer
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

		mDrawerToggle = new ActionBarDrawerToggle(
				getActivity(),                  /* Host Activity */
				mDrawerLayout,         /* DrawerLayout object */
				android.R.color.transparent,  /* nav drawer image to replace 'Up' caret */
				R.string.fixedmenu_open,  /* "open drawer" description for accessibility */
				R.string.fixedmenu_close  /* "close drawer" description for accessibility */
				) {
			public void onDrawerClosed(View view) {
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
				supportInvalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
				// A null tag means the drawer closed without a selection, so the content is left
				// as it is.
				if (mDrawerList.getTag() != null) {
					categoryClick((Integer)mDrawerList.getTag());
					// The content is pushed below the action bar by its current height.
					getActivity().findViewById(R.id.content_frame).setPadding(0, getSupportActionBar().getHeight(), 0, 0);
				}
				// The tag is cleared so the same selection is not applied again on the next close.
				mDrawerList.setTag(null);
			}

			public void onDrawerOpened(View drawerView) {
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			}
		};

		// Set the drawer toggle as the DrawerListener
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// Left drawer layout params
        DrawerLayout.LayoutParams drawerParams = (DrawerLayout.LayoutParams) mDrawerSlider.getLayoutParams();
        // Drawer width is given in dips and defaults to 169 when the option is absent.
        drawerParams.width = Utilities.getPixelsFromDips(getActivity(), layoutOptions != null ? layoutOptions.optInt("fixedmenu_width", 169) : 169);
        mDrawerSlider.setLayoutParams(drawerParams);

		// Setting first child view to show during start
        categoryClick(categoryClicked != null ? categoryClicked : layoutOptions != null ? layoutOptions.optInt("autoopen", 0) : 0);

		Utilities.setIconTitleActionBar(getActivity(), true, json);
		
	}


}
