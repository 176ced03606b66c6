/*
 * Adapts a ContentSet of MovieClip items into rows bound by MobileInProgressViewHolder, and every
 * holder shares one click handler and one aspect ratio. update swaps in a new set and compares old
 * and new item orders, so RecyclerView gets separate remove, insert, move and change notifications
 * it can animate instead of one full refresh. onBindViewHolder and getItemCount both read mSet, so
 * the new set is stored before any notification fires.
 */
package com.evtato.lucasoiltv.android.mobile.widgets.content.inprogress;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.mobile.widgets.MovieClipClickHandler;

import java.util.ArrayList;

public class MobileInProgressListAdapter extends RecyclerView.Adapter {
  private final MovieClipClickHandler movieClipClickHandler;
  private ContentSet mSet;
  final private int aspectRatio;

  public
  MobileInProgressListAdapter(ContentSet set, MovieClipClickHandler movieClipClickHandler, int aspectRatio) {
    mSet = set;
    this.movieClipClickHandler = movieClipClickHandler;
    this.aspectRatio = aspectRatio;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    final View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mobile_inprogress_item, null);
    final MobileInProgressViewHolder holder = new MobileInProgressViewHolder(movieClipClickHandler, layoutView, aspectRatio);
    return holder;
  }

  @Override
  public
  void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    final MobileInProgressViewHolder spotlightHolder = (MobileInProgressViewHolder)holder;
    // Every item is cast to MovieClip, so an item of any other type throws here.
    final MovieClip clipItem = (MovieClip)mSet.item(position);
    spotlightHolder.update(clipItem);
  }

  /*
      Returns true if changed
   */

  public
  boolean update(ContentSet set) {
    final ContentSet oldSet = mSet;
    mSet = set;

    boolean hasChanged;
    // With a null on either side there is nothing to compare item by item, so the whole list is
    // refreshed and reported as changed.
    if (oldSet == null || set == null)
    {
      mSet = set;
      notifyDataSetChanged();
      hasChanged = true;
    }
    else
    {
      // tempList mirrors the order RecyclerView has been told about so far, which keeps every
      // notified index consistent. Example: old [A,B,C], new [C,A]: B is removed at 1, leaving
      // [A,C]; C is found at 1 and moved to 0, giving [C,A]; A already sits at 1, so only its
      // lastPosition is compared.
      final ArrayList<OmsObj> tempList = oldSet.toArray();
      hasChanged = false;
      //  Remove defunct items
      for (int i = 0; i < tempList.size(); i++) {
        if (mSet.contains(tempList.get(i)) == -1) {
          notifyItemRemoved(i);
          // Stepping i back after the removal stops the next element, which has shifted into slot
          // i, from being skipped.
          tempList.remove(i--);
          hasChanged = true;
        }
      }

      //  Add new items
      for (int i = 0; i != set.count(); ++i) {
        MovieClip newItem = (MovieClip) set.item(i);
        int oldItemIndex = tempList.indexOf(newItem);
        if (oldItemIndex == -1) {
          //  No such item
          notifyItemInserted(i);
          // The insert index is clamped to the list size, so an index beyond the end appends
          // instead of throwing.
          tempList.add(i < tempList.size() ? i : tempList.size(), newItem);
          hasChanged = true;
        }
        else if (oldItemIndex != i) {
          //  Move the item and refresh its contents
          notifyItemMoved(oldItemIndex, i);
          notifyItemChanged(i);

          tempList.remove(oldItemIndex);
          tempList.add(i < tempList.size() ? i : tempList.size(), newItem);
          hasChanged = true;
        }
        else {
          // A clip that stays in the same slot is refreshed only when its playback position
          // differs, and this alone does not set hasChanged.
          if (newItem.getLastPosition() != (((MovieClip)tempList.get(i)).getLastPosition())) {
            notifyItemChanged(i);
          }
        }
      }
    }
    return hasChanged;
  }

  @Override
  public
  int getItemCount() {
    return mSet == null ? 0 : mSet.count();
  }



}
