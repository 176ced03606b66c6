package com.solvolia.vgdrm.api.security;

public interface VGDrmSecureHttpConnection {
		

	/**
	 * Define which SAC to require
	 */
	enum VGDrmSacType {
		/**
		 * Only one SAC level exists; its code is 1, not its ordinal 0, and toString gives
		 * "VGDRM_SAC_2: 1".
		 */
		VGDRM_SAC_2(1); 

		private int value;

		private VGDrmSacType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		public String toString(){			
			String str = "";
			switch (this) {
			case VGDRM_SAC_2:
				str = "VGDRM_SAC_2: " + value;
				break;

			default:
				break;
			}
			return str;
		}
	}

	/**
	 * Supported HTTP methods
	 */
	enum VGDrmHttpMethod {
		/**
		 * Codes start at 1, so each is its ordinal plus one; pass getValue, not ordinal().
		 */
		VGDRM_HTTP_POST(1), 
		VGDRM_HTTP_GET(2), 
		VGDRM_HTTP_PUT(3),
		VGDRM_HTTP_DELETE(4),
		VGDRM_HTTP_HEAD(5);

		private int value;

		private VGDrmHttpMethod(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Gives name, colon, space and code, e.g. "VGDRM_HTTP_GET: 2". A constant added without a
		 * case here falls to default and prints as an empty string.
		 */
		public String toString(){			
			String str = "";
			switch (this) {
			case VGDRM_HTTP_POST:
				str = "VGDRM_HTTP_POST: " + value;
				break;
			case VGDRM_HTTP_GET:
				str = "VGDRM_HTTP_GET: " + value;
				break;
			case VGDRM_HTTP_PUT:
				str = "VGDRM_HTTP_PUT: " + value;
				break;
			case VGDRM_HTTP_DELETE:
				str = "VGDRM_HTTP_DELETE: " + value;
				break;
			case VGDRM_HTTP_HEAD:
				str = "VGDRM_HTTP_HEAD: " + value;
				break;
				
			default:
				break;
			}
			return str;
		}
	}

	
	/**
	 * Opens a secure connection
	 * 
	 * @param method HTTP Method
	 * @param url URL
	 * @param headers HTTP headers
	 * @param data HTTP Data
	 * @param timeout internal timeout
	 * @param listener HTTP secured connection listener object
	 * @throws VGDrmSecureHttpConnectionException
	 */
	void openSecureConnection(VGDrmHttpMethod method, String url, String headers, byte data[], int timeout, VGDrmSecureHttpConnectionListener listener) throws VGDrmSecureHttpConnectionException;

	/**
	 * Cancels a secure HTTP connection
	 */
	void cancelSecureConnection() throws VGDrmSecureHttpConnectionException;
	
	/**
	 * Destroys the current secured connection
	 */
	void destroySecureConnection() throws VGDrmSecureHttpConnectionException;		
}
