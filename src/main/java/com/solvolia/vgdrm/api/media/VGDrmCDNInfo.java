package com.solvolia.vgdrm.api.media;

import java.io.Serializable;

/**
 * Extends Serializable so it can travel as the VGDRM_EXTRA_CDN_INFORMATION extra of a
 * VGDRM_CATEGORY_CDN_CHANGE broadcast. The session returned by getViewingSession is itself
 * Serializable through VGDrmViewingSession, so it is written out along with this object.
 */
public interface VGDrmCDNInfo extends Serializable{
	/**
	 * VGDRM broadcast category <br>
	 * VGDRM broadcasts this category when stream source changes. <br>
	 * The data received with this category is a {@link VGDrmCDNInfoChange} object.
	 */
	public static final String VGDRM_CATEGORY_CDN_CHANGE = "com.solvolia.vgdrm.media.category.VGDRM_CATEGORY_CDN_CHANGE";
	
	/**
	 * Extras string to be given with {@link VGDrmCDNInfo#VGDRM_CATEGORY_CDN_CHANGE vgdrm category}.
	 * <p>
	 * 
	 * @see Android Docs: <a href="http://developer.android.com/reference/android/content/Intent.html#putExtras(android.os.Bundle)">Intent.putExtras</a>
	 */
	public static final String VGDRM_EXTRA_CDN_INFORMATION = "vgdrmExtraCdnInformation";
	
	/**
	 * Gets the URL of the CDN the application gets the stream from.
	 * @return URL of the CDN the application gets the stream from.
	 */
	String getCdnUrl();
	
	/**
	 * Gets the identification string of the CDN the application gets the stream from.
	 * @return identification string of the CDN the application gets the stream from.
	 */
	String getCdnFriendlyName();
	
	/**
	 * Gets the {@link VGDrmOTTStreamViewingSession} object which has been configured with this {@link VGDrmCDNInfo}.
	 * @return the {@link VGDrmOTTStreamViewingSession} object which has been configured with this {@link VGDrmCDNInfo}.
	 */
	VGDrmOTTStreamViewingSession getViewingSession();
}
