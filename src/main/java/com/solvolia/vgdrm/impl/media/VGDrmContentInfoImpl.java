/*
 * Collects a content's audio tracks, subtitle tracks and available bitrates for one viewing
 * session. populateSelf drives the native queries by handle; bitrates come back as an int array
 * and become stream entries, while the audio and subtitle arrays are written only through setSize,
 * which sizes them, and setAudioNameAndLanguage, which appends into them. The getters return the
 * internal arrays themselves, which stay null for any kind that was never sized or filled.
 */
package com.solvolia.vgdrm.impl.media;

import com.solvolia.vgdrm.api.media.VGDrmAudioInfo;
import com.solvolia.vgdrm.api.media.VGDrmContentInfo;
import com.solvolia.vgdrm.api.media.VGDrmStreamInfo;
import com.solvolia.vgdrm.api.media.VGDrmSubtitleInfo;

public class VGDrmContentInfoImpl implements VGDrmContentInfo {
	// ------ Members ---------------------------------------------------------------------------------
	@SuppressWarnings("unused")
	private static final String        CLASS_NAME         = VGDrmContentInfoImpl.class.getSimpleName();
	private VGDrmAudioInfo[]           audioInfoArray;
	private VGDrmStreamInfo[]          streamInfoArray;
	private VGDrmSubtitleInfo[]        subtitleInfoArray;
	/**
	 * Next free slot in each array; they only grow, so each array is filled once, front to back.
	 */
	private int                        audioInfoIndex     = 0;
	private int                        subtitleInfoIndex  = 0;
	/**
	 * Track-type codes compared against the trackType arguments; only audio (1) and subtitles (2)
	 * are acted on in this class.
	 */
	private int                        TRACK_TYPE_VIDEO   = 0;
	private int                        TRACK_TYPE_AUDIO   = 1;
	private int                        TRACK_TYPE_SUBTITLES = 2;
	private int                        TRACK_TYPE_CC      = 3;

	public VGDrmStreamInfo[] getStreamInfo() {
		return streamInfoArray;
	}

	public VGDrmAudioInfo[] getAudioInfo() {
		return audioInfoArray;
	}

	public VGDrmSubtitleInfo[] getSubtitleInfo() {
		return subtitleInfoArray;
	}
	
	/**
	 * A size of zero, or any track type other than audio or subtitles, leaves the arrays as they
	 * were; calling it again replaces the array but does not reset the write index.
	 */
	public void setSize(int trackType, int size) {
		if (size != 0) {
			if (trackType == TRACK_TYPE_AUDIO) {
				audioInfoArray = new VGDrmAudioInfo[size];
			}
			
			if (trackType == TRACK_TYPE_SUBTITLES) {
				subtitleInfoArray = new VGDrmSubtitleInfo[size];
			}
		}
	}
	
	public void setAudioNameAndLanguage(int trackType, String audioName, String audioLanguage) {
		// Tracks with a null or empty name are dropped and take no slot, so fewer entries than the
		// size given may be filled, leaving trailing nulls.
		if (audioName == null || audioName.length() == 0) {
			return;
		}
		
		// The matching setSize must come first with enough room: a third audio track after
		// setSize(1, 2) throws ArrayIndexOutOfBoundsException.
		if (trackType == TRACK_TYPE_AUDIO) {
			VGDrmAudioInfoImpl vgDrmAudioInfoImpl = new VGDrmAudioInfoImpl(audioName, audioLanguage);
			audioInfoArray[audioInfoIndex] = vgDrmAudioInfoImpl;
			audioInfoIndex++;
		}
		
		if (trackType == TRACK_TYPE_SUBTITLES) {
			VGDrmSubtitleInfoImpl vgDrmSubtitleInfoImpl = new VGDrmSubtitleInfoImpl(audioName, audioLanguage);
			subtitleInfoArray[subtitleInfoIndex] = vgDrmSubtitleInfoImpl;
			subtitleInfoIndex++;
		}
	}
	
	private void setBitrates(int[] bitrates) {
		int arrayCount = bitrates.length;
		// An empty bitrate array leaves streamInfoArray null on a fresh object.
		if (arrayCount == 0) {
			return;
		}
		
		streamInfoArray = new VGDrmStreamInfo[arrayCount];
		
		for (int i=0; i<arrayCount; i++) {
			VGDrmStreamInfoImpl vgDrmStreamInfoImpl = new VGDrmStreamInfoImpl(bitrates[i]);
			streamInfoArray[i] = vgDrmStreamInfoImpl;
		}
	}
	
	/**
	 * Audio is queried before subtitles, then bitrates; package-private so the owning session can
	 * call it with its native handle.
	 */
	void populateSelf(long handle) {
		natGetContentLanguages(handle, TRACK_TYPE_AUDIO);
		natGetContentLanguages(handle, TRACK_TYPE_SUBTITLES);
		int[] bitrates = natGetContentBitrates(handle);
		
		setBitrates(bitrates);
	}
	
	//------ Native Methods ---------------------------------------------------------------------------
	
	public native void natGetContentLanguages(long viewingSessionHandle, int type);	
	
	public native int[] natGetContentBitrates(long viewingSessionHandle);

}
