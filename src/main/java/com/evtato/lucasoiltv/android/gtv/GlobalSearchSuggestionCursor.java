/*
 * Exposes a ContentSet of MovieClip items as a read-only cursor whose fourteen columns use the
 * system search-suggestion names. The COLUMN enum fixes each column's name, type and, through its
 * ordinal, its index, so the order of its constants is the cursor's column layout. Each getter
 * turns the index into a COLUMN and reads the MovieClip at the cursor's current position. It then
 * converts the matching field; a null ContentSet gives zero rows and zero or null values. MIME
 * type, audio configuration and rating style are constants rather than clip data.
 */
package com.evtato.lucasoiltv.android.gtv;

import android.database.AbstractCursor;
import android.database.Cursor;
import android.media.Rating;

import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.MovieClip;

import java.util.Calendar;
import java.util.HashMap;

public class GlobalSearchSuggestionCursor extends AbstractCursor {
    private static final String AUDIO_CHANNEL_CONFIG = "2.0";
    private static final String MIME_TYPE = "application/x-mpegURL";
    /**
     * Keyed by the clip's thumbnail aspect-ratio code; only codes 0, 1 and 2 have entries, paired
     * with the same keys in the height table.
     */
    private static final HashMap<Integer, Integer> VIDEO_WIDTH_LOOKUP = new HashMap<Integer, Integer>();
    private static final HashMap<Integer, Integer> VIDEO_HEIGHT_LOOKUP = new HashMap<Integer, Integer>();

    /**
     * Every per-row read and the row count take this per-instance lock.
     */
    private final Object CONTENT_LOCK = new Object();
    private final ContentSet contentSet;

    static {
        VIDEO_WIDTH_LOOKUP.put(0, 771);
        VIDEO_WIDTH_LOOKUP.put(1, 320);
        VIDEO_WIDTH_LOOKUP.put(2, 175);

        VIDEO_HEIGHT_LOOKUP.put(0, 282);
        VIDEO_HEIGHT_LOOKUP.put(1, 180);
        VIDEO_HEIGHT_LOOKUP.put(2, 240);
    }

    public GlobalSearchSuggestionCursor(final ContentSet contentSet) {
        this.contentSet = contentSet;
    }


    @Override
    public String[] getColumnNames() {
        return COLUMN.getColumNames();
    }

    @Override
    public int getCount() {
        synchronized (CONTENT_LOCK) {
            // A null set makes the cursor empty, so AbstractCursor refuses every move and no row
            // getter is reached through normal navigation.
            return (contentSet == null) ? 0 : contentSet.count();
        }
    }

    @Override
    public int getType(int column) {
        // The column index is used as a COLUMN ordinal, so an index outside 0 to 13 throws
        // ArrayIndexOutOfBoundsException.
        return COLUMN.values()[column].getColumnnType();
    }

