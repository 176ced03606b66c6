/*
 * Keeps the process-wide list of live viewing sessions and turns per-handle notifications into
 * local broadcasts. Sessions add themselves when created and remove themselves when stopped; each
 * callback looks up its session by native handle and ignores handles that are not listed. All
 * broadcasts share one action string and differ by category and extras, so receivers filter on the
 * category. shutDown unregisters from the native side, stops and drops every listed session and
 * clears the singleton, after which getInstance(true) builds and registers a fresh manager.
 */
package com.solvolia.vgdrm.impl.media;

import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solvolia.vgdrm.api.media.VGDrmEventInfo;
import com.solvolia.vgdrm.api.media.VGDrmOTTStreamViewingSession;
import com.solvolia.vgdrm.api.media.VGDrmSubtitle;
import com.solvolia.vgdrm.api.media.VGDrmViewingSession;
import com.solvolia.vgdrm.impl.base.VGDrmBaseService;
import com.solvolia.vgdrm.impl.generic.VGDrmAppInfoImpl;
import com.solvolia.vgdrm.impl.generic.VGDrmStatusImpl;

import java.util.Iterator;
import java.util.Vector;

public class VGDrmViewingSessionManager 
{
	private static final String CLASS_NAME = VGDrmViewingSessionManager.class.getSimpleName();
	/**
	 * Accessed through this class's synchronized methods; adds are checked by handle, so at most
	 * one entry per handle goes in.
	 */
	Vector<VGDrmViewingSessionImpl> allViewingSessions = new Vector<VGDrmViewingSessionImpl>();
	
	private static VGDrmViewingSessionManager instance = null;
	
	/**
	 * Status value that onViewingEvent treats as new event info being available on a stream
	 * session.
	 */
	public static final int VGDRM_STATUS_NEW_EVENT_INFO_READY = 2105540797;
	
	/**
	 * static function to get viewingSessionManager singleton
	 * @param active - If active is true Create one if was not created at first
	 * @return {@link VGDrmViewingSessionManager}
	 */
	public static VGDrmViewingSessionManager getInstance(boolean active)
	{
		// With active false no manager is created, so such callers get null before the first
		// creation or after shutDown.
		if (instance == null &&  active == true)
		{
			instance = new VGDrmViewingSessionManager();
		}
		return instance;
	}
	
	/**
	 * Private constructor: can't be called by ouside
	 */
	private VGDrmViewingSessionManager()
	{
		// Registration with the native side happens once per manager instance, at construction.
		natRegisterViewingSessionManager();
	}
	
	/**
	 * remove ViewingSession
	 * @param {@link VGDrmViewingSessionImpl} - VGDrmViewingSessionImpl object
	 */
	public synchronized void removeViewingSessionFromList(VGDrmViewingSessionImpl  viewingSession)
	{
		// Nothing is removed when no listed session has this session's handle, so a session whose
		// handle has already been zeroed is not found here.
		if (isViewingSessionExist(viewingSession))
		{
			this.allViewingSessions.remove(viewingSession);
		}
	}
	
	/**
	 * add ViewingSession
	 * @param {@link VGDrmViewingSessionImpl} - VGDrmViewingSessionImpl object
	 */
	public synchronized void addViewingSessionToList(VGDrmViewingSessionImpl  viewingSession) 
	{
		// A repeated add is ignored when any listed session already has the same handle.
		if (!isViewingSessionExist(viewingSession))
		{
			this.allViewingSessions.add(viewingSession);
		}
	}

	/**
	 * check is viewingSession exist
	 * @param {@link VGDrmViewingSessionImpl} -VGDrmViewingSessionImpl object 
	 * @return <b>true</b> viewingSession id exist <br> <b>false</b> viewingSession is not exist
	 */
	private boolean isViewingSessionExist(VGDrmViewingSessionImpl viewingSession) 
	{
		// Called only from the synchronized add and remove methods; getViewingSessionById
		// re-enters the same monitor, which Java allows.
		return (getViewingSessionById(viewingSession.getHandle())!=null);
	}
	
	/**
	 * get ViewingSession by id
	 * @param vgdrmViewingSessionHandle- View Handle
	 *  @return {@link VGDrmViewingSessionImpl} ViewingSessionImpl
	 */
	public synchronized VGDrmViewingSessionImpl getViewingSessionById( long vgdrmViewingSessionHandle) 
	{
		VGDrmViewingSessionImpl viewSession = null;
		// Linear scan that skips null entries and returns the first session whose handle matches,
		// or null when none does.
		for ( Iterator<VGDrmViewingSessionImpl> iter = this.allViewingSessions.iterator();
		        iter.hasNext();)
		{
			VGDrmViewingSessionImpl viewingSession = iter.next();
			if ( viewingSession != null )
			{
				if ( viewingSession.getHandle() == vgdrmViewingSessionHandle )
				{
					viewSession =  viewingSession;
					break;
				}
			}
		}
		
		return viewSession;
	}

