package com.solvolia.vgdrm.api.generic;

/**
 * This exception indicates that something went wrong on the execution of the specified catalog operation
 * 
 *
 */
public class VGDrmCatalogException extends VGDrmRuntimeException {

	/**
	 * The error is not covered in the main list
	 */
	public static final int VGDRM_CATALOG_GENERAL_ERROR = -4;

	/**
	 * Asset Could not be delete, it does not exist
	 */
	public static final int VGDRM_CATALOG_ASSET_NOT_FOUND = -32505351;

	/**
	 * One or many assets could not be deleted
	 */
	public static final int VGDRM_CATALOG_SOME_ASSETS_COULD_NOT_BE_DELETED = -32505354;

	/**
	 * The asset could not be deleted due to other errors such as permission
	 */
	public static final int VGDRM_CATALOG_ASSET_COULD_NOT_BE_DELETED = -37748728;

	/**
	 * No external storage available or the external storage is full
	 */
	public static final int VGDRM_CATALOG_NO_STORAGE_OR_STORAGE_FULL = -37748735;

	public static final int VGDRM_CATALOG_LOCAL_CATALOG_NOT_AVAILABLE = -37748735;

	public VGDrmCatalogException(int errorCode, String message) {
		super(errorCode, message);
	}

	/**
	 * The message becomes an empty string rather than null, so getMessage() never returns null on
	 * this path.
	 */
	public VGDrmCatalogException(int errorCode) {
		this(errorCode, "");
	}

	/**
	 * Returns only the constant's name and drops the message. Codes without a case, including the
	 * storage and general codes, fall through to "VGDRM_CATALOG_GENERAL_ERROR".
	 */
	@Override
	public String toString() {
		String catalogErrorCode = "";
		switch (errorCode) {
		case VGDRM_CATALOG_ASSET_NOT_FOUND:
			catalogErrorCode = "VGDRM_CATALOG_ASSET_NOT_FOUND";
			break;
		case VGDRM_CATALOG_ASSET_COULD_NOT_BE_DELETED:
			catalogErrorCode = "VGDRM_CATALOG_ASSET_COULD_NOT_BE_DELETED";
			break;
		case VGDRM_CATALOG_SOME_ASSETS_COULD_NOT_BE_DELETED:
			catalogErrorCode = "VGDRM_CATALOG_SOME_ASSETS_COULD_NOT_BE_DELETED";
			break;
		default:
			catalogErrorCode = "VGDRM_CATALOG_GENERAL_ERROR";
			break;
		}
		return catalogErrorCode;
	}

}
