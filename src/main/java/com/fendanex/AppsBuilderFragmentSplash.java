/*
 * Runs the app's startup sequence behind a splash layout. On the first start, onCreate unpacks the
 * bundled cache archive. Then onActivityCreated fetches the app JSON and checks its integrity,
 * stores it, and runs the auth check. Only after auth succeeds does the promo step run, followed
 * by startFirstActivity. That callback may first ask for a mailing-list email before it launches
 * the app's first activity.
 */
package com.fendanex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fendanex.Other.MessageBar;

import java.util.HashMap;

import org.json.JSONObject;

//a splash view
public class AppsBuilderFragmentSplash extends Fragment {

	/**
	 * Set in onCreate and shared by every later callback.
	 */
	private AppsBuilderApplication app;
	final private String TAG="AppsBuilderFragmentSplash";
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.splashscreen, container, false);
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		app = (AppsBuilderApplication) getActivity().getApplication();
		// Runs in onCreate, before onActivityCreated starts the JSON load.
		if (app.isFirstStart(getActivity())){
			Utilities.unzipAssetFile(getActivity(),"cache.zip");
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		
		//loading JSON Index
		JSONManager.getAppJSON(getActivity(),new AppsBuilderApplication.OnAsyncJSONDownloadCompleteListener() {
			
			@Override
			public void onAsyncDownloadComplete(JSONObject response) {
				// Any integrity result other than SUCCESS shows a blocking message, and tapping OK
				// ends the process with System.exit(-1).
				if (app.checkForIntegrity(getActivity(),response) != AppsBuilderApplication.ABResult.SUCCESS){
					MessageBar mMessageBar = ((AppsBuilderApplication) getActivity().getApplication()).getAbMessageBar(getActivity(),true);
					mMessageBar.show("Error Loading the App!!\n\rCheck your internet connection!!","OK",-1,new MessageBar.OnMessageClickListener(){
						@Override
						public void onMessageClick(){
							System.exit(-1);
						}
					});					
				} else {
											
					app.setJsonApp(getActivity(),response);
					
					// A null result finishes the activity. SUCCESS runs the promo step and then
					// startFirstActivity. FAILED shows a message whose tap reveals the auth view.
					// Any other value does nothing.
					app.checkAuthApp(getActivity(),getView(),app.getJsonApp(getActivity()),new AppsBuilderApplication.OnABAuthListener(){

						@Override
						public void onAuthListener(AppsBuilderApplication.ABResult result) {
							if (result == null){
								getActivity().finish();
							}
							else	if (result.equals(AppsBuilderApplication.ABResult.SUCCESS)){		
								app.getForPromoPopup(getActivity(),startFirstActivity);
							} else if (result.equals(AppsBuilderApplication.ABResult.FAILED)){
								MessageBar mMessageBar = ((AppsBuilderApplication) getActivity().getApplication()).getAbMessageBar(getActivity(),true);
								mMessageBar.show("Login Failed. Please check your credentials and try again","OK",-1,new MessageBar.OnMessageClickListener(){
									@Override
									public void onMessageClick(){
										if (getActivity().findViewById(R.id.auth)!=null){
											getActivity().findViewById(R.id.auth).setVisibility(View.VISIBLE);
										}
									}
								});																	
							}
							
						}
						
					},true);						
				}
			}
		});	

    }
	
	final AppsBuilderApplication.OnJobCompleteListener startFirstActivity = new AppsBuilderApplication.OnJobCompleteListener(){
		// Ignores its result argument. It launches the first intent directly unless the mailing
		// list is enabled and not yet registered, in which case it shows the email prompt first.
		@Override
		public void callback(AppsBuilderApplication.ABResult success){		
						
			final Intent firstIntent = Utilities.getFirstIntentApp(getActivity());
			
			JSONObject mailingList = Utilities.getMailingListEnabled(getActivity());
			// "enable" counts as false when missing, so feeds without mailing-list settings go
			// straight to the first activity.
			if (mailingList.optBoolean("enable", false) && !app.getMailingListRegistered()){
				final String mailingListMessageThanks = mailingList.optString("message_thx", ""); 
				final String mailingListMessage = mailingList.optString("message", ""); 
				final Runnable yesClick = new Runnable(){
					@Override
					public void run(){
						Utilities.hideSoftwareKeyboard(getActivity());
						
						boolean cancel = false;
						EditText  emailView = (EditText) getActivity().findViewById(R.id.username);
						String emailSet = emailView.getText().toString();
						
						
						// Check for valid email address
				        if (TextUtils.isEmpty(emailSet) || !emailSet.matches("[a-zA-Z0-9._-]+@([a-zA-Z0-9-]+\\.)+[a-zA-Z]+")) {	
				        	cancel = true;
				        }
				        MessageBar mMessageBar = ((AppsBuilderApplication) getActivity().getApplication()).getAbMessageBar(getActivity(),false);
						
				        if (cancel){
				        	// The RETRY listener does nothing, so the prompt stays open for
				        	// another try.
				        	mMessageBar.show("Please insert a valid email.","RETRY",-1,new MessageBar.OnMessageClickListener(){
				        		@Override
				        		public void onMessageClick(){						
				        		}
							});
				        } else {
				        	// Sets the flag and hides the prompt before the request is sent. The
				        	// email goes as the "email" parameter to the server plus the
				        	// mailing_list_register path, and the first activity starts only when
				        	// the thank-you message is tapped.
				        	app.setMailingListRegistered(true);
				        	getActivity().findViewById(R.id.login).setVisibility(View.GONE);
				        	HashMap<String,String> data = new HashMap<String,String>();
				    		
				    		String sUrl = app.getServer()+ getActivity().getString(R.string.mailing_list_register);

							data.put("email", emailSet);

							// remote call
							Utilities.getRemoteFile(getActivity(), sUrl, data,
									null, false);
				        	mMessageBar.show(mailingListMessageThanks,"OK",-1,new MessageBar.OnMessageClickListener(){
				        		@Override
				        		public void onMessageClick(){
				        			Utilities.startActivity(getActivity(), firstIntent,true,true);
				        		}
				        	});		        	
				        }
					}
				};
				
				final Runnable noClick = new Runnable(){
					@Override
					public void run(){							
						// Declining also sets the registered flag, so the check above skips the
						// prompt on later calls.
						app.setMailingListRegistered(true);
						Utilities.startActivity(getActivity(), firstIntent,true,true,false);						
					}
				};
				// Builds the prompt on the UI thread; yesClick later reads the typed email back
				// from R.id.username in the activity.
				getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                    	View view = Utilities.inflateLoginView(getActivity());
                    	
                    	Utilities.prepareDialogStyle(getActivity(),view);

        				TextView messageView = (TextView)view.findViewById(R.id.message);
        				EditText  emailView = (EditText) view.findViewById(R.id.username); 		
        				
        				messageView.setText(mailingListMessage);
        				emailView.setHint("email@");
        				emailView.setText("");
        				emailView.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        				emailView.setVisibility(View.VISIBLE);	
        				
        				Utilities.prepareRunnableAuth(getActivity(), view,yesClick,noClick,false);
                    }
				});

								
			} else {
				Utilities.startActivity(getActivity(), firstIntent,true,true,false);
			}
			
		}
	};
	

}
