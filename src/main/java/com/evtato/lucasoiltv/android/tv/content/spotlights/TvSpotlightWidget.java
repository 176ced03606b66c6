/*
 * Shows a category's spotlights in a horizontal Leanback row, sizes that row from the category's
 * wide-spotlight flag and the configured cell size, and starts preview playback for the selected
 * spotlight. init(Category, boolean) picks the heights and builds a TVSpotlightAdapter, and
 * SelectedChildListener tells that adapter which holder is selected. When scrolling stops or a
 * scaled-video broadcast arrives, sendVideoPreviewEvent works out which clip to play, sends it as
 * a preview, and re-arms a four-second auto-advance. Listeners and the broadcast receiver are
 * added on attach and removed on detach. Heights, category, sticky flag and visibility are saved
 * and restored with the view state.
 */
package com.evtato.lucasoiltv.android.tv.content.spotlights;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import androidx.annotation.Nullable;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.api.Trailer;
import com.cisco.infinitevideo.internal.AppConsts;
import com.evtato.lucasoiltv.android.AbstractTVActivity;
import com.evtato.lucasoiltv.android.mobile.UIUtils;
import com.evtato.lucasoiltv.android.mobile.widgets.MovieClipClickHandler;
import com.evtato.lucasoiltv.android.tv.TvIntent;
import com.evtato.lucasoiltv.android.tv.player.MediaControllerTV;
import com.evtato.lucasoiltv.android.tv.player.TVVideoProxy;
import com.evtato.lucasoiltv.android.tv.player.TVVideoWidget;

/**
 * Displays a list of the spotlights to a category.
 * 
 */
public class TvSpotlightWidget extends HorizontalGridView {

    private static final String TAG = TvSpotlightWidget.class.getSimpleName();

    /**
     * One generated id shared by the class and applied in init only when the view has no id of its
     * own, since Android saves and restores view state only for views that have an id.
     */
    private static final int ID = View.generateViewId();

    /**
     * Fractions of the full display height, read once when the class loads; on a 1080-pixel-tall
     * display large is 756, medium 648, small 360, wide 540 and unfocused 324.
     */
    private static final int LARGE_HEIGHT = (int) (Resources.getSystem().getDisplayMetrics().heightPixels * 0.7);
    private static final int MEDIUM_HEIGHT = (int) (Resources.getSystem().getDisplayMetrics().heightPixels * 0.6);
    private static final int SMALL_HEIGHT = Resources.getSystem().getDisplayMetrics().heightPixels / 3;
    private static final int WIDE_HEIGHT = Resources.getSystem().getDisplayMetrics().heightPixels / 2;
    private static final int UNFOCUSED_HEIGHT = (int) (Resources.getSystem().getDisplayMetrics().heightPixels * 0.3);

    private ContentSet spotlights;
    private Category category;
    /**
     * focusedHeight is the expanded height; rowHeight is the height last applied, or the end value
     * of the latest animation.
     */
    private int focusedHeight = SMALL_HEIGHT;
    private int rowHeight = SMALL_HEIGHT;
    private TVVideoProxy videoProxy;
    private OnChildViewHolderSelectedListener selectedChildListener;
    private boolean hasStickySpotlights;
    /**
     * A single instance serves as both layout and scroll listener, so the same object can be
     * removed on detach.
     */
    private final LayoutMonitor layoutMonitor = new LayoutMonitor();