    @Override
    public double getDouble(int column) {
        // Only the rating score column is numeric-decimal; getFloat also comes through here, so
        // every other column throws for both.
        if (column == COLUMN.KEY_RATING_SCORE.getColumnIndex()) {
            synchronized (CONTENT_LOCK) {
                // getPosition is kept by AbstractCursor and is already checked against getCount
                // before onMove accepts the move.
                return (contentSet == null) ? 0.0 : getMovieClip(getPosition()).getStarRating();
            }
        } else {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public int getInt(int columnIndex) {
        final COLUMN column = COLUMN.values()[columnIndex];
        synchronized (CONTENT_LOCK) {
            if (null == contentSet) {
                return 0;
            } else {
                final MovieClip video = getMovieClip(getPosition());
                switch (column) {
                    // Both _id and the intent data id carry the clip id, so a chosen suggestion
                    // passes that id as its data.
                    case ID:
                    case DATA_ID:
                        return video.getId();
                    case IS_LIVE:
                        return video.isLive()
                                ? 1
                                : 0;
                    case VIDEO_WIDTH:
                        // For example, aspect-ratio code 1 gives 320 by 180, and code 0 gives 771
                        // by 282.
                        return VIDEO_WIDTH_LOOKUP.get(video.getThumbnailAspectRatio());
                    case KEY_VIDEO_HEIGHT:
                        return VIDEO_HEIGHT_LOOKUP.get(video.getThumbnailAspectRatio());
                    case KEY_RATING_STYLE:
                        return Rating.RATING_5_STARS;
                    case KEY_DURATION:
                        return video.getDuration();
                    case SUGGEST_COLUMN_PRODUCTION_YEAR:
                        // The year comes from the default-time-zone calendar; a clip without a
                        // publish date reports 0.
                        if (video.getPublishDate() != null) {
                            final Calendar cal = Calendar.getInstance();
                            cal.setTime(video.getPublishDate());
                            return cal.get(Calendar.YEAR);
                        } else {
                            return 0;
                        }
                    default:
                        throw new UnsupportedOperationException();
                }
            }
        }
    }

    @Override
    public String getString(int columnIndex) {
        final COLUMN column = COLUMN.values()[columnIndex];
        synchronized (CONTENT_LOCK) {
            if (null == contentSet) {
                return null;
            } else {
                final MovieClip video = getMovieClip(getPosition());
                switch (column) {
                    case NAME:
                        return video.getTitle();
                    case DESCRIPTION:
                        return video.getDescription();
                    case ICON:
                        final int orientation = video.getThumbnailAspectRatio();
                        // Code 0 shows the spotlight image; any other code shows the ordinary
                        // thumbnail.
                        return (0 == orientation)
                                ? video.getSpotlightUrl()
                                : video.getThumbnailUrl();
                    case DATA_TYPE:
                        return MIME_TYPE;
                    case AUDIO_CHANNEL_CONFIG:
                        return AUDIO_CHANNEL_CONFIG;
                    default:
                        throw new UnsupportedOperationException();
                }
            }
        }
    }

    @Override
    public boolean isNull(int column) {
        // Only indexes past the last column count as null. Every real column reports non-null even
        // when its getter returns null, as with a null ContentSet.
        return (column >= COLUMN.values().length);
    }

    @Override
    public boolean onMove(int oldPosition, int newPosition) {
        // Always allows the move; bounds are enforced by AbstractCursor before this is called.
        return true;
    }

    @Override
    public byte[] getBlob(int column) {
        throw new UnsupportedOperationException();
    }

    @Override
    public float getFloat(int column) {
        return (float) getDouble(column);
    }

    @Override
    public short getShort(int column) {
        throw new UnsupportedOperationException();
    }

    @Override
    public long getLong(int column) {
        // Long reads widen the int value, so duration and the other integer columns stay within
        // int range.
        return getInt(column);
    }

    private final MovieClip getMovieClip(int index) {
        // The cast requires every item in the set to be a MovieClip.
        return (MovieClip) contentSet.item(index);
    }

    private enum COLUMN {
        ID("_id", Cursor.FIELD_TYPE_INTEGER),
        DATA_ID("suggest_intent_data_id", Cursor.FIELD_TYPE_INTEGER),
        NAME("suggest_text_1", Cursor.FIELD_TYPE_STRING),
        DESCRIPTION("suggest_text_2", Cursor.FIELD_TYPE_STRING),
        ICON("suggest_result_card_image", Cursor.FIELD_TYPE_STRING),
        SUGGEST_COLUMN_PRODUCTION_YEAR("suggest_production_year", Cursor.FIELD_TYPE_INTEGER),
        DATA_TYPE("suggest_content_type", Cursor.FIELD_TYPE_STRING),
        AUDIO_CHANNEL_CONFIG("suggest_audio_channel_config", Cursor.FIELD_TYPE_STRING),
        IS_LIVE("suggest_is_live", Cursor.FIELD_TYPE_INTEGER),
        VIDEO_WIDTH("suggest_video_width", Cursor.FIELD_TYPE_INTEGER),
        KEY_VIDEO_HEIGHT("suggest_video_height", Cursor.FIELD_TYPE_INTEGER),
        KEY_RATING_STYLE("suggest_rating_style", Cursor.FIELD_TYPE_INTEGER),
        KEY_RATING_SCORE("suggest_rating_score", Cursor.FIELD_TYPE_FLOAT),
        KEY_DURATION("suggest_duration", Cursor.FIELD_TYPE_INTEGER);

        private final String columnName;
        private final Integer columnType;

        private COLUMN(final String columnName, final int columnType) {
            this.columnName = columnName;
            this.columnType = columnType;
        }

        public String getColumnName() {
            return columnName;
        }

        private int getColumnnType() {
            return columnType;
        }

        private int getColumnIndex() {
            return this.ordinal();
        }

        /**
         * Builds a new array on each call, filled in ordinal order so index i names column i.
         */
        private static String[] getColumNames() {
            String[] retVal = new String[COLUMN.values().length];
            for (int i = 0; i != COLUMN.values().length; i++) {
                retVal[i] = COLUMN.values()[i].getColumnName();
            }
            return retVal;
        }
    }
}