	/**
     * Shut down the viewing session manager and clear all
     */
	public synchronized void shutDown() 
	{
		natRemoveViewingSessionManager();
		// Sessions are stopped with stopWithoutRemovingSession instead of stop, because stop would
		// remove them from this list through the manager and break the running iterator;
		// iter.remove drops each entry instead.
		for ( Iterator<VGDrmViewingSessionImpl> iter = this.allViewingSessions.iterator();
		        iter.hasNext();)
		{
			VGDrmViewingSession viewingSession = iter.next();
			if ( viewingSession != null )
			{
				try
				{
					((VGDrmViewingSessionImpl)viewingSession).stopWithoutRemovingSession();
				}
				catch (IllegalStateException e)
				{
					// session was not in a stoppable state; continue shutting down
				}
				iter.remove();	
			}
		}
		
		this.allViewingSessions.clear();
		// After this the list is null and the singleton is cleared, so this instance must not be
		// used again; later callers go through a new getInstance(true).
		this.allViewingSessions=null;
		
		instance=null;
	}
	
	public void onCDNInfoChange( long viewingSessionHandle,
			String currentCDN	, String cdnAddress )	
	{

		VGDrmOTTStreamViewingSession streamViewingSession = (VGDrmOTTStreamViewingSession)getViewingSessionById(viewingSessionHandle);
		if(streamViewingSession!=null)
		{
			VGDrmCDNInfoImpl cdnInfo = new VGDrmCDNInfoImpl(streamViewingSession, currentCDN, cdnAddress);
			
			Intent cdnChangeIntent = new Intent(
					"com.solvolia.vgdrm.action.VGDRM_ACTION_NOTIFCATION");
			cdnChangeIntent.addCategory(
					"com.solvolia.vgdrm.media.category.VGDRM_CATEGORY_CDN_CHANGE");
			cdnChangeIntent.putExtra(
					"vgdrmExtraCdnInformation", 
					cdnInfo);
			VGDrmBaseService managerService =
					VGDrmBaseService.getInstance();
			// LocalBroadcastManager needs a context, so the notification is dropped when no base
			// service instance exists.
			if (managerService != null)
			{
				LocalBroadcastManager.getInstance(managerService).
				sendBroadcast(cdnChangeIntent);
			}
		}
	}

	public synchronized void onSubtitleArrival( long vgdrmViewingSessionHandle, int vgdrmSubtitleType,
			String vgdrmSubtitleTimestamp, byte[] vgdrmSubtitleData ) 
	{
		// Any type value other than the WebVTT or SMPTE-TT codes stays UNKNOWN, and the subtitle
		// is still broadcast.
		VGDrmSubtitle.VGDrmSubtitleType subtitleType = VGDrmSubtitle.VGDrmSubtitleType.VGDRM_SUBTITLE_TYPE_UNKNOWN;
		
		VGDrmViewingSessionImpl viewingSession = getViewingSessionById(vgdrmViewingSessionHandle);
		if (viewingSession != null)
		{
			if (vgdrmSubtitleType == VGDrmSubtitle.VGDrmSubtitleType.VGDRM_SUBTITLE_TYPE_WEBVTT.getValue())
			{
				subtitleType = VGDrmSubtitle.VGDrmSubtitleType.VGDRM_SUBTITLE_TYPE_WEBVTT;		
			}
			else if (vgdrmSubtitleType == VGDrmSubtitle.VGDrmSubtitleType.VGDRM_SUBTITLE_TYPE_SMPTETT.getValue())
			{
				subtitleType = VGDrmSubtitle.VGDrmSubtitleType.VGDRM_SUBTITLE_TYPE_SMPTETT;
			}
			
			// The subtitle goes into the intent as an extra, with its owning session attached
			// right after construction.
			VGDrmSubtitle subtitle = new VGDrmSubtitleImpl(subtitleType , vgdrmSubtitleTimestamp, vgdrmSubtitleData);
			((VGDrmSubtitleImpl)subtitle).setViewingSession(viewingSession);
			
			
			Intent subtitleIntent = new Intent(
										"com.solvolia.vgdrm.action.VGDRM_ACTION_NOTIFCATION");
			subtitleIntent.addCategory(
								"com.solvolia.vgdrm.media.category.VGDRM_CATEGORY_SUBTITLE_ARRIVAL");
			subtitleIntent.putExtra(
								"vgdrmExtraSubtitleObject", 
								subtitle);
			VGDrmBaseService managerService =
									VGDrmBaseService.getInstance();
			if (managerService != null)
			{
				LocalBroadcastManager.getInstance(managerService).
				sendBroadcast(subtitleIntent);
			}
		}
	}

