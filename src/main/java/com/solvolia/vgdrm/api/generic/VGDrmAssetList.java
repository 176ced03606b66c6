package com.solvolia.vgdrm.api.generic;

/**
 * @description: A VgDrmAssetList represent a list of DRM assets.
 */
public interface VGDrmAssetList {

	/**
	 * Returns the next VgDrmAsset available in the list. Interface method. Internal implementation defined.
	 * 
	 * @return A valid available VgDrmAsset object, null if no more assets available;
	 */
	public VGDrmAsset next();

	/**
	 * Returns the number of VgDrmAsset available in the list. Interface method. Internal implementation defined.
	 * 
	 * @return The number of assets available;
	 */
	public int size();
}
