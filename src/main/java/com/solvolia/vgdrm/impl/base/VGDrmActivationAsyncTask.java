/*
 * Runs one device activation off the main thread. doInBackground registers this object as the
 * native activation listener and starts activation through the controller. It then blocks on its
 * own monitor until onActivationResult stores the result and notifies, or until 240 seconds pass.
 * onPostExecute unregisters the listener and hands the status pair to the controller. It then
 * drops its controller reference, so each instance serves one activation.
 */
package com.solvolia.vgdrm.impl.base;

import android.os.AsyncTask;

import com.solvolia.vgdrm.api.base.VGDrmOnActivationListener;

public class VGDrmActivationAsyncTask extends AsyncTask<Object, Integer, Integer> implements VGDrmOnActivationListener {
	private static final String CLASS_NAME = VGDrmActivationAsyncTask.class.getSimpleName();

	private int extendedStatus;
	private volatile int status;

	private VGDrmControllerImpl controller;
	private final static int ACTIVATION_TIMEOUT = 240 * 1000;

	public VGDrmActivationAsyncTask( VGDrmControllerImpl context ) {
		// doInBackground returns this initial status if the wait times out without a callback.
		status = -35651578;
		controller = context;
	}

	/**
	 *  Starts the native activation and waits until the result arrives or the timeout expires.
	 */
	synchronized protected Integer doInBackground( Object... arg ) {
		Integer retObj;

		// A nonzero registration result ends the task with -3, and activation is not started.
		if( registerActivationListener() != 0 ) {
			retObj = -3;
		}
		else {
			
			// Extract the given arguments
			int drmMode = ( Integer )arg[ 0 ];
			String serviceProviderId = (String) arg[1];
			String scramblingKey = (String) arg[2];
			int activationReason = ( Integer )arg[3];
			String serialNumber =  (String) arg[4];
			int flags =  ( Integer )arg[5];
			
			int result = controller.natActivateDevice(drmMode, serviceProviderId, scramblingKey, activationReason, serialNumber, flags);
			if( result != 0 ) {
				retObj = new Integer( result );
			}
			else {
				try {
					// This method holds the monitor from its start, so a callback from another
					// thread during natActivateDevice blocks until this wait releases the monitor;
					// its notify is therefore not lost.
					wait( ACTIVATION_TIMEOUT );
				} catch( Exception ignored ){}

				retObj = new Integer(status);
			}
		}

		return retObj;
	}

	@Override
	protected synchronized void onPostExecute( Integer object ) {

		removeActivationListener();
		controller.handleActivationStatus( object, extendedStatus );
		controller = null;
	}


    private int registerActivationListener() {
        return controller.natRegisterActivationListener( this );
    }

    private void removeActivationListener() {
        controller.natRemoveActivationListener( this );
    }
	

	@Override
	synchronized public void onActivationResult( int status, int extendedStatus ) {
            this.status = status;
            this.extendedStatus = extendedStatus;
            notify();
	}
}
