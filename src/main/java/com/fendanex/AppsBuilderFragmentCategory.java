/*
 * Shows the items of one category page and opens the one tapped. The parent onCreate sets json and
 * home, and this class then fills treeCategory and type from them. contentPrepared is called once
 * the parent has the items; it either fills a tablet, grid, gallery or list adapter or shows a
 * message bar. A tap reaches openItem through onClick for cells tagged with an index, or through
 * onItemClick for list rows. openItem then pushes a slider for a feed item, or the fragment of a
 * sub-category under a longer path, or starts a secondary activity for tablet content.
 */
package com.fendanex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.fendanex.AppsBuilderApplication.ABResult;
import com.fendanex.AppsBuilderApplication.OnJobCompleteListener;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Home and sub-category pages: shows the categories (grid or list) or the feed items of a
 * category, and opens the tapped one.
 */
public class AppsBuilderFragmentCategory extends AppsBuilderFragment implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener {

	/**
	 * Index path from the root category down to this page. openItem appends to a copy, so this
	 * list keeps naming this page.
	 */
	private ArrayList<Integer> treeCategory = new ArrayList<Integer>();
	/**
	 * Stays empty at home or when the category is missing, so isFeedType and the gallery test are
	 * false there and categories are shown.
	 */
	private String type = "";
	private AppsBuilderAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Checked before addAll, which would throw on a null list.
		if (getArguments() != null && getArguments().getIntegerArrayList("treeCategory") != null)
			treeCategory.addAll(getArguments().getIntegerArrayList("treeCategory"));
		// Read after super.onCreate, because json and home are set there.
		if (json != null && !home)
			type = json.optString("type");

