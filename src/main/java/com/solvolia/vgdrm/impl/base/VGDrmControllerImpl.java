/*
 * Implements the DRM controller API as a process-wide singleton. Most methods forward to native
 * calls, turning null strings into empty strings and nonzero codes into exceptions.
 * setConfiguration merges caller settings into an app.props file in the app's files directory and
 * into shared preferences; it is refused once the background service reports a nonzero status.
 * initDrm and bindVGDrmService start or bind VGDrmBaseService, which owns initialization.
 * Activation needs setOnActivationListener first: activateDevice runs a VGDrmActivationAsyncTask,
 * whose result comes back through handleActivationStatus to the stored listener, which is cleared
 * after one use.
 */
package com.solvolia.vgdrm.impl.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solvolia.vgdrm.api.base.VGDrmActivationException;
import com.solvolia.vgdrm.api.base.VGDrmBaseException;
import com.solvolia.vgdrm.api.base.VGDrmController;
import com.solvolia.vgdrm.api.base.VGDrmInitializationException;
import com.solvolia.vgdrm.api.base.VGDrmOnActivationListener;
import com.solvolia.vgdrm.api.base.VGDrmOnInitializationListener;
import com.solvolia.vgdrm.api.generic.VGDrmRuntimeException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;

public final class VGDrmControllerImpl implements VGDrmController
{
	private static final String CLASS_NAME = VGDrmControllerImpl.class.getSimpleName();
	/**
	 * Shared instance, created lazily by getInstance and reset to null by shutDownDrm.
	 */
	private static VGDrmControllerImpl instance = null;
	/**
	 * Set by setOnActivationListener, required by activateDevice, and cleared after the first
	 * result is delivered.
	 */
	private VGDrmOnActivationListener activationListener;
	/**
	 * Points at app.props in the app's files directory once setConfiguration has run.
	 */
	private File file;
	private SharedPreferences mSettings;

	public static VGDrmControllerImpl getInstance() {
		if( instance == null ) {
			instance = new VGDrmControllerImpl();
		}

		return instance;
	}

	// Private c'tor to not instantiate this class directly.
	private VGDrmControllerImpl() {
	
	};
	
	@Override
	public synchronized void setConfiguration(Context context,
			HashMap<String, String> drmConfig) throws VGDrmBaseException {
		
		VGDrmBaseService instance = VGDrmBaseService.getInstance();
		
		// Configuration is only accepted while no service exists or the service status is still 0.
		// Otherwise error 4097 is thrown and nothing is written.
		if (instance != null &&
                instance.getDrmStatus() != 0) {
			
			throw new VGDrmBaseException(4097,
											"setConfiguration was called after init. Configuration was not set");
		}
		
		String[] propsKeyVal;
		Map<String, String> configProperties = new HashMap<String, String>();
		
		try{
			String filesDir = context.getFilesDir().toString();
			file = new File(filesDir+File.separator+"app.props");
			
			//take existing properties
			if (file.exists()) {
			
				FileInputStream fIn = new FileInputStream(file);
				BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));
				String aDataRow = "";
	
				// Each non-empty line is split on '='. For example, 'download.path=/x' gives a key
				// and a value. 'key=' gives a single element because split drops trailing empty
				// strings, so its value is stored as an empty string.
				while ((aDataRow = myReader.readLine()) != null) {
					if (!aDataRow.isEmpty()) {
						propsKeyVal = aDataRow.split("=");
						if (propsKeyVal != null && propsKeyVal.length >= 1) {
							if (propsKeyVal.length == 2) {
								configProperties.put(propsKeyVal[0], propsKeyVal[1]);
							}else if (propsKeyVal.length == 1) {
								configProperties.put(propsKeyVal[0], "");
							}
						} else {
							myReader.close();
							fIn.close();
							throw new VGDrmBaseException(4098,
									"Malformed app.props   '=' exists twice");
						}
					}
				}
				
				myReader.close();
				fIn.close();
			}
			
