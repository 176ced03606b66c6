/*
 * Shows the inherited mFavoriteList as a one-row card gallery when a user is logged in, and hosts
 * a login fragment in its place when not. onCreateView chooses between the two layouts from
 * Channel's login state. setupGrid, an overridden hook, builds the adapter. A delete is sent
 * through mFavoriteList.remove, and its asynchronous reply drives updateStatus, which rewrites the
 * "position | count" label and selects a neighbouring card. contentKeyEventHandler moves D-pad
 * focus between the drawer, the gallery and the login form fields, and toggleBetweenMenuAndContent
 * shows or hides the header and metadata views as the drawer closes or opens.
 */
package com.evtato.lucasoiltv.android.legacy.category;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.evtato.lucasoiltv.android.App;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.legacy.account.UserAccountActivity;
import com.welrino.template.ui.gallery.CardAdapter;
import com.welrino.template.ui.gallery.CardGallery;
import com.welrino.template.ui.gallery.CardGalleryUtils;
import com.welrino.template.ui.misc.AdobePassBadge;

import java.util.ArrayList;
import java.util.List;

public class FragmentFavoriteTV extends com.evtato.lucasoiltv.android.legacy.favorite.FragmentBase implements CardGallery.OnItemSelectedListener {

    private CardGallery mCardGallery;
    /**
     * Set only while logged out, in onCreateView or on a center key press. onDestroyView treats a
     * non-null value as the sign that a child fragment must be removed.
     */
    Fragment loginFragment = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.favorite_tv_main, container, false);
        mCardGallery = (CardGallery) mRoot.findViewById(R.id.gridRow);
        // With no Channel instance, the bare inflated layout is returned: super.onCreateView is
        // skipped and neither branch below runs.
        if (Channel.getInstance() == null) {
            return mRoot;
        }
        super.onCreateView(inflater, container, savedInstanceState);
        AdobePassBadge.showAdobePassBadge(mRoot, getActivity(), true);
        // Logged out: the gallery and category title are hidden and the login holder is shown, so
        // the holder is the only content.
        if (!Channel.getInstance().hasLoggedIn()) {
            mCardGallery.setVisibility(View.GONE);
            TextView tv = (TextView) mRoot.findViewById(R.id.category);
            tv.setVisibility(View.GONE);
            loginFragment = UserAccountActivity.createLoginFragment();
            View v = mRoot.findViewById(R.id.favorties_login_holder);
            v.setVisibility(View.VISIBLE);
            getChildFragmentManager().beginTransaction().replace(R.id.favorties_login_holder, loginFragment).commit();
        } else {
            TextView tv = (TextView) mRoot.findViewById(R.id.star);
            tv.setTypeface(App.getIconFont());
            // The typeface set just above is an icon font, so this character is drawn as a glyph
            // rather than read as a number.
            tv.setText("3");
            tv.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams lp = mCardGallery.getLayoutParams();
            // getDimension returns a float pixel size, which the cast truncates before it becomes
            // the gallery height.
            lp.height = (int) getActivity().getResources().getDimension(R.dimen.gallery_height_favorite);
            mCardGallery.setLayoutParams(lp);

            // Channel option can replace the empty-list text
            String noResultsTextOverride = Channel.getInstance().getOptionString("empty_favorites_text");
            // Rejects null, the empty string and the literal text "null", so an option stored as
            // "null" keeps the layout's default text.
            if (noResultsTextOverride != null && !noResultsTextOverride.isEmpty() && !"null".equals(noResultsTextOverride)) {
                TextView tvContentNoResultsText = (TextView) mRoot.findViewById(R.id.tvContentNoResultsText);
                tvContentNoResultsText.setText(noResultsTextOverride);
            }
         }

        return mRoot;
    }

    @Override
    public void onDestroyView() {
        // The child login fragment is removed only while the activity is not finishing.
        // commitAllowingStateLoss avoids the exception a plain commit throws after the activity
        // has saved its state.
        if (loginFragment != null) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                getChildFragmentManager().beginTransaction().remove(loginFragment).commitAllowingStateLoss();
            }
        }
        super.onDestroyView();
    }

    @Override
    protected void setupGrid() {
        // CardAdapter takes a list of ContentSets, so the single favorites set is wrapped in a
        // one-element list.
        List<ContentSet> list = new ArrayList<ContentSet>();

        mRoot.findViewById(R.id.tvContentNoResults).setVisibility(View.GONE);
        list.add(mFavoriteList);
        CardAdapter adapter = new CardAdapter(getActivity(), list, true);
        mCardGallery.setOnItemSelectedListener(this);
        mCardGallery.showDeleteButton();
        mCardGallery.setAdapter(adapter);
        // The content views are shown when the drawer is closed and hidden when it is open.
        toggleBetweenMenuAndContent(!isDrawerOpen());
        // The first card is selected only when there are favorites and the drawer is closed, so
        // opening the screen with the menu out does not move the selection into the gallery.
        if (mFavoriteList.count() > 0) {
            if (!isDrawerOpen()) {
                mCardGallery.selectItem(0);
            }
        }
        // Example: count() 0 gives VISIBLE, so the empty-list text replaces the gallery. Any
        // positive count keeps it GONE.
        mRoot.findViewById(R.id.tvContentNoResults).setVisibility(mFavoriteList.count() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onItemSelected(int position, MovieClip video) {
        if (getActivity() == null)
            return;
        // The total passed here is the adapter's loaded count.
        CardGalleryUtils.onItemSelected(mRoot, mCardGallery.getAdapter().getCount(), position, video, true);
        View detialView = mCardGallery.getDetailedView();
        Button delBtn = (Button)detialView.findViewById(R.id.delBtn);
        // The delete button loses focus and is recoloured with the channel option "unsel_tb_tc",
        // or the resource colour when that option is absent.
        delBtn.clearFocus();
        int strickColor = Channel.getInstance().getOptionInt("unsel_tb_tc", getActivity().getResources().getColor(R.color.tv_unselected_title_text));
        delBtn.setTextColor(strickColor);
    }

    @Override
    public void onItemDeleteClicked(int position, MovieClip video) {
        showProgress("", getString(R.string.remove_from_queue));
        // If the fragment is detached when the reply arrives, the callback returns before touching
        // any view or the progress indicator.
        mFavoriteList.remove(video, new Channel.OnRemoteResultListener() {
            @Override
            public void onResult(OmsObj result, Exception fatal) {
                if (!isAdded()) {
                    return;
                }
                dismissProgress();
                if (OmsObj.isApiSuccess(result)) {
                    updateStatus(position);
                    if (result instanceof ContentSet) {
                        // The empty text is shown only when the reply is itself a ContentSet with
                        // no items. Other successful replies leave it as it is.
                        if (((ContentSet) result).count() == 0) {
                            mRoot.findViewById(R.id.tvContentNoResults).setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    /**
     * The count is read before notifyDataSetChanged, and the check at the zero test re-reads it
     * afterwards. Example: deleting the last card at position 3 with count 3 gives "3 | 3" and
     * reselects index 2. Deleting position 1 with count 3 gives "2 | 3" and keeps index 1. A count
     * of 0 hides the label and the metadata.
     */
    void updateStatus(int position) {
        int count = mCardGallery.getAdapter().getCount();
        TextView tv = (TextView) mRoot.findViewById(R.id.count);
        if (count > 0) {
            if (position == count) {
                tv.setText(String.format("%d | %d", position, count));
            } else {
                tv.setText(String.format("%d | %d", position + 1, count));
            }
        } else {
            tv.setVisibility(View.INVISIBLE);
        }
        mCardGallery.getAdapter().notifyDataSetChanged();
        if (mCardGallery.getAdapter().getCount() == 0) {
            showHideMeta(mRoot, false);
        } else {
            // When position equals count it is one past the last card, so the previous card is
            // chosen.
            int newpos = (position == count) ? position - 1 : position;
            MovieClip video = (MovieClip) mCardGallery.getAdapter().getItem(newpos);
            CardGalleryUtils.onItemSelected(mRoot, mCardGallery.getAdapter().getCount(), newpos, video, true);
        }
    }

    private void showHideMeta(View top, boolean show) {
        View gallery = top.findViewById(R.id.gallery);
        // The caller's flag is overridden to false whenever there is no adapter or no items. The
        // rating bar is always GONE on this screen.
        show = (mCardGallery.getAdapter() == null || mCardGallery.getAdapter().getCount() == 0) ? false : show;
        TextView tv = (TextView) gallery.findViewById(R.id.duration);
        tv.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        tv = (TextView) gallery.findViewById(R.id.description);
        tv.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        tv = (TextView) mRoot.findViewById(R.id.count);
        tv.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        RatingBar rb = (RatingBar) gallery.findViewById(R.id.ratingBar1);
        rb.setVisibility(View.GONE);
    }

    /**
     * No paging on over-scroll: the favorites set is shown as loaded.
     */
    @Override
    public void onOverScrolled(int keycode) {
    }

    @Override
    public void onItemClicked(int position, MovieClip video, int keycode) {
        // Play keys start playback directly. Any other click key opens the detail screen.
        if (keycode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keycode == KeyEvent.KEYCODE_MEDIA_PLAY) {
            com.evtato.lucasoiltv.android.legacy.detail.FragmentBase.startVideo(this, video);
        } else {
            App.startDetail(getActivity(), video);
        }
    }


    @Override
    public boolean contentKeyEventHandler(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                // Back finishes the whole activity rather than just this fragment.
                getActivity().finish();
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Leaving the country-code field restores the menu item's focus styling, hides the
                // cursor and clears the current view before the gallery is checked.
                if (getActivity().getCurrentFocus() == getActivity().findViewById(R.id.otpCountryCode)) {
                    mTxtSizeAnimator.setSysTextToggleFocus(getSelectedMenuItem(), true);
                    ((EditText) getActivity().findViewById(R.id.otpCountryCode)).setCursorVisible(false);
                    setCurrSysView(null);
                }
                // A selection above 0 moves left inside the gallery. At the first card or with
                // nothing selected (-1), the selection is cleared and the drawer opens.
                if (mCardGallery.getSelectedItem() > 0) {
                    return mCardGallery.onKeyDown(event.getKeyCode(), event);
                }
                if (mCardGallery.getAdapter() != null && mCardGallery.getAdapter().getCount() != 0) {
                    mCardGallery.selectItem(-1);
                }
                doDrawer(true);
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // Right moves country code to mobile number to login button. From mobile number or
                // the button it returns false for default handling. From country code it falls
                // through to the center case.
                if (getActivity().getCurrentFocus() == getActivity().findViewById(R.id.otpCountryCode)) {
                    getActivity().findViewById(R.id.otpMobileNumber).requestFocus();
                    setCurrSysView(getActivity().findViewById(R.id.otpMobileNumber));
                } else if (getActivity().getCurrentFocus() == getActivity().findViewById(R.id.otpMobileNumber)) {
                    getActivity().findViewById(R.id.loginOtpBtn).requestFocus();
                    return false;
                } else if (getActivity().getCurrentFocus() == getActivity().findViewById(R.id.loginOtpBtn)) {
                    return false;
                }
                // falls through
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // Logged out and allowed to log in: a new login fragment is created each time, but
                // the holder is replaced only when focus is on none of the three form views.
                // Country code opens the soft keyboard. Every path in this branch returns false,
                // so the event continues to default handling.
                if (!Channel.getInstance().hasLoggedIn() && canUserLogin()) {
                    loginFragment = UserAccountActivity.createLoginFragment();
                    View v = mRoot.findViewById(R.id.favorties_login_holder);
                    v.setVisibility(View.VISIBLE);
                    if (getActivity().getCurrentFocus() == getActivity().findViewById(R.id.otpCountryCode)) {
                        View otpCountryCode = getActivity().findViewById(R.id.otpCountryCode);
                        InputMethodManager keyboard = (InputMethodManager)
                                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        keyboard.showSoftInput(otpCountryCode, 0);
                    } else if (getActivity().getCurrentFocus() == getActivity().findViewById(R.id.loginOtpBtn)){
                        getActivity().findViewById(R.id.loginOtpBtn).requestFocus();
                    } else if (getActivity().getCurrentFocus() == getActivity().findViewById(R.id.otpMobileNumber)) {
                        return false;
                    } else {
                    getChildFragmentManager().beginTransaction().replace(R.id.favorties_login_holder, loginFragment).commit();
                        return false;
                    }
                return false;
                }
                // falls through
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                // Logged in: center, right (by fall-through) and the play keys go to the gallery.
                return mCardGallery.onKeyDown(event.getKeyCode(), event);
        }
        return false;
    }

    @Override
    public void doDrawer(boolean open) {
        super.doDrawer(open);
        // The click sound plays on every call, for opening and closing alike.
        mRoot.playSoundEffect(SoundEffectConstants.CLICK);
        toggleBetweenMenuAndContent(!open);
    }

    public void toggleBetweenMenuAndContent(boolean inMenu) {
        // Logged out, the header and detail views are left untouched.
        if (Channel.getInstance().hasLoggedIn()) {
            TextView tv = (TextView) mRoot.findViewById(R.id.star);
            tv.setVisibility(inMenu ? View.VISIBLE : View.INVISIBLE);
            tv = (TextView) mRoot.findViewById(R.id.category);
            tv.setVisibility(inMenu ? View.VISIBLE : View.INVISIBLE);
            showHideMeta(mRoot, inMenu);
            // With the content shown, no card selected and items present, the first card is
            // selected. Every other case just shows or hides the detail view.
            if (inMenu && mCardGallery.getSelectedItem() == -1 && mCardGallery.getAdapter() != null && mCardGallery.getAdapter().getCount() > 0) {
                mCardGallery.selectItem(0);
            } else {
                mCardGallery.showDetailView(inMenu);
            }
        }
    }

}
