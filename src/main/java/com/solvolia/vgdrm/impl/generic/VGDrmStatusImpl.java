/*
 * Immutable pair of a status code and a payload, both set only through the constructor.
 */
package com.solvolia.vgdrm.impl.generic;

import com.solvolia.vgdrm.api.generic.VGDrmStatus;

public class VGDrmStatusImpl implements VGDrmStatus {

	/**
	 * The zero initializers are always overwritten by the constructor.
	 */
	private int status = 0;
	private int payload = 0;

	public VGDrmStatusImpl(int status, int payload) {
		this.status = status;
		this.payload = payload;
	}

	@Override
	public String toString() {
		return "";
	}

	@Override
	public int getStatusCode() {
		return status;
	}

	@Override
	public int getStatusPayload() {
		return payload;
	}

}
