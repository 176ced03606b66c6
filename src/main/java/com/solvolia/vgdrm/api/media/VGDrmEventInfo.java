package com.solvolia.vgdrm.api.media;

import java.io.Serializable;

/**
 * Container class for EventInformation <br>
 * 
 */
public interface VGDrmEventInfo extends Serializable{
	/**
	 * VGDRM broadcast category <br>
	 * VGDRM broadcasts this category when event changes. <br>
	 * The data received with this category is a framework of {@link VGDrmEventInfo}.
	 */
	public static final String VGDRM_CATEGORY_EVENT_CHANGE = "com.solvolia.vgdrm.media.category.VGDRM_CATEGORY_EVENT_CHANGE";
	
	/**
	 * Extras string to be given with {@link VGDrmEventInfo#VGDRM_CATEGORY_EVENT_CHANGE vgdrm category}.
	 * <p>
	 * 
	 * @see Android Docs: <a href="http://developer.android.com/reference/android/content/Intent.html#putExtras(android.os.Bundle)">Intent.putExtras</a>
	 */
	public static final String VGDRM_EXTRA_EVENT_INFORMATION = "vgdrmExtraEventInformation";
	/**
	 * Gets the event start time.
	 * @return event start time.
	 */
	String getStartTime();
	
	/**
	 * Gets the event end time.
	 * @return event end time.
	 */
	String getEndTime();
	
	/**
	 * Gets the event identification string.
	 * @return event identification string.
	 */
	String getEventId();
	
	/**
	 * Gets the event channel identification string.
	 * @return event channel identification string.
	 */
	String getChannelId();
	
	/**
	 * Gets the {@link VGDrmViewingSession} object which has been configured with this {@link VGDrmEventInfo}.
	 * @return the {@link VGDrmViewingSession} object which has been configured with this {@link VGDrmEventInfo}.
	 */
	VGDrmViewingSession getViewingSession();
}
