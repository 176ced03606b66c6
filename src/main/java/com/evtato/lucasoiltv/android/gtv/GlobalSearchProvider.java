/*
 * A read-only content provider that answers system search-suggestion queries. Both suggest paths
 * under AUTHORITY match SEARCH_SUGGEST, and the first selection argument is sent as a search
 * through HttpQueryHelper.doSearch. The resulting ContentSet is wrapped in a
 * GlobalSearchSuggestionCursor and returned. Insert, update and delete throw, and getType reports
 * the search-suggestion directory type for any Uri. The matcher is built in onCreate, which runs
 * before query.
 */
package com.evtato.lucasoiltv.android.gtv;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.HttpQueryHelper;

public class GlobalSearchProvider extends ContentProvider {
    private static final String TAG = GlobalSearchProvider.class.getName();
    public static final String AUTHORITY = "com.evtato.lucasoiltv.android";
    public static final String CONTENT_URI = "content://com.evtato.lucasoiltv.android/details/video_id/";
    /**
     * Match code for both suggestion paths; it only has to differ from UriMatcher.NO_MATCH.
     */
    private static final int SEARCH_SUGGEST = 2;

    private UriMatcher mMatcher;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getType(Uri uri) {
        return ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/vnd.android.search.suggest";
    }

    @Override
    public boolean onCreate() {
        // Returning true tells the system the provider loaded successfully.
        this.mMatcher = buildUriMatcher();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (mMatcher.match(uri)) {
            case SEARCH_SUGGEST: {
                // The search framework supplies the typed text as selectionArgs[0]; without it
                // there is nothing to search, so the query fails instead of returning an empty
                // cursor.
                if (selectionArgs == null || selectionArgs.length == 0) {
                    throw new IllegalArgumentException(
                            "selectionArgs must be provided for the Uri: " + uri);
                }

                Log.d(TAG, "query() : " + selectionArgs[0]);
                // doSearch returns its results directly, so this query waits on the calling thread
                // until the search completes.
                ContentSet results = new HttpQueryHelper().doSearch(getContext(), selectionArgs[0]);
                GlobalSearchSuggestionCursor cursor = new GlobalSearchSuggestionCursor(results);
                return cursor;
            }
            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri);
        }
    }

    private static UriMatcher buildUriMatcher() {
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);

        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);

        return matcher;
    }
}
