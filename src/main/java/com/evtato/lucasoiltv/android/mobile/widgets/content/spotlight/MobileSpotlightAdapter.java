/*
 * Feeds spotlight clips to a horizontal RecyclerView as code-built ImageViews and makes a set with
 * more than one clip appear endless. getItemCount reports a very large count and onBindViewHolder
 * maps each position back onto the set with a modulo. getItemOffset and getItemWidth give
 * MobileSpotlightWidget the pixel values it needs to centre an item and to advance exactly one
 * item on tablets or in landscape.
 */
package com.evtato.lucasoiltv.android.mobile.widgets.content.spotlight;

import android.content.Context;
import android.os.Build;
import androidx.recyclerview.widget.RecyclerView;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.MovieClip;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.mobile.UIUtils;
import com.evtato.lucasoiltv.android.mobile.widgets.MovieClipClickHandler;

/**
 * Adapter for the spotlight items.
 */
public class MobileSpotlightAdapter extends RecyclerView.Adapter<MobileSpotlightViewHolder> {

    private final ContentSet mSet;
    private final MovieClipClickHandler mListener;


    public MobileSpotlightAdapter(ContentSet set, MovieClipClickHandler listener) {
        mSet = set;
        mListener = listener;
    }

    @Override
    public MobileSpotlightViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
              ViewGroup.LayoutParams.WRAP_CONTENT,
              ViewGroup.LayoutParams.WRAP_CONTENT);
        // On a tablet or in landscape, each side gets half the margin horizontally, so two
        // neighbouring items end up a full margin apart, while top and bottom get the full margin.
        if (UIUtils.isTablet() || !UIUtils.isScreenOrientationPortrait()) {
            int margin = parent.getContext().getResources().getDimensionPixelSize(R.dimen.mobile_spotlight_margin);
            params.setMargins(margin / 2, margin, margin / 2, margin);
        }

        params.width = UIUtils.getSpotlightWidth();
        params.height = UIUtils.getSpotlightHeight();

        imageView.setLayoutParams(params);
        imageView.setClickable(true);
        // View.setForeground exists only from API 23, so older devices get no pressed-state
        // ripple.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            TypedValue outValue = new TypedValue();
            imageView.getContext().getTheme().resolveAttribute(R.attr.selectableItemBackground, outValue, true);
            imageView.setForeground(imageView.getResources().getDrawable(outValue.resourceId, imageView.getContext().getTheme()));
        }
        return new MobileSpotlightViewHolder(mListener, imageView);
    }

    @Override
    public void onBindViewHolder(MobileSpotlightViewHolder holder, int position) {
        // Positions wrap around the set; with 3 clips, position 5000 shows clip 5000 % 3 = 2.
        int clipPosition = position % mSet.count();
        holder.update((MovieClip)mSet.item(clipPosition));
    }

    @Override
    public int getItemCount() {
        // More than one clip reports MAX_SIZE positions so the list seems to loop; with 0 or 1
        // clips the real count is used and nothing repeats.
        return mSet.count() > 1 ? MobileSpotlightWidget.MAX_SIZE : mSet.count();
    }

    public int getItemOffset(Context context) {
        int offset;
        if (UIUtils.isTablet() || !UIUtils.isScreenOrientationPortrait()) {
            int itemWidth = UIUtils.getSpotlightWidth() + context.getResources().getDimensionPixelSize(R.dimen.mobile_spotlight_margin);
            // This centres an item on screen: with a 1080 px screen, an 800 px spotlight and a 40
            // px margin, the item takes 840 px and the offset is (1080 - 840) / 2 = 120.
            offset = ((int) UIUtils.getScreenWidth() - itemWidth) / 2;
        } else {
            offset = 0;
        }
        return offset;
    }

    public int getItemWidth(Context context) {
        int offset;
        if (UIUtils.isTablet() || !UIUtils.isScreenOrientationPortrait()) {
            offset = UIUtils.getSpotlightWidth() + context.getResources().getDimensionPixelSize(R.dimen.mobile_spotlight_margin);
        } else {
            // In phone portrait no margins are applied, so one step is just the spotlight width.
            offset = UIUtils.getSpotlightWidth();
        }
        return offset;
    }
}
