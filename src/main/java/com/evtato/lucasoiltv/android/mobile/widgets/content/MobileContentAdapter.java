/*
 * Feeds a grid list that shows an optional spotlight row, an optional continue-watching row with
 * its label, a label for the main content, and then the content items taken from a list of paged
 * content sets. Row positions are derived from which optional rows exist, through
 * getSpotLightIndex, getContinueWatchingIndex and getContentStartingIndex. getItemViewType maps
 * each position to one of four view types. While items are bound, getItem marks when the list
 * nears the end of a page, and the next bind fetches the following page and appends it.
 * updateInProgress swaps the continue-watching set and refreshes only what changed.
 */
package com.evtato.lucasoiltv.android.mobile.widgets.content;

import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.mobile.widgets.CategoryClipClickHandler;
import com.evtato.lucasoiltv.android.mobile.widgets.MovieClipClickHandler;
import com.evtato.lucasoiltv.android.mobile.widgets.content.inprogress.MobileInProgressWidget;
import com.evtato.lucasoiltv.android.mobile.widgets.content.label.MobileContentLabelViewHolder;
import com.evtato.lucasoiltv.android.mobile.widgets.content.spotlight.MobileSpotlightWidget;

import java.util.ArrayList;
import java.util.List;

public class MobileContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = MobileContentAdapter.class.getName();


    private static final int VIEW_TYPE_SPOTLIGHT = 0;
    private static final int VIEW_TYPE_CONTINUE_WATCHING = 1;
    private static final int VIEW_TYPE_CONTENT = 2;
    private static final int VIEW_TYPE_CONTENT_LABEL = 3;

    /**
     * getItem flags a page load when the bound item is this many items before the end of a page.
     */
    private static final int GET_NEXT_INDEX_FACTOR = 10;
    private static final int EDIT_MODE_COUNT = 30;

    private final boolean isEditMode;
    private final ContentSet mSpotlights;
    /**
     * Pages of content in display order; the constructor adds the first and loadNextContent
     * appends the rest.
     */
    private List<ContentSet> mContentSetList = new ArrayList<>();
    /**
     * Index in mContentSetList of the page whose next page is requested; it advances after each
     * page is appended.
     */
    private int lastLoadedContentSetCounter = 0;
    private MovieClipClickHandler movieClipClickHandler;
    private CategoryClipClickHandler categoryClipClickHandler;
    /**
     * Set by getItem near a page end and cleared once loadNextContent starts a request.
     */
    private boolean loadNext = false;
    private ContentSet continueWatching;
    private String continueWatchingLabel;
    private String contentLabel;
    private int thumbnailAspectRatio;
    private boolean showAssetTitle = true;

    // Edit-mode adapter without content
    public MobileContentAdapter() {
        // With no pages, spotlights or continue-watching set, getItemCount returns 1, just the
        // content label row.
        isEditMode = true;
        mSpotlights = null;
    }

    public MobileContentAdapter(MovieClipClickHandler movieClipClickHandler, CategoryClipClickHandler categoryClipClickHandler, String label, int thumbnailAspectRatio,ContentSet contentSet, ContentSet spotlights, ContentSet continueWatching, String continueWatchingLabel, boolean showAssetTitle) {
        mContentSetList.add(contentSet);
        mSpotlights = spotlights;
        this.continueWatching = continueWatching;
        this.continueWatchingLabel = continueWatchingLabel;
        this.contentLabel = label;
        this.thumbnailAspectRatio = thumbnailAspectRatio;
        this.showAssetTitle = showAssetTitle;
        isEditMode = false;
        this.movieClipClickHandler = movieClipClickHandler;
        this.categoryClipClickHandler = categoryClipClickHandler;
    }


    @Override
    public int getItemViewType(int position) {
        // && binds tighter than ||, so this matches a label either just before a present
        // continue-watching row or just before the first content item.
        if (hasContinueWatching() && position == (getContinueWatchingIndex() - 1) || position == (getContentStartingIndex() - 1)) {
            return VIEW_TYPE_CONTENT_LABEL;
        } else if (position == getSpotLightIndex() && hasSpotlights()) {
            return VIEW_TYPE_SPOTLIGHT;
        } else if (position == getContinueWatchingIndex() && hasContinueWatching()) {
            return VIEW_TYPE_CONTINUE_WATCHING;
        } else {
            return VIEW_TYPE_CONTENT;
        }
    }

    public boolean updateInProgress(ContentSet contentSet) {
       boolean changed = false;
        boolean hasContinueWatching = hasContinueWatching();
      // Two non-null sets differ when their counts differ, or when any item at the same index is
      // unequal or has a different last position. Otherwise a change is only a null set replaced
      // by a non-null one or the reverse.
      if (continueWatching != null && contentSet != null) {
          if (contentSet.count() != continueWatching.count()) {
              changed = true;
          } else {
             for (int i = 0; i != contentSet.count() && !changed; ++i) {
                MovieClip oldVal = (MovieClip) continueWatching.item(i);
                MovieClip newVal = (MovieClip) contentSet.item(i);
                if (!newVal.equals(oldVal) || oldVal.getLastPosition() != newVal.getLastPosition()) {
                    changed = true;
                }
             }
          }
      } else if(continueWatching != contentSet) {
         changed = true;
      }

       continueWatching = contentSet;
       if (changed) {
           // When the row appears or disappears every later position shifts, so the whole list is
           // refreshed; otherwise only the continue-watching row is redrawn.
           if (hasContinueWatching() != hasContinueWatching) {
               notifyDataSetChanged();
           } else {
               notifyItemChanged(getContinueWatchingIndex());
           }
       }
      return changed;

   }

   @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for a view type outside the four that getItemViewType returns.
        RecyclerView.ViewHolder vh = null;
        if (viewType == VIEW_TYPE_CONTENT_LABEL) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mobile_content_list_label, null);
            MobileContentLabelViewHolder mciv = new MobileContentLabelViewHolder(view);
            vh = mciv;
        } else if (viewType == VIEW_TYPE_CONTENT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_item, null);
            MobileContentViewHolder mcv = new MobileContentViewHolder(movieClipClickHandler, categoryClipClickHandler, view);
            vh = mcv;
        } else if (viewType == VIEW_TYPE_SPOTLIGHT) {
            MobileSpotlightWidget spotlightWidget = new MobileSpotlightWidget(parent.getContext());
            spotlightWidget.setListener(movieClipClickHandler);
            vh = new MobileContentSpotlightViewHolder(spotlightWidget);

        } else if (viewType == VIEW_TYPE_CONTINUE_WATCHING) {
            MobileInProgressWidget inProgressWidget = new MobileInProgressWidget(parent.getContext());
            inProgressWidget.setListener(movieClipClickHandler);
            vh = new MobileContentInProgressViewHolder(inProgressWidget);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final int viewType = getItemViewType(position);
        if (viewType == VIEW_TYPE_CONTENT_LABEL) {
            MobileContentLabelViewHolder mclh = ((MobileContentLabelViewHolder) holder);
            // The two label rows share a view type, so the position decides which text is shown.
            if (position == (getContinueWatchingIndex() - 1)) {
                mclh.update(continueWatchingLabel);
            } else if(position == (getContentStartingIndex() - 1)) {
                mclh.update(contentLabel);
            } else {
                Log.e(TAG, " Unknown type of VIEW_TYPE_CONTENT_LABEL for position " + position);
            }
        } else if (viewType == VIEW_TYPE_CONTENT) {
            final MobileContentViewHolder vh = (MobileContentViewHolder) holder;
            if (isEditMode) {
                vh.updateEditMode(position);
            } else {
                // A flag set by getItem during an earlier bind starts the page request here,
                // before the item is looked up.
                if (loadNext) {
                    loadNextContent();
                }
                // The second argument is the number of content items, the total count minus the
                // rows before the content.
                vh.update(getItem(position), getItemCount() - getContentStartingIndex(), showAssetTitle);
            }
        } else if (viewType == VIEW_TYPE_SPOTLIGHT) {
            MobileContentSpotlightViewHolder vh = (MobileContentSpotlightViewHolder) holder;
            vh.update(mSpotlights);
        } else if (viewType == VIEW_TYPE_CONTINUE_WATCHING) {
            MobileContentInProgressViewHolder vh = (MobileContentInProgressViewHolder) holder;
            vh.update(continueWatching, thumbnailAspectRatio);
        }
    }

    /**
     * Walks the pages, moving position past each page's count until the page holding index is
     * found, and returns null past the end. Example: with content starting at 4 and a first page
     * of 20 items, index 9 returns item 5 of that page, and index 14, which is 10 before the page
     * end, sets loadNext.
     */
    public OmsObj getItem(int index) {
        int position = getContentStartingIndex();

        for (ContentSet cs : mContentSetList) {
            if ((( index - position) == ((cs.count() - GET_NEXT_INDEX_FACTOR)) && loadNext == false)) {
                loadNext = true;
            }

            if ((cs.count() + position) > index) {
                return cs.item(index - position);


            } else {
                position += cs.count();
            }
        }

        return null;
    }

    @Override
    public int getItemCount() {
        // Rows before the content plus the items of every loaded page.
        int count = getContentStartingIndex();
        for (ContentSet cs : mContentSetList) {
            count += cs.count();
        }
        return count;
    }

    public boolean hasSpotlights() {
        return mSpotlights != null && mSpotlights.count() > 0;
    }

    public boolean hasContinueWatching() {
        return (continueWatching != null && continueWatching.count() > 0);
    }


    public void loadNextContent() {
        // Only the most recently appended page is asked for more, and only when it reports a next
        // page; loadNext is cleared as soon as the request starts.
        if (mContentSetList.get(lastLoadedContentSetCounter).hasNext()) {
            mContentSetList.get(lastLoadedContentSetCounter).getNextPage(new Channel.OnRemoteResultListener() {
                @Override
                public void onResult(OmsObj omsObj, Exception e) {
                    // On failure nothing is appended and the page counter does not advance.
                    if (e != null || !(omsObj instanceof ContentSet)) {
                        Log.e(TAG, "Failed to load next content page", e);
                        return;
                    }
                    // Read before the new page is added, so it is the position of the page's first
                    // item.
                    final int bufferedIndex = getItemCount();
                    final ContentSet mNextSet = (ContentSet) omsObj;
                    mContentSetList.add(mNextSet);
                    if (mContentSetList.size() > 1) {
                        notifyItemRangeInserted(bufferedIndex, mNextSet.count());
                    } else {
                        notifyItemRangeInserted(mContentSetList.get(0).count(), mNextSet.count());
                    }
                    lastLoadedContentSetCounter++;
                }
            });
            loadNext = false;
        }

    }

    private int getSpotLightIndex() {
        return hasSpotlights() ? 0 : -1;
    }

    /**
     * With spotlights the order is spotlight 0, label 1, continue watching 2; without them it is
     * label 0, continue watching 1; -1 means there is no row.
     */
    private int getContinueWatchingIndex() {
        return hasContinueWatching() ? ((hasSpotlights()) ? getSpotLightIndex() + 2 : 1) : -1;
    }

    /**
     * One past the last optional row, plus one for the content label. Examples: spotlights and
     * continue watching give 4, spotlights only 2, continue watching only 3, neither 1.
     */
    public int getContentStartingIndex() {
        int contentStartIndex = 0;
        if (hasContinueWatching()) {
            contentStartIndex = getContinueWatchingIndex() + 1;
        } else if (hasSpotlights()) {
            contentStartIndex = getSpotLightIndex() + 1;
        }
        contentStartIndex += 1;
        return contentStartIndex;
    }

    /**
     * Every row except content items spans the full grid width.
     */
    public boolean isFullSpan(int position) {
        return getItemViewType(position) != VIEW_TYPE_CONTENT;
    }

}
