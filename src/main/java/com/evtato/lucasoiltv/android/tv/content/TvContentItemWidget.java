/*
 * A focusable tile for one item in a content grid or carousel: a movie clip, an EPG program or a
 * category. init inflates the layout, tints the progress bar and installs a focus listener that
 * scales the tile, can fade the title in and out, and reports focus changes through TvIntent,
 * including a delayed signal for the thumbnail overlay. The update overloads bind content, load
 * images with Picasso, show watch progress taken from the clip or from TvContinueWatchingCache,
 * and set the click and key handlers. updateThumbnailSize sizes the image, and ViewHolder wraps
 * the widget for a RecyclerView.
 */
package com.evtato.lucasoiltv.android.tv.content;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.api.epg.EpgProgram;
import com.cisco.infinitevideo.internal.AppConsts;
import com.evtato.lucasoiltv.android.AbstractTVActivity;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.mobile.UIUtils;
import com.evtato.lucasoiltv.android.mobile.widgets.MovieClipClickHandler;
import com.evtato.lucasoiltv.android.tv.TvIntent;
import com.squareup.picasso.Picasso;

/**
 * A single item in a content grid or carousel
 *
 */
@SuppressWarnings("unused")
public class TvContentItemWidget extends LinearLayout {
    /**
     * The item most recently bound by an update overload; the focus listener reads it to skip the
     * overlay signal for categories.
     */
    public OmsObj content;

    public ImageView thumbnail;
    public ProgressBar progress;
    public TextView title;
    public TextView episode;
    public ImageView logo;

    protected static final long ANIMATION_DURATION = 150L;

    /**
     * Both are set by updateThumbnailSize; an aspectRatio of 2 selects the smaller focus zoom.
     */
    public int aspectRatio;
    public int spanCount;

    public TvContentItemWidget(Context context) {
        super(context);
        init();
    }

