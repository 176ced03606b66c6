package com.solvolia.vgdrm.api.generic;

/**
 * @description: A VgDrmCatalog handle the set of all DRM Assets within the DRM domain.
 */
public interface VGDrmCatalog {

	/**
	 * Provides the total of assets available within this catalog
	 * 
	 * @return The total of assets available within this catalog
	 */
	public abstract int getTotalOfAssets();

	/**
	 * Creates a List of type VgDrmAsset, given a start and end position. The start and end parameter should treat
	 * natural number starting from zero.
	 * 
	 * @param start
	 *            The start position, natural number, starting from zero.
	 * @param end
	 *            The end position, natural number, starting from zero.
	 * @return The VgAsset list instance
	 */
	public abstract VGDrmAssetList createList(int start, int end);

	/**
	 * Method to delete a VDRM asset.
	 * 
	 * @param asset
	 *            The VDRM asset to be deleted.
	 * @throws VGDrmCatalogException
	 *             Throws exception if the VGDrmAsset is not valid, or if the asset was already deleted.
	 */
	public void deleteAsset(VGDrmAsset asset) throws VGDrmCatalogException;

	/**
	 * Method to delete all VDRM assets.
	 * 
	 * @throws VGDrmCatalogException 
	 *             Throws exception if the all asset could not be deleted, nor if the catalog is not available.
	 */
	public void deleteAllAssets() throws VGDrmCatalogException;
	
	/**
	 * Method to get a VDRM asset given at a particular record id (INDEX).
	 * 
	 * @param recordId
	 *            The record id of the VDRM asset.
	 * @return The VDRM asset with the given record id.
	 * @throws VGDrmCatalogException 
	 *             Throws exception if the asset could not be retrieved.
	 */
	public VGDrmAsset getAssetByRecordId(long recordId) throws VGDrmCatalogException;
	
}
