/*
 * Runs the clientless login flow of AdobePassClientless inside this fragment's container,
 * optionally letting the user pick a provider first. When the config value "show_provider_list" is
 * 1, the flow is asked for a provider set, whose "title"/"next" fields become list rows in a
 * focusable ListView. Clicking a row removes the list and reruns the flow without a list. Without
 * a list, the flow starts directly, and its result goes to FragmentBase.onAsyncTaskComplete with
 * an app restart requested. Focus and key listeners keep the system menu state (mTxtSizeAnimator,
 * current system view) in step with the list, and onDestroyView tells the flow to stop waiting.
 */
package com.evtato.lucasoiltv.android.legacy.account;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.commonlib.adobepass.AdobePassClientless;
import com.cisco.infinitevideo.commonlib.adobepass.AdobePassClientless.AdobePassMVPD;
import com.cisco.infinitevideo.internal.JSONAdapter;
import com.evtato.lucasoiltv.android.AbstractLegacyFragment;
import com.evtato.lucasoiltv.android.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class FragmentAdobePassClientless extends FragmentBase {

	private static final String TAG = FragmentAdobePassClientless.class.getName();

    protected ViewGroup mContainer;
    private ListView providerList = null;
    private View providerListView = null;
    /**
     * One flow instance is shared by the first call, the provider click handler and onDestroyView,
     * so all three act on the same pending login.
     */
    protected AdobePassClientless mAPClientless = new AdobePassClientless();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	super.onCreateView(inflater, container, savedInstanceState);
        mRoot = inflater.inflate(R.layout.user_account_adobe_pass, container, false);
        mContainer = (ViewGroup) mRoot.findViewById(R.id.adobePassContainer);
        // The default 0 applies when the key is absent, so the provider list is shown only when
        // the value is exactly 1.
        int show = JSONAdapter.getInstance().getShowIntValue("show_provider_list", 0);
        if (show == 1 ) {
        	showProgress("", getString(R.string.loading));
			// Passing true asks the flow for the provider list, which arrives in the listener as a
			// ContentSet rather than a finished login.
			mAPClientless.logInClientlessFlow(true, getActivity(), mContainer, new Channel.OnRemoteResultListener() {
				@Override
				public void onResult(OmsObj result, Exception fatal) {
					// The result can arrive after the fragment is detached, so it returns before
					// getActivity() or dialogs are used on a dead screen.
					if ((getActivity() == null) || (! isAdded())) {
						return;
					}
					dismissProgress();
					// A null result shows the error dialog, whose OK button finishes the activity.
					if (result == null) {
						displayError();
					} else {
						ContentSet providerSet = (ContentSet) result;
						List<AdobePassMVPD> list = new ArrayList<AdobePassMVPD>();
						// Each element's "next" becomes the row url and "title" the row name, in
						// set order; a set of 3 items yields 3 rows.
						for (int i = 0; i < providerSet.count(); i++) {
							OmsObj element = providerSet.item(i);
							AdobePassMVPD child = new AdobePassMVPD();
							child.url = element.getString("next");
							child.name = element.getString("title");
							list.add(child);
						}
						displayProviders(list);
					}
				}
			});
        } else {
			// Passing false runs the login directly, and a success without a launch content id
			// then restarts the app.
			mAPClientless.logInClientlessFlow(false, getActivity(), mContainer, new Channel.OnRemoteResultListener() {
				@Override
				public void onResult(OmsObj result, Exception fatal) {
					if ((getActivity() == null) || (! isAdded())) {
						return;
					}
					onAsyncTaskComplete(result, fatal, true);
				}
			});
        }
        return mRoot;
    }
    
    protected void displayError() {
        new AlertDialog.Builder(getActivity())
        .setTitle(getActivity().getResources().getString(R.string.login))
		.setMessage(getActivity().getResources().getString(R.string.adobepass_clientless_error))
		.setPositiveButton(getActivity().getResources().getString(R.string.str_OK), 
		        new DialogInterface.OnClickListener() {
 		            public void onClick(DialogInterface dialog, int which) {
 		            	getActivity().finish();
 		            }
		        }
		).show();
    }
    
    /**
     * The list layout is inflated on its own and appended to the provider-list container. It is
     * kept in providerListView so the click handler can remove exactly this view later.
     */
    protected void displayProviders(final List<AdobePassMVPD> list) {
    	View view = null;
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.user_account_ap_main, null);
        ListView lv = (ListView) view.findViewById(R.id.tv_provider_list);
    	lv.setAdapter(new BaseAdapter() {
    		
    			List<AdobePassMVPD> mList = list;
    			
				@Override
				public int getCount() {
					return mList.size();
				}

				@Override
				public Object getItem(int position) {
					return null;
				}

				@Override
				public long getItemId(int position) {
					return 0;
				}

				@Override
				@SuppressLint("InflateParams")
				public View getView(int position, View convertView, ViewGroup parent) {
	    			// Row views are recycled by the ListView, so inflation happens only when no
	    			// view is handed back.
	    			if( convertView == null ) {
	    				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    				convertView = inflater.inflate(R.layout.user_account_ap_item, null);
	    			}
	    			
	    			// JSONObject.put can throw JSONException. In that case the error is logged and
	    			// the row is returned as it stands, possibly still showing a recycled row's
	    			// logo and title.
	    			try {
	    				AdobePassMVPD mvpd = mList.get(position);
	    				
	    				ImageView image = (ImageView) convertView.findViewById(R.id.providerLogo);
	    				JSONObject localJSON = new JSONObject();
	    				localJSON.put("thumbnail", mvpd.getThumbnail());
	    				localJSON.put("id", mvpd.hashCode());
	    				// Picasso loads the thumbnail asynchronously into the logo view.
	    				Picasso.with(getActivity()).load(mvpd.getThumbnail()).into(image);
	
	    				TextView tv = (TextView) convertView.findViewById(R.id.providerTitle);
	    				tv.setText(mvpd.getName());
	            	} catch (JSONException je) {
	            		Log.e(TAG, "getView()", je);
	                }
	    			
					return convertView;
				}
            });
    	ViewGroup vp = (ViewGroup) mRoot.findViewById(R.id.adobePassProviderListContainer);
    	vp.addView(view);
    	
    	providerList = lv;
    	providerListView = view;
        providerList.setFocusable(true);
        // The list grabs focus only inside UserAccountActivity, so other hosting activities keep
        // their own focus.
        if (getActivity() instanceof UserAccountActivity) {
        	providerList.requestFocus();
        }
        providerList.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On gaining focus, the selected menu item's text toggle is switched off and the
                // list becomes the current system view.
                if(hasFocus) {
                	mTxtSizeAnimator.setSysTextToggleFocus(AbstractLegacyFragment.getSelectedMenuItem(), false);
                    setCurrSysView(providerList);
        		    FragmentAdobePassClientless.this.requestSysMenuFocus();
                }
            }
       });
        providerList.setOnKeyListener(new View.OnKeyListener(){
    		@Override
    		public boolean onKey(View v, int keyCode, KeyEvent event) {
    			// Only key-up events are acted on. Returning false means each key still reaches
    			// the list's and activity's normal handling, so BACK still navigates.
    			if(event.getAction() == KeyEvent.ACTION_UP) {
	    			switch(event.getKeyCode()) {
	    			case KeyEvent.KEYCODE_BACK:
	    				if(getCurrSysView() != null) {
	    					mTxtSizeAnimator.setSysTextToggleFocus(AbstractLegacyFragment.getSelectedMenuItem(), true);
	    				}
	                	break;
	    			// LEFT hands control back to the menu by restoring its text toggle and
	    			// clearing the current system view, but only when one is set.
	    			case KeyEvent.KEYCODE_DPAD_LEFT:
	                	if(getCurrSysView() != null) {
	                		mTxtSizeAnimator.setSysTextToggleFocus(AbstractLegacyFragment.getSelectedMenuItem(), true);
	                		setCurrSysView(null);
	                	}
	                	break;
	    			case KeyEvent.KEYCODE_DPAD_RIGHT:
		    			// RIGHT only switches to the list when it is not already current, which
		    			// avoids toggling the menu text again on repeated presses.
		    			if(getCurrSysView() != providerList) {
		                	mTxtSizeAnimator.setSysTextToggleFocus(AbstractLegacyFragment.getSelectedMenuItem(), false);
		                	setCurrSysView(providerList);
		                	FragmentAdobePassClientless.this.requestSysMenuFocus();
		                }
	    				break;
	                default:
	                	break;
	    			}
    			}
    			return false;
    		}
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("InflateParams")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// The click removes the list and resets the menu focus state before rerunning the
            	// flow without a list, with the result handled as a restarting login.
            	ViewGroup vp = (ViewGroup) mRoot.findViewById(R.id.adobePassProviderListContainer);
            	vp.removeView(providerListView);
            	mTxtSizeAnimator.setSysTextToggleFocus(AbstractLegacyFragment.getSelectedMenuItem(), true);
            	setCurrSysView(null);
            	mAPClientless.logInClientlessFlow(false, getActivity(), mContainer, new Channel.OnRemoteResultListener() {
    				@Override
    				public void onResult(OmsObj result, Exception fatal) {
    					onAsyncTaskComplete(result, fatal, true);
    				}
    			});
            }
        });
    }
    
    @Override
    public void onDestroyView() {
    	// Telling the flow to stop waiting keeps a pending login from continuing once this view is
    	// gone.
    	if (mAPClientless != null) {
    		mAPClientless.setStopWaiting();
    	}
    	super.onDestroyView();
    }
}
