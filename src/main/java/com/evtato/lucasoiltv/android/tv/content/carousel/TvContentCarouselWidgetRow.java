/*
 * Shows one titled horizontal row of thumbnails, fed either a Category or a ContentSet whose
 * parent category sets the sizing. Each init stores the data, aspect ratio, cells per row and
 * title flag, sets the row height by measuring a sample item, then refreshes the adapter. The
 * category init also sets the see-more cutoff and loads the category first when it has no content
 * yet. A category without sub-categories that holds more items than the cutoff shows that many
 * items, then one see-more cell that opens the category. recycle drops the data so the row is
 * empty until the next init.
 */
package com.evtato.lucasoiltv.android.tv.content.carousel;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import androidx.leanback.widget.HorizontalGridView;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.mobile.UIUtils;
import com.evtato.lucasoiltv.android.tv.TvIntent;
import com.evtato.lucasoiltv.android.tv.content.TvContentItemWidget;
import com.squareup.picasso.Picasso;

public class TvContentCarouselWidgetRow extends LinearLayout {
    private static final int ID = View.generateViewId();

    private OmsObj data;
    private int rowCellCount;
    private boolean showTitles;
    private int aspectRatio;
    /**
     * Starts from the resource value. Each category init passes the current value as the fallback,
     * so after an earlier init the fallback is that category's number.
     */
    private int seeMoreBarrierNumber = getResources().getInteger(R.integer.see_more_barrier_number);

    private HorizontalGridView carousel;

    private static final int VIEW_TYPE_CONTENT = 0;
    private static final int VIEW_TYPE_SEE_MORE = 1;

    public TvContentCarouselWidgetRow(Context context) {
        super(context);

        setId(ID);

        LayoutInflater.from(getContext()).inflate(R.layout.tv_content_carousel_widget_row, this);

        carousel = (HorizontalGridView) findViewById(R.id.tv_content_carousel_widget_row_carousel);
        carousel.setExtraLayoutSpace(Resources.getSystem().getDisplayMetrics().heightPixels / 2);
        carousel.setAdapter(new Adapter());
    }

