/*
 * Fills a three-row now/next/later programme guide inside the epgHolder view from the EPG content
 * set of a single clip. The constructor looks up the root and the three rows once and hides the
 * guide. hideEpg blanks every row and restores its prompt label, and showEpg writes titles and
 * start times into the rows and makes the root visible. isAvailable gates showEpg, so the guide
 * only appears when the app-wide EPG type is the mini guide and the clip has at least one EPG
 * item.
 */
package com.cisco.infinitevideo.commonlib.players.epg;

import android.view.View;
import android.widget.TextView;

import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.epg.EpgProgram;
import com.cisco.infinitevideo.commonlib.R;
import com.cisco.infinitevideo.internal.AppConsts;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EpgController {
    private MovieClip mVideo;
    private View mEpgRoot;
    protected EpgControllerListener listener;
    private View mNow;
    private View mNext;
    private View mLater;

    /**
     * parentView must contain epgHolder, and epgHolder must contain the now, next and later rows,
     * each with title, time and prompt text views; otherwise these lookups or the ones in hideEpg
     * yield null.
     */
    public EpgController(View parentView, MovieClip mv) {
        mEpgRoot = parentView.findViewById(R.id.epgHolder);
        mVideo = mv;

        mNow = mEpgRoot.findViewById(R.id.now);
        mNext = mEpgRoot.findViewById(R.id.next);
        mLater = mEpgRoot.findViewById(R.id.later);
        hideEpg();
    }

    public void setListener(EpgControllerListener controllerListener) {
        listener = controllerListener;
    }

    public boolean isShowing() {
        return mEpgRoot.getVisibility() == View.VISIBLE;
    }

    public boolean isAvailable() {
        // EPG type 1: the EPG comes as a content set of the clip
        return (mVideo != null &&
                AppConsts.getEpgType() == AppConsts.EPG_MINI_GUIDE_NOW &&
                mVideo.getSetEpg(null) != null && mVideo.getSetEpg(null).count() > 0);
    }

    public void exit() {
    }

    public void hideEpg() {
        // INVISIBLE keeps the holder's space in the layout. Clearing the text here is what removes
        // rows left by an earlier showEpg pass, since showEpg only writes the rows it reaches.
        mEpgRoot.setVisibility(View.INVISIBLE);
        ((TextView) mNow.findViewById(R.id.title)).setText("");
        ((TextView) mNow.findViewById(R.id.time)).setText("");
        ((TextView) mNow.findViewById(R.id.prompt)).setText(R.string.epg_now);

        ((TextView) mNext.findViewById(R.id.title)).setText("");
        ((TextView) mNext.findViewById(R.id.time)).setText("");
        ((TextView) mNext.findViewById(R.id.prompt)).setText(R.string.epg_next);

        ((TextView) mLater.findViewById(R.id.title)).setText("");
        ((TextView) mLater.findViewById(R.id.time)).setText("");
        ((TextView) mLater.findViewById(R.id.prompt)).setText(R.string.epg_later);
    }

    public void showEpg() {
        int count = 0;
        ContentSet contentSet = mVideo.getSetEpg(null);
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aaa", Locale.getDefault());
        if (isAvailable() && contentSet != null && contentSet.count() > 0) {
            for (int i = 0; i < contentSet.count(); i++) {
                EpgProgram epgProgram = (EpgProgram) contentSet.item(i);
                long eventStartTime = epgProgram.startTime();
                long eventDuration = epgProgram.duration();
                long now = System.currentTimeMillis();
                // count walks Now, Next and Later in order. Case 0 skips items until one is airing
                // now, then the next two items in set order fill Next and Later whatever their
                // times, and any later items fall to default. With half-hour items at 10:00,
                // 10:30, 11:00 and 11:30 and now at 10:45, the 10:30 item is Now, 11:00 is Next
                // and 11:30 is Later.
                switch (count) {
                    case 0:
                        if (eventStartTime <= now
                                && (now < (eventStartTime + eventDuration))) {
                            ((TextView) mNow.findViewById(R.id.title)).setText(epgProgram.title());
                            ((TextView) mNow.findViewById(R.id.time)).setText(sdf.format(new Date(eventStartTime)));
                            ++count;
                        }
                        break;

                    case 1:
                        ((TextView) mNext.findViewById(R.id.title)).setText(epgProgram.title());
                        ((TextView) mNext.findViewById(R.id.time)).setText(sdf.format(new Date(eventStartTime)));
                        ++count;
                        break;

                    case 2:
                        ((TextView) mLater.findViewById(R.id.title)).setText(epgProgram.title());
                        ((TextView) mLater.findViewById(R.id.time)).setText(sdf.format(new Date(eventStartTime)));
                        ++count;
                        break;

                    default:
                        break;
                }
            }

            // The root is shown even when no item covers the current time, in which case the rows
            // keep whatever text they already held.
            mEpgRoot.setVisibility(View.VISIBLE);
        } else {
            mEpgRoot.setVisibility(View.INVISIBLE);
        }
    }

    public interface EpgControllerListener {
        void MovieClipSelected(MovieClip video);
    }
}
