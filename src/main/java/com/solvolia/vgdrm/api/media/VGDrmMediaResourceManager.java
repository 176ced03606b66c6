package com.solvolia.vgdrm.api.media;

import com.solvolia.vgdrm.impl.media.VGDrmMediaResourceManagerImpl;

/**
 * Each getInstance call builds a new implementation object; no single instance is kept or shared.
 */
public abstract class VGDrmMediaResourceManager {
    /**
     * Creates a new instance of {@link VGDrmMediaResourceManager}
     *
     * @return a new instance of {@link VGDrmMediaResourceManager}
     */
    public static VGDrmMediaResourceManager getInstance() {
        return new VGDrmMediaResourceManagerImpl();
    }

    public abstract void releaseLinearResources();

}
