/*
 * Registers itself as activityCallback, so the base onCreate, on its non-secondary path, calls
 * callback. That call places a category fragment flagged "home" into content_frame.
 */
package com.fendanex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;

public class AppsBuilderFragmentActivityCategory extends AppsBuilderFragmentActivity implements AppsBuilderApplication.OnJobCompleteListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // Must precede super.onCreate, which calls activityCallback.callback synchronously.
        this.activityCallback = this;
		super.onCreate(savedInstanceState);
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		return super.onCreateOptionsMenu(menu);
	}


	// Callback called when that condition is true or an async job has been complete
	@Override
	public void callback(AppsBuilderApplication.ABResult result) {
		Bundle args;
		FragmentTransaction ft;
		// The result value is ignored. The replace is not added to the back stack.
		ft = getSupportFragmentManager().beginTransaction();
		Fragment categoryFragment = Fragment.instantiate(getContext(), AppsBuilderFragmentCategory.class.getName());
		args = new Bundle();
		args.putBoolean("home", true);
		categoryFragment.setArguments(args);
		ft.replace(R.id.content_frame, categoryFragment, null).commit();

		
	}


}
