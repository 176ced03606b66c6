/*
 * Builds a mobile detail screen for a series. The thumbnail, title, rating and a collapsible
 * description are shown at once. The meta line, season picker and episode rows are filled only
 * after the series' extra data loads remotely. The chosen season and the expanded episode live in
 * mSeasonIndex and mEpisodeIndex. Both are saved to and restored from the instance state, and the
 * row builders and click handlers read them. Clicking an episode collapses any row that is already
 * open, and toggleTextView animates the description height for each expand or collapse.
 */
package com.evtato.lucasoiltv.android.mobile.widgets.details;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.api.Series;
import com.evtato.lucasoiltv.android.CustomColorUtils;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.mobile.UIUtils;
import com.evtato.lucasoiltv.android.mobile.widgets.dialog.MobileDialog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MobileSeriesFragment extends AbstractMobileDetailsFragment {
    /**
     * Bundle keys that carry the selected season and the expanded episode across view recreation.
     */
    private static final String KEY_SEASON_INDEX = "SEASON_INDEX";
    private static final String KEY_EPISODE_INDEX = "EPISODE_INDEX";
    private static final int TEXT_EXPAND_DURATION_MS = 200;

    private ViewGroup mEpisodeContainer;
    /**
     * Position in the series' seasons. updateEpisodes resets it to 0 when it is past the season
     * count, for example a restored 3 when only 2 seasons exist.
     */
    private int mSeasonIndex = 0;
    /**
     * The value -1 means no episode is expanded. Any other value is a position in episodeViews and
     * in the current season.
     */
    private int mEpisodeIndex = -1;
    /**
     * Holds the episode rows in episode order, without separators, so entry i is the row for
     * episode i.
     */
    private ArrayList<View> episodeViews = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState)
    {
        super.init();
        // Restored indices are applied before any row is built, so the first episode build already
        // expands the saved episode.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(KEY_SEASON_INDEX)) {
                mSeasonIndex = savedInstanceState.getInt(KEY_SEASON_INDEX);
            }
            if (savedInstanceState.containsKey(KEY_EPISODE_INDEX)) {
                mEpisodeIndex = savedInstanceState.getInt(KEY_EPISODE_INDEX);
            }
        }

        View view = inflater.inflate(R.layout.mobile_series, container, false);
        mEpisodeContainer = (ViewGroup) view.findViewById(R.id.mobile_series_episode_container);

        UIUtils.updateBackground(view, getActivity());

        // The header uses data already on the series. The season, meta and episode sections wait
        // for loadAdditionData.
        updateSeries(view, getSeries());

        showProgress(true);

        getSeries().loadAdditionData(new Channel.OnRemoteResultListener() {
            @Override
            public void onResult(OmsObj obj, Exception fatal) {
                showProgress(true);

                // The result can arrive after the fragment is detached, and then there is no view
                // to update.
                if (!MobileSeriesFragment.this.isAdded()) {
                    return;
                }

                showProgress(false);
                if (OmsObj.isApiSuccess(obj)) {

                    // These run only on a successful load, because the meta line, season picker
                    // and episode list all read the newly loaded season data.
                    updateSeriesMeta(MobileSeriesFragment.this.getView());

                    updateSeasonSelect(MobileSeriesFragment.this.getView());

                    updateEpisodes(MobileSeriesFragment.this.getView());
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        // Drops rows that belong to the destroyed layout. The next view rebuilds them in
        // updateEpisodes.
        episodeViews.clear();
        super.onDestroyView();
    }

    private void updateSeries(final View view, Series series) {
        ImageView thumbnail = (ImageView) view.findViewById(R.id.mobile_series_thumbnail);
        resizeAssetThumbnail(getMovieClip(), thumbnail);
        Picasso.with(thumbnail.getContext()).load(series.getThumbnailUrl()).into(thumbnail);

        TextView seriesTitle = (TextView) view.findViewById(R.id.mobile_series_title);
        seriesTitle.setTextColor(UIUtils.getCardTextColor());
        seriesTitle.setText(series.getTitle());

        float rating = series.getStarRating();
        RatingBar ratingView = (RatingBar) view.findViewById(R.id.mobile_series_rating_bar);
        // The bar is hidden when the rating is not positive, or when the channel option
        // "show_user_rating" is 0 or unset, since it defaults to 0.
        if (rating <= 0 || Channel.getInstance().getOptionInt("show_user_rating", 0) == 0) {
            ratingView.setVisibility(View.GONE);
        } else {
            ratingView.setVisibility(View.VISIBLE);
            ratingView.setRating(rating);
        }

        final TextView seasonDescription = (TextView) view.findViewById(R.id.mobile_series_description);
        seasonDescription.setTextColor(UIUtils.getCardTextColor());
        seasonDescription.setText(series.getDescription());

        View infoButton = view.findViewById(R.id.mobile_series_info);
        // findViewById returns null when the inflated layout has no info button, so the click
        // handler is attached only when the button exists.
        if (infoButton != null) {
            infoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passing no button means only the series description is animated.
                    toggleTextView(seasonDescription, null);
                }
            });
        }
    }

    private void updateSeriesMeta(View view) {
        TextView seriesMeta = (TextView) view.findViewById(R.id.mobile_series_meta);
        seriesMeta.setTextColor(UIUtils.getCardTextColor());
        seriesMeta.setText(getMeta(getSeries()));
    }

    private void updateEpisodes(View view) {
        mEpisodeContainer.removeAllViews();
        // Clamps a stale index before getSeason is called with it.
        if (mSeasonIndex >= getSeries().getSeasonCount()) {
            mSeasonIndex = 0;
        }
        ContentSet episodes = getSeries().getSeason(mSeasonIndex);

        view.findViewById(R.id.mobile_series_season_container).setVisibility(View.VISIBLE);
        TextView seasonNumber = (TextView) view.findViewById(R.id.mobile_series_season_number);
        seasonNumber.setTextColor(UIUtils.getCardTextColor());
        seasonNumber.setText(episodes.getLabel());

        LayoutInflater inflater = LayoutInflater.from(getContext());

        // Cleared together with removeAllViews so that list positions keep matching the new
        // season's episode indices.
        episodeViews.clear();
        for (int i = 0; i < episodes.count(); i++) {
            final MovieClip episode = (MovieClip) episodes.item(i);
            View child = inflater.inflate(R.layout.mobile_series_episode, mEpisodeContainer, false);
            addEpisode(mEpisodeContainer, child, episode, i);

            // Separators go only between rows. Three episodes get two separators and none after
            // the last.
            if (i < episodes.count() - 1) {
                View separator = inflater.inflate(R.layout.mobile_series_separator, mEpisodeContainer, false);
                mEpisodeContainer.addView(separator);
            }
        }
    }

    private void updateSeasonSelect(View view) {
        View seasonSelectButton = view.findViewById(R.id.mobile_series_season_select);
        // The picker only responds with more than one season. Otherwise its arrow and label become
        // INVISIBLE, which keeps their layout space.
        if (getSeries().getSeasonCount() > 1) {
            view.findViewById(R.id.mobile_series_season_container).setOnClickListener(new SeasonButtonListener());
        } else {
            seasonSelectButton.setVisibility(View.INVISIBLE);
            view.findViewById(R.id.mobile_series_season_select_text).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stored so onCreateView can reopen the same season and expanded episode.
        outState.putInt(KEY_SEASON_INDEX, mSeasonIndex);
        outState.putInt(KEY_EPISODE_INDEX, mEpisodeIndex);
    }

    private void addEpisode(final ViewGroup container, View child, final MovieClip episode, final int index) {
        TextView title = (TextView) child.findViewById(R.id.mobile_series_episode_title);
        title.setTextColor(UIUtils.getCardTextColor());
        // Numbering starts at 1, so the episode at index 0 is shown as episode 1.
        title.setText(getResources().getString(R.string.episode_title, index + 1, episode.getTitle()));

        final Button fullDetailsBtn = (Button)child.findViewById(R.id.full_details_btn);
        final TextView description = (TextView) child.findViewById(R.id.mobile_series_episode_description);
        description.setTextColor(UIUtils.getCardTextColor());
        // The leading newline puts a blank line between the title and the text inside the area
        // that expands.
        description.setText("\n" + episode.getDescription());

        // Initiate clicked episode expanded
        if (index == mEpisodeIndex) {
            // The restored expanded row is shown at full size at once, without animation.
            description.setMaxLines(Integer.MAX_VALUE);
            fullDetailsBtn.setVisibility(View.VISIBLE);
        } else {
            // A height of 0 marks the row as collapsed. toggleTextView reads this measured height
            // to choose between expanding and collapsing.
            description.setHeight(0);
        }

        fullDetailsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetails(episode);
            }
        });

        child.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second click on the open row collapses it and clears the index. The maxLines
                // check keeps a row that is already collapsed from being toggled open by mistake.
                if (mEpisodeIndex == index && description.getMaxLines() != 0) {
                    // Turn off the current episode
                    mEpisodeIndex = -1;
                    toggleTextView(description, fullDetailsBtn);
                    return;
                } else {
                    // Turn off current opened episode
                    if (mEpisodeIndex != -1) {
                        // The previously open row is found through episodeViews by index, which
                        // depends on that list matching the rows of the current season.
                        TextView view = (TextView)episodeViews.get(mEpisodeIndex)
                                .findViewById(R.id.mobile_series_episode_description);
                        Button detailsFullBtn = (Button)episodeViews.get(mEpisodeIndex).findViewById(R.id.full_details_btn);
                        if (view.getMaxLines() != 0) {
                            toggleTextView(view, detailsFullBtn);
                        }
                    }
                    // Turn on the new episode
                    mEpisodeIndex = index;
                    toggleTextView(description, fullDetailsBtn);
                }
            }
        });
        child.findViewById(R.id.mobile_series_episode_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The episode is looked up by the current season and this row's index at click
                // time, not taken from the captured clip.
                startVideo(getSeries().getEpisode(mSeasonIndex, index), false);
            }
        });
        episodeViews.add(child);
        container.addView(child);
    }

    private String getMeta(Series clip) {
        // The channel option "show_rating" chooses the format that includes the clip's rating.
        // Otherwise the format without it is used.
        if (Channel.getInstance().getOptionInt("show_rating", 0) != 0) {
            return getResources().getString(R.string.series_meta,
                    clip.getPublishDateString(), getMovieClip().getRating(), getSeries().getEpisodeCount()).trim();
        } else {
            return getResources().getString(R.string.series_meta_no_rating,
                    clip.getPublishDateString(), getSeries().getEpisodeCount()).trim();
        }
    }

    private void toggleTextView(TextView textView,  Button fullDetailsBtn) {
        // The current measured height sets the direction. A height of 0 means collapsed, so the
        // view expands, and any other height collapses it.
        final int initialHeight = textView.getMeasuredHeight();

        int targetHeight;
        if (initialHeight == 0) {
            // The height is pinned to its start value. The text is then measured with unlimited
            // lines and an unspecified height, which gives its natural full height as the target.
            textView.setHeight(initialHeight);
            textView.setMaxLines(Integer.MAX_VALUE);
            textView.measure(
                    View.MeasureSpec.makeMeasureSpec(textView.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            if (fullDetailsBtn != null) {
                fullDetailsBtn.animate().alpha(1.0f);
                fullDetailsBtn.setVisibility(View.VISIBLE);
            }
        } else {
            // For a collapse, maxLines 0 plus an exact zero height measure make the target height
            // 0.
            textView.setHeight(initialHeight);
            textView.setMaxLines(0);
            textView.measure(
                    View.MeasureSpec.makeMeasureSpec(textView.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY));

            if (fullDetailsBtn != null) {
                fullDetailsBtn.animate().alpha(0.0f);
                fullDetailsBtn.setVisibility(View.GONE);
            }
        }

        targetHeight =  textView.getMeasuredHeight();

        // Animates the "height" property through setHeight, for example from 0 to 180 px over
        // TEXT_EXPAND_DURATION_MS.
        ObjectAnimator anim = ObjectAnimator.ofInt(textView,"height", initialHeight, targetHeight);
        anim.setDuration(TEXT_EXPAND_DURATION_MS).start();
    }

    private Series getSeries() {
        // Assumes the fragment's movie clip is a Series. Any other clip type fails this cast.
        return (Series) getMovieClip();
    }

    private class SeasonAdaptor extends ArrayAdapter<ContentSet> {
        public SeasonAdaptor(final Context context) {
            super(context, android.R.layout.select_dialog_singlechoice);
            // Adds one entry per season in order, so a dialog position equals a season index for
            // SeasonSelectorListener.
            for (int i = 0; i != getSeries().getSeasonCount(); ++i) {
                add(getSeries().getSeason(i));
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.mobile_season_selector_item, parent, false);
            }
            final TextView t = (TextView) convertView.findViewById(R.id.season_selector_item_text);
            t.setText(getItem(position).getLabel());
            // The current season is drawn in the dialog background color lightened by 0.20.
            if (mSeasonIndex == position) {
                t.setBackgroundColor(CustomColorUtils.getLighterShade(UIUtils.getDialogBackgroundColor(), 0.20f));
            } else {
                t.setBackgroundColor(UIUtils.getDialogBackgroundColor());
            }
            return convertView;
        }
    }


    private class SeasonSelectorListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            // Choosing the season already shown does nothing. Another season clears the expanded
            // episode and rebuilds the rows.
            if (which != mSeasonIndex) {
                mSeasonIndex = which;
                mEpisodeIndex = -1;
                updateEpisodes(MobileSeriesFragment.this.getView());
            }
        }
    }

    private class SeasonButtonListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            // Build the dialog
            final MobileDialog helper = new MobileDialog(getActivity());
            final AlertDialog.Builder builder = helper.createDialogBuilder();
            // Set season adaptor
            final SeasonAdaptor adapter = new SeasonAdaptor(getContext());
            builder.setAdapter(adapter, new SeasonSelectorListener());
            // Create dialog
            final AlertDialog dialog = helper.createDialog(builder);
            final ListView listView = dialog.getListView();
            // Scrolls the list so the current season is in view when the dialog opens.
            listView.setSelection(mSeasonIndex);
            listView.setSelected(true);
            // Update window size
            dialog.getWindow().getDecorView().measure(0, 0);
            // The list height is estimated as the first item's height times the item count and is
            // capped at 60% of the screen. For example, 100 px items × 12 seasons give 1200 px,
            // which exceeds the 1152 px cap on a 1920 px screen, so the dialog is fixed at 1152
            // px. With no items the window keeps its default size.
            if (adapter.getCount() > 0) {
                final View item = adapter.getView(0, null, null);
                item.measure(0, 0);
                final int totalHeight = item.getMeasuredHeight() * adapter.getCount();
                final double maxHeight = UIUtils.getScreenHeight() * 0.6;
                if (totalHeight > maxHeight) {
                    dialog.getWindow().setLayout(UIUtils.getMaxDialogWidth(), (int) maxHeight);

                } else {
                    dialog.getWindow().setLayout(UIUtils.getMaxDialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            }
            dialog.show();
        }
    }
}
