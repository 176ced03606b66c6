package com.evtato.lucasoiltv.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.cisco.infinitevideo.api.Channel;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Posts a session start once the app stays resumed for DELAY, and an end once it stays paused for
 * DELAY. Switching activities pauses and resumes within the delay, so the pending task is
 * cancelled.
 */
public class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {

	/**
	 * 1000 ms.
	 */
	private static final long DELAY = 1 * 1000;
	private TimerTask task;
	private Timer timer = new Timer();
	/**
	 * Changed only by timer tasks, on the timer thread.
	 */
	private boolean appRunning = false;

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

	}

	@Override
	public void onActivityStarted(Activity activity) {
		// We are not using that because, it'll match to streaming periods, exclude time when app is hidden.
	}

	@Override
	public void onActivityResumed(Activity activity) {
		// Cancelled first so only the latest transition can fire.
		if (task != null) {
			task.cancel();
		}

		if (!appRunning) {
			task = new TimerTask() {
				@Override
				public void run() {
					appRunning = true;
					Channel channel = Channel.getInstance();
					if (channel != null) {
						channel.postSessionStartTrack();
					}
				}
			};
			timer.schedule(task, DELAY);
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
		if (task != null) {
			task.cancel();
		}

		if (appRunning) {
			task = new TimerTask() {
				@Override
				public void run() {
					appRunning = false;
					Channel channel = Channel.getInstance();
					if (channel != null) {
						channel.postSessionEndTrack();
					}
				}
			};
			timer.schedule(task, DELAY);
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		// We are not using that because, it'll match to streaming periods, exclude time when app is hidden.
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

	}

	@Override
	public void onActivityDestroyed(Activity activity) {

	}
}
