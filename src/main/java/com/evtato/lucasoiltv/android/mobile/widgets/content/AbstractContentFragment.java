/*
 * Creates the fragment that shows one category and passes it the category and a continue-watching
 * flag as fragment arguments. newInstance picks the carousel subclass when the category uses a
 * grid layout and the original category has subcategories, and the plain content subclass
 * otherwise. Subclasses call init to copy those arguments into mCategory and
 * mShowContinueWatching. onResume reports the category to the content activity and posts a
 * screen-tracking event.
 */
package com.evtato.lucasoiltv.android.mobile.widgets.content;

import android.os.Bundle;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.internal.AppConsts;
import com.evtato.lucasoiltv.android.AbstractMobileFragment;
import com.evtato.lucasoiltv.android.mobile.MobileContentActivity;

public abstract class AbstractContentFragment extends AbstractMobileFragment {

   private static final String KEY_CATEGORY = "category";
   private static final String KEY_SHOW_CONTINUE_WATCHING = "show_continue_watching";

   protected Category mCategory;
   protected boolean mShowContinueWatching;

   public static AbstractContentFragment newInstance(Category category, Category orginalCategory) {
      AbstractContentFragment fragment;
      // Grid layouts with sub categories are shown as a carousel
      if (!category.isGridLayout() || !orginalCategory.hasSubCategories(false, false)) {
         fragment = new MobileContentFragment();
      } else {
         fragment = new MobileCarouselFragment();
      }

      boolean showContinueWatching;
      // The row is shown only for a logged-in user, and only where the configured location
      // matches: the favorites system category for the favorites location, or a home category for
      // the home-page location.
      if (!Channel.getInstance().hasLoggedIn()) {
         showContinueWatching = false;
      } else if (category.getCategoryType() == Category.SYSCAT_FAVORITES && AppConsts.getContinueWatchingLocation() == AppConsts.CONTINUE_WATCHING_FAVORITES) {
         showContinueWatching = true;
      } else if (isHomeCategory(category) && AppConsts.getContinueWatchingLocation() == AppConsts.CONTINUE_WATCHING_HOME_PAGE) {
         showContinueWatching = true;
      } else {
         showContinueWatching = false;
      }

      Bundle bundle = new Bundle();
      bundle.putParcelable(KEY_CATEGORY, category);
      bundle.putBoolean(KEY_SHOW_CONTINUE_WATCHING, showContinueWatching);
      fragment.setArguments(bundle);
      return fragment;
   }

   private static boolean isHomeCategory(Category category) {
      // A category counts as home when contains on the set from getCategorySet(true) returns -1.
      return Channel.getInstance().getCategorySet(true).contains(category) == -1;
   }

   @Override
   public void onResume() {
      super.onResume();
      // If we are in the content activity (Not the home Activity)
      if (getActivity() instanceof MobileContentActivity) {
         ((MobileContentActivity) getActivity()).onShowCategory(mCategory);
      }
      Channel.getInstance().postScreenTrack(mCategory);
   }

   /**
    * Must run before mCategory is read; both subclasses call it from onCreateView, which comes
    * before onResume.
    */
   protected void init() {
      mCategory = (Category) getArguments().getParcelable(KEY_CATEGORY);
      mShowContinueWatching = getArguments().getBoolean(KEY_SHOW_CONTINUE_WATCHING);
   }
}
