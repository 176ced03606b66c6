// Stand-in for Conviva 2.x SDK com.conviva.api.ContentMetadata (not served by any registry).
package com.conviva.api;

import java.util.Map;

public class ContentMetadata {

    public enum StreamType { UNKNOWN, LIVE, VOD }

    public String assetName;
    public Map<String, String> custom;
    public String defaultResource;
    public String viewerId;
    public String applicationName;
    public String streamUrl;
    public StreamType streamType = StreamType.UNKNOWN;
    public int duration;
}
