/*
 * Shows a category's content, spotlights and optional continue-watching row in a
 * MobileContentWidget. On each resume, loadCategory either loads everything through a fresh
 * DataLoader or, when content is already shown, only refreshes the continue-watching row.
 * DataLoader runs the content request and the continue-watching request side by side and reports
 * once through its monitor after both finish. The fragment then hands the results to the widget if
 * it is still attached. Favorites changes trigger a full reload.
 */
package com.evtato.lucasoiltv.android.mobile.widgets.content;

import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.commonlib.utils.ErrorUtils;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.common.ContentChangeEvent;
import com.evtato.lucasoiltv.android.mobile.MobileContentActivity;
import com.evtato.lucasoiltv.android.mobile.widgets.CategoryClipClickHandler;

public class MobileContentFragment extends AbstractContentFragment implements CategoryClipClickHandler {

    private MobileContentWidget contentWidget;
    private View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.mobile_fragment_main_content, container, false);
        contentWidget = (MobileContentWidget) view.findViewById(R.id.content_widget);
        contentWidget.setListener(this, this);
        init();
        return view;
    }

    @Override
    public void onDestroyView() {
        view = null;
        // Clears the widget's listeners before dropping it, so it no longer calls back into this
        // fragment after its view is gone.
        contentWidget.setListener(null, null);
        contentWidget = null;
        super.onDestroyView();
    }

    public void loadCategory() {
        if (contentWidget != null) {
            if (mCategory == null) {
                // With no category the widget is given empty content, with titles shown and
                // category type -1.
                contentWidget.setContent(null, 0, null, null, null, true, -1);
            } else {
                // A full load runs only when the widget has nothing yet; otherwise content already
                // shown just gets its continue-watching row refreshed, if enabled.
                if (!contentWidget.hasContent()) {
                    loadAsync(mCategory);
                } else if (mShowContinueWatching) {
                    refreshContinueWatching(true);
                }
            }
        }
    }

    @Override
    public void categorySelected(Category category, boolean hasChildren) {
        ((MobileContentActivity) getActivity()).showCategory(category, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadCategory();
    }

    @Override
    public void onContentChangeEvent(ContentChangeEvent contentChangeEvent) {
        super.onContentChangeEvent(contentChangeEvent);
        // Any favorite added reloads every category, but a removal reloads only the favorites
        // system category.
        if (mCategory != null && ( contentChangeEvent == ContentChangeEvent.FAVORTIES_ADDED ||
           (contentChangeEvent == ContentChangeEvent.FAVROTIES_REMOVED && mCategory.getCategoryType() == Category.SYSCAT_FAVORITES))) {
            loadAsync(mCategory);
        }
    }

    private void loadAsync(final Category category) {
        showProgress(true);
        final DataLoader dataLoader = new DataLoader();
        dataLoader.load(category, mShowContinueWatching, new DataLoader.DataLoaderMonitor() {
            @Override
            public void dataLoaded(boolean success, ContentSet contentSet, ContentSet spotlights, ContentSet continueWatching, Exception error) {
                // The result can arrive after the fragment is detached; then it is dropped,
                // including any error.
                if (isAdded()) {
                    showProgress(false);
                    if (success) {
                        int ratio = category.getThumbnailAspectRatio();
                        // For favorites the aspect ratio comes from the first clip instead of the
                        // category.
                        if (category.getCategoryType() == Category.SYSCAT_FAVORITES && contentSet != null && contentSet.count() > 0) {
                            ratio = ((MovieClip) contentSet.item(0)).getThumbnailAspectRatio();
                        }
                        if (contentWidget != null) {
                            contentWidget.setContent(category.getLabel(), ratio, contentSet, spotlights, continueWatching, category.showCategoryAssetTitles(), category.getCategoryType());
                        }
                    } else {
                        ErrorUtils.postWarnError(getContext(), error);
                    }
                }
            }
        });
    }

    /**
     * Fetches continue watching after a delay of 800 ms when retry is true and 1000 ms otherwise.
     * If the widget reports no change on the first try, it repeats once with retry false. The
     * no-argument Handler posts to the looper of the calling thread.
     */
    public void refreshContinueWatching(final boolean retry) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new DataLoader().loadInProgress(new DataLoader.DataLoaderMonitor() {
                    @Override
                    public void dataLoaded(boolean success, ContentSet contentSet, ContentSet spotlights, ContentSet continueWatching, Exception error) {
                        if (isAdded() && success && contentWidget != null) {
                            boolean updated = contentWidget.updateInProgress(continueWatching);
                            if (!updated && retry) {
                                refreshContinueWatching(false);
                            }
                        }
                    }
                });
            }
        }, retry ? 800 : 1000);
    }

    /**
     * Joins the content result and the continue-watching result into one callback. Each flag
     * records that one request has finished, and notifyDone fires the monitor only when both are
     * true. A new instance is created for each load, so the fields hold the state of one request.
     */
    private static class DataLoader {
        boolean contiueWatchingLoaded = false;
        boolean contentLoaded = false;
        private boolean success = true;
        private ContentSet content;
        private ContentSet spotlights;
        private Exception error;
        private ContentSet continueWatchingList;

        public void load(Category category, boolean doCW, final DataLoaderMonitor monitor) {
            // Without continue watching its flag starts true, so the content result alone
            // completes the load. When that content is cached, the monitor fires before this
            // method returns.
            contiueWatchingLoaded = doCW ? false : true;
            contentLoaded = false;
            if (category.getCategoryType() == Category.SYSCAT_FAVORITES) {
                loadFavoritesCategory(monitor);
            } else {
                loadCategory(category, monitor);
            }
            if(doCW) {
                loadContinueWatching(monitor);
            }
        }

        public void loadInProgress(final DataLoaderMonitor monitor) {
            // Marks content as done so only the continue-watching result is awaited; content and
            // spotlights stay null and success stays true.
            contentLoaded = true;
            loadContinueWatching(monitor);
        }

        private void loadCategory(final Category category, final DataLoaderMonitor monitor) {
            if (category.getContentSet() != null && category.getContentSet().count() > 0) {
                // A category with subcategories shows its category set instead of its clips.
                content = category.hasSubCategories(false, false) ? category.getCategorySet(false) : category.getContentSet();
                spotlights = category.getSpotlightSet();
                contentLoaded = true;
                notifyDone(monitor);
            } else {
                category.load(new Channel.OnRemoteResultListener() {
                    @Override
                    public void onResult(OmsObj result, Exception fatal) {
                        if (OmsObj.isApiSuccess(result)) {
                            if (category.hasSubCategories(false, false)) {
                                content = ((Category) result).getCategorySet(false);
                            } else {
                                content = ((Category) result).getContentSet();
                            }
                            spotlights = ((Category) result).getSpotlightSet();
                        } else {
                            // A failed request still marks content done, so the monitor fires with
                            // success false and the error.
                            success = false;
                            error = fatal;
                        }
                        contentLoaded = true;
                        notifyDone(monitor);
                    }
                });
            }
        }

        private void loadFavoritesCategory(final DataLoaderMonitor monitor) {
            Channel.getInstance().getFavoriteList(new Channel.OnRemoteResultListener() {
                @Override
                public void onResult(OmsObj result, Exception fatal) {
                    if (OmsObj.isApiSuccess(result)) {
                        content = (ContentSet) result;
                    } else {
                        success = false;
                        error = fatal;
                    }
                    contentLoaded = true;
                    notifyDone(monitor);
                }
            });
        }

        private void loadContinueWatching(final DataLoaderMonitor monitor) {
            Channel.getInstance().getContinueWatchingList(new Channel.OnRemoteResultListener() {
                @Override
                public void onResult(OmsObj result, Exception fatal) {
                    if (OmsObj.isApiSuccess(result)) {
                        continueWatchingList = (ContentSet) result;
                    }
                    // A failed continue-watching request leaves the list null but does not set
                    // success to false.
                    contiueWatchingLoaded = true;
                    notifyDone(monitor);
                }
            });
        }

        private void notifyDone(DataLoaderMonitor monitor) {
            if (contentLoaded && contiueWatchingLoaded) {
                monitor.dataLoaded(success, content, spotlights, continueWatchingList, error);
            }
        }

        interface DataLoaderMonitor {
            void dataLoaded(boolean success, ContentSet contentSet, ContentSet spotlights, ContentSet continueWatching, Exception error);
        }
    }
}
