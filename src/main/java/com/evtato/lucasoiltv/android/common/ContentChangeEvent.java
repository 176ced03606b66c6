/*
 * Declares two constants naming kinds of content change.
 */
package com.evtato.lucasoiltv.android.common;

public enum ContentChangeEvent {
    FAVORTIES_ADDED,
    FAVROTIES_REMOVED,

}
