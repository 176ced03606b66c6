/*
 * An in-memory content provider keyed by table name, where each table is a map of rows sorted by
 * _id. insert stores a copy of the values and returns the row's URI. query, update and delete then
 * find rows by that id, and query can also filter programmes by channel. The four data methods are
 * synchronized, so callers on different threads see each row whole. The selection, its arguments
 * and the sort order are never read.
 */
package com.evtato.lucasoiltv.android;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.tv.TvContract;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Stands in for the system's TV provider (TvContract, authority android.media.tv), which this host
 * lacks: the tables "channel" and "program" in memory, rows by _id. content://android.media.tv/TABLE
 * lists (program?channel=ID: the programmes of a channel), TABLE/ID is one row.
 */
public class TvProvider extends ContentProvider {

    /**
     * Tables are created on first use by name; sorting the rows by id lets insert take the highest
     * id from lastKey().
     */
    private final Map<String, TreeMap<Long, ContentValues>> mTables = new TreeMap<>();

    /** Registers the provider for TvContract's authority, as the system has it. */
    public static TvProvider register() {
        return Robolectric.setupContentProvider(TvProvider.class, TvContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * The first path segment names the table, and any name creates an empty one, so a query on an
     * unknown table gives a cursor with only an _id column and no rows.
     */
    private TreeMap<Long, ContentValues> table(Uri uri) {
        return mTables.computeIfAbsent(uri.getPathSegments().get(0), name -> new TreeMap<>());
    }

    /**
     * Null when the URI has no segment after the table, meaning every row; program/7 parses to 7.
     */
    private static Long id(Uri uri) {
        return uri.getPathSegments().size() > 1 ? ContentUris.parseId(uri) : null;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // With a channel parameter, only rows whose channel-id column, read as a string, equals it
        // are kept, so rows lacking that column drop out.
        String channel = uri.getQueryParameter(TvContract.PARAM_CHANNEL);
        List<ContentValues> rows = new ArrayList<>();
        Set<String> columns = new LinkedHashSet<>();
        columns.add(TvContract.BaseTvColumns._ID);
        for (Map.Entry<Long, ContentValues> row : table(uri).entrySet()) {
            if ((id(uri) == null || id(uri).equals(row.getKey())) && (channel == null
                    || channel.equals(row.getValue().getAsString(TvContract.Programs.COLUMN_CHANNEL_ID)))) {
                rows.add(row.getValue());
                columns.addAll(row.getValue().keySet());
            }
        }
        // Columns are _id, then every key of the kept rows in first-seen order; rows {_id,a} and
        // {_id,b} give _id,a,b, with null for the first row's b.
        MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]));
        for (ContentValues row : rows) {
            MatrixCursor.RowBuilder builder = cursor.newRow();
            for (String column : columns) {
                builder.add(row.get(column));
            }
        }
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        TreeMap<Long, ContentValues> table = table(uri);
        // A given _id is kept and overwrites any row with that id; otherwise the id is one past
        // the highest, so an empty table gives 1 and ids 1 and 5 give 6.
        Long id = values.getAsLong(TvContract.BaseTvColumns._ID);
        if (id == null) {
            id = table.isEmpty() ? 1 : table.lastKey() + 1;
        }
        // Copied so later changes to the caller's values leave the stored row alone.
        ContentValues row = new ContentValues(values);
        row.put(TvContract.BaseTvColumns._ID, id);
        table.put(id, row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Merges the values into the one row the URI's id names; 0 when that row is absent.
        ContentValues row = table(uri).get(id(uri));
        if (row == null) {
            return 0;
        }
        row.putAll(values);
        return 1;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] args) {
        // Returns 1 only when a row with that id existed.
        return table(uri).remove(id(uri)) != null ? 1 : 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
