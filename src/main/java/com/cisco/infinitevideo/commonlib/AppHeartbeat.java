package com.cisco.infinitevideo.commonlib;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.OmsObj;

import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Process-wide singleton. Intervals come from Channel options in seconds, and 0 disables a timer.
 */
public class AppHeartbeat
{
	private Timer mHeartBeatTimer, mRefreshTimer;
	private static AppHeartbeat instance = new AppHeartbeat();
	private int mHeartbeatInterval = 0, mAppRefreshInterval = 0;
	private boolean isRunning = false, userActivityinterrupt = false;
	private Set<OnAppHeartbeatListner> mListeners = new HashSet<OnAppHeartbeatListner>();
	
	public static AppHeartbeat getInstance()
	{
		return instance;
	}
	
	public void addListener(OnAppHeartbeatListner listener)
	{
		mListeners.add(listener);
	}
	
	public void removeListener(OnAppHeartbeatListner listener)
	{
		mListeners.remove(listener);
	}
	
	public void start()
	{
		Channel channel = Channel.getInstance();
		if (channel != null)
		{
			//Check for general app heartbeat
			mHeartbeatInterval = channel.getOptionInt("app_heartbeat", 0);
			// Example: an option of 30 becomes 60. A value of 0 or less leaves the heartbeat off.
			if (mHeartbeatInterval > 0 && mHeartbeatInterval < 60) mHeartbeatInterval = 60; //Make sure interval is valid, minimum 60 seconds
			
			//Check for app refresh interval
			mAppRefreshInterval = channel.getOptionInt("app_refresh_interval", 0);
			if (mAppRefreshInterval > 0 && mAppRefreshInterval < 60) mAppRefreshInterval = 60; //Make sure interval is valid, minimum 60 seconds
			
			if (mHeartbeatInterval > 0) startHeartbeat(); //Start heartbeat if one was given in options
			// Order matters: the refresh timer starts only when isRunning is set, and
			// startHeartbeat sets it first.
			if (mAppRefreshInterval > 0) startRefreshTimer(); //Start refresh timer if one was given in options
		}
	}
	
	/**
	 * Set whether or not the user activity interrupts a refresh event.
	 * @param reset
	 */
	public void setUserActivityMethod(boolean reset)
	{
		userActivityinterrupt = reset;
	}
	
	public void notifyUserActivity()
	{
		if (mAppRefreshInterval > 0 && userActivityinterrupt)
		{
			// Restarting resets the countdown to a full interval.
			startRefreshTimer(); //Restarts refresh timer
		}
	}
	
	public boolean isRunning()
	{
		return isRunning;
	}
	
	private void startHeartbeat()
	{
		// Cancels any previous timer, so repeated starts do not run two timers.
		if (mHeartBeatTimer != null) mHeartBeatTimer.cancel();
		
		isRunning = true;
		mHeartBeatTimer = new Timer();
		// The first post comes one interval after start, then every interval after that.
		mHeartBeatTimer.scheduleAtFixedRate(new TimerTask()
		{
			@Override
			public void run()
			{
				OmsObj obj = Channel.getInstance().postAppHeartbeat(null);
				if (!OmsObj.isApiSuccess(obj))
				{
					// A failed post stops the heartbeat for good. The refresh timer then cancels
					// itself at its next tick.
					isRunning = false;
					final String errorMsg = obj.getString("data");
					notifyError(new Exception(errorMsg));
					mHeartBeatTimer.cancel();
				}
			}
		}, mHeartbeatInterval*1000L, mHeartbeatInterval*1000L);
	}
	
	private void startRefreshTimer()
	{
		if (mRefreshTimer != null) mRefreshTimer.cancel();
		
		//Make sure heartbeat is already running
		if (isRunning)
		{
			mRefreshTimer = new Timer();
			mRefreshTimer.scheduleAtFixedRate(new TimerTask()
			{
				@Override
				public void run()
				{
					if (isRunning)
					{
						notifyRefresh();
					}
					else
					{
						mRefreshTimer.cancel();
					}
				}
			}, mAppRefreshInterval*1000L, mAppRefreshInterval*1000L);
		}
	}
	
	private void notifyError(Exception ex)
	{
		// Runs on the timer thread, so listeners are called from there, not from the caller's
		// thread.
		for (OnAppHeartbeatListner listener : mListeners)
		{
			listener.onError(ex);
		}
	}
	
	private void notifyRefresh()
	{
		for (OnAppHeartbeatListner listener : mListeners)
		{
			listener.onRefresh();
		}
	}
	
	public interface OnAppHeartbeatListner
	{
		void onError(Exception ex);
		void onRefresh();
	}
}
