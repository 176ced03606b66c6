/*
 * Keeps one static list of video listeners for the whole process; adding appends even a duplicate,
 * and removing takes out one matching entry.
 */
package com.cisco.infinitevideo.commonlib;

import java.util.ArrayList;
import java.util.List;

/**
 * Session-wide registry of the screens that follow video events.
 */
public class SessionEvents
{
	private static List<VideoListener> sVideoListeners = new ArrayList<VideoListener>();

	public interface VideoListener
	{
	}

	public static void addVideoListener(VideoListener listener)
	{
		sVideoListeners.add(listener);
	}

	public static void removeVideoListener(VideoListener listener)
	{
		sVideoListeners.remove(listener);
	}
}