    public TvContentItemWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TvContentItemWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.tv_content_item, this);
        setOrientation(VERTICAL);
        setFocusable(true);
        int padding = getResources().getDimensionPixelSize(R.dimen.tv_content_item_spacing);
        setPadding(padding, padding, padding, padding);

        thumbnail = (ImageView) findViewById(R.id.tv_content_item_thumbnail);
        progress = (ProgressBar) findViewById(R.id.tv_content_item_progress);
        // The whole progress drawable gets the completed colour and its layer 0 gets the
        // background colour; the cast assumes the progress drawable is a LayerDrawable.
        progress.getProgressDrawable().setColorFilter(
                getResources().getColor(R.color.mobile_progress_bar_completed), PorterDuff.Mode.SRC_IN);
        ((LayerDrawable)progress.getProgressDrawable()).getDrawable(0).setColorFilter(
                getResources().getColor(R.color.mobile_progress_bar_background), PorterDuff.Mode.SRC_IN);
        title = (TextView) findViewById(R.id.tv_content_item_title);
        episode = (TextView) findViewById(R.id.tv_content_item_episode);
        logo = (ImageView) findViewById(R.id.tv_content_item_logo);
        // When titles are shown only on focus, they start fully transparent and the focus listener
        // animates the alpha.
        if (AppConsts.isCellTitleStateFocused())
            title.setAlpha(0);

        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                title.setSelected(b);
                if (b) {
                    // For example, aspectRatio 2 zooms to 1.08, and any other ratio zooms to 1.1,
                    // over 150 ms.
                    float scale = aspectRatio == 2 ? 1.08f : 1.1f;
                    view.animate().setDuration(ANIMATION_DURATION).scaleX(scale).scaleY(scale);
                    if (AppConsts.isCellTitleStateFocused())
                        title.animate().setDuration(ANIMATION_DURATION).alpha(1);
                    if (AppConsts.isCellThumbnailOverlayEnabled() && !(content instanceof Category)) {
                        // The timer value is multiplied by 1000 to give milliseconds, so a value
                        // of 3 waits 3000 ms. The hasFocus check when the runnable fires means a
                        // tile that lost focus in the meantime sends nothing.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (hasFocus()) {
                                    TvIntent.sendContentItemFocused(getContext(), true);
                                }
                            }
                        }, AppConsts.getCellThumbnailOverlayTimer() * 1000L);
                    }
                } else {
                    view.animate().setDuration(ANIMATION_DURATION).scaleX(1).scaleY(1);
                    if (AppConsts.isCellTitleStateFocused())
                        title.animate().setDuration(ANIMATION_DURATION).alpha(0);
                    // False is sent on every blur, for categories too, even though only
                    // non-category items send true.
                    TvIntent.sendContentItemFocused(getContext(), false);
                }
            }
        });
    }

    public void update(final MovieClip clip) {
        content = clip;
        if (clip.getThumbnailUrl() != null && !clip.getThumbnailUrl().isEmpty()) {
            Picasso.with(getContext()).load(clip.getThumbnailUrl()).into(thumbnail);
        }

        // The bar is hidden first because setProgress can only make it visible; it stays hidden
        // when no usable position exists.
        progress.setVisibility(View.GONE);
        // The clip's own position is used if it was recorded at or after the cache's last fetch;
        // otherwise the cached entry for the clip is used. For example, with a cache timestamp of
        // 1000, a clip stamped 1200 uses its own data and one stamped 800 is looked up in the
        // cache.
        if (clip.getLastPositionTimestamp() >= TvContinueWatchingCache.getInstance().getTimestamp()) {
            setProgress(clip);
        } else {
            ContentSet continueWatching = TvContinueWatchingCache.getInstance().getContinueWatching();
            if (continueWatching != null) {
                // contains gives the item's index, or a negative value when the clip is not in the
                // list.
                int index = continueWatching.contains(clip);
                if (index >= 0) {
                    setProgress((MovieClip) continueWatching.item(index));
                }
            }
        }

        title.setText(clip.getTitle());
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // With autoplay on, a non-episodic clip plays full screen, and scaled video is
                // disabled first when the host is an AbstractTVActivity; episodic clips, or any
                // clip with autoplay off, open the details.
                if (AppConsts.isDoAutoplay() && !clip.isEpisodic()) {
                    if (getContext() instanceof AbstractTVActivity) {
                        ((AbstractTVActivity)getContext()).getVideoProxy().setAllowScaledVideo(false);
                    }
                    TvIntent.sendMovieClipSelected(getContext(), clip, MovieClipClickHandler.ACTION.PLAYBACK_FULL_SCREEN);
                } else {
                    TvIntent.sendMovieClipSelected(getContext(), clip, MovieClipClickHandler.ACTION.DETAILS);
                }
            }
        });
        setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Acts only on key release of Play/Pause or Play, ignoring the autoplay setting.
                // Returning false for other keys lets D-pad navigation continue.
                if (keyEvent.getAction() == KeyEvent.ACTION_UP &&
                        (keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE ||
                                keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY)) {
                    TvIntent.sendMovieClipSelected(getContext(), clip, clip.isEpisodic() ? MovieClipClickHandler.ACTION.DETAILS : MovieClipClickHandler.ACTION.PLAYBACK_FULL_SCREEN);
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * Shows the bar only when linked, the clip is not live and the position is positive and inside
     * [5%, 95%) of the duration. For example, duration 1000 and position 300: 50 ≤ 300 < 950, so
     * the bar shows 30%. A duration of 0 makes the 95% bound 0, so the bar never shows and the
     * division is never reached.
     */
    private void setProgress(final MovieClip clip) {
        if (AppConsts.isLinked()) {
            int position = clip.getLastPosition();
            int duration = clip.getDuration();
            int completelyWatched = (int) (duration * 0.95);
            int startedWatching = (int) (duration * 0.05);

            if (position > 0 && startedWatching <= position && completelyWatched > position && !clip.isLive()) {
                progress.post(new Runnable() {
                    @Override
                    public void run() {
                        progress.setVisibility(View.VISIBLE);
                        progress.setProgress(clip.getLastPosition() * 100 / clip.getDuration());
                    }
                });
            }
        }
    }

    public void update(MovieClip clip, int episodeNumber) {
        update(clip);
        // Labels the tile, e.g. "E3" for episode 3.
        episode.setText("E" + episodeNumber);
        episode.setVisibility(View.VISIBLE);
    }

    public void update(final EpgProgram program, int channelNumber) {
        content = program;
        final String thumbUrl = program.getThumbnailUrl();
        String logoUrl = program.getChannel().getThumbnailUrl();
        // The program's and its channel's thumbnail URLs are used without null checks, so both
        // must be non-null.
        final boolean hasThumb = !thumbUrl.isEmpty();
        if (hasThumb) {
            Picasso.with(getContext())
                    .load(thumbUrl)
                    .into(thumbnail);
        }

        // Appends the start and end times, lower-cased and in parentheses, to the title.
        String time = " (" + program.getShortStartTime().toLowerCase() + " - " + program.getShortEndTime().toLowerCase() + ")";
        title.setText(program.getTitle() + time);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                TvIntent.sendMovieClipSelected(getContext(), program, MovieClipClickHandler.ACTION.DETAILS);
            }

        });

        // The channel logo is shown only when it exists and differs from the program image;
        // otherwise a channel-number label such as "CH5" is shown.
        if (!logoUrl.isEmpty() && !logoUrl.equals(thumbUrl)) {
            Picasso.with(getContext())
                    .load(logoUrl)
                    .into(logo);
            logo.setVisibility(View.VISIBLE);
        } else {
            episode.setText("CH" + channelNumber);
            episode.setVisibility(View.VISIBLE);
        }
    }

    public void update(final Category category) {
        content = category;
        if (category.getThumbnailUrl() != null && !category.getThumbnailUrl().isEmpty()) {
            Picasso.with(getContext())
                    .load(category.getThumbnailUrl())
                    .into(thumbnail);
        }

        title.setText(category.getLabel());
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                TvIntent.sendCategorySelected(getContext(), category);
            }
        });
    }

    public void showAssetTitles(boolean show){
        // Applies only when titles are not focus-only; in focus-only mode the alpha animation
        // controls whether they show.
        if(!AppConsts.isCellTitleStateFocused()){
            if(show)
                title.setVisibility(VISIBLE);
            else
                title.setVisibility(INVISIBLE);
        }
    }
    public void updateThumbnailSize(int spanCount, int aspectRatio, double sizeFactor) {
        this.spanCount = spanCount;
        this.aspectRatio = aspectRatio;
        UIUtils.setTvThumbnailSize(thumbnail, spanCount, aspectRatio, sizeFactor);
        // The progress bar's width is copied from the thumbnail's newly set width so the bar spans
        // the image.
        progress.getLayoutParams().width = thumbnail.getLayoutParams().width;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }

        public ViewHolder(Context context) {
            // Creates a new tile; getWidget casts itemView, so the first constructor must also be
            // given a TvContentItemWidget.
            super(new TvContentItemWidget(context));
        }

        public TvContentItemWidget getWidget() {
            return (TvContentItemWidget)itemView;
        }
    }
}
