/*
 * Supplies the related-content grid. Each position is one MovieClip from the wrapped ContentSet,
 * shown in a MobileRelatedViewHolder inflated from the content_item layout. Item count and
 * positions come straight from the set, and every holder reports clicks to the one listener given
 * at construction.
 */
package com.evtato.lucasoiltv.android.mobile.widgets.details.related;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.MovieClip;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.mobile.widgets.MovieClipClickHandler;

public class MobileRelatedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ContentSet mSet;
    private MovieClipClickHandler mListener;

    public MobileRelatedRecyclerViewAdapter(MovieClipClickHandler listener, ContentSet set ){
        mSet = set;
        mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_item, null);
        MobileRelatedViewHolder mRelatedViewHolder = new MobileRelatedViewHolder(mListener, layoutView);
        return mRelatedViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder view, int position) {
        MobileRelatedViewHolder mRelatedHolder = (MobileRelatedViewHolder) view;
        // Every item in the set must be a MovieClip, or this cast throws ClassCastException.
        MovieClip clip = (MovieClip) mSet.item(position);
        // Holders are reused, so update replaces whatever clip the holder showed before.
        mRelatedHolder.update(clip);
    }

    @Override
    public int getItemCount() {
        return mSet.count();
    }
}
