/*
 * Wraps the Adobe AccessEnabler library for an Android client and turns its asynchronous callbacks
 * into listener events. The constructor creates the library instance and installs an
 * AccessEnablerDelegate bound to mHandler. The delegate's results arrive as Messages whose Bundle
 * carries an op_code, a status and error fields, and handleMessage uses them to update
 * mAccessState and notify the OnAccessEventListener. Calls must follow the state order:
 * setRequestId works only in eInited, and its success (op 0) moves to eSetRequst. After that,
 * logIn can start authentication, and a successful op 1 reaches eAuthNPassed, the state that
 * logOut requires. Storage helpers delete or reset the library's files on external storage.
 */
package com.cisco.infinitevideo.commonlib.adobepass;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;

import com.adobe.adobepass.accessenabler.api.AccessEnabler;
import com.adobe.adobepass.accessenabler.api.AccessEnablerException;
import com.adobe.adobepass.accessenabler.models.MetadataKey;
import com.adobe.adobepass.accessenabler.models.MetadataStatus;
import com.adobe.adobepass.accessenabler.models.Mvpd;
import com.adobe.adobepass.accessenabler.utils.SerializableNameValuePair;
import com.cisco.infinitevideo.api.OmsException;
import com.cisco.infinitevideo.commonlib.R;
import com.cisco.infinitevideo.internal.AppConsts;
import com.cisco.infinitevideo.internal.PrefStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Manages access to the Adobe Access Enabler library.
 *
 */
public class AccessEnablerManager
{
    private static final String TAG = "1msadobe[" + AccessEnablerManager.class.getSimpleName() + "]";

    private static final String PRODUCTION_URL = "sp.auth.adobe.com/adobe-services";
    private static final String STAGING_URL = "sp.auth-staging.adobe.com/adobe-services";
    /**
     * Highest numbered storage file that clearStorageAll handles; files from version 3 on are
     * reset rather than deleted.
     */
    private static final int CURRENT_STORAGE_VERSION = 3;

    /**
     * Each requestor id maps to a raw certificate resource here and to a password string in the
     * next map. setRequestId reads both maps with the same key, so a new id must be added to both.
     */
    private static Map<String, Integer> ADOBE_REQUESTER_ID_CERTIFICATE_INDEX = new HashMap<String, Integer>();
    private static Map<String, String> ADOBE_REQUESTER_ID_CERTIFICATE_PASSWORD_INDEX = new HashMap<String, String>();
    static
    {
        ADOBE_REQUESTER_ID_CERTIFICATE_INDEX.put("bravo", R.raw.adobe_bravo);
        ADOBE_REQUESTER_ID_CERTIFICATE_PASSWORD_INDEX.put("bravo", "BRAVO_CERTIFICATE_PASSWORD");
        ADOBE_REQUESTER_ID_CERTIFICATE_INDEX.put("e", R.raw.adobe_e);
        ADOBE_REQUESTER_ID_CERTIFICATE_PASSWORD_INDEX.put("e", "E_CERTIFICATE_PASSWORD");
        ADOBE_REQUESTER_ID_CERTIFICATE_INDEX.put("syfy", R.raw.adobe_syfy);
        ADOBE_REQUESTER_ID_CERTIFICATE_PASSWORD_INDEX.put("syfy", "SYFY_CERTIFICATE_PASSWORD");
        ADOBE_REQUESTER_ID_CERTIFICATE_INDEX.put("usa", R.raw.adobe_usa);
        ADOBE_REQUESTER_ID_CERTIFICATE_PASSWORD_INDEX.put("usa", "USA_CERTIFICATE_PASSWORD");
        ADOBE_REQUESTER_ID_CERTIFICATE_INDEX.put("telemundo", R.raw.adobe_telemundo);
        ADOBE_REQUESTER_ID_CERTIFICATE_PASSWORD_INDEX.put("telemundo", "TELEMUNDO_CERTIFICATE_PASSWORD");
    }

    /**
     * Progress of the session, moved forward by handleMessage and the handle helpers. eUnknown
     * remains if the library could not be created, and in that state setRequestId does nothing and
     * logIn reports failure.
     */
    public static enum eAccessState {
        eUnknown, eInited, eSetRequst, eGetAuthN, eAuthNPassed
    };

