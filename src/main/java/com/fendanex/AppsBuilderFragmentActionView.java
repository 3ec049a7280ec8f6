/*
 * Opens the fragment's "uri" argument with an ACTION_VIEW intent once the base fragment reports
 * that its content is ready. An "sms" itype adds the sms_body argument.
 */
package com.fendanex;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class AppsBuilderFragmentActionView extends AppsBuilderFragment {
	
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		contentPrepared = new AppsBuilderApplication.OnJobCompleteListener() {
			
			@Override
			public void callback(AppsBuilderApplication.ABResult success) {
				
				// Nothing opens on FAILED or when "uri" is an empty string. Any error while
				// parsing or starting is printed and ignored.
				if (success.equals(AppsBuilderApplication.ABResult.SUCCESS) && !getArguments().getString("uri").equals("")){
				try {
					Uri target = Uri.parse( getArguments().getString("uri"));
					Intent i = new Intent (Intent.ACTION_VIEW, target);
					String itype = getArguments().getString("itype");
					
					if (itype != null && itype.equalsIgnoreCase("sms"))
						i.putExtra("sms_body", getArguments().getString("sms_body"));
					
					Utilities.startActivity(getActivity(), i, false, false);
				} catch(Exception e) {
					e.printStackTrace();
				}
				}
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The inflated layout goes into the inherited view field before `super.onCreateView`, and
		// the super result is returned.
		view = inflater.inflate(R.layout.gridview_horizontal, container, false);
		
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
    }
	
	public void onPause(){
		super.onPause();
		Utilities.clearHistory(getActivity(), false);
	}
}