			// Only two keys are accepted. SDK_CONTENT_DOWNLOAD_PATH is stored in the props map as
			// download.path, and WRAPPER_AUTOMATIC_SHUTDOWN_DELAY_SECONDS is committed at once to
			// the VGdrmPrefs shared preferences. Any other key throws 4098 before the file is
			// rewritten, though a delay already committed for an earlier entry stays.
			for (Map.Entry<String, String> entry : drmConfig.entrySet()) {
				
				if (entry.getKey().equals("SDK_CONTENT_DOWNLOAD_PATH")) {
					configProperties.put("download.path", entry.getValue());
				} else if (entry.getKey().equals("WRAPPER_AUTOMATIC_SHUTDOWN_DELAY_SECONDS")) {
					
					mSettings = context.getSharedPreferences("VGdrmPrefs", 0);
					SharedPreferences.Editor shardPrefsEdit = mSettings.edit();
					
					// A non-numeric value throws NumberFormatException, which the IOException
					// handlers below do not catch.
					int shutDownTime = Integer.valueOf(entry.getValue()).intValue();
					shardPrefsEdit.putInt("WRAPPER_AUTOMATIC_SHUTDOWN_DELAY_SECONDS", shutDownTime);
					shardPrefsEdit.commit();
					
				} else {
					throw new VGDrmBaseException(4098,
							"setConfiguration was called with wrong parameter. Configuration was not set");
				}
			}
			
			//update properties at local file
			FileOutputStream fOut = new FileOutputStream(file);
			BufferedWriter myWriter = new BufferedWriter(new OutputStreamWriter(fOut));
			
			for (Map.Entry<String, String> entry : configProperties.entrySet()) {
				String value = entry.getValue();
				if (value == null) {
					value = "";
				}
				myWriter.write(entry.getKey()+"="+value+"\n");
			}
			
