/*
 * Callback reporting a download queue's new state together with a reason code.
 */
package com.solvolia.vgdrm.impl.base;

interface VGDrmOnDownloadQueueStateChangeListener {
	void onDownloadQueueStateChange( int queueId, int state, int reason );
}
