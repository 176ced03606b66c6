/*
 * Connects an AmznPlayer to a PlayerStateManager. The constructor finds the listener already set
 * on the player by reflection, puts itself in its place, and starts a timer that polls
 * updatePlayingStatus. onVOEvent updates the shared buffering, render and duration fields, reports
 * bitrate, size, seek and errors, and then forwards each event to the earlier listener, with
 * _inListener guarding against re-entry. cleanup puts the earlier listener back, cancels polling
 * and clears the player.
 */
package com.conviva.playerinterface.amzn;

import com.conviva.api.Client;
import com.conviva.api.ConvivaException;
import com.conviva.api.player.IClientMeasureInterface;
import com.conviva.api.player.IPlayerInterface;
import com.conviva.api.player.PlayerStateManager;
import com.conviva.api.system.ICancelTimer;
import com.conviva.api.system.ITimerInterface;
import com.conviva.platforms.android.AndroidNetworkUtils;
import com.conviva.platforms.android.AndroidTimerInterface;
import com.conviva.utils.TLog;
import com.visualon.AmazonPlayReady.AmznPlayer;
import com.visualon.OSMPPlayer.VOCommonPlayerListener;
import com.visualon.OSMPPlayer.VOOSMPType;

import java.lang.reflect.Field;

public class CVAmznPlayerInterface implements IPlayerInterface, IClientMeasureInterface, VOCommonPlayerListener 
{	
	public static final String version="2.118.0.31827";
	private final static String TAG="CVAmznPlayerInterface";
	/**
	 * Tag used for logging in the status and event handlers; TAG is used when the reflection
	 * lookup fails.
	 */
	private  String LOG_TAG=TAG;
    
 /**
  * -1 means the duration is not known yet; it is fetched again only while it is -1 or 0.
  */
 private int _durationMs 		=-1;
 private int _bitrateKbps 		=0;
 private boolean _videoBuffering 	=false;
 /**
  * Stays false until the first VIDEO_RENDER_START, and while it is false each status update forces
  * _videoBuffering to true.
  */
 private boolean isVideoRendered=false;
 private boolean _audioBuffering 	=false;
 /**
  * True while the earlier listener is being called, so events that come back during that call are
  * neither handled nor forwarded again.
  */
 private boolean _inListener		=false;
 private AmznPlayer _streamer		=null;
 private PlayerStateManager _mStateManager	=null;
 /**
  * The listener set on the player before this object; events are forwarded to it, and cleanup puts
  * it back.
  */
 private VOCommonPlayerListener _iListenerOrig = null;
 
 private ICancelTimer mCancelTimer=null;
 private Runnable _pollStreamerTask = new Runnable(){

	@Override
	public void run() {
		updatePlayingStatus();
	}}; 
 
