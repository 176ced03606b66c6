package com.welrino.template.ui.amazon;

import android.view.Display;

/**
 * Callback from UhdHelper after a preferred-mode request; implementors receive the mode reported
 * after the change.
 */
public interface UhdHelperListener {
    /**
     * called when the preferred mode in the {@link UhdHelper} is changed
     */
    void onModeChanged(Display.Mode mode);
}
