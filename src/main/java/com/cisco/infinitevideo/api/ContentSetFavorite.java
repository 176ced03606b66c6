package com.cisco.infinitevideo.api;

import java.util.HashMap;

/**
 * Favorites live on the server: add and remove send actions instead of editing the local list.
 */
class ContentSetFavorite extends ContentSet {
    ContentSetFavorite(OmsContext omsContext) {
        super(omsContext);
    }

    /**
     * Adds a movie to the server's favorites.
     */
    @Override
    public OmsObj add(OmsObj obj, Channel.OnRemoteResultListener listener) {
        HashMap<String, Object> addParam = new HashMap<String, Object>();

        // The object travels under the "data" key, the same key the other actions use.
        addParam.put("data", obj);

        return action(OmsObj.eActionType.KEYWORD_FAVORITE_ADD, addParam, listener);
    }

    /**
     * Removes a movie from the server
     *
     * @param obj OmsObj to remove.
     */
    @Override
    public OmsObj remove(OmsObj obj, Channel.OnRemoteResultListener listener) {
        HashMap<String, Object> addParam = new HashMap<String, Object>();

        addParam.put("data", obj);

        return action(OmsObj.eActionType.KEYWORD_FAVORITE_REMOVE, addParam, listener);
    }

    /**
     * Find index of object in the content set by comparing MovieClip IDs.
     * @param obj OmsObj to find
     * @return -1 if not found. >=0 for index.
     */
    @Override
    public int contains(OmsObj obj) {
        // Every item must be a MovieClip or this throws ClassCastException. Matching is by id, not
        // equals, so a different instance of the same clip is found.
        MovieClip movieToFind = (MovieClip) obj;

        for (int i = 0; i < contentArray.size(); i++) {
            MovieClip objTest = (MovieClip) contentArray.get(i);
            if (objTest.getId() == movieToFind.getId()) {
                return i;
            }
        }

        return -1;
    }
}
