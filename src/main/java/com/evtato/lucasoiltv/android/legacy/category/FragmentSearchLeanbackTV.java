/*
 * Runs text or voice searches from a leanback SearchBar through Channel.search and shows the
 * results in a one-row CardGallery, loading more pages when the user scrolls past the end. A
 * submit clears the gallery. The asynchronous reply is stored in the inherited mSet, and
 * setSearchResult rebuilds the adapter from mSetArray. onOverScrolled fetches the next page of the
 * last set, appends it to mSetArray, which was handed to the adapter, and calls
 * notifyDataSetChanged. The mSearchBarFocus flag records whether the search bar owns D-pad input
 * and steers contentKeyEventHandler between the bar, gallery and drawer. A SpeechRecognizer is
 * created in onResume and destroyed in onPause.
 */
package com.evtato.lucasoiltv.android.legacy.category;

import android.os.Bundle;
import android.os.Handler;
import android.speech.SpeechRecognizer;
import androidx.leanback.widget.SearchBar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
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

public class FragmentSearchLeanbackTV extends com.evtato.lucasoiltv.android.legacy.search.FragmentBase implements CardGallery.OnItemSelectedListener {
    private CardGallery mCardGallery;

    private SearchBar mSearchBar;
    private SpeechRecognizer mSpeechRecognizer;
    /**
     * Set true only by focusVoiceSearch and the center-key branch. Cleared when results arrive,
     * when the drawer opens, and in onResume when results exist.
     */
    private boolean mSearchBarFocus = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRoot = inflater.inflate(R.layout.search_tv_leanback_main, container, false);
        mCardGallery = (CardGallery) mRoot.findViewById(R.id.gridRow);

        mSearchBar = (SearchBar) mRoot.findViewById(R.id.search);
        // Only a submit acts. Query changes and keyboard dismissal are ignored.
        mSearchBar.setSearchBarListener(new SearchBar.SearchBarListener() {
            public void onSearchQueryChange(String query) {
            }

            public void onKeyboardDismiss(String query) {
            }

            public void onSearchQuerySubmit(String query) {
                // The old results are cleared and the gallery hidden before the query is checked,
                // so a rejected query also leaves an empty screen.
                mCardGallery.setAdapter(null);
                mRoot.findViewById(R.id.gallery).setVisibility(View.GONE);
                if (checkQueryString(query)) {
                    showProgress("", getActivity().getString(R.string.searching));
                    Channel.getInstance().search(query,  new Channel.OnRemoteResultListener() {
                        @Override
                        public void onResult(OmsObj o, Exception exception) {
                            if (OmsObj.isApiSuccess(o)) {
                                mSet = (ContentSet) o;
                                setSearchResult();
                            } else {
                                // On failure the progress indicator is dismissed here. On success
                                // the work goes to setSearchResult.
                                dismissProgress();
                            }
                        }
                    });
                }
            }
        });

