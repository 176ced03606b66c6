package com.solvolia.vgdrm.api.media;

import com.solvolia.vgdrm.api.generic.VGDrmIllegalStateException;

import java.io.Serializable;

/**
 * Interface for VGDrm content info session. <br>
 * The client creates the content info session using the {@link VGDrmContentInfoRequest} class. <br>
 * The get operation can be called asynchronously{@link #VGDRM_CATEGORY_CONTENT_INFO_SESSION intent}) <br>
 * 
 */
public interface VGDrmContentInfoSession extends Serializable{
	/**
	 * VGDRM broadcast category <br>
	 * VGDRM broadcasts this category when content info session operation is completed. <br>
	 * The data received with this category is a framework of {@link VGDrmContentInfo}.
	 */
	public final static String VGDRM_CATEGORY_CONTENT_INFO_SESSION = "com.solvolia.vgdrm.category.VGDRM_CATEGORY_CONTENT_INFO_SESSION";
	
	/**
	 * Extras string to be given with {@link VGDrmContentInfoSession#VGDRM_CATEGORY_CONTENT_INFO_SESSION vgdrm category}.
	 * <p>
	 * 
	 * @see Android Docs: <a href="http://developer.android.com/reference/android/content/Intent.html#putExtras(android.os.Bundle)">Intent.putExtras</a>
	 */
    public final static String VGDRM_EXTRA_CONTENT_INFO_SESSION_OBJ = "contentInfoSessionObject";

    /**
     * Sets VGDrmContentInfoRequest to this Content Info Session
     * @param contentInfoRequest The request to set
     * @throws IllegalStateException thrown in case session is in ongoing state.
     */
	void setContentInfoRequest(VGDrmContentInfoRequest contentInfoRequest) throws IllegalStateException;

    /**
     * Gets VGDrmContentInfo for this session
     * @return VGDrmContentInfo of this session.
     * @throws IllegalStateException thrown in case session is in ongoing state.
     */
	VGDrmContentInfo getContentInfo() throws IllegalStateException;

    /**
     * Gets user data
     * @return Object as user data set in the request.
     * @throws IllegalStateException thrown in case session is in ongoing state.
     */
	Object getUserData() throws IllegalStateException;
	
	/**
     * Stops the session.
     * 
	 * @throws VGDrmIllegalStateException
	 * 			<p>Thrown when stop fails. This could happen when there is an attempt call to stop when there is no operation performed on this Viewing Session.</>
	 */
	public void stop() throws VGDrmIllegalStateException;

	/**
	 * This overloads rather than overrides Object.equals(Object). A call through a reference typed
	 * Object, as collections make, binds to equals(Object) and never reaches this method.
	 */
	boolean equals(VGDrmContentInfoSession obj);

	/**
	 * Starts the operation without blocking; the result comes in a broadcast with category
	 * VGDRM_CATEGORY_CONTENT_INFO_SESSION, read from the VGDRM_EXTRA_CONTENT_INFO_SESSION_OBJ
	 * extra. Set the request first, since setContentInfoRequest throws once the session is
	 * ongoing.
	 */
	void startAsync() throws IllegalStateException;
}
