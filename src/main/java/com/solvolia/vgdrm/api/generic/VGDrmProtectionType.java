/*
 * Pairs each transport protection type with a fixed integer code, 0x00 through 0x03, which
 * getValue returns for callers needing the number.
 */
package com.solvolia.vgdrm.api.generic;

public enum VGDrmProtectionType {
	VGDRM_PROTECTION_TYPE_NONE(0x00),
	VGDRM_PROTECTION_TYPE_CISCO_DRM(0x01),
	VGDRM_PROTECTION_TYPE_DTCP(0x02),
	VGDRM_PROTECTION_TYPE_RESERVED_A(0x03); 

    private int value;

    VGDrmProtectionType(int value) {
        this.value = value; 
    }

    public int getValue() {
        return this.value; 
    }	
}
