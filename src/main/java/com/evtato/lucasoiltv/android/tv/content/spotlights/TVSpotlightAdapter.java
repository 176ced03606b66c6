/*
 * Feeds a RecyclerView with spotlight clips from a content set and presents them as an effectively
 * endless row: it reports Integer.MAX_VALUE items and wraps each position onto the clips with a
 * modulo. It tracks one selected holder. Changing the selection dims the old holder, stops the
 * preview video through the proxy and asks the widget to send a preview event for the new one.
 * Focus changes on item views reposition the scaled video and expand the widget. While attached to
 * a RecyclerView it listens to the proxy, and when playback completes it either replays the
 * current spotlight or smoothly scrolls to the next position.
 */
package com.evtato.lucasoiltv.android.tv.content.spotlights;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.commonlib.players.IPlayerFactory;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.tv.player.TVVideoProxy;
import com.evtato.lucasoiltv.android.tv.player.TVVideoWidget;

public class TVSpotlightAdapter extends RecyclerView.Adapter<TVSpotlightViewHolder> implements View.OnFocusChangeListener {



    private Category category;
    private ContentSet spotlights;
    private boolean hasStickySpotlights;
    private TvSpotlightWidget tvSpotlightWidget;
    private TVVideoProxy videoProxy;
    private TVSpotlightViewHolder selectedChild;

    /**
     * Registered with the video proxy on attach and removed on detach; of its callbacks only
     * onCompleted does anything.
     */
    private final PlayerListener listener = new PlayerListener();

    protected TVSpotlightAdapter(Category category, ContentSet spotlights, boolean hasStickySpotlights,
                                 TvSpotlightWidget tvSpotlightWidget, TVVideoProxy videoProxy) {
        this.category = category;
        this.spotlights = spotlights;
        this.videoProxy = videoProxy;
        this.tvSpotlightWidget = tvSpotlightWidget;
        this.hasStickySpotlights = hasStickySpotlights;
    }

    @Override
    public TVSpotlightViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                               .inflate(R.layout.tv_spotlight_widget_item, parent, false);
        TVSpotlightViewHolder holder = new TVSpotlightViewHolder(v, category, videoProxy);
        // New holders start dimmed; onBindViewHolder undims only the holder that is the current
        // selection.
        holder.select(false);
        v.setOnFocusChangeListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(TVSpotlightViewHolder holder, int position) {
        int itemCount = spotlights.count();
        // Positions run up to Integer.MAX_VALUE, so the index wraps: with 5 clips, position 12
        // shows clip 12 % 5 = 2. itemCount is never 0 here, because getItemCount reports no items
        // for an empty set.
        MovieClip clip = (MovieClip) spotlights.item(position % itemCount);
        holder.bind(clip, position, itemCount,
                    tvSpotlightWidget.getRowHeight(), tvSpotlightWidget.getFocusedHeight());
        // A recycled holder that is still the selected child gets its undimmed state back after
        // rebinding.
        if (holder == selectedChild) {
            holder.select(true);
        }
    }

    /*
    This will keep the screen spining around the list forever so to speak
     */
    @Override
    public int getItemCount() {
        // Reporting 0 when the category or set is missing or empty also keeps onBindViewHolder
        // from taking a modulo by zero.
        int itemCount = category != null && spotlights != null && spotlights.count() != 0 ? Integer.MAX_VALUE : 0;
        return itemCount;
    }

    public MovieClip getItem(int position) {
        // The position is used as given, with no wrapping, so callers must pass an index below
        // spotlights.count().
        return (MovieClip) spotlights.item(position);
    }

    public void setSelectedChild(TVSpotlightViewHolder selectedChild) {
        // Only a change to a different holder dims the old one and stops the video; selecting the
        // same holder again just reselects it and sends another preview event.
        if (this.selectedChild != null && !this.selectedChild.equals(selectedChild)) {
            this.selectedChild.select(false);
            if (videoProxy != null) {
                videoProxy.stop();
            }
        }
        this.selectedChild = selectedChild;
        if (selectedChild != null) {
            this.selectedChild.select(true);
            tvSpotlightWidget.sendVideoPreviewEvent();

        }
    }

    public TVSpotlightViewHolder getSelected() {
        return selectedChild;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (selectedChild != null) {
            selectedChild.resizeScaledVideo();
            // Every focus change re-places the video over the selected holder, but a preview event
            // is sent only when the newly focused view is that holder's item view.
            if (hasFocus && selectedChild.itemView == v) {
                tvSpotlightWidget.sendVideoPreviewEvent();
            }
        }
        if (hasFocus) {
            tvSpotlightWidget.expand();
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        videoProxy.addListener(listener);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        videoProxy.removeListener(listener);
    }

    private void onPlayerCompleted() {
        // Acts only in the scaled-video state and only when the finished clip belongs to the
        // selected holder or no clip is current; selectedChild is dereferenced, so a selection
        // must exist by the time playback completes.
        if (videoProxy.getState() == TVVideoWidget.SCALED_VIDEO_STATE.SCALED_VIDEO &&
                (selectedChild.isCurrentlyPlaying() || videoProxy.getCurrentPlaybackClip() == null)) {
            if (selectedChild.getMovieClip().isLoopSpotlight() || getItemCount() == 1) {
                tvSpotlightWidget.sendVideoPreviewEvent();
            } else {
                // Advances to the next adapter position and wraps to 0 past the last one.
                int position = selectedChild.getAdapterPosition() + 1;
                if (position >= getItemCount()) {
                    position = 0;
                }
                tvSpotlightWidget.setSelectedPositionSmooth(position);
            }
        }
    }

    private class PlayerListener implements IPlayerFactory.PlayerCallback {


        @Override
        public void onLoad() {
        }

        @Override
        public void onPlay() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onResume() {

        }

        @Override
        public void onCompleted() {
            onPlayerCompleted();
        }

        @Override
        public void onError(int what, int extra, String description) {

        }

        @Override
        public void onStop(int lastPosition) {

        }

        @Override
        public void onSeek(int prevPos, int currentPos) {

        }

        @Override
        public void onText(String text, boolean liveStreamReady) {

        }

        @Override
        public void playNext(boolean autoPlay) {

        }

        @Override
        public void onBufferingStart() {

        }

        @Override
        public void onBufferingEnd() {

        }

        @Override
        public void onAdStop() {

        }

        @Override
        public void onAdStart() {

        }

        @Override
        public void onSendBitrateInfo(int bitrate) {

        }
    }
}