		contentPrepared = new OnJobCompleteListener() {
			@Override
			public void callback(ABResult result) {
				// A success with null items shows nothing. Only FAILED brings up the message bar,
				// and any other result is ignored.
				if (result.equals(ABResult.SUCCESS) && items != null)
					showItems();
				else if (result.equals(ABResult.FAILED))
					((AppsBuilderApplication)getActivity().getApplication()).getAbMessageBar(getActivity(), true).show("Content not available. Check your internet connection", "OK", -1);
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Must be set before super, whose onCreateView returns this field.
		view = inflater.inflate(R.layout.gridview_horizontal, container, false);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		Utilities.setIconTitleActionBar(getActivity(), home, json);
	}

	// Shows the panel the adapter has just filled
	private final OnJobCompleteListener layoutDone = new OnJobCompleteListener() {
		@Override
		public void callback(ABResult result) {
			// The panel id is chosen by the same tablet check that showItems uses to pick its
			// layout.
			if (result.equals(ABResult.SUCCESS) && view != null)
				view.findViewById(Utilities.isTablet(getActivity()) ? R.id.lowpanel : R.id.lowpanelH).setVisibility(View.VISIBLE);
		}
	};

	private void showItems() {
		Activity activity = getActivity();
		JSONObject jsonApp = ((AppsBuilderApplication)activity.getApplication()).getJsonApp(activity);
		boolean isFeed = isFeedType(type);
		// At home, or with no category, the app JSON decides the layout; it falls back to "list"
		// if none is given. For example, an app layout "grid3" at home on a phone takes the grid
		// branch below.
		String layout = (home || json == null ? jsonApp : json).optString("layout", "list");
		// The app-wide layoutoption wins; the category's own is used only when the app has none.
		JSONObject layoutoption = jsonApp.optJSONObject("layoutoption");
		if (layoutoption == null && json != null)
			layoutoption = json.optJSONObject("layoutoption");

		// Tablets return here, and layoutDone reveals the panel once the adapter has laid it out.
		if (Utilities.isTablet(activity)) {
			adapter = new AppsBuilderAdapter(activity, isFeed ? R.layout.tablet_feedgriditem : R.layout.tablet_griditem, items, layoutoption, isFeed, false, home);
			adapter.setTabletLayout(activity, view, isFeed ? "feedgrid" : "standard", this, layoutDone, isFeed, home);
			return;
		}
		// Only non-feed pages can use the grid; feeds on a phone fall through to the gallery or
		// the list.
		if (!isFeed && layout.startsWith("grid")) {
			adapter = new AppsBuilderAdapter(activity, R.layout.griditem, items, layoutoption, false, false, home);
			adapter.setGridLayout(activity, view, layout, this, layoutDone);
			return;
		}
		// For a gallery this ListView stays unused and a new GridView, added to the list
		// container, takes its place.
		AbsListView list = (ListView)view.findViewById(R.id.listview);
		if (type.equals("gallery")) {
			// Thumbnails, 4 a row
			adapter = new AppsBuilderAdapter(activity, R.layout.galleryitem, items, layoutoption, true, false, home);
			GridView grid = new GridView(activity);
			grid.setNumColumns(4);
			((ViewGroup)view.findViewById(R.id.list)).addView(grid, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			list = grid;
		} else {
			adapter = new AppsBuilderAdapter(activity, isFeed ? R.layout.feedgriditem : R.layout.griditem, items, layoutoption, isFeed, true, home);
		}
		// Hides the paged panel and its page indicator, which only the grid layouts use.
		view.findViewById(R.id.lowpanelH).setVisibility(View.GONE);
		view.findViewById(R.id.page_indicator).setVisibility(View.GONE);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		list.setVisibility(View.VISIBLE);
	}

	// Grid cells carry their item index as tag
	@Override
	public void onClick(View v) {
		// Views whose tag is not an Integer are ignored.
		if (v.getTag() instanceof Integer)
			openItem((Integer)v.getTag());
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the touch to the view's normal handling.
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		openItem(position);
	}

	private void openItem(int i) {
		Activity activity = getActivity();
		// optJSONObject gives null for an index out of range, so a stale position ends here
		// without effect.
		JSONObject item = items != null ? items.optJSONObject(i) : null;
		if (activity == null || item == null)
			return;
		JSONObject pageoption = item.optJSONObject("pageoption");
		// The mere presence of "disabled", whatever its value, blocks opening.
		if (pageoption != null && pageoption.has("disabled"))
			return;
		Fragment fragment;
		Bundle args = new Bundle();
		// The slider gets this page's own path, not an extended one, plus the index to start at.
		if (isFeedType(type)) {
			// A feed item opens its slider at that index
			args.putInt("index", i);
			args.putIntegerArrayList("treeCategory", treeCategory);
			if (type.equals("gallery")) {
				fragment = new AppsBuilderFragmentGallerySlider();
				// Only the gallery slider gets home; the web view slider gets the feed type
				// instead.
				args.putBoolean("home", home);
			} else {
				fragment = new AppsBuilderFragmentWebViewSlider();
				args.putString("feedType", type);
			}
			fragment.setArguments(args);
		} else {
			// Copy so treeCategory is not changed. For example, path [2] with item 3 tapped gives
			// [2, 3].
			ArrayList<Integer> treePath = new ArrayList<Integer>(treeCategory);
			treePath.add(i);
			fragment = Utilities.getFragment(activity, item, treePath);
			// Tablet content goes to a new activity built from the fragment's class name and
			// arguments, and returns before any fragment transaction.
			if (fragment.getArguments() != null && fragment.getArguments().getBoolean("tabletContent")) {
				// Show the fragment in a secondary activity
				Intent intent = new Intent(activity, AppsBuilderFragmentActivity.class);
				intent.putExtra("isSecondaryActivity", true);
				intent.putExtra("fragmentClass", fragment.getClass().getName());
				intent.putExtras(fragment.getArguments());
				Utilities.startActivity(activity, intent, false, false);
				return;
			}
		}
		// Added to the back stack so that back returns to this page.
		getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Clears earlier entries so that only logout and the home menu are shown.
		menu.clear();
		AppsBuilderApplication app = (AppsBuilderApplication)getActivity().getApplication();
		if (app.getButtonLogoutEnabled())
			menu.add(Menu.NONE, AppsBuilderApplication.MENU_LOGOUT, Menu.NONE, "logout");
		if (home) {
			inflater.inflate(R.menu.homemenu, menu);
			Utilities.setIconMenu(getActivity(), "credits", menu.findItem(R.id.info));
		}
	}
}
