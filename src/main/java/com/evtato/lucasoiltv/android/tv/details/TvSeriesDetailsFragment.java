/*
 * Builds the TV details screen for a series: background image, title, HD/HDR icons and an
 * expandable description, above a vertical grid with one carousel row per season and an optional
 * final row of related content. The fragment's mClip, cast to Series, feeds both the header and
 * the Adapter, which works out its rows from the season count and related set on each call. When
 * no seasons are loaded yet, a remote load is started, and on success the grid is told to refresh
 * and the HD icon is updated.
 */
package com.evtato.lucasoiltv.android.tv.details;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.api.Series;
import com.cisco.infinitevideo.internal.AppConsts;
import com.evtato.lucasoiltv.android.R;
import com.squareup.picasso.Picasso;

public class TvSeriesDetailsFragment extends AbstractTvDetailsFragment {

    private static final int VIEW_TYPE_SEASON = 0;
    private static final int VIEW_TYPE_RELATED = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tv_series_details_fragment, container, false);

        ImageView background = (ImageView) view.findViewById(R.id.tv_series_details_fragment_background);
        Picasso.with(getContext()).load(mClip.getBackgroundUrl()).into(background);

        TextView title = (TextView) view.findViewById(R.id.tv_series_details_fragment_title);
        title.setText(mClip.getTitle());

        ImageView hdIcon = (ImageView) view.findViewById(R.id.tv_details_fragment_hd_icon);
        ImageView hdrIcon = (ImageView) view.findViewById(R.id.tv_details_fragment_hdr_icon);
        setupHdIconDisplay(hdIcon, hdrIcon);

        TvDetailsDescriptionWidget description = (TvDetailsDescriptionWidget) view.findViewById(R.id.tv_series_details_fragment_description);
        description.init(mClip,
                (TextView) view.findViewById(R.id.tv_series_details_fragment_full_description_text),
                (ImageView) view.findViewById(R.id.tv_series_details_fragment_full_description_background));

        final VerticalGridView list = (VerticalGridView) view.findViewById(R.id.tv_series_details_fragment_list);
        // Lets the grid keep saved state for only a limited number of its child rows rather than
        // for all of them.
        list.setSaveChildrenPolicy(VerticalGridView.SAVE_LIMITED_CHILD);
        list.setAdapter(new Adapter());

        // With the thumbnail overlay on, only the bottom padding is replaced by the extra overscan
        // value; left, top and right keep their current values.
        if (AppConsts.isCellThumbnailOverlayEnabled()) {
            list.setPadding(list.getPaddingLeft(), list.getPaddingTop(), list.getPaddingRight(),
                    getResources().getDimensionPixelSize(R.dimen.tv_overscan_extra_padding_bottom));
        }

        //load the season list if we don't have it yet
        if (((Series) mClip).getSeasonCount() == 0) {
            // Until this load finishes the adapter has no season rows, so at most the related row
            // is shown.
            mClip.loadAdditionData(new Channel.OnRemoteResultListener() {
                @Override
                public void onResult(OmsObj obj, Exception fatal) {
                    // isAdded keeps the callback from touching views if the fragment was detached
                    // before the result arrived; failed results are ignored.
                    if (isAdded() && OmsObj.isApiSuccess(obj)) {
                        list.getAdapter().notifyDataSetChanged();
                        // Only the exact string "true" shows the HD icon; any other value, null
                        // included, hides it.
                        if ("true".equals(obj.getString("is_hd"))) {
                            hdIcon.setVisibility(View.VISIBLE);
                        }
                        else {
                            hdIcon.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }

        return view;
    }

    /**
     * Rows are worked out from mClip on every call rather than cached, so notifyDataSetChanged
     * after a load is enough to pick up new seasons.
     */
    private class Adapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row, season or related, uses the same carousel view; the view type only
            // changes how it is filled in onBindViewHolder.
            return new ViewHolder(new TvCarouselWidget(getContext()));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == VIEW_TYPE_SEASON) {
                Series series = (Series) mClip;
                String seasonLabel = "";
                // Position 0 always gets the special seasons title; later seasons get their own
                // label only when the series asks for labels, otherwise an empty string.
                if (position == 0) {
                    seasonLabel = AppConsts.getSeasonsSpecialTitle();
                }
                else if (series.showSeasonLabel()) {
                    seasonLabel = series.getSeason(position).getLabel();
                }
                ((TvCarouselWidget) holder.itemView).init(series.getSeason(position), seasonLabel, true);
            }
            else {
                ((TvCarouselWidget) holder.itemView).init(mClip.getSetRelated(), getString(R.string.related_content_label), false);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Positions below the season count are seasons and the rest is the related row; with 3
            // seasons, positions 0 to 2 are seasons and 3 is related.
            return (position < ((Series) mClip).getSeasonCount()) ? VIEW_TYPE_SEASON : VIEW_TYPE_RELATED;
        }

        @Override
        public int getItemCount() {
            int count = 0;
            if (mClip != null) {
                count += ((Series) mClip).getSeasonCount();
                // The related row is added only when the related set exists and is non-empty, so 3
                // seasons plus related content give 4 rows, and a null mClip gives 0.
                if (mClip.getSetRelated() != null && mClip.getSetRelated().count() > 0) {
                    count++;
                }
            }
            return count;
        }
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
