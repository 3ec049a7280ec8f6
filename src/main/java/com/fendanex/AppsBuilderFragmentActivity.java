/*
 * Sets up a shared base activity in onCreate: window, layout, action bar, pull-to-refresh and
 * screen orientation. It then either hosts one fragment named by intent extras, when the
 * "isSecondaryActivity" extra is true, or hands control to activityCallback, which a subclass must
 * assign before calling super.onCreate. categoryClicked survives recreation through the saved
 * instance state. In popup mode the window is shrunk and dimmed, and it finishes on an outside
 * touch or a configuration change. The options menu handles up, logout with a confirmation dialog,
 * info and reload. Back presses schedule a delayed check that pops slider fragments.
 */
package com.fendanex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.util.AndroidRuntimeException;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fendanex.Other.MessageBar;
import com.facebook.Session;

import java.util.ArrayList;

import org.json.JSONObject;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshAttacher;

public class AppsBuilderFragmentActivity extends ActionBarActivity {

    protected Activity getActivity() {
		return this;
	}
	
	protected Context getContext() {
		return this;
	}
	
	private static final String TAG = "AppsBuilderFragmentActivity";
	/**
	 * Selected category position; null means nothing selected yet, which keeps it distinct from
	 * position 0.
	 */
	protected Integer categoryClicked;
	private boolean forceLandscape;
	public ViewStub stub;
    /**
     * Read on the non-secondary path of onCreate, so it must be non-null before super.onCreate
     * runs there.
     */
    protected AppsBuilderApplication.OnJobCompleteListener activityCallback;

	AppsBuilderApplication app;
	
	protected boolean home;
	
	private PullToRefreshAttacher mPullToRefreshAttacher;
	
	/**
	 * Returns the {@link PullToRefreshAttacher} created for this Activity in onCreate.
	 */
	PullToRefreshAttacher getPullToRefreshAttacher() {
		return mPullToRefreshAttacher;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Restored before any other setup so subclass callbacks triggered from onCreate already
		// see the saved position.
		if (savedInstanceState != null && savedInstanceState.containsKey("categoryClicked"))  {
			categoryClicked = savedInstanceState.getInt("categoryClicked");
		}
		// Popup window setup runs before super.onCreate and setContentView, because setTheme and
		// requestWindowFeature only take effect before the content is set.
		if (Utilities.isPopupActivity(this)) {
			setTheme(R.style.AppsBuilderTheme_Popup);
			DisplayMetrics displayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            requestWindowFeature(Window.FEATURE_ACTION_BAR);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND); 
			WindowManager.LayoutParams params = getWindow().getAttributes();
			// Example: a 1080x1920 display gives a height of 1820 and a width of 1080*80/100 =
			// 864.
			params.height = displayMetrics.heightPixels - 100;
			params.width = displayMetrics.widthPixels*80/100;
            params.alpha = 1.0f;
			params.dimAmount = 0.5f;
	        getWindow().setAttributes(params); 		
		}
		try{
			super.onCreate(savedInstanceState);
			if (getIntent().getBooleanExtra("fullscreen", false)) setContentView(R.layout.main_noactionbar);
			else setContentView(R.layout.main);

		} catch (AndroidRuntimeException e){
			// The exception is only printed; setup continues, possibly without a content view.
			e.printStackTrace();
		}
		home = getIntent().getBooleanExtra("home", false);
    	Utilities.setLayoutActionBar((ActionBarActivity)getActivity(), home);

