/*
 * Shows a category's content, and optionally the viewer's continue-watching list, in a
 * RecyclerView carousel. Each restore of view state starts a load that counts pending remote
 * requests in notLoadedCount. Each callback that finishes a request decrements the count and calls
 * onLoaded, which builds the adapter only once the count is zero. The layout manager's scroll
 * state is captured on pause and on save, then reapplied after the adapter is set.
 */
package com.evtato.lucasoiltv.android.mobile.widgets.content;

import android.os.Bundle;
import android.os.Parcelable;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.commonlib.utils.ErrorUtils;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.mobile.MobileContentActivity;
import com.evtato.lucasoiltv.android.mobile.widgets.CategoryClipClickHandler;
import com.evtato.lucasoiltv.android.mobile.widgets.content.carousel.MobileCarouselAdaptor;

public class MobileCarouselFragment extends AbstractContentFragment implements CategoryClipClickHandler {

   private static final String STATE_KEY = "STATE";

   private RecyclerView mRecyclerView;
   private ContentSet mContinueWatching;
   /**
    * Scroll state to reapply once the carousel is built, taken from the saved bundle or from the
    * last onPause.
    */
   private Parcelable mState;
   /**
    * Remote requests still outstanding for the current load; the carousel is built only when this
    * returns to zero.
    */
   private int notLoadedCount;

   @Nullable
   @Override
   public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
      if (savedInstanceState != null && savedInstanceState.containsKey(STATE_KEY)) {
         mState = savedInstanceState.getParcelable(STATE_KEY);
      }
      init();
      mRecyclerView = (RecyclerView) inflater.inflate(R.layout.mobile_carousel_fragment, container, false);
      return mRecyclerView;
   }

   private void load() {
      showProgress(true);
      // Reset so each new load counts only its own requests; with continue-watching on and an
      // empty category it rises to 2, the first callback leaves 1, and the second reaches 0 and
      // builds the carousel.
      notLoadedCount = 0;
      if (mShowContinueWatching) {
         notLoadedCount++;
         Channel.getInstance().getContinueWatchingList(new Channel.OnRemoteResultListener() {
            @Override
            public void onResult(OmsObj result, Exception fatal) {
               if (OmsObj.isApiSuccess(result)) {
                  mContinueWatching = (ContentSet) result;
               } else {
                  ErrorUtils.postWarnError(getContext(), fatal);
               }
               // the category's content shows with or without the viewer's videos in progress
               notLoadedCount--;
               onLoaded();
            }
         });
      }
      // Content already present needs no request, so onLoaded is called at once and builds the
      // carousel unless continue-watching is still pending.
      if (mCategory.getContentSet() != null && mCategory.getContentSet().count() > 0) {
         onLoaded();
      } else {
         notLoadedCount++;
         mCategory.load(new Channel.OnRemoteResultListener() {
            @Override
            public void onResult(OmsObj result, Exception fatal) {
               if (OmsObj.isApiSuccess(result)) {
                  // Only a successful category load lowers the count, so the carousel is never
                  // built without the category's content.
                  notLoadedCount--;
                  onLoaded();
               } else {
                  ErrorUtils.postWarnError(getContext(), fatal);
               }
            }
         });
      }
   }

   private void onLoaded() {
      if (notLoadedCount == 0) {
         showProgress(false);
         mRecyclerView.setAdapter(new MobileCarouselAdaptor(mCategory, mContinueWatching, this, this));
         // Restored after setAdapter so the saved position applies to the new items.
         if (mState != null) {
            mRecyclerView.getLayoutManager().onRestoreInstanceState(mState);
         }
      }
   }

   @Override
   public void categorySelected(Category category, boolean hasChildren) {
      ((MobileContentActivity) getActivity()).showCategory(category, false);
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      // The view may not exist yet when state is saved.
      if (mRecyclerView != null) {
         outState.putParcelable(STATE_KEY, mRecyclerView.getLayoutManager().onSaveInstanceState());
      }
   }

   @Override
   public void onViewStateRestored(Bundle savedInstanceState) {
      super.onViewStateRestored(savedInstanceState);
      // Loading here runs after onCreateView, so mRecyclerView is already set when onLoaded uses
      // it.
      load();
   }

   @Override
   public void onPause() {
      super.onPause();
      // Keeps the scroll position for the next load even when no bundle is passed back.
      mState = mRecyclerView.getLayoutManager().onSaveInstanceState();
   }
}
