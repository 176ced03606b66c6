/*
 * Callback receiving a software upgrade event identified by its type code.
 */
package com.solvolia.vgdrm.impl.base;

interface VGDrmSoftwareUpgradeListener {
	void softwareUpgradeEventArrived( int eventType );
}
