/*
 * Presents a list of ContentSets as one flat, position-indexed sequence of MovieClip cards for a
 * gallery. getCount sums the set sizes and getItem maps a flat position back to its set and local
 * index. getView and loadDetailedView both use getItem to fill the thumbnail, label text and live
 * badge of a card. getItemWidth derives a card's pixel width from the clip's thumbnail aspect code
 * and the row height, minus the title strip when titles are shown.
 */
package com.welrino.template.ui.gallery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.commonlib.image.AsyncImageView;
import com.cisco.infinitevideo.internal.AppConsts;
import com.evtato.lucasoiltv.android.App;
import com.evtato.lucasoiltv.android.CustomColorUtils;
import com.evtato.lucasoiltv.android.R;

import java.util.Iterator;
import java.util.List;

public class CardAdapter extends BaseAdapter
{
    protected Context mCtx;
    private List<ContentSet> mVideoCards;
    /**
     * Height of the title strip in pixels, read once in the constructor and taken off the row
     * height in getItemWidth.
     */
    private int mTxtHeight;
    /**
     * Stays -1 unless the second constructor sets it, so getTotalAvailable falls back to getCount.
     */
    private int totalCount = -1;
    protected boolean mShowAssetTitles = true;
    public CardAdapter(Context ctx, List<ContentSet> setArray, boolean showAssetTitles) 
    {
        mCtx = ctx;
        mVideoCards = setArray;
        mShowAssetTitles = showAssetTitles;
        mTxtHeight = (int)mCtx.getResources().getDimension(R.dimen.gallery_card_title_height);
    }
    
    /**
     * Titles are always shown here; totalCount is the number reported by getTotalAvailable when it
     * is positive.
     */
    public CardAdapter(Context ctx, List<ContentSet> setArray, int totalCount) 
    {
        this(ctx, setArray, true);
        this.totalCount = totalCount;
    }

    @Override
    public int getCount() 
    {
        // Recomputed on every call by summing each set's count, so items appended to a set are
        // picked up without notifying the adapter.
        int sum = 0;
        for (int ii=0; ii < mVideoCards.size(); ii++) 
        {
            sum += mVideoCards.get(ii).count();
        }
        return sum;
    }
    
    public int getTotalAvailable() {
        return (totalCount > 0 ? totalCount : getCount());
    }

    @Override
    public Object getItem(int position) 
    {
        // Walks the sets, adding each set's count to offset until the position falls inside one;
        // for counts 3 and 5, position 4 skips the first set (offset 3) and returns item 1 of the
        // second. Positions past the end return null.
        int offset = 0;
        Iterator<ContentSet> it = mVideoCards.iterator();
        while (it.hasNext()) {
            ContentSet set = it.next();
            if (set.count() + offset > position) {
                return (MovieClip)set.item(position - offset);
            }
            offset += set.count();
        }
        return null;
    }

    @Override
    public long getItemId(int position) 
    {
        return 0;
    }