    private AccessEnabler mAccessEnabler;
    private Context mCtx;
    private OnAccessEventListener mListener;
    private eAccessState mAccessState = eAccessState.eUnknown;
    private WebView mLogoutWebView;
    private AccessEnablerDelegate mAuthDelegate;

    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        boolean reportStatus = false;
        @Override
        public void handleMessage(Message msg) {
            Bundle rs = msg.getData();
            int opc = rs.getInt("op_code");
            int status_code = rs.getInt("status");
            String err_code = rs.getString("err_code");
            // Built up front from err_code, so every notification carries an exception, even a
            // successful one; some cases and the catch block replace it.
            Exception warn = new Exception(err_code);

            // Cases that return skip the listener call at the end. Cases that break, and any
            // exception caught below, fall through to it, and status_code decides whether the
            // event passes or fails.
            try {
                switch (opc) {
                    // Op 5: the library wants the user to choose a provider; the listener's dialog
                    // drives the choice, so no event is sent here.
                    case 5:
                        Log.d(TAG, "handle DISPLAY_PROVIDER_DIALOG " + status_code);
                        handleDisplayProviderDialog(rs);
                        reportStatus = true;
                        return;

                    case 6:
                        Log.d(TAG, "handle NAVIGATE_TO_URL " + status_code);
                        reportStatus = true;
                        return;

                    // Op 1: on success the state becomes eAuthNPassed and the selected provider is
                    // requested; its answer arrives as op 4, which sends the event. On failure the
                    // event goes out now with passed false.
                    case 1:
                        Log.d(TAG, "handle SET_AUTHN_STATUS " + status_code + " reportStatus = " + reportStatus);
                        
                        if(handleSetAuthnStatus(rs))
                        {
                        	mAccessEnabler.getSelectedProvider();
                        	return;
                        }
                        break;

                    // Op 0: the requestor was set; the event is sent with the library's own
                    // status, and only status 1 passes.
                    case 0:
                        Log.d(TAG, "handle SET_REQUESTOR_COMPLETE " + status_code);
                        handleSetRequestor(rs);
                        break;

                    case 7:
                        Log.d(TAG, "handle SEND_TRACKING_DATA " + status_code);
                        return;

                    // Op 10: a successful authentication immediately asks for the token, which is
                    // reported later as op 2. A failure drops back to eGetAuthN so that logIn can
                    // try again.
                    case 10:
                        Log.d(TAG, "handle AUTHN_ACQUIRED " + status_code);
                        if (status_code == 1) {
                            reportStatus = true;
                            mAccessEnabler.getAuthenticationToken();
                            return;
                        }
                        
                        mAccessState = eAccessState.eGetAuthN;
                        break;

                    // Op 11: a successful logout returns to eGetAuthN, so a later logIn starts
                    // authentication again instead of reporting success.
                    case 11:
                        Log.d(TAG, "handle AUTHN_RELEASED " + status_code);
                        if (status_code == 1)
                        {
                            mAccessState = eAccessState.eGetAuthN;
                        }
                        
                        break;
                        
                    // Op 2: handleSetToken sends the success event itself; an empty token is
                    // turned into a failure through the catch block.
                    case 2:
                        Log.d(TAG, "handle Z SET_TOKEN");
                        if (!handleSetToken(rs))
                        {
                            throw new OmsException("invalid token");
                        }
                        return;

                    // Op 8: the answer to getUserDetails. A present user id is stored through
                    // AppConsts.setLinked and reported as success; an absent one is reported as
                    // failure with its own message.
                    case 8:
                        Log.d(TAG, "handle SET_METADATA_STATUS " + status_code);
                        MetadataStatus metadataStatus = (MetadataStatus)rs.getSerializable("result");
                        Log.d(TAG, "metadataStatus.getUserMetadataResult() : " + metadataStatus.getUserMetadataResult());
                        if (metadataStatus.getUserMetadataResult() != null)
                        {
                           String userID = metadataStatus.getUserMetadataResult().toString();
                           AppConsts.setLinked(userID);
                           status_code = 1;
                        }
                        else
                        {
                        	status_code = 0;
                            warn = new Exception("Unable to obtain user identifier");
                        }
                        break;

                    // Op 3: the description from the library becomes the failure exception through
                    // the catch block.
                    case 3:
                        String err_desc = rs.getString("err_description");
                        Log.d(TAG, "handle Z TOKEN_REQUEST_FAILED " + err_desc);
                        throw new OmsException(err_desc);
                        
                    // Op 4: the selected provider's logo URL is saved. A provider found in the
                    // preferred list uses the logo at the same index; for example, an id at
                    // position 1 of the preferred ids takes logo URL 1. With no provider, nothing
                    // is reported.
                    case 4:
                    	{
	                    	Mvpd mvpd = (Mvpd)rs.getSerializable("mvpd");
	
	                    	if(mvpd != null)
	                    	{    
	                    		List<String> mvpdArray = Arrays.asList(AppConsts.getAdobePassPrefferedProviders());
	                			int location = mvpdArray.indexOf(mvpd.getId());
	
	                			if (location >= 0)
	                			{
	                                String logoUrl = AppConsts.getAdobePassPrefferedProviderLogoUrls()[location];
	                                PrefStore.setAdobePassProvider(logoUrl, mCtx);
	                			}
	                			else
	                			{
	                				PrefStore.setAdobePassProvider(mvpd.getLogoUrl(), mCtx);
	                			}                    		
	                    	}
	                    	else
	                    	{
	                    		return;
	                    	}
						}
                    	status_code = 1;
                    	break;
	                    
                    default:
                        return;
                }
            } catch (Exception e) {
                Log.e(AccessEnablerManager.class.getName(),"handleMessage error:",e);
                status_code = 0;
                warn = e;
            }

			Log.d(TAG, "mListener = " + mListener);
			
            if (mListener != null) {
                mListener.onAccessEvent(status_code == 1, opc, warn);
            }
        }
    };

    /**
     * Authorization state
     * To be notified upon any authorization state changes
     */

    public interface OnAccessEventListener {
        /**
         * Authorization broadcasted event
         * @param passed the result of the broadcast operation
         * @param opCode the operation identifier that requested the broadcast
         * @param warn the exception trace in case of failure
         * @param opData any additional data related to the broadcast
         */
        void onAccessEvent(boolean passed, int opCode, Exception warn, String... opData);

        /**
         * Display provider list dialog
         * @param list list of supported providers to select through
         * @param listener OnClickListener responsible for handling user selection
         */
        void displayProviderList(ArrayList<Provider> list,
                                 AdapterView.OnItemClickListener listener,
                                 DialogInterface.OnCancelListener cancelListener);
    }

    /**
     * Initializes AccessEnablerManager
     * @param ctx the context of the calling Activity
     */

    public AccessEnablerManager(Context ctx) {
        Log.d(TAG,"initInstance<<create>>");
        mCtx = ctx;
        
        try
        {
	        // If the factory throws, the state stays eUnknown and no delegate is installed, so no
	        // callbacks reach mHandler.
	        mAccessEnabler = AccessEnabler.Factory.getInstance(ctx);
	        if(mAccessEnabler != null)
	        {
				mAuthDelegate = new AccessEnablerDelegate(mHandler);
				mAccessEnabler.setDelegate(mAuthDelegate);
	        }
	        
	        mAccessEnabler.useHttps(true);
	
	        mAccessState = eAccessState.eInited;
        }
        catch (AccessEnablerException exp)
        {
            Log.e(AccessEnablerManager.class.getName(), "Failed to initialize the AccessEnabler library.",exp);        	
        }
    }

    /**
     * Replaces the context that setRequestId uses to open certificates and that op 4 uses to save
     * the provider logo.
     */
    public void setContext(Context ctx){
        mCtx = ctx;
    }

    /**
     * A null provider is passed to the library as a null id; otherwise the id of its MVPD is used.
     */
    public void setSelectedProvider(Provider provider)
    {
        Log.d(TAG,"setSelectedProvider():" + provider);
        
        if(provider==null) {
            mAccessEnabler.setSelectedProvider(null);
        } else {
            mAccessEnabler.setSelectedProvider(provider.getMvpd().getId());
        }
        
    }
    
    /**
     * The answer arrives asynchronously as op 4.
     */
    public void getSelectedProvider()
    {
        Log.d(TAG,"getSelectedProvider():");
        mAccessEnabler.getSelectedProvider();
    }

    public eAccessState getStatus() {
        return mAccessState;
    }

    /**
     * Only status 1 advances the state; other statuses are logged here, and the handler still
     * reports them as failures.
     */
    private void handleSetRequestor(Bundle rs) {
    	int status_code = rs.getInt("status");
    	switch (status_code) {
        case 1:
            mAccessState = eAccessState.eSetRequst;
            break;

        default:
        	Log.d(TAG, "setRequestor(): status code " + status_code);
            break;
    	}
    }

    /**
     * Returns true only for status 1, which tells the handler to fetch the selected provider
     * before reporting. False makes the handler report the failure at once.
     */
    private boolean handleSetAuthnStatus(Bundle rs) {
        boolean report_status = true;

        int status_code = rs.getInt("status");
        String err_code = rs.getString("err_code");

        switch (status_code) {
            case 1:
                mAccessState = eAccessState.eAuthNPassed;
                break;

            default:
            	report_status = false;
                Log.d(TAG, "setAuthnStatus(): "  + err_code + ", " 
                		+ status_code + " report = " + report_status);
                break;
        }
        
        return report_status;
    }


    
    /**
     * Builds a Provider for each serialized MVPD string and hands the list to the listener, so a
     * listener must be set before op 5 arrives. The click listener deserializes the string at the
     * clicked position again, so the displayed list must keep the order of mvpd_data. Choosing an
     * item sends its id to the library, and cancelling reports op 5 as failed.
     */
    @SuppressLint("InflateParams")
    private void handleDisplayProviderDialog(Bundle rs)
    throws IOException, ClassNotFoundException {
        final ArrayList<String> serializedData = rs
                .getStringArrayList("mvpd_data");
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            	if( mListener != null)
            		mListener.onAccessEvent( false, 5, null);
            }
        };
        AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                    int i, long l) {
                try {
                    Mvpd mvpd = Mvpd.deserialze(serializedData.get(i));
                    mAccessEnabler.setSelectedProvider(mvpd.getId());
                } catch (Exception e) {
                	Log.e(AccessEnablerManager.class.getName(),"handleDisplayProviderDialog ",e);
                    if (mListener != null)
                        mListener.onAccessEvent(false, 5, e);
                }
            }
        };
        ArrayList<Provider> list = new ArrayList<Provider>();
        for (String serializedItem : serializedData) {
            Mvpd mvpd = Mvpd.deserialze(serializedItem);
            Provider prov = new Provider(mvpd);
            list.add(prov);
        }
        mListener.displayProviderList(list, clickListener, cancelListener);
    }

    /**
     * Reports the login outcome to the delegate under op code 10, the code handleMessage treats as
     * authentication acquired.
     */
    void setLoginResult(boolean isLogin)
    {
        mAuthDelegate.setAuthenticationResult(isLogin, 10);    	
    }
    
    public void setOnAccessEventListener(OnAccessEventListener listener) {
        mListener = listener;
    }

    /**
     * Signs the requestor id with the certificate and password registered for it in the static
     * maps, then passes it to the library; this happens only in eInited, and the result arrives as
     * op 0. An id missing from the maps makes the resource lookup throw, which is caught and
     * logged like any signing error and leaves the state unchanged.
     */
    public void setRequestId(String requestorId) {
    	Log.d(TAG, "setRequestId");
        try {
            if(mAccessState==eAccessState.eInited) {
                String cert_password =
                        ADOBE_REQUESTER_ID_CERTIFICATE_PASSWORD_INDEX
                                .get(requestorId);
                InputStream credentialStore = mCtx.getResources()
                        .openRawResource(
                                ADOBE_REQUESTER_ID_CERTIFICATE_INDEX
                                        .get(requestorId));
                SignatureGenerator generator = SignatureGenerator.getInstance(credentialStore, cert_password);
        		String signed_requestor_id = generator.generateSignature(requestorId);
                Log.d(TAG, "Signed requestor ID generated");
                ArrayList<String> spUrls = new ArrayList<String>();
                spUrls.add("sp.auth.adobe.com/adobe-services");
                mAccessEnabler.setRequestor(requestorId, signed_requestor_id, spUrls);
            }
        }
        catch (Exception e) {
            Log.e(AccessEnablerManager.class.getName(), "Failed to digitally sign the requestor id.",e);
        }
        
    }

    /**
     * From eAuthNPassed, success is reported at once under op 10. From eGetAuthN or eSetRequst,
     * authentication starts and the outcome arrives through the handler. Any other state reports
     * op 10 as failed.
     */
    public void logIn() {
    	Log.d(TAG, "logIn: mAccessState = " + mAccessState);
  	   
        if(mAccessState==eAccessState.eAuthNPassed) {
            if (mListener != null)
                mListener.onAccessEvent(true , 10, null);
        }
        else if(mAccessState == eAccessState.eGetAuthN || mAccessState == eAccessState.eSetRequst)
        {
        	Log.d(TAG, "logIn: calling getAuthentication() = ");        	
            mAccessEnabler.getAuthentication();
        }
        else {
            if (mListener != null)
            	mListener.onAccessEvent(false , 10, new Exception("invalid state"));
        }
    }


    /**
     * The result arrives as op 1, which can move the state to eAuthNPassed.
     */
    public void checkAuthorization()
    {
        mAccessEnabler.checkAuthentication();
    }
    
    /**
     * The user id comes back through the handler as op 8.
     */
    public void getUserDetails(Context context)
    {
		// key type 3: user metadata
		MetadataKey key = new MetadataKey(3);
		key.addArgument(new SerializableNameValuePair("user_metadata_name", "userID"));
		mAccessEnabler.getMetadata(key);
    	
    }

    /**
     * Only an authenticated session is logged out, and the result arrives as op 11; in any other
     * state op 11 is reported as failed at once.
     */
    @SuppressLint("SetJavaScriptEnabled") 
    public void logOut() {
    	Log.d(TAG, "logOut");
    	 
        if (mAccessState == eAccessState.eAuthNPassed)
        {
            mAccessEnabler.logout();
        }
        else
        {
            if (mListener != null)
            	mListener.onAccessEvent(false , 11, new Exception("invalid state"));
        }
    }

    /**
     * The token for source_id arrives as op 2, or a failure arrives as op 3.
     */
    public void getAuthZ(String source_id) {
    	Log.d(TAG, "getAuthZ(): " + source_id);
    	mAccessEnabler.getAuthorization(source_id);
    }


    /**
     * A null, empty or whitespace-only token returns false. A usable token is sent to the listener
     * as the extra opData value of an op 2 success.
     */
    private boolean handleSetToken(Bundle rs)
    {
    	boolean status = true;
    	
        String resource_id = rs.getString("resource_id");
        String authToken = rs.getString("token");

    	if (authToken == null || authToken.trim().length() == 0) {
    		status = false;
    	} else {
    		Log.d(TAG, "handleSetToken Done");
    		if( mListener != null)
    			mListener.onAccessEvent(true, 2, null, authToken);
    	}
    	
    	return status;
    }

    /**
     * Builds the file name from the external storage root and the version; for example, version 2
     * gives .adobepassdb_2 and version 0 gives .adobepassdb. From version 3 on, the file is
     * overwritten with an empty serialized HashMap, and older files are deleted if present. Errors
     * are logged, not thrown.
     */
    private void clearStorage(int version)
    {
    	try
    	{
    		String fileName = Environment.getExternalStorageDirectory().getPath() + File.separator
    				+ ".adobepassdb" + (version == 0 ? "" : ("_" + version));
    		
    		if(version >= 3)
    		{
    			FileOutputStream fileOut = new FileOutputStream(fileName);
    			ObjectOutputStream out = new ObjectOutputStream(fileOut);
    			out.writeObject(new HashMap<String, Object>());
    			out.close();
    			fileOut.close();
    		}
    		else
            {
		    	File file = new File(fileName);
		
		    	if (file.exists() && !file.delete())
		    	{
		    		Log.d(TAG, "Error clearing storage");
		    	}
            }
    	}
    	catch(Exception exp)
    	{
         	Log.e(AccessEnablerManager.class.getName(), "Error clearing storage: ", exp);
    	}
    }
        
    /**
     * Walks versions 1 to CURRENT_STORAGE_VERSION, so the unsuffixed version 0 file is left alone.
     */
    public void clearStorageAll()
    {
    	for(int version = 1; version <= CURRENT_STORAGE_VERSION; ++version)
    	{
	    	clearStorage(version);
    	}
    }	
}
