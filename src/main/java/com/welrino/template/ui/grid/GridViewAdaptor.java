/*
 * Supplies a grid with movie clips merged from a content set and a category's spotlight set, plus
 * an optional trailing tile. The constructor copies both sets into a sorted set, drops earlier
 * entries that share a spotlight clip's id, and then freezes the result into a list. getCount,
 * getItem and getView all index that list. A position equal to the list size is the extra see-all
 * or see-more tile.
 */
package com.welrino.template.ui.grid;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.commonlib.image.AsyncImageView;
import com.cisco.infinitevideo.internal.AppConsts;
import com.evtato.lucasoiltv.android.CustomColorUtils;
import com.evtato.lucasoiltv.android.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

public class GridViewAdaptor extends BaseAdapter {
    /**
     * Sorted, de-duplicated clips in display order; the list is not changed after construction.
     */
    ArrayList<SortedMovieClip> mVideos;
    private Context mCtx;
    private boolean mSeeMore = false, mSeeAll = false;

    public GridViewAdaptor(Context ctx, ContentSet cs, Category catgeory, boolean seeMore, boolean seeAll) {
        mCtx = ctx;
        // The TreeSet uses MovieClipSorter for both order and equality, so when two entries
        // compare as 0 (same spotlight flag, position and id) only the first one added is kept.
        SortedSet<SortedMovieClip> videos = new TreeSet<>(new MovieClipSorter());
        for (int ii = 0; ii != cs.count(); ++ii) {
            // Each clip keeps its index in the content set as its sort position.
            SortedMovieClip clip = new SortedMovieClip((MovieClip) cs.item(ii), ii);
            videos.add(clip);
        }
        for (int ii = 0; ii != catgeory.getSpotlightSet().count(); ++ii) {
            SortedMovieClip clip = new SortedMovieClip((MovieClip) catgeory.getSpotlightSet().item(ii), ii);
            // Any clip already present with this spotlight clip's id is removed first, so the
            // spotlight copy replaces it. The copy carries its index in the spotlight set as its
            // position; for example, content ids [5,7] with spotlight id [7] leave one entry for
            // id 7, at position 0.
            for (Iterator<SortedMovieClip> it = videos.iterator(); it.hasNext(); ) {
                if (it.next().clip.getId() == clip.clip.getId()) {
                    it.remove();
                }
            }
            videos.add(clip);
        }

        mVideos = new ArrayList<>(videos);
        mSeeMore = seeMore;
        mSeeAll = seeAll;
    }


    public int getCount() {
        // One extra slot is counted for the trailing tile when either flag is set, so 4 clips with
        // seeAll give 5 cells.
        int count = mVideos == null ? 0 : mVideos.size();
        if (mSeeAll || mSeeMore) {
            ++count;
        }
        return count;
    }


    public Object getItem(int position) {
        // Returns null for the trailing tile position, which getItemId turns into -1.
        return position < mVideos.size() ? mVideos.get(position).clip : null;
    }


    public long getItemId(int position) {
        MovieClip clip = (MovieClip) getItem(position);
        return clip != null ? clip.getId() : -1;
    }


    public View getView(int position, View convertView, ViewGroup parent) {
        return createNonFeaturedItem(convertView, position);
    }

    private View createNonFeaturedItem(View convertView, int position) {
        if (convertView == null) {
            LayoutInflater li = (LayoutInflater) mCtx
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflates only when no recycled view is passed; a recycled view still holds both
            // orientation variants, and their visibility is reset below.
            convertView = li.inflate(R.layout.grid_item, null);
        }

        View view;
        // Shows the landscape variant when AppConsts.ORIENTATION is 1 and the portrait one
        // otherwise, hiding the other so a recycled cell never shows both.
        if (AppConsts.ORIENTATION == 1) {
            view = convertView.findViewById(R.id.grid_item_land);
            view.setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.grid_item_port).setVisibility(View.GONE);
        } else {
            view = convertView.findViewById(R.id.grid_item_port);
            view.setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.grid_item_land).setVisibility(View.GONE);
        }
        AsyncImageView thumb = (AsyncImageView) view.findViewById(R.id.gridImage);

        TextView title = (TextView) view.findViewById(R.id.gridTitle);
        ImageView liveBadge = (ImageView) view.findViewById(R.id.featured_live_badge_image);

        // The position just past the clips is the trailing tile: it gets a blank title, no live
        // badge, and the see-all image if mSeeAll is set, else the see-more image.
        if (position == mVideos.size()) {
            title.setText("");
            title.setFocusable(false);
            liveBadge.setVisibility(View.INVISIBLE);
            if (mSeeAll) {
                thumb.setImageDrawable(mCtx.getResources().getDrawable(R.drawable.see_all_land));
            } else {
                thumb.setImageDrawable(mCtx.getResources().getDrawable(R.drawable.see_more_land));
            }
        } else {
            // A failure while binding a clip is logged and the view is still returned, so it may
            // keep content from its recycled use.
            try {
                MovieClip video = mVideos.get(position).clip;

                title.setText(video.getTitle());
                CustomColorUtils.setTabletTitleColor(title);
                title.setMovementMethod(new ScrollingMovementMethod());
                title.setFocusable(false);
                // The badge is hidden first so a cell recycled from a live clip does not keep it
                // for a non-live one.
                liveBadge.setVisibility(View.INVISIBLE);
                if (video.isLive()) {
                    liveBadge.setVisibility(View.VISIBLE);
                }

                thumb.setImageBitmapAsync(video);
            } catch (Exception ex) {
                Log.d(GridViewAdaptor.class.getName(), "createNonFeaturedItem()", ex);
            }
        }

        return convertView;
    }

    private class SortedMovieClip {
        /**
         * Index within the source set the clip came from, used as the secondary sort key.
         */
        private final int position;
        private final MovieClip clip;

        private SortedMovieClip(MovieClip clip, int position) {
            this.clip = clip;
            this.position = position;
        }
    }

    private class MovieClipSorter implements Comparator<SortedMovieClip> {
        @Override
        public int compare(SortedMovieClip lhs, SortedMovieClip rhs) {
            // Clips whose isSpotlight() is true come before those where it is false, then clips
            // are ordered by source position, then by id. For example, a spotlight clip at
            // position 3 precedes a non-spotlight clip at position 0.
            int order = lhs.clip.isSpotlight() && !rhs.clip.isSpotlight() ? -1 :
                    rhs.clip.isSpotlight() && !lhs.clip.isSpotlight() ? 1 :
                            lhs.position - rhs.position;
            return order != 0 ? order :
                    lhs.clip.getId() < rhs.clip.getId() ? -1 :
                            lhs.clip.getId() > rhs.clip.getId() ? 1 : 0;
        }
    }
}
