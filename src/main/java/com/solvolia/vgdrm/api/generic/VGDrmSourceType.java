/*
 * Pairs each asset source type with an integer code, 0 to 3, and converts in both directions.
 */
package com.solvolia.vgdrm.api.generic;

import java.io.Serializable;

public enum VGDrmSourceType implements Serializable {

	VGDRM_SOURCE_TYPE_OTT_HLS(0),
	VGDRM_SOURCE_TYPE_HOMENETWORK_DLNA(1),
	VGDRM_SOURCE_TYPE_HOMENETWORK_DIRECT(2),
	VGDRM_SOURCE_TYPE_LOCAL(3);

	private int value;

	private VGDrmSourceType(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}
	
	public static final VGDrmSourceType getVGDrmSourceTypeByType(int value){
		// Linear scan of values(); a code with no matching constant, such as 7, leaves null as the
		// result.
		VGDrmSourceType result = null;
		for(VGDrmSourceType utype : values()){
			if(utype.value == value){
				result = utype;
				break;
			}
		}
		return result;
	}
}