 /**
  * CVAmznPlayerInterface Instantiates a Conviva player interface that allows integrating with AmznPlayer
  * @param streamer The AmznPlayer instance used for video playback
  * @param mStateManager The PlayerStateManager instance used for sending events to Conviva
  */
	public CVAmznPlayerInterface(AmznPlayer streamer, PlayerStateManager mStateManager)
	{
		
		// With a null argument the object stays unwired: no timer, no listener and no state
		// manager setup.
		if( (streamer==null)||( mStateManager ==null))
			return;
		
		_streamer = streamer;
        _mStateManager=  mStateManager;
       
        ITimerInterface timer	=new AndroidTimerInterface();
        // Polls updatePlayingStatus with an interval argument of 200.
        mCancelTimer	=timer.createTimer(_pollStreamerTask, 200,"CVVideoViewInterface");
        
        // Snoop the streamer ensuring we are always registered as the Event Handler
        try {
            if (AmznPlayer.class.isInstance(_streamer)) {
                // Takes the first declared field whose type is exactly VOCommonPlayerListener and
                // reads its value; this must come before setOnEventListener(this), or the stored
                // listener would be this object. Any reflection failure is logged and leaves no
                // earlier listener.
                for (Field f : AmznPlayer.class.getDeclaredFields()) {
                    Class<?> t = f.getType();
                    if (VOCommonPlayerListener.class.equals(t)) {
                        f.setAccessible(true);
                        _iListenerOrig = (VOCommonPlayerListener) f.get(_streamer);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            TLog.i(TAG, e.toString());
        }
        _streamer.setOnEventListener(this);
        
        _mStateManager.setPlayerVersion(_streamer.getVersion(VOOSMPType.VO_OSMP_MODULE_TYPE.VO_OSMP_MODULE_TYPE_SDK));
        _mStateManager.setPlayerType("AmznPlayer");
        _mStateManager.setModuleNameAndVersion("CVAmznPlayerInterface",version);
        // Lets the state manager query the measurement methods below.
        _mStateManager.setClientMeasureInterface(this);
	}

	
	/**
	 * @return True if buffering, false if not.
	 */
	private boolean isBuffering() {
		return _videoBuffering || _audioBuffering;
	}
	

	/**
	 * Function that updates the current status of the player
	 */
	private void updatePlayingStatus() 		{

        VOOSMPType.VO_OSMP_STATUS status=_streamer.getPlayerStatus();
        // While the player is initializing, or before the first frame is rendered, video buffering
        // is forced on; only VIDEO_STOP_BUFFER or VIDEO_RENDER_START clears it.
        if(status==VOOSMPType.VO_OSMP_STATUS.VO_OSMP_STATUS_INITIALIZING||!isVideoRendered)
        {
        	 _videoBuffering=true;
        	 
        	        	
        }
        PlayerStateManager.PlayerState newPlayerState;
        // PAUSED wins over buffering, buffering wins over PLAYING, and anything else is UNKNOWN;
        // for example, status PLAYING before the first render gives BUFFERING.
        if (status==VOOSMPType.VO_OSMP_STATUS.VO_OSMP_STATUS_PAUSED) {
        	newPlayerState=PlayerStateManager.PlayerState.PAUSED;
        } else if (isBuffering()) {
        	newPlayerState=PlayerStateManager.PlayerState.BUFFERING;
        } else if (status == VOOSMPType.VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING) {
        	newPlayerState=PlayerStateManager.PlayerState.PLAYING;
        }else
        	newPlayerState=PlayerStateManager.PlayerState.UNKNOWN;
        
        // Exceptions from the state manager are swallowed and logged with the state that was meant
        // to be set.
        try {_mStateManager.setPlayerState(newPlayerState);} catch (Exception e) {
				TLog.i(LOG_TAG, "New status: "+newPlayerState.toString());
		}
 	}
 	
	/**
	 * VisualOn VOCommonPlayerListener callback function that should be invoked when a player event occurs
	 */
	@Override
	public VOOSMPType.VO_OSMP_RETURN_CODE onVOEvent(VO_OSMP_CB_EVENT_ID eventID, int arg1, int arg2, Object obj){
	
		     
		 VOOSMPType.VO_OSMP_RETURN_CODE ret = null;
	        // Events that come while the earlier listener is running, or after cleanup has cleared
	        // the player, are skipped and answered with VO_OSMP_ERR_NONE.
	        if (!_inListener && _streamer!=null)
	        {
	            switch (eventID){
	     
	            case VO_OSMP_CB_VIDEO_START_BUFFER:
	                _videoBuffering = true;
	                updatePlayingStatus();
	                break;
	            case VO_OSMP_CB_AUDIO_START_BUFFER:
	                _audioBuffering = true;
	                updatePlayingStatus();
	                break;    
	            case VO_OSMP_CB_VIDEO_STOP_BUFFER:
	                _videoBuffering = false;
	                updatePlayingStatus();
	                break;   
	                
	            case VO_OSMP_CB_AUDIO_STOP_BUFFER:
	                _audioBuffering = false;
	                updatePlayingStatus();
	                break;
	            case VO_OSMP_CB_PLAY_COMPLETE:
	            	  try {
	            		  _mStateManager.setPlayerState(PlayerStateManager.PlayerState.STOPPED);
	            	  } catch (Exception e) {
	            			TLog.i(LOG_TAG, "New status: "+PlayerStateManager.PlayerState.STOPPED);
	            	    }
	            	break;
	            	case VO_OSMP_CB_VIDEO_RENDER_START:
					//videobuffering is set to false when the start is received
					_videoBuffering=false;
					    	
					// video is rendering - lets set the duration
					isVideoRendered=true;
					// getDuration is cut to an int of milliseconds and reported in whole seconds,
					// so 125900 gives 125; a value of zero or less is not reported, and the next
					// render start tries again.
					if(_durationMs==-1 || _durationMs==0)
					{
						 // fetch and set the content duration
						_durationMs = (int) _streamer.getDuration();
						if(_durationMs>0)
						{
							try {_mStateManager.setDuration(_durationMs/1000);
	            	        } catch (Exception e) {
	            				TLog.i(LOG_TAG, "Duration: "+_durationMs);
	            	        }
						}
					}
	                updatePlayingStatus();
				break;
					    
	            case VO_OSMP_CB_SEEK_COMPLETE:
	                if(_mStateManager!=null)
	                {
	                	try { _mStateManager.setPlayerSeekEnd();
					} catch (ConvivaException e) {
						e.printStackTrace();
					}
	                }
	                break;
	                
	            case VO_OSMP_CB_VIDEO_SIZE_CHANGED:
	                if(_mStateManager!=null)
	                {
	                    try {
	                    	// arg1 and arg2 are reported as the width and the height.
	                    	_mStateManager.setVideoWidth(arg1);
	                    	_mStateManager.setVideoHeight(arg2);
	                    } catch (ConvivaException e) {
	                        e.printStackTrace();
	                    }
	                }
	                break;
	                
	            case VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_INFO:
	                if (arg1 ==VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_BITRATE_CHANGE.getValue()) {
	                    // Integer division, so an arg2 of 2500999 gives 2500.
	                    _bitrateKbps = arg2/1000;
	                    try {_mStateManager.setBitrateKbps(_bitrateKbps);
		            	} catch (Exception e) {
		    				TLog.i(LOG_TAG, "Duration: "+_durationMs);
		    	        }
	                }
	                break;
	                
	            case VO_OSMP_SRC_CB_NOT_APPLICABLE_MEDIA:
	            case VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_SEEK2LASTCHUNK:
	            case VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_ERROR:
	            	 // These three events send one fixed error string, while the next group sends
	            	 // the event's enum name; all of them are FATAL.
	            	 try { _mStateManager.sendError("VISUALON_ERROR", Client.ErrorSeverity.FATAL);
  	                }catch (Exception e) {
	     				TLog.i(LOG_TAG, "Error event: "+eventID);
	     	         }
	            	 break;
	                
	            case VO_OSMP_SRC_CB_CONNECTION_FAIL:
	            case VO_OSMP_SRC_CB_CONNECTION_LOSS:
	            case VO_OSMP_SRC_CB_CONNECTION_REJECTED:
	            case VO_OSMP_SRC_CB_CONNECTION_TIMEOUT:
	            case VO_OSMP_SRC_CB_DOWNLOAD_FAIL:
	            case VO_OSMP_SRC_CB_DRM_AV_OUT_FAIL:
	            case VO_OSMP_SRC_CB_DRM_FAIL:
	            case VO_OSMP_SRC_CB_DRM_NOT_SECURE:
	            case VO_OSMP_SRC_CB_PLAYLIST_PARSE_ERR:
	                try { _mStateManager.sendError(eventID.toString(), Client.ErrorSeverity.FATAL);
	                } catch (Exception e) {
     				TLog.i(LOG_TAG, "Error event: "+eventID);
     	         }
	                break;
	            default:
	            	break;
	            }
	            
	            // Send events to the original Event Listener (if any)
	            if (_iListenerOrig != null) {
	                // The earlier listener's return value becomes this method's result; without
	                // one the result is VO_OSMP_ERR_NONE.
	                _inListener = true;
	                try {
	                    ret = _iListenerOrig.onVOEvent(eventID, arg1, arg2, obj);
	                } finally {
	                    _inListener = false;
	                }
	            } else {
	                ret = VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	            }
	        } else {
	            ret = VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	        }
	        return ret;
	    }
	
	
	

	@Override
	public VOOSMPType.VO_OSMP_RETURN_CODE onVOSyncEvent(VO_OSMP_CB_SYNC_EVENT_ID arg0, int arg1, int arg2, Object arg3) {
		 VOOSMPType.VO_OSMP_RETURN_CODE retval = null;
	        
	        // Sync events are only forwarded; on re-entry this returns null, whereas onVOEvent
	        // returns VO_OSMP_ERR_NONE in that case.
	        if (_inListener) {
	            return retval;
	        }
	        
	        // Send events to the original Event Listener (if any)
	        if (_iListenerOrig != null) {
	            _inListener = true;
	            try {
	                retval = _iListenerOrig.onVOSyncEvent(arg0, arg1, arg2, arg3);
	            } finally {
	                _inListener = false;
	            }
	        } else {
	            retval = VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	        }
	        
	        return retval;

	}
	
	
	@Override
	public long getPHT() {
		// The player position, or -1 once cleanup has cleared the player.
		return (_streamer!=null)?_streamer.getPosition():-1;
	}
	@Override
	public int getBufferLength() {
		// Buffer length is not measured, so this is always -1.
		return -1;
	}
	
	
	@Override
	public double getSignalStrength() {
		return AndroidNetworkUtils.getSignalStrength();
	}
	@Override
	public void cleanup() {
		// Needs a player set by the constructor; puts back the earlier listener, which is null if
		// none was found, cancels polling and clears the player, after which onVOEvent ignores
		// events.
		_streamer.setOnEventListener(_iListenerOrig);
		_iListenerOrig=null;
		
	 if(mCancelTimer!=null)
		mCancelTimer.cancel();
		
	 _streamer=null;
	}

}
