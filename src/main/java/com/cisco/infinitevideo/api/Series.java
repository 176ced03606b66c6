/*
 * Models a series whose metadata holds a ContentSet of seasons, each season a ContentSet of
 * episode MovieClips, and navigates that nesting by index or by episode id. postLastPosition uses
 * findEpisode to decide whether the current episode or the next one becomes the resume point. That
 * resume id is both written into meta under "position" and sent through the KEYWORD_VPOS_SET
 * action, so getLastWatchedEpisodeId sees it at once. Parcels carry only the meta JSON text.
 */
package com.cisco.infinitevideo.api;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;
import androidx.core.util.Pair;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Series extends MovieClip {
    /**
     * Typed as a MovieClip creator; returns null instead of throwing when the parcelled JSON
     * cannot be parsed.
     */
    public static final Parcelable.Creator<MovieClip> CREATOR = new Parcelable.Creator<MovieClip>() {
        @Override
        public MovieClip createFromParcel(Parcel in) {
            MovieClip od = null;
            try {
                od = new Series(in);
            } catch (JSONException e) {
                Log.e(Series.class.getName(), " createFromParcel()", e);
            }
            return od;
        }

        @Override
        public MovieClip[] newArray(int size) {
            return new MovieClip[size];
        }
    };

    public Series(OmsContext omsCtx) {
        super(omsCtx);
    }

    /**
     * Rebuilds from the JSON string written to the parcel, taking the request context from the
     * Channel singleton when one exists, else null.
     */
    Series(Parcel in) throws JSONException {
        super(Channel.getInstance() == null ? null : Channel.getInstance().omsContext);
        meta = new JSONObject(in.readString());
        type = eObjType.kVideo;
    }

    /**
     * Reports the resume point for this series. The watched share is position over the source
     * duration, truncated to a whole percentage: duration 1000 and position 990 give 99. That is
     * above 98, so the resume point moves to the next episode in the same season, or after a
     * season's last episode to the first episode of the next season. After the final episode, or
     * when the source is not found in the seasons, the current episode id is kept. The action's
     * result is ignored.
     */
    public void postLastPosition(int position, final MovieClip lastPlayedSource) {
        ContentValues nvl = new ContentValues();
        nvl.put("vid", String.valueOf(getId()));
        nvl.put("dur", "0");
        HashMap<String,Object> objMap = new HashMap<String, Object>();
        int currentPlayPositionPercentage = (int) (((double) position / lastPlayedSource.getDuration()) * 100);
        int newPos = lastPlayedSource.getId();
        if (currentPlayPositionPercentage > 98) {
            Pair<Integer, Integer> indez = findEpisode(lastPlayedSource.getId());
            if (indez != null && indez.first < getSeasonCount() && getSeason(indez.first).count() > (indez.second + 1)) {
                MovieClip nextEpisode = getEpisode(indez.first, indez.second + 1);
                newPos = nextEpisode.getId();
            } else if (indez != null && getSeasonCount() > (indez.first + 1)){
                MovieClip nextEpisode = getEpisode(indez.first + 1, 0);
                newPos = nextEpisode.getId();
            }

        }
        nvl.put("pos", newPos);
        try {
            // Updating meta locally lets getLastWatchedEpisodeId return the new id at once; a
            // JSONException here is swallowed and the request is still sent.
            this.meta.put("position", newPos);
        } catch (JSONException e) {

        }
        objMap.put("data", nvl);

        this.action(eActionType.KEYWORD_VPOS_SET, objMap, new Channel.OnRemoteResultListener() {
            @Override
            public void onResult(OmsObj obj, Exception error) {

            }
        });
    }

    public final int getLastWatchedEpisodeId() {
        // optInt yields 0 when no position has been stored.
        int episodeId = this.meta.optInt("position");
        return episodeId;
    }

    /**
     * Counts seasons only when "seasons" holds a ContentSet object; a missing or plain JSON value
     * gives 0, which makes the lookups below return null.
     */
    public int getSeasonCount() {
        Object seasonSet = meta.opt("seasons");
        if(seasonSet instanceof  ContentSet) {
            seasonSet = (ContentSet) seasonSet;
        } else {
            seasonSet = null;
        }
        return seasonSet != null ? ((ContentSet) seasonSet).count() :0;
    }

    /**
     * Returns null for an index at or past the season count.
     */
    public ContentSet getSeason(int index) {
        ContentSet ret = null;
        if(index < getSeasonCount()){
            ret = (ContentSet) ((ContentSet) meta.opt("seasons")).item(index);
        }
        return ret;
    }

    /**
     * Null when either the season or the episode index is out of range.
     */
    public MovieClip getEpisode(int season, int episode) {
        ContentSet seasonSet = getSeason(season);
        return seasonSet != null && episode < seasonSet.count() ? (MovieClip) seasonSet.item(episode) : null;
    }

    /**
     * Sums the episode counts of all seasons; 0 when "seasons" is not a ContentSet.
     */
    public int getEpisodeCount() {
        int episodeCount = 0;
        ContentSet seasons = meta.opt("seasons") instanceof ContentSet ? (ContentSet) meta.opt("seasons") : null;
        if(seasons != null) {
            for (int i = 0; i < seasons.count(); i++) {
                episodeCount += ((ContentSet) seasons.item(i)).count();
            }
        }
        return episodeCount;
    }

    /**
     * Returns the zero-based (season, episode) indexes of the first episode whose id matches,
     * scanning seasons in order and stopping at the first hit. Returns null for a negative id, no
     * seasons, or no match.
     */
    public Pair<Integer, Integer> findEpisode(int episodeId) {
        int season = -1;
        int episode = -1;
        ContentSet seasons = meta.opt("seasons") instanceof ContentSet ? (ContentSet) meta.opt("seasons") : null;
        if(episodeId >= 0 && seasons != null && seasons.count() > 0) {
            for(int z = 0; z != seasons.count() && episode == -1; ++z) {
                ContentSet candidateSeason = (ContentSet) seasons.item(z);
                for(int i = 0; i != candidateSeason.count(); ++i) {
                    MovieClip candidateEpisode = (MovieClip) candidateSeason.item(i);
                    if(candidateEpisode.getId() == episodeId) {
                        episode = i;
                        season = z;
                        break;
                    }
                }
            }
        }
        return season != -1 && episode != -1 ? new Pair<Integer, Integer>(season, episode) : null;
    }

    public boolean showSeasonLabel() {
        return (isSeasonSeriesSupported());
    }
}
