package com.cisco.infinitevideo.api;

import android.util.Log;

import java.util.ArrayList;

/**
 * Used when a collection of OmsObjs are needed. This can include the results of a search, category, etc.
 *
 */
public class ContentSet extends OmsObj {
    /**
     * Instance field, so every ContentSet and subclass carries its own copy of the log tag.
     */
    final String TAG = ContentSet.class.getName();

    ContentSet(OmsContext omsContext) {
        super(omsContext);
        // Subclasses inherit this type unless they reassign it.
        type = OmsObj.eObjType.kSet;
    }

    /**
     * How many OmsObjs are in this ContentSet
     * @return The number of OmsObjs in the local ContentSet
     */
    public int count() {
        return contentArray.size();
    }

    /**
     * The total number of OmsObjs available (may not be included in the local ContentSet).
     * It is a valid condition to have the total available not match the size of this collection.
     * @return Number of OmsObjs available on server.
     */
    public int getTotalAvailable() {
        int retVal = 0;

        // optInt yields 0 when "found" is absent or not numeric, so a missing count reads as zero
        // rather than failing.
        retVal = meta.optInt("found");

        return retVal;
    }

    /**
     * Get an object from the collection.
     * @param index From 0..(count()-1)
     * @return OmsObj at the given index
     */
    public OmsObj item(int index) {
        return contentArray.get(index);
    }

    /**
     * Returns true if there is another ContentSet available. This is determined by examing the metaData for the "next" tag.
     * @return True if the "next" tag is not empty. False otherwise.
     */
    public boolean hasNext() {
        // optString yields an empty string when "next" is absent, so a missing key means no
        // further page.
        String tmp = meta.optString("next");
        return (tmp.isEmpty() == false);
    }

    /**
     * Returns true if there is another ContentSet available. This is determined by examing the metaData for the "prev" tag.
     * @return True if the "prev" tag is not empty. False otherwise.
     */
    public boolean hasPrevious() {
        String tmp = meta.optString("prev");
        return (tmp.isEmpty() == false);
    }

    /**
     * Get the next page of content.
     * @param listener Callback that will be called with results
     * @return The ContentSet of the next page
     */
    public ContentSet getNextPage(Channel.OnRemoteResultListener listener) {
        // The cast assumes action returns a ContentSet for this keyword; anything else throws
        // ClassCastException here.
        return (ContentSet) action(OmsObj.eActionType.KEYWORD_NEXT, null, listener);
    }

    /**
     * Get the previous page of content.
     * @param listener Callback that will be called with results
     * @return The ContentSet of the previous page
     */
    public ContentSet getPreviousPage(Channel.OnRemoteResultListener listener) {
        return (ContentSet) action(OmsObj.eActionType.KEYWORD_PREV, null, listener);
    }

    /**
     * Add an object to the ContentSet. The meaning of this can be subclass specific.
     * This base implementation only notifies the listener; subclasses override this to do their own work.
     */
    public OmsObj add(OmsObj obj, Channel.OnRemoteResultListener listener) {
        // The base set changes nothing; the listener still gets a null result so callers waiting
        // on it are released. Returns this to allow chaining.
        if (listener != null) {
            listener.onResult(null, null);
        }

        return this;
    }

    /**
     * Same contract as add: no change, listener notified with nulls, this returned.
     */
    public OmsObj remove(OmsObj obj, Channel.OnRemoteResultListener listener) {
        if (listener != null) {
            listener.onResult(null, null);
        }

        return this;
    }

    /**
     * Same contract as add: no change, listener notified with nulls, this returned.
     */
    public OmsObj removeAll(Channel.OnRemoteResultListener listener) {
        if (listener != null) {
            listener.onResult(null, null);
        }

        return this;
    }

    /**
     * Find the index of the first item equal to toFind.
     * @param toFind
     * @return -1 if not found. >=0 for index.
     */
    public int find(OmsObj toFind) {
        ContentSetMutable set = new ContentSetMutable(omsContext);

        set.meta = meta;

        // toFind.equals is called, so a null toFind throws NullPointerException unless the set is
        // empty.
        for (int i = 0; i != contentArray.size(); i++) {
            OmsObj obj = contentArray.get(i);

            if (toFind.equals(obj)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns an index rather than a boolean: -1 when absent. Matching uses equals; subclasses may
     * match differently.
     */
    public int contains(OmsObj obj) {
        int retVal = contentArray.indexOf(obj);

        return retVal;
    }

    /**
     * Get the label associated with this ContentSet
     */
    public String getLabel() {
        return meta.optString("label");
    }

    /**
     * Unchecked cast; a wrong T surfaces as ClassCastException at the caller's assignment. A
     * missing key gives null.
     */
    public <T> T getExtra(String key) {
        return (T) meta.opt(key);
    }

    /**
     * Remove all items that exist in toRemove
     */
    public void removeContent(ContentSet toRemove) {
        // After every removal the scan restarts at 0. Example: [A,B,C] minus [B] keeps A, removes
        // B, rescans A and C, leaving [A,C]. An empty toRemove removes nothing.
        int i = 0;
        boolean incNextIndex = true;
        while (i < contentArray.size()) {
            try {
                OmsObj tempObj = contentArray.get(i);

                for (int index = 0; index < toRemove.count(); index++) {
                    if (tempObj.equals(toRemove.item(index))) {
                        // remove(int) removes by position, not by object.
                        contentArray.remove(i);
                        i = 0;
                        incNextIndex = false;
                        break;
                    } else {
                        incNextIndex = true;
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, String.valueOf(e), e);
                // Skip an item that throws so the loop cannot stall on it.
                incNextIndex = true;
            }
            if (incNextIndex)
                i++;
        }
    }

    public ArrayList<OmsObj> toArray() {
        // Shallow copy: reshaping the returned list leaves this set unchanged, but the elements
        // are shared.
        return new ArrayList<>(contentArray);
    }

    /**
     * Equality of a ContentSet is done by confirming they contain the same number of items and that the items are in the same order (i.e. an element-to-element compare). If
     * the sub-class requires additional checks, then you need to override this.
     */
    @Override
    public boolean equals(Object obj) {
        // Order matters, and any two ContentSets, whatever their subclass, compare equal when
        // their items match pairwise.
        boolean retVal = false;

        if ((obj instanceof ContentSet)) {
            ContentSet objToCompare = (ContentSet) obj;

            if (count() == objToCompare.count()) {
                for (int i = 0; i < count(); i++) {
                    if (item(i).equals(objToCompare.item(i)) == false) {
                        return retVal;
                    }
                }
                retVal = true;
            }
        }

        return retVal;
    }

}
