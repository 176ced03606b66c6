/*
 * Pairs each URL type with a fixed integer code, 0x00 through 0x04, which getValue returns for
 * callers needing the number.
 */
package com.solvolia.vgdrm.api.generic;

public enum VGDrmURLType {
	VGDRM_URL_TYPE_BASE(0x00),
	VGDRM_URL_TYPE_FULL(0x01),
	VGDRM_URL_TYPE_HEADEND_DEFINED(0x02),
	VGDRM_URL_TYPE_HEADEND_COMBINED_WITH_CLIENT(0x03),
	VGDRM_URL_TYPE_CUSTOM(0x04);

    private int value;

    VGDrmURLType(int value) {
        this.value = value; 
    }

    public int getValue() {
        return this.value; 
    }
}
