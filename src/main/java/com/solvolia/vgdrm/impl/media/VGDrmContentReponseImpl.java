/*
 * Wraps a content-response listener and gathers HTTP response headers, delivered one per
 * onResponse call, into a name-to-values map, notifying the listener when the last call of a
 * sequence arrives.
 */
package com.solvolia.vgdrm.impl.media;

import com.solvolia.vgdrm.api.media.VGDrmContentResponse;
import com.solvolia.vgdrm.api.media.VGDrmOnContentResponseListener;

import java.util.ArrayList;
import java.util.HashMap;

class VGDrmContentReponseImpl implements VGDrmContentResponse {
	@SuppressWarnings("unused")
	private static final String CLASS_NAME = VGDrmContentReponseImpl.class.getSimpleName();
	private HashMap<String, ArrayList<String>> allHttpHeaders = null;
	VGDrmOnContentResponseListener listener;

	public VGDrmContentReponseImpl(VGDrmOnContentResponseListener contentResponseListener){
		listener = contentResponseListener;
	}

	/**
	 * Trace: (1,3,A,x), (2,3,A,y), (3,3,B,z) builds {A=[x,y], B=[z]}; the third call notifies.
	 * Headers with null or empty name or null value are skipped but still count toward the
	 * sequence end.
	 */
	public void onResponse(int sequenceNumber, int sequenceTotal, String headerName, String headerValue) {
		if(listener != null) {
			if(headerName != null && !headerName.isEmpty() && headerValue != null ) {
				if(allHttpHeaders == null) {
					allHttpHeaders = new HashMap<String, ArrayList<String>>();
				}	
				
				if(allHttpHeaders.containsKey(headerName)) {
					allHttpHeaders.get(headerName).add(headerValue);
				}
				else {
					ArrayList<String> headers = new ArrayList<String>();
					headers.add(headerValue);
					allHttpHeaders.put(headerName, headers);
				}
			}
			// The map is cleared right after the callback, so the listener must copy
			// getHttpResponseHeaders during it; once created the map is kept, so a later sequence
			// with no valid header notifies with it empty.
			if(sequenceNumber == sequenceTotal) {
				if(listener != null && allHttpHeaders != null) {
					listener.onContentResponse(this);
				}
				if(allHttpHeaders != null) {
					allHttpHeaders.clear();
				}
			}
		}
	}

	public HashMap<String, ArrayList<String>> getHttpResponseHeaders() {
		return allHttpHeaders;
	}
}
