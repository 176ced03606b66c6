/*
 * Implements a TV search screen whose results are shown in a CardGallery. Results from the base
 * search class arrive through setSearchResult, which puts the current set into mSetArray and gives
 * that list to the gallery. Scrolling past the end asks the last set for its next page and appends
 * it to the same list. contentKeyEventHandler moves focus between searchView at the top and the
 * gallery below, and opens the drawer from the first card. doDrawer hides or shows the detail text
 * beside the gallery.
 */
package com.evtato.lucasoiltv.android.legacy.category;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.evtato.lucasoiltv.android.App;
import com.evtato.lucasoiltv.android.R;
import com.welrino.template.ui.gallery.CardAdapter;
import com.welrino.template.ui.gallery.CardGallery;
import com.welrino.template.ui.gallery.CardGalleryUtils;

import java.util.ArrayList;

public class FragmentSearchTV extends com.evtato.lucasoiltv.android.legacy.search.FragmentBase
        implements
        CardGallery.OnItemSelectedListener {
    ArrayList<ContentSet> mSetArray = new ArrayList<ContentSet> ();
    private CardGallery mCardGallery;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout goes into mRoot before the Channel check, so the view is returned even when
        // no Channel instance exists. In that case the base onCreateView and all search wiring are
        // skipped, and the gallery never gets an adapter.
        mRoot = inflater.inflate(R.layout.search_tv_main, container, false);

        mCardGallery = (CardGallery) mRoot.findViewById(R.id.gridRow);
        if (Channel.getInstance() != null) {
            super.onCreateView(inflater, container, savedInstanceState);
            final SearchView sv = (SearchView) mRoot.findViewById(R.id.text_search_view);
            // Looks up the platform's internal text field id by name, because SearchView offers no
            // direct way to set its text colour.
            int id = searchView.getContext().getResources()
                    .getIdentifier("android:id/search_src_text", null, null);
            TextView textView = (TextView) searchView.findViewById(id);
            textView.setTextColor(Color.BLACK);

            final Bundle bundle = getArguments();
            // A non-empty "query" argument is submitted at once (setQuery with true), so results
            // load as soon as the screen opens. With no arguments, focus is cleared instead. An
            // empty query leaves focus as it is.
            if ( bundle != null ) {
                final String query = bundle.getString("query");
                if (query != null && !query.isEmpty()) {
                    sv.setQuery(query, true);
                }
            } else {
                sv.clearFocus();
            }
        }
        return mRoot;
    }

    @Override
    protected void setSearchResult() {
        super.setSearchResult();
        final View root = mRoot.findViewById(R.id.gallery);
        // Clearing first means every new search drops the extra pages that onOverScrolled added
        // for the previous query.
        mSetArray.clear();
        if ( mSet != null && mSet.count() > 0 ) {
            mSetArray.add(mSet);

            final CardAdapter adapter = new CardAdapter(this.getActivity(),
                    mSetArray,
                    true);
            mCardGallery.setOnItemSelectedListener(this);
            mCardGallery.setAdapter(adapter);
            // The first card is selected so that the detail fields are filled straight away.
            mCardGallery.selectItem(0);

            root.setVisibility(View.VISIBLE);
        } else {
            // With no results, the adapter is removed and the area is made INVISIBLE rather than
            // GONE, so the layout keeps its space.
            mCardGallery.setAdapter(null);
            root.setVisibility(View.INVISIBLE);
        }
    }


    // Gallery Listeners
    //----// OnItemSelectedListener interface //----------//
    @Override
    public void onItemSelected(int section, MovieClip video) {
        // Passes mSet.getTotalAvailable(), the total reported by the first result set, not the
        // number of cards loaded so far.
        CardGalleryUtils.onItemSelected(mRoot,
                mSet.getTotalAvailable(),
                section,
                video,
                true);
    }

    @Override
    public void onItemDeleteClicked(int section, MovieClip video) {
        // Not used
    }
    //----// End OnItemSelectedListener interface //------//


    //----// OnItemClickListener interface //--------------//
    @Override
    public void onItemClicked(int section, MovieClip video, int requestCode) {
        // requestCode carries the key that triggered the click. Play and play/pause start playback
        // directly, and any other key opens the detail screen.
        switch ( requestCode ) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                com.evtato.lucasoiltv.android.legacy.detail.FragmentBase.startVideo(this, video);
                break;

            default:
                App.startDetail(this.getActivity(), video);
                break;
        }
    }
    //----// End OnItemClickListener interface //----------//


    //----// OnOverScrollListener interface //-------------//
    @Override
    public void onOverScrolled(int direction) {
        // The progress dialog doubles as a lock: while a page request is pending, further
        // over-scrolls are ignored.
        if ( !hasProgress() ) {
            showProgress("", getString(R.string.retrieve_more_videos));

            if ( mSetArray.size() != 0 ) {
                // Each request starts from the last page loaded. For example, after pages 1 and 2
                // are in mSetArray, the next request calls page 2's getNextPage, so pages chain in
                // order.
                ContentSet set = mSetArray.get(mSetArray.size() - 1);

                set.getNextPage(new Channel.OnRemoteResultListener() {
                    @Override
                    public void onResult(OmsObj obj, Exception fatal) {
                        if ( OmsObj.isApiSuccess(obj) ) {
                            final ContentSet set = (ContentSet) obj;
                            // An empty or failed page is not appended, but the progress dialog is
                            // still dismissed below, so a later scroll can try again.
                            if ( set.count() > 0 ) {
                                mSetArray.add(set);
                                mCardGallery.getAdapter().notifyDataSetChanged();
                            }
                        }

                        dismissProgress();
                    }
                });
            }
        }
    }
    //----// End OnOverScrollListener interface //---------//

    @Override
    public boolean contentKeyEventHandler(KeyEvent event) {
        // Returns true only when the key was consumed here. Keys not listed fall through with
        // false.
        boolean result = false;

        switch ( event.getKeyCode() ) {
            case KeyEvent.KEYCODE_DPAD_UP:
                // SearchView on top, no need to handle UP for gallery
                if ( !searchView.hasFocus() ) {
                    searchView.requestFocus();
                    result = true;
                }
                break;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                // DOWN is always consumed. Focus goes to the gallery when it has cards, and
                // otherwise stays on the search view.
                if ( mCardGallery.getAdapter() != null
                        && mCardGallery.getAdapter().getCount() > 0 ) {
                    // Then move focus back to gallery
                    mCardGallery.requestFocus();
                } else {
                    searchView.requestFocus();
                }
                result = true;
                break;

            case KeyEvent.KEYCODE_DPAD_LEFT:
                // At the first card (index 0), LEFT opens the drawer instead of moving the gallery
                // selection.
                if ( mCardGallery.getSelectedItem() > 0 ) {
                    result = mCardGallery.onKeyDown(event.getKeyCode(), event);
                } else {
                    doDrawer(true);
                    result = true;
                }

                break;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // RIGHT is forwarded when the gallery already has focus. It pulls focus into the
                // gallery only when the search field is not focused and there are cards. Otherwise
                // it is left unconsumed.
                if ( mCardGallery.hasFocus() ) {
                    result = mCardGallery.onKeyDown(event.getKeyCode(), event);
                } else if ( !searchView.hasFocus()
                        && mCardGallery.getAdapter() != null
                        && mCardGallery.getAdapter().getCount() > 0 ) {
                    mCardGallery.requestFocus();
                    result = true;
                }
                break;

            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                // Select and play keys are forwarded only when the search field lacks focus, so
                // pressing select inside the search field is left to the field.
                if ( !searchView.hasFocus()
                        && mCardGallery.getAdapter() != null
                        && mCardGallery.getAdapter().getCount() > 0 ) {
                    result = mCardGallery.onKeyDown(event.getKeyCode(), event);
                }
                break;
        }

        return result;
    }

    @Override
    public void doDrawer(boolean on) {
        super.doDrawer(on);

        mRoot.playSoundEffect(SoundEffectConstants.CLICK);
        // The flag is inverted: opening the drawer hides the detail fields, and closing it shows
        // them again.
        toggleBetweenMenuAndContent(! on);
    }

    /**
     * showMenu true makes the five detail text views visible and shows the gallery's detail view.
     * False makes them INVISIBLE, which keeps their layout space, and clears focus from both the
     * gallery and searchView.
     */
    public void toggleBetweenMenuAndContent(boolean showMenu) {
        TextView year = (TextView) mRoot.findViewById(R.id.duration);
        year.setVisibility(showMenu ? View.VISIBLE : View.INVISIBLE);

        TextView desc = (TextView) mRoot.findViewById(R.id.description);
        desc.setVisibility(showMenu ? View.VISIBLE : View.INVISIBLE);

        TextView rank = (TextView) mRoot.findViewById(R.id.star);
        rank.setVisibility(showMenu ? View.VISIBLE : View.INVISIBLE);

        TextView author = (TextView) mRoot.findViewById(R.id.count);
        author.setVisibility(showMenu ? View.VISIBLE  : View.INVISIBLE);

        TextView title = (TextView) mRoot.findViewById(R.id.category);
        title.setVisibility(showMenu ? View.VISIBLE : View.INVISIBLE);

        mCardGallery.showDetailView(showMenu);
        if ( !showMenu ) {
            mCardGallery.clearFocus();
            searchView.clearFocus();
        }
    }
}