        super.onCreateView(inflater, container, savedInstanceState);
        mSearchBarFocus = false;
        return mRoot;
    }

    /**
     * Pages of results, in order: the search reply first, then each page appended by
     * onOverScrolled.
     */
    ArrayList<ContentSet> mSetArray = new ArrayList<ContentSet>();

    @Override
    protected void setSearchResult() {
        super.setSearchResult();
        View v = mRoot.findViewById(R.id.gallery);
        mSetArray.clear();
        // A null or empty result clears the adapter and makes the gallery INVISIBLE, not GONE as
        // on submit.
        if (mSet != null && mSet.count() > 0) {
            mSetArray.add(mSet);
            // The server-reported total is passed alongside the loaded pages.
            CardAdapter adapter = new CardAdapter(getActivity(), mSetArray, mSet.getTotalAvailable());
            mCardGallery.setOnItemSelectedListener(this);
            mCardGallery.setAdapter(adapter);
            mCardGallery.selectItem(0);
            v.setVisibility(View.VISIBLE);
            mSearchBarFocus = false;

        } else {
            mCardGallery.setAdapter(null);
            v.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The recognizer is created only when absent, so repeated resumes do not create a second
        // one before onPause releases it.
        if (mSpeechRecognizer == null && mSearchBar != null) {
            mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(getActivity());
            mSearchBar.setSpeechRecognizer(mSpeechRecognizer);
        }
        if (mCardGallery.getAdapter() != null && mCardGallery.getAdapter().getCount() > 0) {
            mSearchBarFocus = false;
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if (mSpeechRecognizer != null && mSearchBar != null) {
            // The recognizer is detached from the bar before destroy, so the bar does not keep a
            // destroyed recognizer.
            mSearchBar.setSpeechRecognizer(null);
            mSpeechRecognizer.destroy();
            mSpeechRecognizer = null;
        }
    }

    @Override
    public void onItemSelected(int position, MovieClip video) {
         // Passes getTotalAvailable rather than the loaded count, unlike the favorites screen.
         CardGalleryUtils.onItemSelected(mRoot, mCardGallery.getAdapter().getTotalAvailable(), position, video, true);
    }

    @Override
    public void onItemDeleteClicked(int position, MovieClip video) {
    }

    @Override
    public void onItemClicked(int position, MovieClip video, int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
            com.evtato.lucasoiltv.android.legacy.detail.FragmentBase.startVideo(this, video);
        } else {
            App.startDetail(getActivity(), video);
        }
    }

    @Override
    public void onOverScrolled(int keycode) {
        // While a progress indicator is up, further over-scrolls are ignored, so repeated key
        // presses do not start overlapping page requests.
        if (!hasProgress()) {
            showProgress("", getString(R.string.retrieve_more_videos));
            if (mSetArray.size() != 0) {
                // The next page is requested from the newest loaded page, so each request
                // continues where the last one ended.
                ContentSet contentSet = mSetArray.get(mSetArray.size() - 1);
                contentSet.getNextPage(new Channel.OnRemoteResultListener() {
                    @Override
                    public void onResult(OmsObj result, Exception fatal) {
                        if (OmsObj.isApiSuccess(result)) {
                            mSetArray.add((ContentSet) result);
                            mCardGallery.getAdapter().notifyDataSetChanged();
                        }
                        // Progress is dismissed whether or not the page request succeeded.
                        dismissProgress();
                    }
                });
            }
        }
    }

    @Override
    public void onDrawerOpened(boolean opened) {
        // When the drawer closes with no results, voice search starts after a 200 ms delay.
        // Opening the drawer hands input away from the search bar.
        if (!opened) {
            if (mCardGallery.getAdapter() == null || mCardGallery.getAdapter().getCount() == 0) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        focusVoiceSearch();
                    }
                }, 200);
            }
        } else {
            mSearchBarFocus = false;
        }
    }

    @Override
    public boolean contentKeyEventHandler(KeyEvent event) {
        switch (event.getKeyCode()) {
            // Up and the search key both start voice search.
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_SEARCH:
                focusVoiceSearch();
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (mCardGallery.getAdapter() != null && mCardGallery.getAdapter().getCount() > 0) {
                    mCardGallery.requestFocus();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // With the bar unfocused, left behaves as on the favorites screen. With the bar
                // focused, the drawer opens directly and the flag is cleared.
                if (!mSearchBarFocus) {
                    if (mCardGallery.getSelectedItem() > 0) {
                    return mCardGallery.onKeyDown(event.getKeyCode(), event);
                    }
                    if (mCardGallery.getAdapter() != null && mCardGallery.getAdapter().getCount() != 0) {
                        mCardGallery.selectItem(-1);
                    }
                    doDrawer(true);
                    return true;
                } else {
                    doDrawer(true);
                    mSearchBarFocus = false;
                    return true;
                }
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // With the bar focused, the key goes to the bar. Otherwise it goes to a focused
                // gallery, or gives the gallery focus when it has items.
                if (mSearchBarFocus) {
                    return  mSearchBar.onKeyDown(event.getKeyCode(), event);
                } else {
                    if (mCardGallery.hasFocus()) {
                        return mCardGallery.onKeyDown(event.getKeyCode(), event);
                    }
                    if (mCardGallery.getAdapter() != null && mCardGallery.getAdapter().getCount() > 0) {
                        mCardGallery.requestFocus();
                    }
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // With the bar unfocused and no results, neither branch returns, the switch ends
                // and false is returned.
                if (!mSearchBarFocus) {
                    if (mCardGallery.getAdapter() != null && mCardGallery.getAdapter().getCount() > 0) {
                        mSearchBarFocus = false;
                        return mCardGallery.onKeyDown(event.getKeyCode(), event);
                    }
                } else {
                    mSearchBarFocus = true;
                    return mSearchBar.onKeyDown(event.getKeyCode(), event);
                }
        }

        return false;
    }

    @Override
    public void doDrawer(boolean open) {
        super.doDrawer(open);
        mRoot.playSoundEffect(SoundEffectConstants.CLICK);
        toggleBetweenMenuAndContent(!open);
    }

    /**
     * Unlike the favorites screen there is no login check, and the rating bar is toggled along
     * with the other views.
     */
    public void toggleBetweenMenuAndContent(boolean inMenu) {
        TextView tv = (TextView) mRoot.findViewById(R.id.duration);
        tv.setVisibility(inMenu ? View.VISIBLE : View.INVISIBLE);
        tv = (TextView) mRoot.findViewById(R.id.description);
        tv.setVisibility(inMenu ? View.VISIBLE : View.INVISIBLE);
        tv = (TextView) mRoot.findViewById(R.id.star);
        tv.setVisibility(inMenu ? View.VISIBLE : View.INVISIBLE);
        tv = (TextView) mRoot.findViewById(R.id.count);
        tv.setVisibility(inMenu ? View.VISIBLE : View.INVISIBLE);
        tv = (TextView) mRoot.findViewById(R.id.category);
        tv.setVisibility(inMenu ? View.VISIBLE : View.INVISIBLE);
        RatingBar rb = (RatingBar) mRoot.findViewById(R.id.ratingBar1);
        rb.setVisibility(inMenu ? View.VISIBLE : View.INVISIBLE);

        mCardGallery.showDetailView(inMenu);

    }

    /**
     * The flag is set after recognition starts, so the next D-pad keys are routed to the search
     * bar.
     */
    private void focusVoiceSearch() {
        mSearchBar.requestFocus();
        mSearchBar.startRecognition();
        mSearchBarFocus = true;
    }

}