    /**
     * The no-argument Handler posts to the looper of the thread that builds the view.
     */
    private Handler mHandler = new Handler();
    // Advances to the next spotlight while no video is playing
    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            // Advances only while attached and not playing, and wraps at the end: with 5 items and
            // position 4 selected, 5 >= 5 gives 0.
            if (isAttachedToWindow() && videoProxy != null
                    && videoProxy.getPlaybackState() != MediaControllerTV.PLAY_BACK_STATE.PLAYING) {
                int position = getSelectedPosition() + 1;
                if (position >= getAdapter().getItemCount()) {
                    position = 0;
                }
                // The scroll ends in SCROLL_STATE_IDLE, which calls sendVideoPreviewEvent and
                // posts this runnable again, so the row keeps cycling until playback starts.
                smoothScrollToPosition(position);
            }
        }

    };

    private class SelectedChildListener extends OnChildViewHolderSelectedListener {

        @Override
        public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position,
                                              int subposition) {

            // The adapter keeps the selected holder; the resize, broadcast and preview code all
            // read it back through getSelected().
            final TVSpotlightAdapter adapter = (TVSpotlightAdapter) getAdapter();
            if (adapter != null) {
                adapter.setSelectedChild((TVSpotlightViewHolder) child);
            }
        }

    }

    private class LayoutMonitor
            implements View.OnLayoutChangeListener, ViewTreeObserver.OnScrollChangedListener {

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                   int oldRight, int oldBottom) {
            TVSpotlightAdapter adapter = (TVSpotlightAdapter) getAdapter();

            if (adapter != null && adapter.getSelected() != null) {
                // Keeps the selected spotlight's scaled video matched to the row's new bounds.
                adapter.getSelected().resizeScaledVideo();
            }
        }

        @Override
        public void onScrollChanged() {
            TVSpotlightAdapter adapter = (TVSpotlightAdapter) getAdapter();
            if (adapter == null || adapter.getSelected() == null || !isAttachedToWindow()) {
                return;
            }

            // While scrolling, resizes only when no clip is playing or the selected holder owns
            // the playing clip, so video belonging to another view is left in place.
            if (videoProxy.getCurrentPlaybackClip() == null
                    || adapter.getSelected().isCurrentlyPlaying()) {

                adapter.getSelected().resizeScaledVideo();
            }
        }

    }

    public TvSpotlightWidget(Context context) {
        super(context);
        init();
    }

    public TvSpotlightWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TvSpotlightWidget(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        if (getId() < 0) {
            setId(ID);
        }
        // Applies the default small height before any category is set.
        setRowHeight(this.rowHeight);
        // Lays out one screen width beyond the visible area, so neighbouring cells exist before
        // they scroll into view.
        setExtraLayoutSpace((int)UIUtils.getScreenWidth());
        // Uses the hosting TV activity's shared proxy when there is one, otherwise a standalone
        // proxy built with null.
        videoProxy = getContext() instanceof AbstractTVActivity ? ((AbstractTVActivity) getContext()).getVideoProxy() : new TVVideoProxy(null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each registration here is undone in onDetachedFromWindow, so a detached row no longer
        // resizes video or reacts to broadcasts.
        super.addOnLayoutChangeListener(layoutMonitor);
        super.getViewTreeObserver().addOnScrollChangedListener(layoutMonitor);

        selectedChildListener = new SelectedChildListener();
        this.setOnChildViewHolderSelectedListener(selectedChildListener);

        LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastReceiver, new IntentFilter(TvIntent.NOTIFY_VIDEO_SCALE_CHANGED));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        super.removeOnLayoutChangeListener(layoutMonitor);
        super.getViewTreeObserver().removeOnScrollChangedListener(layoutMonitor);

        // The null check and reset keep a second detach from removing the listener again.
        if (selectedChildListener != null) {
            this.removeOnChildViewHolderSelectedListener(selectedChildListener);
            selectedChildListener = null;
        }

        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
    }

    public void init(Category category, boolean hasStickySpotlights) {
        // Rebuilds only when the category or sticky flag changes; repeating the same values keeps
        // the current adapter and selection. category must be non-null, since equals is called on
        // it.
        if (!category.equals(this.category) || hasStickySpotlights != this.hasStickySpotlights) {
            this.category = category;
            this.hasStickySpotlights = hasStickySpotlights;

            // Wide spotlights override the cell size. Otherwise 3 gives large, 2 gives medium, and
            // any other value falls through to small. Both heights start equal.
            if ( category.getWideSpotlightsEnabled() ) {
                this.focusedHeight = this.rowHeight = TvSpotlightWidget.WIDE_HEIGHT;
            } else {
                switch ( AppConsts.getSpotlightCellSize() ) {
                    case 3:
                        this.focusedHeight = this.rowHeight = TvSpotlightWidget.LARGE_HEIGHT;
                        break;
                    case 2:
                        this.focusedHeight = this.rowHeight = TvSpotlightWidget.MEDIUM_HEIGHT;
                        break;
                    default:
                    case 1:
                        this.focusedHeight = this.rowHeight = TvSpotlightWidget.SMALL_HEIGHT;
                        break;
                }
            }

            init(category);
        }
    }

    private void init(Category category) {
        // spotlights must be set here before getMiddlePosition reads its count.
        spotlights = category.getSpotlightSet(false);
        // Sticky rows at cell size 1 start collapsed at the unfocused height, while focusedHeight
        // stays small for a later expand.
        if (hasStickySpotlights && AppConsts.getSpotlightCellSize() == 1) {
            rowHeight = UNFOCUSED_HEIGHT;
        }
        setRowHeight(rowHeight);

        TVSpotlightAdapter adapter = new TVSpotlightAdapter(category, spotlights, hasStickySpotlights, this, videoProxy);
        setAdapter(adapter);

        // Becomes visible only when there are items; an empty set leaves the visibility as it is.
        if (getAdapter().getItemCount() > 0) {
            this.setSelectedPosition(getMiddlePosition());
            setVisibility(View.VISIBLE);
        }
    }

    public boolean supportsSpotlightVideo() {
        TVSpotlightAdapter adapter = (TVSpotlightAdapter) getAdapter();
        return adapter != null && adapter.getItemCount() > 0 && adapter.getItem(0).getSpotlight16x9Url() != null;
    }

    protected void expand() {
        // Animates from the unfocused height up to focusedHeight; a call is ignored once rowHeight
        // already equals the target.
        animateRowHeight(UNFOCUSED_HEIGHT, focusedHeight);
    }

    protected void shrink() {
        animateRowHeight(focusedHeight, UNFOCUSED_HEIGHT);
    }

    protected int getRowHeight() {
        return rowHeight;
    }

    protected int getFocusedHeight() {
        return focusedHeight;
    }

    /**
     * Sets the row height, animating between the start and end values.
     * 
     * @param start
     * @param end
     */
    private void animateRowHeight(int start, int end) {
        // rowHeight is set to end at once rather than when the animation finishes. Example: shrink
        // with focusedHeight 360 animates 360 to 324 and sets rowHeight to 324, so a second shrink
        // does nothing.
        if (rowHeight != end) {
            ValueAnimator animation = ValueAnimator.ofInt(start, end);
            animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setRowHeight((Integer) animation.getAnimatedValue());
                }
            });
            animation.start();

            rowHeight = end;
        }
    }

    @Override
    public View focusSearch(View focused, int direction) {
        View rtn = super.focusSearch(focused, direction);

        // For sticky rows, focus leaving vertically to a different view collapses the row to the
        // unfocused height.
        if (hasStickySpotlights
                && (direction == View.FOCUS_DOWN || direction == View.FOCUS_UP)
                && rtn != focused) {

            shrink();
        }

        return rtn;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();

        // These keys must match the ones read in onRestoreInstanceState.
        state.putParcelable("super_state", super.onSaveInstanceState());
        state.putInt("focused_height", focusedHeight);
        state.putInt("row_height", rowHeight);
        state.putParcelable("category", category);
        state.putBoolean("has_sticky_spotlights", hasStickySpotlights);
        state.putBoolean("visible", getVisibility() == View.VISIBLE);

        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;

            // Heights and the sticky flag are restored before init(category) rebuilds the adapter.
            // init may still lower rowHeight to the unfocused height for sticky rows at cell size
            // 1.
            focusedHeight = bundle.getInt("focused_height");
            rowHeight = bundle.getInt("row_height");
            setRowHeight(rowHeight);
            category = (Category) bundle.getParcelable("category");
            hasStickySpotlights = bundle.getBoolean("has_sticky_spotlights");
            if (category != null) {
                init(category);
            }

            if (bundle.getBoolean("visible")) {
                setVisibility(View.VISIBLE);
            }

            // Unwraps the nested superclass state, so the parent receives only what it saved; a
            // state that is not a Bundle is passed on unchanged.
            state = bundle.getParcelable("super_state");
        }

        super.onRestoreInstanceState(state);
    }

    private int getMiddlePosition() {
        int count = spotlights.count();
        // Integer division lands on a multiple of the spotlight count in the middle of the adapter
        // range: 5 spotlights and 1000 items give (1000/5/2)*5 = 500, while 5 items give 0.
        return (getAdapter().getItemCount() / count / 2) * count;
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        // Receives a broadcast video state change
        @Override
        public void onReceive(Context context, Intent intent) {

            TVVideoWidget.SCALED_VIDEO_STATE videoState = (TVVideoWidget.SCALED_VIDEO_STATE) intent.getSerializableExtra(TvIntent.NOTIFY_VIDEO_SCALE_STATE_KEY);
            // Only the SCALED_VIDEO state matters. It starts a preview when nothing is playing, or
            // when the playing clip is the selected clip or that clip's trailer.
            if (videoState == TVVideoWidget.SCALED_VIDEO_STATE.SCALED_VIDEO) {
                final TVSpotlightAdapter adapter = (TVSpotlightAdapter) getAdapter();
                if ( adapter != null) {
                    if (videoProxy.getCurrentPlaybackClip() == null
                            || (adapter.getSelected() != null && adapter.getSelected().getMovieClip() != null
                                    && (videoProxy.getCurrentPlaybackClip().equals(adapter.getSelected().getMovieClip())
                                    || videoProxy.getCurrentPlaybackClip().equals(adapter.getSelected().getMovieClip().getTrailer())))) {
                        sendVideoPreviewEvent();
                    }
                }
            }
        }
    };

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            // Each time scrolling settles, the preview and the auto-advance timer restart for the
            // newly selected spotlight.
            sendVideoPreviewEvent();
        }
    }

    protected void sendVideoPreviewEvent() {
        // Removing before posting leaves at most one advance pending, 4000 ms after the last call.
        mHandler.removeCallbacks(mRunnable);
        mHandler.postDelayed(mRunnable, 4000);

        final TVSpotlightAdapter adapter = (TVSpotlightAdapter) getAdapter();
        // A preview needs a selected video spotlight with a 16:9 URL and an enabled proxy; the
        // timer is re-armed even when these fail.
        if (adapter != null && adapter.getSelected() != null
                && adapter.getSelected().getMovieClip() != null
                && adapter.getSelected().getMovieClip().isVideoSpotlight()
                && adapter.getSelected().getMovieClip().getSpotlight16x9Url() != null
                && videoProxy.isEnabled()) {

            final MovieClip clip = adapter.getSelected().getMovieClip();
            MovieClip clipToPlay = null;
            switch (clip.getSpotlightVideoType()) {

                case MovieClip.TYPE_SPOTLIGHT_VIDEO_MY_ID:
                    Log.d(TAG, "play scaled spotlight, my clip: " + clip.getTitle());
                    clipToPlay = clip;
                    break;

                case MovieClip.TYPE_SPOTLIGHT_VIDEO_OTHER_ID:
                    if (clip.getTrailer() != null) {
                        try {
                            // Here the trailer URL holds a numeric movie id that is looked up
                            // asynchronously. The callback checks again that the row is still
                            // attached and the same clip is still selected, then wraps the result
                            // in a Trailer and sends it. The local clipToPlay stays null, so the
                            // block below sends nothing for this type.
                            Channel.getInstance().findMovie(Integer.parseInt(clip.getTrailer().getUrl()),
                                    new Channel.OnRemoteResultListener() {

                                        @Override
                                        public void onResult(OmsObj obj, Exception fatal) {
                                            if (isAttachedToWindow() && clip.equals(adapter.getSelected().getMovieClip())) {
                                                if (OmsObj.isApiSuccess(obj)) {
                                                    MovieClip clipToPlay = new Trailer(clip, (MovieClip) obj);
                                                    Log.d(TAG, "play scaled spotlight, other clip: " + clipToPlay.getTitle() + ", is trailer: " + (clipToPlay.getVideoType() == MovieClip.TYPE_TRAILER));
                                                    TvIntent.sendMovieClipSelected(getContext(), clipToPlay, MovieClipClickHandler.ACTION.PLAYBACK_PREVIEW);
                                                }
                                            }
                                        }
                                    });

                        } catch (NumberFormatException e) {
                            // A non-numeric id is logged and nothing is played.
                            Log.e(TAG, "Failed to parse ID for other clip: " + clip.getTrailer().getUrl(), e);
                        }
                    }
                    break;

                case MovieClip.TYPE_SPOTLIGHT_VIDEO_STREAM_URL:
                    Log.d(TAG, "play scaled spotlight: stream url");
                    // Plays the trailer object directly; if there is none, clipToPlay stays null
                    // and nothing is sent.
                    clipToPlay = clip.getTrailer();
                    break;

                default:
                    Log.d(TAG, "play scaled spotlight: playback disabled");
                    break;
            }

            if ( clipToPlay != null ) {
                // Ads are turned off for the chosen clip before it is sent as a preview.
                clipToPlay.disableAds(true);
                TvIntent.sendMovieClipSelected(getContext(), clipToPlay, MovieClipClickHandler.ACTION.PLAYBACK_PREVIEW);
            }
        }
    }
}
