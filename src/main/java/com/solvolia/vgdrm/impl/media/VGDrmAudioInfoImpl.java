/*
 * Holds one audio track's name and language as given at construction; getName and toString both
 * return the name, and the language is stored but has no getter here.
 */
package com.solvolia.vgdrm.impl.media;

import com.solvolia.vgdrm.api.media.VGDrmAudioInfo;

public class VGDrmAudioInfoImpl implements VGDrmAudioInfo {
	@SuppressWarnings("unused")
	private static final String					CLASS_NAME		= VGDrmAudioInfoImpl.class.getSimpleName();
	private String								audioName;
	private String								audioLanguage;

	public VGDrmAudioInfoImpl(String audioName, String audioLanguage) {
		this.audioName = audioName;
		this.audioLanguage = audioLanguage;
	}

	public String getName() {
		return this.audioName;
	}
	
	public String toString() {
		return this.audioName;
	}
}
