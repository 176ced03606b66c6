package com.solvolia.vgdrm.api.download;

/**
 * Downloads assets from a home network source
 */
public interface VGDrmHomeNetworkDownloader extends VGDrmDownloader {
}
