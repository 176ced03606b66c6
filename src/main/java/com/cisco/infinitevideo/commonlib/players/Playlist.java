package com.cisco.infinitevideo.commonlib.players;

import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.MovieClip;

import java.util.ArrayList;
import java.util.List;

/**
 * The clips the player goes through: a single clip, the clips of a playlist video (its parent),
 * a season of a series or the videos of a category (play all).
 */
public class Playlist {

    protected final List<MovieClip> clips = new ArrayList<>();
    /**
     * May point outside clips; getCurrentClip() then returns null instead of throwing.
     */
    protected int index;
    private final MovieClip parent;
    private final boolean canSkip;
    private boolean currentClipIsResumable;

    /**
     * A single clip; a playlist video plays its clips when they are loaded.
     */
    public Playlist(MovieClip clip, boolean resumable) {
        // A playlist video whose set is missing or empty plays as the single clip itself, with no
        // parent and no skipping.
        ContentSet set = clip.isPlaylist() ? clip.getSetPlaylist() : null;
        if (set != null && set.count() > 0) {
            addClips(set);
            parent = clip;
            canSkip = true;
        } else {
            clips.add(clip);
            parent = null;
            canSkip = false;
        }
        currentClipIsResumable = resumable;
    }

    /**
     * The clips of a set, starting at index; canSkip allows going to the next and previous clips.
     */
    public Playlist(ContentSet set, int index, boolean resumable, boolean canSkip) {
        addClips(set);
        // Not checked against the clip count; an out-of-range index only makes the current clip
        // null.
        this.index = index;
        this.parent = null;
        this.canSkip = canSkip;
        currentClipIsResumable = resumable;
    }

    /**
     * For subclasses that pick the index themselves. Skipping is off and the current clip is not
     * resumable.
     */
    protected Playlist(MovieClip parent, ContentSet set, int index) {
        addClips(set);
        this.index = index;
        this.parent = parent;
        this.canSkip = false;
    }

    private void addClips(ContentSet set) {
        for (int i = 0; i < set.count(); i++) {
            clips.add((MovieClip) set.item(i));
        }
    }

    public MovieClip getCurrentClip() {
        return (index >= 0 && index < clips.size()) ? clips.get(index) : null;
    }

    /**
     * @return the playlist video these clips belong to, or null
     */
    public MovieClip getParent() {
        return parent;
    }

    public boolean isLive() {
        MovieClip clip = getCurrentClip();
        return clip != null && clip.isLive();
    }

    public boolean canSkip() {
        return canSkip;
    }

    /**
     * The peek methods never move the index; getNextClip and getPrevClip do.
     */
    public MovieClip peekNextClip() {
        return (index + 1 < clips.size()) ? clips.get(index + 1) : null;
    }

    public MovieClip peekPreviouseClip() {
        return (index > 0) ? clips.get(index - 1) : null;
    }

    /**
     * Moves to the next clip.
     *
     * @return the next clip, or null at the end of the list
     */
    public MovieClip getNextClip() {
        MovieClip next = peekNextClip();
        if (next != null) {
            index++;
            // A clip reached by skipping starts from its beginning, until
            // setCurrentClipIsResumable says otherwise.
            currentClipIsResumable = false;
        }
        return next;
    }

    /**
     * Moves to the previous clip.
     *
     * @return the previous clip, or null at the start of the list
     */
    public MovieClip getPrevClip() {
        MovieClip prev = peekPreviouseClip();
        if (prev != null) {
            index--;
            currentClipIsResumable = false;
        }
        return prev;
    }

    /**
     * @return true when the current clip continues from the user's last position
     */
    public boolean isCurrentClipResumable() {
        return currentClipIsResumable;
    }

    public void setCurrentClipIsResumable(boolean resumable) {
        currentClipIsResumable = resumable;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Playlist playlist = (Playlist) o;

        // Parent, canSkip and the resumable flag are ignored, so the same clips at the same index
        // are equal. hashCode uses the same two fields.
        return index == playlist.index && clips.equals(playlist.clips);
    }

    @Override
    public int hashCode() {
        return 31 * clips.hashCode() + index;
    }
}
