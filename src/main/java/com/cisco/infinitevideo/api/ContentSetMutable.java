/*
 * Keeps a ContentSet whose items are changed locally: add, remove and removeAll edit the held
 * content directly and return this same set instead of running a server action.
 */
package com.cisco.infinitevideo.api;

public class ContentSetMutable extends ContentSet {
    ContentSetMutable(OmsContext omsContext) {
        super(omsContext);
    }

    /**
     * Add an object to the local ContentSet.
     */
    @Override
    public OmsObj add(OmsObj obj, Channel.OnRemoteResultListener listener) {
        contentArray.add(obj);
        return this;
    }

    @Override
    public OmsObj remove(OmsObj obj, Channel.OnRemoteResultListener listener) {
        // At most one element equal to obj is removed; an obj not in the set leaves it unchanged.
        contentArray.remove(obj);

        return this;
    }

    @Override
    public OmsObj removeAll(Channel.OnRemoteResultListener listener) {
        contentArray.clear();

        return this;
    }
}