		app = (AppsBuilderApplication)getApplication();
		mPullToRefreshAttacher=Utilities.setLayoutPtrHeader(getActivity());
		forceLandscape = getIntent().getBooleanExtra("landscape", false);
		if (getIntent().getBooleanExtra("isSecondaryActivity", false)) {
			// Popups leave the application's fixed-menu and tab layout flags unchanged.
			if (!Utilities.isPopupActivity(this)) {
				// Switch to default menu layouts
				app.setAppLayoutFixedMenu(false);
				app.setAppLayoutTab(false);
			}
			ArrayList<Integer> treeCategory = new ArrayList<Integer>();
			ArrayList<Integer> extraCategories = getIntent().getIntegerArrayListExtra("treeCategory");
			// Missing extras give an empty list, so the fragment always receives a "treeCategory"
			// argument.
			if (extraCategories != null) treeCategory.addAll(extraCategories);
			String fragmentClass = getIntent().getStringExtra("fragmentClass");
			// The whole intent extras bundle becomes the fragment arguments, so keys such as
			// "fragmentClass" and "home" are passed along too.
			Bundle argsExtra = getIntent().getExtras();
			try {
				FragmentTransaction ft;
				Fragment fragment = Fragment.instantiate(getContext(), Class.forName(fragmentClass).getName());
				ft = getSupportFragmentManager().beginTransaction();
				if (argsExtra == null) argsExtra = new Bundle();
				argsExtra.putIntegerArrayList("treeCategory", treeCategory);
				fragment.setArguments(argsExtra);
				ft.replace(R.id.content_frame, fragment, null);
				ft.commit();
			} catch (ClassNotFoundException e) {
				// When the class name cannot be resolved, the error is only printed and
				// content_frame stays empty.
				e.printStackTrace();
			}

		} else {
            activityCallback.callback(AppsBuilderApplication.ABResult.SUCCESS);
		}
	}

	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only written when set, matching the containsKey check in onCreate.
		if (categoryClicked != null) outState.putInt("categoryClicked", categoryClicked);
	}
  
	
	@Override
	protected void onResume() {
		// Priority: the "landscape" extra wins, then the application's portrait-only setting,
		// otherwise the sensor decides.
		if (forceLandscape) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); 
		else if (app.noLandscape()) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		super.onResume();
		
	}
	
	
    @Override
    public boolean onTouchEvent(MotionEvent event) {
		boolean res;
    	// Only ACTION_DOWN outside the popup bounds closes it; other touches go to the default
    	// handling.
    	if (Utilities.isPopupActivity(getActivity()) && event.getAction()==MotionEvent.ACTION_DOWN && 
				Utilities.isPopupTouchOutOfBounds(getActivity(), event))  {
			finish();
			res = true;
		} else {
			res = super.onTouchEvent(event);
		}
    	return res;
    }

    
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any branch handled here reports true; unknown items fall through to the superclass.
		boolean res = true;
		int id = item.getItemId();
		final AppsBuilderApplication app = (AppsBuilderApplication)getApplication();
		if (id == android.R.id.home) {
			Utilities.finishActivity(getActivity());
		} else if (id == AppsBuilderApplication.MENU_LOGOUT) {
			// Cancel only dismisses the dialog; this runnable does nothing.
			final Runnable noClick = new Runnable() {
				@Override
				public void run() {
				}
			};
			final Runnable okClick = new Runnable() {
				@Override
				public void run() {
					// Loading Overlay
                    Utilities.showFragmentLoadingAnimation(getActivity().findViewById(android.R.id.content));
					// Facebook logout finishes synchronously; otherwise logout is asynchronous and
					// acts only when its result is "1".
					app.setButtonLogout(false, app.isButtonMenuLogoutHome());
					if (app.getFacebookAuthenticate()) {
						app.onClickLogout(getActivity());
						// With the home logout button the whole process exits; otherwise the
						// activity is recreated to show the logged-out state.
						if (app.isButtonMenuLogoutHome()) System.exit(0);
						else getActivity().recreate();
					} else {
						app.logout(getActivity(), new AppsBuilderApplication.OnAsyncDownloadCompleteListener() {
							@Override
							public void onAsyncDownloadComplete(AppsBuilderApplication.DownloadData response) {
								if (response._result.equalsIgnoreCase("1")){
									if (app.isButtonMenuLogoutHome()) System.exit(0);
									else getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											getActivity().recreate();
										}
									});
								}
							}
						});
					}
				};
			};
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The dialog is built inside runOnUiThread; the OK button dismisses it before
					// running okClick.
					final Dialog dialog = new Dialog(getActivity());
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.dialog_login);
					dialog.setTitle("Logout");
					Utilities.prepareDialogStyle(getActivity(), dialog.findViewById(R.id.login));
					final TextView message = (TextView)dialog.findViewById(R.id.message);
					message.setText("Are you sure to logout?");
					dialog.show();
					dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							okClick.run();
						}
					});
					dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							noClick.run();
						}
					});	
				}
			});
		} else if (id == R.id.info) {
			// A missing "info" key or any other failure is only printed, and no message is shown.
			JSONObject jsonApp = app.getJsonApp(getActivity());
			try {
				String info = jsonApp.getString("info");
				MessageBar mMessageBar = app.getAbMessageBar(getActivity(), false);
				mMessageBar.show(info);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (id == R.id.reload) {
			Intent intent = new Intent(this, AppsBuilderMain.class);
			Utilities.startActivity(this, intent, true, true);
		} else res = super.onOptionsItemSelected(item);
		return res;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Popup size is computed once in onCreate from the display metrics, so a popup closes
		// instead of being laid out again.
		if (Utilities.isPopupActivity(this)) finish();
	}
	
	
	@Override
	public void finish() {
		super.finish();
        // Exit animations come from the "animationIn"/"animationOut" extras, defaulting to the
        // push-right pair.
        overridePendingTransition(getIntent().getIntExtra("animationIn", R.anim.push_right_in), getIntent().getIntExtra("animationOut", R.anim.push_right_out));
	}


	@Override
	protected void onStart() {
		super.onStart();
	}


	@Override
	protected void onStop() {
		super.onStop();
	}


    /**
     * Forwards the activity result to the active Facebook session
     */
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Used for Facebook login
		if (Session.getActiveSession() != null) Session.getActiveSession().onActivityResult(getActivity(), requestCode, resultCode, data);
    }


	/** 
	 * The back button is pressed
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs 300 ms after the default back handling so the fragment manager has settled; slider
		// fragments are then detached and popped, or back is pressed again when the stack is
		// empty. Nothing is done once back has finished the activity.
		Runnable detachFragment = new Runnable() {
			@Override
			public void run() {
		         if(getSupportFragmentManager() != null && !isFinishing())
		         {
		        	  Fragment prevFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
		        	  if (prevFragment instanceof AppsBuilderFragment) {
		        		  if (((AppsBuilderFragment)prevFragment).isSlider()) {
		        	         // With no back-stack entries, back is pressed again, which posts
		        	         // another delayed check.
		        	         if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
									FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			        	        	ft.detach(prevFragment);
			        	        	ft.commit();
			        	        	// Pops synchronously so the stack is updated before this
			        	        	// runnable returns.
			        	        	getSupportFragmentManager().popBackStackImmediate();
			        	         } else getActivity().onBackPressed();
		        			}
		        	  }
		         }
			}
		};
		new Handler().postDelayed(detachFragment, 300);
		
	}
	

}
