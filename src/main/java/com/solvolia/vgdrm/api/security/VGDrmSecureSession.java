package com.solvolia.vgdrm.api.security;

import java.io.Serializable;

/** VGDrm secure session object<br>
 * <p>
 * <b>Remark</b>: <br>
 * 1. VGDrmSecureSession is created in such a way that the protection it offers
 * may not be compromised.
 */
public interface VGDrmSecureSession extends Serializable {

    /** <p>
	 * An intent with this category broadcasts when 
     * {@link VGDrmSecureSession#VGDRM_EXTRA_SECURE_SESSION_STATUS secure session status} arrives.
     * </p>
	 */
    String VGDRM_CATEGORY_SECURE_SESSION_STATUS =
            "com.solvolia.vgdrm.security.category.VGDRM_CATEGORY_SECURE_SESSION_STATUS";

    /** 
     * An optional extra string to be given with 
     * {@link VGDrmSecureSession#VGDRM_CATEGORY_SECURE_SESSION_STATUS vgdrm category}.
     * 
     * <p>
     * A String that can be used to read the opened VGDrmSecureSession's 
     * status   
	 *
	 * @see
     * <a href="http://developer.android.com/reference/android/content/Intent.html#putExtras(android.os.Bundle)">Intent.putExtras</a>
     */
    String VGDRM_EXTRA_SECURE_SESSION_STATUS = "vgdrmSecureSessionStatus";

    /** 
     * An optional extra string to be given with 
     * {@link VGDrmSecureSession#VGDRM_CATEGORY_SECURE_SESSION_STATUS vgdrm category}.
     * 
     * <p>
     * A String that can be used to read the opened VGDrmSecureSession's Object   
     * 
     * @see <a href="http://developer.android.com/reference/android/content/Intent.html#putExtras(android.os.Bundle)">Intent.putExtras</a>
     */
    String VGDRM_EXTRA_SECURE_SESSION_OBJ = "vgdrmSecureSessionObj";

	/** Sets the secure session's peer IP address
	 * <p>When {@link VGDrmSecureSession#setPeerPort(int)} is called a {@link VGDrmSecureSession} 
	 * connects to a specified peer using the IP address <br>
     * The default IP address is used by default 
	 * @param peerIP
     * 		The peer's IP address
	 * @throws IllegalStateException
     *      <p>
	 * 		thrown if an attempt is made to change the peerIP attribute while the secure session 
	 * 		is open
     * </p>
	 */
	void setPeerIP(String peerIP) throws IllegalStateException;

	/** Sets the secure session's peer port
	 * <p>When {@link VGDrmSecureSession#setPeerPort(int)} is called a {@link VGDrmSecureSession} 
	 * connects to a specified peer from the initiating peer (client) <br>
     *The default port is used by default 
	 * @param peerPort
	 * 		The peer port
     * @throws IllegalStateException
     *         <p>
	 * 		thrown if an attempt is made to change the peerPort attribute while the secure session 
	 * 		is open
     * </p>
	 */
	void setPeerPort(int peerPort) throws IllegalStateException;

    /** Opens a {@link VGDrmSecureSession}
     *  <p>
     *  When an asynchronous methodis called outputs are registered to the Android event manager with 
     *  category {@link #VGDRM_CATEGORY_SECURE_SESSION_STATUS com.solvolia.vgdrm.security.category. VGDRM_CATEGORY_SECURE_SESSION_STATUS}.
     *  </p>
     * @throws VGDrmSecureSessionException
     * 			<p>in the case it is thrown:<br>
     * 			{@link VGDrmSecureSessionStatus#VGDRM_SECURE_SESSION_MAX_SESSIONS_REACHED}, <br>
     * 			{@link VGDrmSecureSessionStatus#VGDRM_SECURE_SESSION_PEER_DEVICE_NOT_ACTIVATED}, <br>
     * 			{@link VGDrmSecureSessionStatus#VGDRM_SECURE_SESSION_DOMAIN_MISMATCH}, <br>
     * 			{@link VGDrmSecureSessionStatus#VGDRM_SECURE_SESSION_SECURITY_ERROR}, <br>
     * 			{@link VGDrmSecureSessionStatus#VGDRM_SECURE_SESSION_COMMUNICATION_ERROR}
     *
     * @throws IllegalStateException
     * <p>
     * thrown when trying to open an already opened secure session. could also be thrown if the OS didn't 
     * allow the secure session connection be open because certain conditions were not met 
     * </p>
	 */
	void openAsync() throws IllegalStateException, VGDrmSecureSessionException;

	/** Closes an open {@link VGDrmSecureSession} connection
     * @throws VGDrmSecureSessionException
     * <p>
     * Thrown when an attempt is made to close the VGDrmSecureSession when no connection was ever opened 
     * </p>
	 */
    void close() throws VGDrmSecureSessionException;

    /**
     * This overloads rather than overrides Object.equals(Object). Collections and any call through
     * an Object-typed reference use equals(Object) instead, so they never reach this method.
     * Compare secure sessions by calling it on a reference typed VGDrmSecureSession.
     */
    boolean equals(VGDrmSecureSession obj);
    
    /**
     * This checks whether the {@link VGDrmSecureSession secure session} that was initialized by 
     * the caller is still monitored. Any successful operation using the {@link VGDrmSecureSession secure session} will reset the counter.
     * 
     * Upon failure an appropriate status payload and the related proximity status will be returned.
     * <p>
     * The same status will be returned by the getLastProximityStatus() method.
     */
   void doProximity() throws VGDrmSecureSessionException;

   /**
    * Returns the initialized {@link VGDrmSecureSession secure session} proximity status.
    * @return the status of the last proximity check
    */
   VGDrmSecureSessionStatus getLastProximityStatus() ;

   /**
    * Tells whether the last proximity check of the initialized {@link VGDrmSecureSession secure session} succeeded.
    * @return true if the last proximity check succeeded
    */   
   boolean isLastProximityCheckSucceeded() ; 

}
