/*
 * Holds one application data string, fixed at construction and returned unchanged by getAppData.
 */
package com.solvolia.vgdrm.impl.generic;

import com.solvolia.vgdrm.api.generic.VGDrmAppInfo;

public class VGDrmAppInfoImpl implements VGDrmAppInfo{
	private String data;

	public VGDrmAppInfoImpl(String data){
		this.data = data;
	}
	/**
	 * Returns data on each request
	 */
	@Override
	public String getAppData() {
		return data;
	}

}
