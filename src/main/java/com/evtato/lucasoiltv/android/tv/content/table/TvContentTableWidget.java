/*
 * Shows a category as a vertical grid whose adapter rows are an optional spotlight row, an
 * optional label row, then content rows that each hold rowCellCount items from the flat omsObjs
 * list. init chooses between sticky views above the grid and in-grid spotlight and label rows, and
 * stores their adapter positions, which the adapter reads to map positions to view types and item
 * offsets. Binding a content row near the end of the loaded items calls loadNextPage, which
 * appends the next page of the last content set and notifies only the affected range. Instance
 * state saves and restores the sets, flags, positions and sticky view states.
 */
package com.evtato.lucasoiltv.android.tv.content.table;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.internal.AppConsts;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.tv.TVContentActivity;
import com.evtato.lucasoiltv.android.tv.content.spotlights.TvSpotlightWidget;

import java.util.ArrayList;
import java.util.List;

public class TvContentTableWidget extends LinearLayout {
    /**
     * Generated once when the class loads, so every instance carries the same ID, which the view
     * hierarchy uses to key this widget's saved state.
     */
    private static final int ID = View.generateViewId();
    /**
     * Rows ahead of the loaded end at which the next page is requested; with 4 cells per row and
     * 20 items, binding row index 3 gives (3+2)*4 = 20 >= 20 and starts a load.
     */
    private static final int LOAD_NEXT_PAGE_THRESHOLD = 2;
    /**
     * View types 0, 1 and 2; getItemViewType picks one by comparing a position against the stored
     * spotlight and label positions.
     */
    private static int VIEW_TYPE_SPOTLIGHT = 0;
    private static int VIEW_TYPE_LABEL = VIEW_TYPE_SPOTLIGHT + 1;
    private static int VIEW_TYPE_CONTENT = VIEW_TYPE_LABEL + 1;

    private VerticalGridView grid;
    private TextView stickyLabel;
    private Category category;
    /**
     * One entry per category set or loaded page; only the last entry is paged further, and
     * contains() on it keeps a page from being appended twice.
     */
    private ArrayList<ContentSet> contentSets = new ArrayList<>();
    /**
     * Every item across contentSets in load order; content rows index into it in blocks of
     * rowCellCount.
     */
    private List<OmsObj> omsObjs = new ArrayList<>();
    private boolean showSpotlights;
    /**
     * Items per content row; overwritten in init from the category and restored from saved state,
     * and the adapter both divides item counts by it and multiplies row indexes by it.
     */
    private int rowCellCount = getResources().getInteger(R.integer.row_cell_count);
    /**
     * The content set whose next page is being requested, or null; it stops repeated binds from
     * issuing duplicate requests for the same page.
     */
    private ContentSet loading;
    /**
     * Adapter positions of the in-grid spotlight and label rows, -1 when absent, and the position
     * of the first content row; with both rows in the grid they are 0, 1 and 2.
     */
    private int spotlightPosition = -1;
    private int labelPosition = -1;
    private int contentPosition = 0;

    public TvContentTableWidget(Context context) {
        super(context);

        // Assign widget ID
        setId(ID);

        // Inflate layout
        LayoutInflater.from(getContext()).inflate(R.layout.tv_content_table_widget, this);

        // Initialize grid
        grid = (VerticalGridView) findViewById(R.id.tv_content_table_widget_grid);
        // Lays out half the screen height beyond the visible area, so rows are bound before they
        // scroll into view, which also triggers the paging check earlier.
        grid.setExtraLayoutSpace(Resources.getSystem().getDisplayMetrics().heightPixels / 2);
        grid.setSaveChildrenPolicy(2);
        // The adapter reads this widget's fields directly, so it reports zero rows until init or a
        // restore fills omsObjs.
        grid.setAdapter(new Adapter());

        // Initialize sticky label
        stickyLabel = (TextView) findViewById(R.id.tv_content_table_widget_sticky_label);

        // Update bottom padding if using bottom overlay
        if (AppConsts.isCellThumbnailOverlayEnabled()) {
            // Only the bottom padding is replaced, keeping the layout's other paddings, to leave
            // room under the last row when thumbnails carry an overlay.
            grid.setPadding(grid.getPaddingLeft(), grid.getPaddingTop(), grid.getPaddingRight(),
                    getResources().getDimensionPixelSize(R.dimen.tv_overscan_extra_padding_bottom));
        }
    }

