package com.solvolia.vgdrm.api.generic;

/**
 * @description: A VgDrmLocalCatalog handle the set of all DRM Assets within the DRM domain
 */
public interface VGDrmLocalCatalog extends VGDrmCatalog {

}