	public void onViewingEvent( long viewingSessionHandle, int status, int errorCode ) 
	{
		VGDrmViewingSessionImpl viewingSession = getViewingSessionById(viewingSessionHandle);
		if (viewingSession != null)
		{			
			Intent viewingSessionIntent = new Intent(
					"com.solvolia.vgdrm.action.VGDRM_ACTION_NOTIFCATION");
			// There are three branches. The event-info status broadcasts the stream session's
			// event info only when it is non-null. The second fixed status is sent as a content
			// info session together with the status. Any other status goes out as a generic
			// viewing session event carrying status and error code.
			if (status == VGDRM_STATUS_NEW_EVENT_INFO_READY)
			{				
				VGDrmEventInfo eventInfo = ((VGDrmStreamViewingSessionImpl)viewingSession).getEventInfo();

				if (eventInfo != null)
				{
					viewingSessionIntent.addCategory("com.solvolia.vgdrm.media.category.VGDRM_CATEGORY_EVENT_CHANGE");
					viewingSessionIntent.putExtra("vgdrmExtraEventInformation", eventInfo);
					LocalBroadcastManager.getInstance(VGDrmBaseService.getInstance()).sendBroadcast(viewingSessionIntent);
				}
			}
			else if (status == 1031798932)
			{
				VGDrmContentInfoSessionImpl contentInfoSession = 
						(VGDrmContentInfoSessionImpl)viewingSession; 		
				viewingSessionIntent.addCategory("com.solvolia.vgdrm.category.VGDRM_CATEGORY_CONTENT_INFO_SESSION");
				viewingSessionIntent.putExtra("contentInfoSessionObject", contentInfoSession);
				viewingSessionIntent.putExtra("vgdrmStatusObj", new VGDrmStatusImpl(status, errorCode));
				LocalBroadcastManager.getInstance(VGDrmBaseService.getInstance()).sendBroadcast(viewingSessionIntent);
			}
			else
			{
				viewingSessionIntent.addCategory("com.solvolia.vgdrm.category.VGDRM_CATEGORY_VIEWING_SESSION");
				viewingSessionIntent.putExtra("viewingSessionObject", viewingSession);
				viewingSessionIntent.putExtra("vgdrmStatusObj", new VGDrmStatusImpl(status, errorCode));		
				LocalBroadcastManager.getInstance(VGDrmBaseService.getInstance()).sendBroadcast(viewingSessionIntent);
			}
		}
	}

	public void onAppInfo( long viewingSessionHandle, byte[] appInfo ) 
	{
		VGDrmViewingSessionImpl viewingSession = getViewingSessionById(viewingSessionHandle);
		if (viewingSession != null)
		{
			// The bytes are decoded with the platform default charset before being wrapped in the
			// app info object.
			String appInfoStr = new String(appInfo);
			VGDrmAppInfoImpl appInfoImpl = new VGDrmAppInfoImpl(appInfoStr);
			Intent appInfoIntent = new Intent(
										"com.solvolia.vgdrm.action.VGDRM_ACTION_NOTIFCATION");
			appInfoIntent.addCategory(
					"com.solvolia.vgdrm.media.category.VGDRM_CATEGORY_APP_INFO_AVAILABLE");
			appInfoIntent.putExtra(
					"vgdrmExtraAppInformation", 
					appInfoImpl);
			VGDrmBaseService managerService =
									VGDrmBaseService.getInstance();
			if (managerService != null)
			{
				LocalBroadcastManager.getInstance(managerService).
				sendBroadcast(appInfoIntent);
			}
		}
		
	}

	public void onBitrateChange( long viewingSessionHandle,
			int currentBitrate ) 
	{
		VGDrmViewingSessionImpl viewingSession = getViewingSessionById(viewingSessionHandle);
		if (viewingSession != null)
		{
			Intent bitrateIntent = new Intent(
										"com.solvolia.vgdrm.action.VGDRM_ACTION_NOTIFCATION");
			bitrateIntent.addCategory(
							"com.solvolia.vgdrm.category.VGDRM_CATEGORY_VIEWING_SESSION");
			bitrateIntent.putExtra(
							"viewingSessionObject", 
							viewingSession);
			// The bitrate travels in the error-code slot of the status object, paired with a fixed
			// status code, under the generic viewing session category.
			bitrateIntent.putExtra(
							"vgdrmStatusObj", 
							new VGDrmStatusImpl(2141192193, currentBitrate));
			VGDrmBaseService managerService =
									VGDrmBaseService.getInstance();
			if (managerService != null)
			{
				LocalBroadcastManager.getInstance(managerService).
				sendBroadcast(bitrateIntent);
			}
		}
	}

	public void onLicenseUpdated( long viewingSessionHandle ) 
	{
		VGDrmViewingSessionImpl viewingSession = getViewingSessionById(viewingSessionHandle);
		if (viewingSession != null)
		{
			Intent viewingSessionIntent = new Intent(
										"com.solvolia.vgdrm.action.VGDRM_ACTION_NOTIFCATION");
			// Receivers get only the session; no status object is attached for license updates.
			viewingSessionIntent.addCategory("com.solvolia.vgdrm.category.VGDRM_CATEGORY_LICENSE_READY");
			viewingSessionIntent.putExtra("viewingSessionObject", viewingSession);
			VGDrmBaseService managerService = VGDrmBaseService.getInstance();
			if (managerService != null)
			{
				LocalBroadcastManager.getInstance(managerService).
				sendBroadcast(viewingSessionIntent);
			}

		}
	}

	//-------------native functions ---------------------------------------------------------------
    public native void natRegisterViewingSessionManager();         
    /**
     * Called first by shutDown, before any session is stopped.
     */
    public native void natRemoveViewingSessionManager();
    
    
}
