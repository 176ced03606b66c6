/*
 * Callback reporting the new state code of one content item's download.
 */
package com.solvolia.vgdrm.impl.base;

interface VGDrmOnDownloadStateChangeListener {
	void onDownloadStateChange( long contentId, int state );
}
