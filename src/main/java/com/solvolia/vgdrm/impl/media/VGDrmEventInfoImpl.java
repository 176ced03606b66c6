/*
 * Holds one programme event's identifiers and times for a viewing session. The session is fixed by
 * the constructor. The event id, channel id and start and end times stay null until their setters
 * run, and the getters return them as stored, with the times kept as unparsed strings.
 */
package com.solvolia.vgdrm.impl.media;

import com.solvolia.vgdrm.api.media.VGDrmEventInfo;
import com.solvolia.vgdrm.api.media.VGDrmViewingSession;

public class VGDrmEventInfoImpl implements VGDrmEventInfo {
	// ------ Members ---------------------------------------------------------------------------------

	private VGDrmViewingSession viewingSession;
	private String              eventId = null;
	private String              channelId = null;
	private String              startTime = null;
	private String              endTime = null;

	public VGDrmEventInfoImpl(VGDrmViewingSession viewingSession) {
		this.viewingSession = viewingSession;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	@Override
	public String getStartTime() {
		return this.startTime;
	}

	@Override
	public String getEndTime() {
		return this.endTime;
	}

	@Override
	public String getEventId() {
		return this.eventId;
	}

	@Override
	public String getChannelId() {
		return this.channelId;
	}

	@Override
	public VGDrmViewingSession getViewingSession() {
		return viewingSession;
	}
}
