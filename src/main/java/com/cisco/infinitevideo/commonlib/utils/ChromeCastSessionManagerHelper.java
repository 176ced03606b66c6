package com.cisco.infinitevideo.commonlib.utils;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.internal.AppConsts;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.images.WebImage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class for Google Chromecast
 * 
 */
public class ChromeCastSessionManagerHelper
{
	/**
	 * Property name for our video id
	 */
	private final static String	META_DATA_VIDEO_ID	= "Cisco_video_id";

	/**
	 * Flag to indicate if the GoogleAPI library is available
	 */
	private static Boolean		isPlayServicesAvailable;

	/**
	 * @return <code>true</code> if there is a connected Google Chromecast session
	 */
	public static boolean isCastConnected(Context ctx)
	{
		boolean retVal = false;
		// Both checks come first, so CastContext is only reached when Play Services is present and
		// a cast app id is configured.
		if (isPlayServicesAvailable(ctx) && isChromecastAvailable())
		{
			CastContext castContext = CastContext.getSharedInstance(ctx);
			SessionManager sessionManager = castContext.getSessionManager();
			CastSession session = sessionManager.getCurrentCastSession();
			retVal = session != null && session.isConnected();
		}
		return retVal;
	}

	public static boolean isConnecting(Context ctx)
	{
		boolean retVal = false;
		// Same guard as isCastConnected; returns false whenever casting is unavailable.
		if (isPlayServicesAvailable(ctx) && isChromecastAvailable())
		{
			CastContext castContext = CastContext.getSharedInstance(ctx);
			SessionManager sessionManager = castContext.getSessionManager();
			CastSession session = sessionManager.getCurrentCastSession();
			retVal = session != null && session.isConnecting();
		}
		return retVal;
	}

	/**
	 * @return Current active Google Chromecast session. <code>null</code> is returned if there is no active session
	 */
	public static CastSession getSession(Context ctx)
	{
		CastSession retVal = null;
		// Returns null when casting is unavailable or no session exists.
		if (isPlayServicesAvailable(ctx) && isChromecastAvailable())
		{
			CastContext castContext = CastContext.getSharedInstance(ctx);
			SessionManager sessionManager = castContext.getSessionManager();
			retVal = sessionManager.getCurrentCastSession();
		}
		return retVal;
	}

	/**
	 * Add video meta data to the MediaMetadata object (Will be sent to the Google Chromecast device so that it will
	 * display your metadata)
	 * 
	 * @param videoVO
	 *            - The video
	 * @return MediaMetadata instance for display on Google Chromecast
	 */
	public static MediaMetadata addMetaData(MovieClip videoVO)
	{
		MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);

		mediaMetadata.putString(MediaMetadata.KEY_TITLE, videoVO.getTitle());
		// The thumbnail URL is parsed as is; no check is made that it is a valid URI.
		mediaMetadata.addImage(new WebImage(Uri.parse(videoVO.getThumbnailUrl())));
		// The video id is stored in the metadata as well as in the custom data
		mediaMetadata.putInt(META_DATA_VIDEO_ID, videoVO.getId());
		return mediaMetadata;
	}

	/**
	 * Builds the custom data holding the video id
	 */
	public static JSONObject createCustomData(MovieClip videoVO)
	{
		// If the put fails, an empty object is returned, and getCurrentPlayingId will then yield
		// -1 for that item.
		JSONObject customData = new JSONObject();
		try
		{
			customData.put(META_DATA_VIDEO_ID, videoVO.getId());
		}
		catch (JSONException e)
		{
			Log.e(ChromeCastSessionManagerHelper.class.getSimpleName(), "getCustomeData()", e);
		}
		return customData;
	}
	
	public static int getCurrentPlayingId(Context ctx)
    {
		// Each step of the chain may be null, and any null leaves customData null.
		JSONObject customData = null;
		CastSession session = ChromeCastSessionManagerHelper.getSession(ctx);
		RemoteMediaClient remoteMediaClient = (session != null ? session
				.getRemoteMediaClient() : null);
		MediaQueueItem queueItem = (remoteMediaClient != null ? remoteMediaClient
				.getCurrentItem() : null);
		MediaInfo media = (queueItem != null ? queueItem.getMedia() : null);
		customData = (media != null ? media.getCustomData() : null);
		// -1 means "unknown": no session, no current item, no media, no custom data, or a missing
		// or non-integer id.
		Integer id = -1;
		try
		{
			// getInt throws when the key is absent or not numeric; the catch keeps -1.
			id = (customData!=null ? customData.getInt(ChromeCastSessionManagerHelper.META_DATA_VIDEO_ID) : -1);
		}
		catch (JSONException e)
		{
			Log.e(ChromeCastSessionManagerHelper.class.getSimpleName(), "getCurrentPlayingItem()", e);
		}
     
		return id;
    }
	
   public static void getCurrentPlayingItem(Context ctx, Channel.OnRemoteResultListener listener)
   {
		int id = getCurrentPlayingId(ctx);
		// Only positive ids are looked up. Zero or -1 reports an error to the listener with a null
		// result.
		if (id > 0 )
		{      
			Channel.getInstance().findMovie(id, listener);
		}
		else
		{
			 listener.onResult(null, new RuntimeException("unable to find current item"));
		}
    }

	/**
	 * Indicates whether the Google Play Services are installed on the device Can be used to verify thet the Google
	 * Chromcast APIs and library are installed and can be called
	 * 
	 * @return <code>false</code> if the library is not available and <code>true</code> if the library is available
	 */
	public static boolean isPlayServicesAvailable(Context ctx)
	{
		// Checked once and cached for the rest of the process, so later changes to Play Services
		// are not seen.
		if (ChromeCastSessionManagerHelper.isPlayServicesAvailable == null)
		{
			GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
			int resultCode = availability.isGooglePlayServicesAvailable(ctx);
			ChromeCastSessionManagerHelper.isPlayServicesAvailable = resultCode == ConnectionResult.SUCCESS;
		}
		return ChromeCastSessionManagerHelper.isPlayServicesAvailable;
	}

	/**
	 * 
	 * @return <code>true</code> if Chromecast can be used or <code>false</code> if it should not be used
	 */
	public static boolean isChromecastAvailable()
	{
		// Casting is off with the leanback-like theme, and when the app id is null, empty or the
		// literal text "null".
		return AppConsts.getGUITheme() != AppConsts.eGUITheme.eLeanbackLike
				&& AppConsts.getChromecastAppId() != null && !AppConsts.getChromecastAppId().isEmpty()
				&& !"null".equals(AppConsts.getChromecastAppId());
	}

	public static PendingResult<RemoteMediaClient.MediaChannelResult> stopCurrentPlaybackSession(Context ctx)
	{
		// Stays null when there is no session, client or current item, so callers must handle a
		// null result.
		PendingResult<RemoteMediaClient.MediaChannelResult> retVal = null;
		CastSession session = getSession(ctx);
		if (session != null)
		{
			RemoteMediaClient remoteMediaClient = session.getRemoteMediaClient();
			if (remoteMediaClient != null)
			{
				MediaQueueItem item = remoteMediaClient.getCurrentItem();

				if (item != null)
				{
					int itemId = item.getItemId();
					// Removes the item by its queue item id, not by the video id stored in the
					// custom data.
					retVal = remoteMediaClient.queueRemoveItem(itemId, null);
				}
			}
		}
		return retVal;
	}
}
