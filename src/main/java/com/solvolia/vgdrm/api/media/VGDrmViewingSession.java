package com.solvolia.vgdrm.api.media;

import com.solvolia.vgdrm.api.generic.VGDrmIllegalStateException;
import com.solvolia.vgdrm.api.generic.VGDrmProtectionType;

import java.io.Serializable;

/**
 * The common super interface for any VGDrm viewing session. This interface shouldn't be implemented directly.
 * Interfaces that extend {@link VGDrmViewingSession} should implement.
 * <p>
 * All operations can be called synchronously or asynchronously.
 *
 * <p>
 * Any {@link Throwable} or other type of {@link Exception} other than
 * {@link com.solvolia.vgdrm.api.generic.VGDrmRuntimeException} that will be thrown will be as a result of an internal implementation
 * error within the {@link VGDrmSDKManager}
 * </p>
 *
 * Any method that called when state is illegal will throw {@link VGDrmIllegalStateException}
 * <p>
 *
 * <p>
 * All asynchronous operations return a {@link com.solvolia.vgdrm.api.generic.VGDrmResponse#VGDRM_RESPONSE_STATUS_SUCCESS success status} when the
 * operation is: <br>
 * An operation that is not blocking and might be completed later. For example sending HLS client playlists request to the server. <br>
 * </p>
 *
 * @see com.solvolia.vgdrm.api.generic.VGDrmRuntimeException
 * @see VGDrmIllegalStateException
 * @see VGDrmSDKManager
 */
public interface VGDrmViewingSession extends Serializable {

    /**
     * VGDRM broadcast category <br>
     * VGDRM broadcasts this category when local URI is ready. <br>
     * The data received with this category is a framework of {@link VGDrmViewingSession}.
     */
    String VGDRM_CATEGORY_VIEWING_SESSION = "com.solvolia.vgdrm.category.VGDRM_CATEGORY_VIEWING_SESSION";

    /**
     * Extras string to be given with {@link VGDrmViewingSession#VGDRM_CATEGORY_VIEWING_SESSION vgdrm category}.
     * <p>
     *
     * @see Android Docs: <a href="http://developer.android.com/reference/android/content/Intent.html#putExtras(android.os.Bundle)">
     *      Intent.putExtras</a>
     */
    String VGDRM_EXTRA_VIEWING_SESSION_OBJ = "viewingSessionObject";

    /**
     *
     * VGDRM broadcast category. VGDRM broadcasts this category when license for current asset is ready.
     * <p>
     * There is no extra content for this category.
     * </p>
     *
     * @see Android Docs: <a href="http://developer.android.com/reference/android/content/Intent.html#putExtras(android.os.Bundle)">
     *      Intent.putExtras</a>
     */
    String VGDRM_CATEGORY_LICENSE_READY = "com.solvolia.vgdrm.category.VGDRM_CATEGORY_LICENSE_READY";

    /**
     * Sets {@link VGDrmProtectionType protection} for the viewing session.<br>
     * To override a previous setting input null.
     *
     * @param protection
     *            The preferred {@link VGDrmProtectionType}
     */
    void setProtectionType(VGDrmProtectionType protection);

    /**
     * Stops the session.
     *
     * @throws VGDrmIllegalStateException
     *             <p>
     *             Thrown when stop fails. This could happen when there is an attempt to stop a non started session.
     *             </p>
     */
    void stop() throws VGDrmIllegalStateException;

    /**
     * Gets the URI that should be used to play the assets.
     *
     * @return The local URI to play the asset
     */
    String getLocalURL() throws VGDrmIllegalStateException;

    /**
     * Starts the viewing session after the preparation finished.
     *
     * @throws VGDrmIllegalStateException
     *             <p>
     *             Thrown when prepare has not been called or the session issn't in a proper state.
     *             </p>
     */
    void startAsync() throws VGDrmIllegalStateException;

    /**
     * This overloads rather than overrides Object.equals(Object). HashMap, HashSet, List.contains
     * and any call through an Object-typed reference invoke equals(Object), so they never reach
     * this method. Code that compares viewing sessions should call it on a reference typed
     * VGDrmViewingSession.
     */
    boolean equals(VGDrmViewingSession otherViewingSession);

    /**
     * Redeclares clone as public and without CloneNotSupportedException. An implementing class
     * must therefore declare its own public clone, because the inherited protected Object.clone
     * cannot satisfy this method, and that override may not throw the checked exception. If it
     * calls super.clone(), the class must implement Cloneable or the call throws.
     */
    VGDrmViewingSession clone();
}