			myWriter.close();
			fOut.close();
		} catch (FileNotFoundException e) {
		} catch (IOException ioe) {	
		}
	}

	@Override
	public synchronized void initDrm(Context context) throws VGDrmInitializationException, SecurityException {
        // The READ_PHONE_STATE check only applies when the manifest requests that permission; on
        // devices without telephony it counts as granted.
        if (androidManifestHasPermission(context, android.Manifest.permission.READ_PHONE_STATE) && !arePermissionsGranted(context)) {
            throw new SecurityException("Missing permission " + android.Manifest.permission.READ_PHONE_STATE);
        }
		
		VGDrmBaseService vgdrmSrv = VGDrmBaseService.getInstance();
		
		// If a service already exists at status 2, its handleInitStatus is called directly with a
		// fixed code instead of starting the service.
		if( (vgdrmSrv != null) &&
		    (vgdrmSrv.getDrmStatus() == 2) ) {
																								
                vgdrmSrv.handleInitStatus( 2114978302 );
		}
		else {
            ComponentName result = null;

            try {
                // A non-null ComponentName means the service was started or was already running,
                // and initialization continues inside it.
                if( (result = context.startService(new Intent( context, VGDrmBaseService.class ))) != null ) {
                return;
                }
            }
            catch( SecurityException se )
            {
                // On both failure paths the registered initialization listener is removed before
                // the exception is thrown.
                VGDrmBaseService.removeOnInitializationListener();
                throw new VGDrmInitializationException( -32505356,
                        "SecurityException thrown while trying to start the VGDRM service" );
            }

			VGDrmBaseService.removeOnInitializationListener();
			throw new VGDrmInitializationException( -32505356,
                                                    "The call to startService returned null" );
            }
	}
	
	@Override
	public void shutDownDrm(Context context) {
	
		// Dropping the singleton first means the next getInstance builds a new controller with no
		// activation listener. A SecurityException from stopService is ignored.
		instance = null;
		boolean isSuccess = false;

        try {
            isSuccess = context.stopService( new Intent( context, VGDrmBaseService.class ));
        }
        catch (SecurityException se)
        {
            return;
        }
	}

	@Override
	public boolean isDeviceActivated() {
		// Any nonzero native result counts as activated.
		return ( natIsDeviceActivated() != 0 ? true : false );
	}

	@Override
	public void activateDevice(int drmMode, String serviceProviderId, String scramblingKey, VGDrmActivationReason activationReason, String serialNumber, VGDrmActivationType activationType) throws VGDrmActivationException {
		// The listener must be set before each activation, because handleActivationStatus clears
		// it after delivering a result.
		if( activationListener == null ) {
			throw new VGDrmActivationException( -3, "No activation listener registered." );
		}
		
		// If the ServiceProviderId field is null, send an empty string.
		if (serviceProviderId == null)
			serviceProviderId = "";
		// If the scramblingKey field is null, send an empty string.
		if (scramblingKey == null)
			scramblingKey = "";
		// If the serialNumber field is null, send an empty string.
		if (serialNumber == null)
			serialNumber = "";
		
		// Argument order and types must match the casts in
		// VGDrmActivationAsyncTask.doInBackground; the two enum values are passed as their int
		// values.
		new VGDrmActivationAsyncTask( this ).execute( drmMode, serviceProviderId, scramblingKey, activationReason.getValue(), serialNumber, activationType.getValue());
	}
	
	/**
	 * Package-private so VGDrmActivationAsyncTask can start activation; a nonzero return reaches
	 * the listener as the result.
	 */
	native int natActivateDevice(int drmMode, String serviceProviderId, String scramblingKey, int activationReason, String serialNumber, int flags);

	@Override
	public void deactivateDevice() throws VGDrmBaseException {
		int res = natDeactivateDevice();

		// The native error code becomes the exception code and is repeated in the message.
		if( res != 0 ) {
			throw new VGDrmBaseException( res, "VGDrm deactivation failed (" + res + ")" );
		}
	}

	@Override
	public String getDrmClientID() {
		// A null from native is returned as an empty string, as getDrmVersion, getDnxoVersion,
		// getCsmVersion and getUniqueDeviceIdentifier also do.
		String ret = natGetDrmClientId();
		if( ret == null ) {
			ret = "";
		}

		return ret;
	}

	@Override
	public String getDrmVersion() {
		String ret = natGetDrmVersion();
		if( ret == null ) {
			ret = "";
		}

		return ret;
	}

	public String getDnxoVersion() {
		String ret = natGetDnxoVersion();
		if( ret == null ) {
			ret = "";
		}

		return ret;
    }

	public String getCsmVersion() {
		String ret = natGetCsmVersion();
		if( ret == null ) {
			ret = "";
		}

		return ret;
	}

	@Override
	public VGDrmSoftwareUpgradeStatus getSoftwareUpgradeRequiredStatus() {
		// Codes matching neither the mandatory nor the optional update value are reported as up to
		// date.
		int status = natGetSoftwareUpgradeStatus();

		if( status == VGDrmSoftwareUpgradeStatus.VGDRM_SW_UPGRADE_MANDATORY_UPDATE.getValue() ) {
			return VGDrmSoftwareUpgradeStatus.VGDRM_SW_UPGRADE_MANDATORY_UPDATE;
		}
		else if( status == VGDrmSoftwareUpgradeStatus.VGDRM_SW_UPGRADE_OPTIONAL_UPDATE.getValue() ) {
			return VGDrmSoftwareUpgradeStatus.VGDRM_SW_UPGRADE_OPTIONAL_UPDATE;
		}
		else {
			return VGDrmSoftwareUpgradeStatus.VGDRM_SW_UPGRADE_UP_TO_DATE;
		}
	}

	@Override
	public String getUniqueDeviceIdentifier() {
		String ret = natGetUniqueDeviceIdentifier();
		if( ret == null ) {
			ret = "";
		}

		return ret;
	}

	@Override
	public void setOnActivationListener(VGDrmOnActivationListener listener) {
		this.activationListener = listener;

	}

	@Override
	public void setOnInitializationListener(VGDrmOnInitializationListener listener) {
        // The initialization listener is kept by VGDrmBaseService, not by this controller.
        VGDrmBaseService.setOnInitializationListener( listener );
	}

	@Override
	synchronized public boolean bindVGDrmService( Context context, ServiceConnection serviceConnection ) throws SecurityException {
        // Same permission rule as initDrm.
        if (androidManifestHasPermission(context, android.Manifest.permission.READ_PHONE_STATE) && !arePermissionsGranted(context)) {
            throw new SecurityException("Missing permission " + android.Manifest.permission.READ_PHONE_STATE);
        }

        boolean retVal = false;
        VGDrmBaseService vgDrmService = VGDrmBaseService.getInstance();

		// With no running service, initDrm starts it and throws if that fails, so binding happens
		// only after a successful start.
		if (vgDrmService == null) {
			// Service not running yet: start it before binding
			initDrm(context);
			retVal = context.bindService(new Intent(context, VGDrmBaseService.class), serviceConnection, Context.BIND_AUTO_CREATE );
		}
		else {
			retVal = context.bindService(new Intent(context, VGDrmBaseService.class), serviceConnection, Context.BIND_AUTO_CREATE );
			// For a service that already exists, the current status is broadcast locally to
			// binding listeners. Status 2 sends init status 0 with extended status 0, status 3
			// sends 1 with -1, and any other status sends no broadcast.
			int status = vgDrmService.getDrmStatus();
			Intent initIntent = new Intent("com.solvolia.vgdrm.action.VGDRM_ACTION_NOTIFCATION");
			initIntent.addCategory("com.solvolia.vgdrm.category.VGDRM_CATEGORY_SERVICE_BINDING");

			if(status == 2) {
				initIntent.putExtra("serviceInitStatus", 0);
				initIntent.putExtra("serviceInitExtendedStatus", 0);

				LocalBroadcastManager.getInstance(context).sendBroadcast(initIntent);

			}
			else if (status == 3){
				initIntent.putExtra("serviceInitStatus", 1);
				initIntent.putExtra("serviceInitExtendedStatus", -1);

				LocalBroadcastManager.getInstance(context).sendBroadcast(initIntent);

			}
		}
		return retVal;

	}

	@Override
	synchronized public void unbindVGDrmService( Context context, ServiceConnection serviceConnection ) {
		context.unbindService( serviceConnection );
	}

	@Override
	public String getDeviceID() {
		// Unlike the getters above, a null native result is returned as is.
		return natGetDeviceID();
	}

	@Override
	public String getHomeDomainId() {
		return natGetHomeDomainId();
	}

	@Override
	public boolean isConnectionRequired() {
		return natIsConnectionRequired();
	}		

	@Override
	public void refreshViewingRights() {
		// A nonzero native result is thrown as an unchecked exception with a fixed code.
		if( natRefreshViewingRights() != 0 ) {
			throw new VGDrmRuntimeException( -32505340, "The call to refreshViewingRights" );
		}
	}

	@Override
	public byte[] getHouseholdRef() throws VGDrmRuntimeException {
        byte[] hhref;
        // One-element array that the native call fills with an error code; it is only read when
        // the returned array is null.
        int[] extendedErrorCode = new int[1];

        hhref = natGetHouseholdRefId(extendedErrorCode);
        if( hhref == null ) {
			throw new VGDrmRuntimeException( extendedErrorCode[0], "Error while trying to obtain the hhref id" );
        }
		
		return hhref;
	}

	private boolean arePermissionsGranted( Context context ) {
		return isReadPhoneStatePermissionGranted( context );
	}

	private boolean isReadPhoneStatePermissionGranted(Context context) {
		// Without telephony hardware the permission is treated as granted.
		if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
			return true;
		}
		return ActivityCompat.checkSelfPermission( context, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
	}

	public boolean androidManifestHasPermission(Context context, String permission) {
		try {
			// Looks up the app's own requested permissions; any lookup failure is printed and
			// treated as not requested.
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
			String[] neededPermissions = info.requestedPermissions;

			if (info.requestedPermissions != null) {
				for (String neededPermission : neededPermissions) {
					if (neededPermission.equals(permission)) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}


	private native String natGetDeviceID();

	private native int natIsDeviceActivated();
	private native int natDeactivateDevice();

	private native String natGetDrmClientId();
	private native String natGetDrmVersion();
	private native String natGetDnxoVersion();
	private native String natGetCsmVersion();

	private native int natGetSoftwareUpgradeStatus();

	private native String natGetUniqueDeviceIdentifier();
	
	/**
	 * Package-private so VGDrmActivationAsyncTask can register and remove itself as the native
	 * activation callback.
	 */
	native int natRegisterActivationListener(VGDrmOnActivationListener activationListener);

    native int natRemoveActivationListener(VGDrmOnActivationListener activationListener);

	private native String natGetHomeDomainId();

	private native boolean natIsConnectionRequired();
	
	private native int natRefreshViewingRights();

	private native byte[] natGetHouseholdRefId(int[] extendedErrorCode);
	

	/**
	 * Called from VGDrmActivationAsyncTask.onPostExecute. The listener gets one result and is then
	 * cleared, so a second result without a new setOnActivationListener is dropped.
	 */
	public void handleActivationStatus( int activationStatus, int extendedStatus ) {
		if( activationListener != null ) {
			activationListener.onActivationResult( activationStatus, extendedStatus );
			activationListener = null;
		}
	}

	
}