    @SuppressLint("InflateParams") 
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) 
    {
        // re-used, rather than allocating, a new view
        if (view == null) 
        {
            // Inflation happens only when the gallery hands in no view to reuse; a reused card is
            // fully overwritten below.
            LayoutInflater li = (LayoutInflater)mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = li.inflate(R.layout.gallery_card, null);
        }
        
        MovieClip video = (MovieClip)getItem(position);
        AsyncImageView iv = (AsyncImageView) view.findViewById(R.id.thumbnail);
        
        // Load image asynchronously from video model
        iv.setImageBitmapAsync(video);
        TextView tv = (TextView)view.findViewById(R.id.labelView);

        // The unfocused colour is applied here; loadDetailedView applies the focused colour.
        CustomColorUtils.setTvButtonColor(tv, false);

        // For one specific channel code, spotlight clips get an empty label.
        if (AppConsts.CHANNEL_CODE.equals("UCHYK8DW") && video.isSpotlight()) {
            tv.setText("");
        } else if (App.isNfl()){
            // NFL Only
            tv.setText(video.getTitle() + "\n" + video.getDescription());
            tv.setSingleLine(false);
            // Multi-line title and description need equal margins on all four sides, taken from
            // the text_margin_left dimension.
            MarginLayoutParams mlp = (MarginLayoutParams) tv.getLayoutParams();

            int i = (int)mCtx.getResources().getDimension(R.dimen.text_margin_left);
            mlp.rightMargin = i;
            mlp.leftMargin = i;
            mlp.bottomMargin = i;
            mlp.topMargin = i;
            tv.setLayoutParams(mlp);

        } else { 
            // Visibility is set in both branches because a recycled view may carry the state of
            // another card.
            if (!mShowAssetTitles) 
            {
                tv.setVisibility(View.GONE);
            } else
                tv.setVisibility(View.VISIBLE);
        
            tv.setText(video.getTitle());
        }

        showLiveBadge(view, video);

        return view;
    }
    
    /**
     * Restyles an already bound card as the selected one: image size depends on whether titles are
     * shown, the label gets the focused colour and takes focus, and the delete button is tinted to
     * match.
     */
    public void loadDetailedView (View root, MovieClip video, int selectedItem, CardGallery.OnItemSelectedListener listener) 
    {
        AsyncImageView iv = (AsyncImageView) root.findViewById(R.id.thumbnail);
        
        // Load detailed view as asynchronously
        iv.setImageBitmapAsync(video);

        // Without titles the image fills the card; with titles it is placed above the text area.
        if (!mShowAssetTitles)
        {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
            iv.setLayoutParams(params);
        } else
        {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ABOVE, R.id.textViewArea);
            iv.setLayoutParams(params);
        }
        
        TextView tv = (TextView)root.findViewById(R.id.labelView);

        if (AppConsts.CHANNEL_CODE.equals("UCHYK8DW") && video.isSpotlight()) {
            tv.setText("");
        } else if (App.isNfl()){
            // NFL Only
            tv.setText(video.getTitle() + "\n" + video.getDescription());
            tv.setSingleLine(false);
            MarginLayoutParams mlp = (MarginLayoutParams) tv.getLayoutParams();

            int i = (int)mCtx.getResources().getDimension(R.dimen.text_margin_left);
            mlp.rightMargin = i;
            mlp.leftMargin = i;
            mlp.bottomMargin = i;
            mlp.topMargin = i;
            tv.setLayoutParams(mlp);

        } else if (mShowAssetTitles) {
            tv.setText(video.getTitle());
        }

        CustomColorUtils.setTvButtonColor(tv, true);
        tv.requestFocus();
        
        TextView tv1 = (TextView)root.findViewById(R.id.delBtn);
        CustomColorUtils.setTvButtonColor(tv1, true);
        showLiveBadge(root, video);
    }

    /**
     * Index -1 returns the portrait dimension. Ratio codes map 3 to 1:1, 2 to 2:3, 1 to 16:9 and 0
     * to 23:9; a row height of 300 with a 40 px title strip and code 1 gives 260*16/9 = 462. A
     * null item or an unknown code returns 0.
     */
    public int getItemWidth(int index, int viewHeight)
    {
        int ratio;
        if (index == -1) {
            return((int) mCtx.getResources().getDimension(R.dimen.gallery_portrait));
        }
        MovieClip item = (MovieClip)getItem(index);
        if (item != null) {
            ratio = item.getThumbnailAspectRatio();
            if (item.isSpotlight()) {
                String spurl = item.getSpotlightUrl();
                // A spotlight with a real spotlight URL (not empty and not the text "null") is
                // forced to the widest 23:9 format.
                if (spurl != null && !spurl.equalsIgnoreCase("null") && !spurl.isEmpty()) ratio = 0;
            }
            if (mShowAssetTitles) viewHeight -= mTxtHeight;
            switch (ratio) {
             case 3:
                 return viewHeight * 1/1;
             case 2:
                 return viewHeight * 2/3;
             case 1:
                 return viewHeight * 16/9;
             case 0:
                 return viewHeight * 23/9;
             default:
                 break;
            }
        }
        return(0);
    }

    void showLiveBadge(View root, MovieClip video) {
        ImageView liveBadge = (ImageView) root.findViewById(R.id.featured_live_badge_image);
        // Reset to invisible first so a recycled card never keeps a badge from a previous clip;
        // the badge shows only for live clips outside NFL builds.
        liveBadge.setVisibility(View.INVISIBLE);

        if (video.isLive() && !App.isNfl())
            liveBadge.setVisibility(View.VISIBLE);

    }
}
