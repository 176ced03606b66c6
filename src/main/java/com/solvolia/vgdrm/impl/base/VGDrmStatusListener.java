/*
 * Callback receiving a status event as an event type and a data value.
 */
package com.solvolia.vgdrm.impl.base;

interface VGDrmStatusListener {
	void statusEventArrived(int eventType, int data);
}