    public void init(final Category category) {
        // Binding the same category again does nothing and starts no new load.
        if (!category.equals(data)) {
            data = category;
            aspectRatio = category.getThumbnailAspectRatio();
            // Ratio 1 uses the category's cell count, falling back to the resource value; any
            // other ratio uses the fixed portrait count.
            rowCellCount = (aspectRatio == 1) ?
                    category.getRowCellCount(getResources().getInteger(R.integer.row_cell_count)) :
                    getResources().getInteger(R.integer.row_cell_count_portrait);
            seeMoreBarrierNumber = category.getSeeMoreBarrierNumber(seeMoreBarrierNumber);
            showTitles = category.showCategoryAssetTitles();

            ((TextView)findViewById(R.id.tv_content_carousel_widget_row_label)).setText(category.getLabel());

            carousel.setRowHeight(calculateItemHeight());

            if (category.getContentSet() != null && category.getContentSet().count() > 0) {
                carousel.getAdapter().notifyDataSetChanged();
            }
            else {
                // The callback refreshes only if this row still shows this exact category; if the
                // row was rebound or recycled meanwhile, the result is dropped. A failed load
                // leaves the row empty.
                category.load(new Channel.OnRemoteResultListener() {
                    @Override
                    public void onResult(OmsObj result, Exception fatal) {
                        if (OmsObj.isApiSuccess(result) && category == data) {
                            carousel.getAdapter().notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

    /**
     * Binds a content set under a given label. Sizing comes from the parent category, no load is
     * started, and the see-more cutoff is left unchanged.
     */
    public void init(ContentSet contentSet, String label, Category parent) {
        if (!contentSet.equals(data)) {
            data = contentSet;
            aspectRatio = parent.getThumbnailAspectRatio();
            rowCellCount = (aspectRatio == 1) ?
                    parent.getRowCellCount(getResources().getInteger(R.integer.row_cell_count)) :
                    getResources().getInteger(R.integer.row_cell_count_portrait);
            showTitles = parent.showCategoryAssetTitles();

            ((TextView) findViewById(R.id.tv_content_carousel_widget_row_label)).setText(label);

            carousel.setRowHeight(calculateItemHeight());

            carousel.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * With null data getItemCount returns 0, so the row shows no cells.
     */
    public void recycle() {
        data = null;
        carousel.getAdapter().notifyDataSetChanged(); // empty
    }

    private int calculateItemHeight() {
        // Builds a throwaway item, sizes its thumbnail with the same values used when binding and
        // measures it without limits; its measured height becomes the row height.
        TvContentItemWidget.ViewHolder itemViewHolder = new TvContentItemWidget.ViewHolder(getContext());
        UIUtils.setTvThumbnailSize(itemViewHolder.getWidget().thumbnail, rowCellCount, aspectRatio, 0.90);
        itemViewHolder.itemView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

        return itemViewHolder.itemView.getMeasuredHeight();
    }

    private class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return viewType == VIEW_TYPE_CONTENT ?
                    new TvContentItemWidget.ViewHolder(getContext()) :
                    new TvSeeMoreViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tv_see_more_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == VIEW_TYPE_CONTENT) {
                TvContentItemWidget widget = ((TvContentItemWidget.ViewHolder) holder).getWidget();
                // Every bound item is sized with the same factor as calculateItemHeight, so its
                // height matches the row height.
                widget.updateThumbnailSize(rowCellCount, aspectRatio, 0.90);
                widget.showAssetTitles(showTitles);

                if (data instanceof Category) {
                    Category category = (Category)data;

                    // A category with sub-categories shows those sub-categories as cells;
                    // otherwise its cells are movie clips.
                    if (category.hasSubCategories(false, false)) {
                        widget.update((Category) category.getCategorySet(false).item(position));
                    }
                    else {
                        widget.update((MovieClip) category.getContentSet().item(position));
                    }
                }
                else if (data instanceof ContentSet) {
                    widget.update((MovieClip)((ContentSet)data).item(position));
                }
            } else {
                TvSeeMoreViewHolder seeMoreHolder = (TvSeeMoreViewHolder)holder;
                UIUtils.setTvThumbnailSize(seeMoreHolder.thumbnail, rowCellCount, aspectRatio, 0.90);

                // Ratio 1 loads the landscape see-more image; any other ratio loads the portrait
                // one.
                if (aspectRatio == 1) {
                    Picasso.with(getContext())
                            .load(R.drawable.see_more_landscape)
                            .into(seeMoreHolder.thumbnail);
                } else {
                    Picasso.with(getContext())
                            .load(R.drawable.see_more_portrait)
                            .into(seeMoreHolder.thumbnail);
                }

                // This cell type exists only when data is a Category, so the cast holds; the click
                // opens that category.
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TvIntent.sendCategorySelected(getContext(), (Category)data, false);
                    }
                });
            }
        }

        @Override
        public int getItemViewType(int position) {
            // A see-more cell appears only for a category without sub-categories, at or past the
            // cutoff. Because the count stops at cutoff + 1, it is always the last cell: with a
            // cutoff of 10, positions 0 to 9 are content and position 10 is see-more.
            return (!(data instanceof Category) || ((Category)data).hasSubCategories(false, false)) ?
                    VIEW_TYPE_CONTENT :
                    (position >= seeMoreBarrierNumber) ? VIEW_TYPE_SEE_MORE : VIEW_TYPE_CONTENT;
        }

        @Override
        public int getItemCount() {
            int count = 0;

            if (data instanceof Category) {
                Category category = (Category)data;

                if (category.hasSubCategories(false, false)) {
                    count = category.getCategorySet(false).count();
                }
                else if (category.getContentSet() != null) {
                    // With a cutoff of 10, 25 clips give 11 cells, while exactly 10 clips give 10
                    // cells and no see-more cell.
                    count = (category.getContentSet().count() > seeMoreBarrierNumber) ? seeMoreBarrierNumber + 1 : category.getContentSet().count();
                }
            }
            else if (data instanceof ContentSet) {
                count = ((ContentSet) data).count();
            }

            return count;
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            super.onViewRecycled(holder);

            // Clears the images so a reused cell does not briefly show an old thumbnail.
            if (holder instanceof TvContentItemWidget.ViewHolder) {
                ((TvContentItemWidget.ViewHolder) holder).getWidget().thumbnail.setImageDrawable(null);
            }
            else if (holder instanceof TvSeeMoreViewHolder) {
                ((TvSeeMoreViewHolder)holder).thumbnail.setImageDrawable(null);
            }
        }
    }

    private class TvSeeMoreViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbnail;

        public TvSeeMoreViewHolder(View itemView) {
            super(itemView);

            thumbnail = (ImageView) itemView.findViewById(R.id.tv_see_more_item_thumbnail);
            // Tints the see-more image white.
            thumbnail.setColorFilter(Color.WHITE);

            itemView.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        // Both calls go to the same animator, so the focused cell grows to 1.5
                        // times its size in both axes over 150 ms, and returns to full size when
                        // focus leaves.
                        view.animate().setDuration(150).scaleX(1.5f);
                        view.animate().setDuration(150).scaleY(1.5f);
                    }
                    else {
                        view.animate().setDuration(150).scaleX(1.0f);
                        view.animate().setDuration(150).scaleY(1.0f);
                    }
                }
            });
        }
    }
}