    /**
     * Sets up the table for a category; does nothing when both the category, compared by equals,
     * and the spotlight flag match the current ones.
     */
    public void init(Category category, boolean showSpotlights) {
        // Only initialize view if it changed
        if (!category.equals(this.category) || showSpotlights != this.showSpotlights) {
            // Store category
            this.category = category;

            // Add content sets to list
            if (category.hasSubCategories(false, false)) {
                // A category with sub-categories lists them as its items instead of its content,
                // and loadNextPage checks the same condition so such a table never pages.
                contentSets.add(category.getCategorySet(false));
                omsObjs.addAll(category.getCategorySet(false).toArray());
            } else {
                contentSets.add(category.getContentSet());
                omsObjs.addAll(category.getContentSet().toArray());
            }

            // Store spotlight set
            ContentSet spotlights = category.getSpotlightSet(false);

            // Store spotlight boolean
            this.showSpotlights = showSpotlights;

            // Update cell count based on thumbnail aspect ratio
            if (category.getThumbnailAspectRatio() == 1)
                rowCellCount = category.getRowCellCount(getResources().getInteger(R.integer.row_cell_count));
            else
                rowCellCount = getResources().getInteger(R.integer.row_cell_count_portrait);

            // Determine if should have sticky spotlights
            boolean hasStickySpotlights = showSpotlights && category.getHasStickySpotlights(getResources().getBoolean(R.bool.has_sticky_spotlights)) && spotlights.count() > 0;

            // Determine if should show label
            boolean showLabel = Channel.getInstance().getCategorySet(false).contains(category) == -1;

            // Show sticky spotlights if set
            if (hasStickySpotlights) {
                ((TvSpotlightWidget) findViewById(R.id.tv_content_table_widget_spotlight)).init(category, true);
                // Sticky spotlights are shown above the grid rather than as a grid row; the
                // gradient's visibility is also written to saved state.
                findViewById(R.id.tv_content_table_widget_spotlight_gradient).setVisibility(View.VISIBLE);

                // showLabel holds only for categories absent from the channel's top-level category
                // set, where contains returns -1; false keeps the label's layout gravity, unlike
                // the centered label-only case below.
                if (showLabel)
                    enableStickyLabel(false);
            }
            // Otherwise, determine if should add spotlight view
            else if (showSpotlights && spotlights.count() > 0) {
                // Here spotlights scroll with the grid as row 0, so the sticky label is removed
                // and any label becomes row 1, just ahead of the content.
                stickyLabel.setVisibility(View.GONE);
                spotlightPosition = 0;

                if (showLabel) {
                    labelPosition = 1;
                    contentPosition = 2;
                } else
                    contentPosition = 1;
            }
            // Otherwise, just show label if allowed
            else {
                // With no spotlights the label is sticky and centered; otherwise INVISIBLE keeps
                // its space, unlike GONE in the branch above.
                if (showLabel)
                    enableStickyLabel(true);
                else
                    stickyLabel.setVisibility(View.INVISIBLE);
            }

            // Notify adapter of data change
            grid.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Requests the page after the last content set, only for categories without sub-categories,
     * only while that set reports more pages, and only if that same set is not already loading.
     */
    private void loadNextPage() {
        if (!category.hasSubCategories(false, false)) {
            // Get respective content set
            final ContentSet last = contentSets.get(contentSets.size() - 1);

            // Load next page
            if (last.hasNext() && !last.equals(loading)) {
                // Set before the request so binds arriving while it is in flight skip it; cleared
                // in the callback whatever the result, so a failed page can be retried on a later
                // bind.
                loading = last;
                last.getNextPage(new Channel.OnRemoteResultListener() {
                    @Override
                    public void onResult(OmsObj obj, Exception fatalException) {
                        // Clear flag
                        loading = null;

                        // Add new content to adapter
                        if (OmsObj.isApiSuccess(obj)) {
                            ContentSet loaded = (ContentSet) obj;
                            // A page already in contentSets is ignored, so a repeated result does
                            // not duplicate rows.
                            if (!contentSets.contains(loaded)) {
                                // Sizes are taken before appending so the new rows can be located:
                                // with 4 cells per row, 10 old items made 3 rows, and 8 new items
                                // make 18 items, or 5 rows.
                                int oldSize = omsObjs.size();
                                int adapterCount = grid.getAdapter().getItemCount();
                                contentSets.add(loaded);
                                omsObjs.addAll(loaded.toArray());

                                // If the last row was not full, it gets new items too
                                if (oldSize % rowCellCount != 0)
                                    grid.getAdapter().notifyItemChanged(adapterCount - 1);

                                // Continuing the example, rows 3 and 4 are inserted, while row 2,
                                // which held only 2 of its 4 cells, was marked changed above so it
                                // rebinds with its new items.
                                grid.getAdapter().notifyItemRangeInserted(adapterCount, grid.getAdapter().getItemCount() - adapterCount);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Saves everything init computed, so a restored widget can rebuild its rows without init
     * running again; the parent's state is nested inside the bundle.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        // Create state bundle
        Bundle bundle = new Bundle();

        // Save category
        bundle.putParcelable("category", category);

        // Save content sets
        bundle.putParcelableArrayList("content_sets", contentSets);

        // Save spotlight boolean
        bundle.putBoolean("show_spotlights", showSpotlights);

        // Save row cell count
        bundle.putInt("row_cell_count", rowCellCount);

        // Save gradient visibility
        bundle.putBoolean("gradient_visible", findViewById(R.id.tv_content_table_widget_spotlight_gradient).getVisibility() == View.VISIBLE);

        // Save sticky label data
        bundle.putInt("sticky_label_visible", stickyLabel.getVisibility());
        // Only centering is recorded; any other gravity restores through enableStickyLabel(false),
        // which leaves the layout's gravity in place.
        bundle.putBoolean("sticky_label_centered", stickyLabel.getGravity() == Gravity.CENTER);

        // Save adapter positions
        bundle.putInt("spotlight_position", spotlightPosition);
        bundle.putInt("label_position", labelPosition);
        bundle.putInt("content_position", contentPosition);

        // Save super state
        bundle.putParcelable("super_state", super.onSaveInstanceState());

        // Return state bundle
        return bundle;
    }

    /**
     * Reads the keys written by onSaveInstanceState and rebuilds omsObjs from the restored content
     * sets in their saved order; a state of any other type goes to the parent unchanged.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Check state type
        if (state instanceof Bundle) {
            // Cast state
            Bundle bundle = (Bundle) state;

            // Restore state
            category = (Category) bundle.getParcelable("category");
            contentSets = bundle.getParcelableArrayList("content_sets");
            for (ContentSet set : contentSets)
                omsObjs.addAll(set.toArray());
            showSpotlights = bundle.getBoolean("show_spotlights");
            rowCellCount = bundle.getInt("row_cell_count");

            // Restore gradient visibility
            if (bundle.getBoolean("gradient_visible"))
                findViewById(R.id.tv_content_table_widget_spotlight_gradient).setVisibility(View.VISIBLE);

            // Restore sticky label data
            if (bundle.getInt("sticky_label_visible") == View.VISIBLE)
                enableStickyLabel(bundle.getBoolean("sticky_label_centered"));
            else
                stickyLabel.setVisibility(bundle.getInt("sticky_label_visible"));

            // Restore adapter positions
            spotlightPosition = bundle.getInt("spotlight_position");
            labelPosition = bundle.getInt("label_position");
            contentPosition = bundle.getInt("content_position");

            // Assign super state
            state = bundle.getParcelable("super_state");
        }

        // Restore state using parent method
        super.onRestoreInstanceState(state);
    }

    /**
     * Shows the sticky label with the category's label; true forces centered gravity, while false
     * leaves the current gravity rather than resetting it.
     */
    private void enableStickyLabel(boolean center) {
        if (center)
            stickyLabel.setGravity(Gravity.CENTER);

        stickyLabel.setText(category.getLabel());
        stickyLabel.setVisibility(View.VISIBLE);
    }

    /**
     * Maps adapter positions to a spotlight row, a label row and content rows using the widget's
     * stored positions; the spotlight and label rows render the widget's own category.
     */
    private class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_SPOTLIGHT)
                return new ViewHolder(new TvSpotlightWidget(getContext()));
            else if (viewType == VIEW_TYPE_LABEL)
                return new ViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.tv_content_table_widget_label, parent, false));
            else
                return new ViewHolder(new TvContentTableWidgetRow(getContext()));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == VIEW_TYPE_SPOTLIGHT)
                ((TvSpotlightWidget) holder.itemView).init(category, false);
            else if (getItemViewType(position) == VIEW_TYPE_LABEL)
                ((TextView) holder.itemView).setText(category.getLabel());
            else {
                // Content rows are numbered from contentPosition, so with spotlight and label at 0
                // and 1, position 2 is row 0 and shows items 0 to rowCellCount-1; a last row past
                // the end of omsObjs gets fewer cells.
                int index = position - contentPosition;

                // Initialize row
                ((TvContentTableWidgetRow) holder.itemView).init(omsObjs, category.getThumbnailAspectRatio(), category.showCategoryAssetTitles(), rowCellCount * index, rowCellCount);

                // Load next page when nearing the end of the loaded content
                if ((index + LOAD_NEXT_PAGE_THRESHOLD) * rowCellCount >= omsObjs.size())
                    loadNextPage();
            }

            // Request focus if nothing is focused
            if (((TVContentActivity) getContext()).getCurrentFocus() == null)
                holder.itemView.requestFocus();
        }

        /**
         * Any position matching neither stored position is content, which is why absent spotlight
         * and label rows are marked with -1.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == spotlightPosition)
                return VIEW_TYPE_SPOTLIGHT;
            else if (position == labelPosition)
                return VIEW_TYPE_LABEL;
            else
                return VIEW_TYPE_CONTENT;
        }

        @Override
        public int getItemCount() {
            // Get non-content views
            int count = 0;
            // Counts the extra rows plus content rows rounded up; 10 items at 4 per row give
            // ceil(2.5) = 3 rows, or 4 in all with a spotlight row.
            if (spotlightPosition >= 0)
                ++count;

            if (labelPosition >= 0)
                ++count;

            // Add content count
            count += Math.ceil((double) omsObjs.size() / rowCellCount);

            return count;
        }
    }

    /**
     * Holds only the item view; onBindViewHolder casts that view to its row type on each bind.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
