/*
 * Shows a clip's EPG as a horizontal row of program cards and moves a highlight along it with the
 * remote's D-pad. The constructor reads the clip's EPG set and registers with the app heartbeat.
 * showEpg builds the cards through fillEpgLayout, which places each card at a fixed x position and
 * enlarges the first. On its first key event, the key listener records each card's current x into
 * buffedXCoord. DPAD_RIGHT and DPAD_LEFT then call EpgHighlightManager to slide cards into those
 * positions and update the 1-based selectPosition. DPAD_CENTER looks up the selected program's
 * movie and passes it to the inherited listener, and onRefresh replaces the buffered set that the
 * next showEpg renders.
 */
package com.cisco.infinitevideo.commonlib.ui.widgets;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.api.epg.EpgProgram;
import com.cisco.infinitevideo.commonlib.AppHeartbeat;
import com.cisco.infinitevideo.commonlib.R;
import com.cisco.infinitevideo.commonlib.players.MediaControllerTV;
import com.cisco.infinitevideo.commonlib.players.epg.EpgController;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class LiveEpgNow extends EpgController implements AppHeartbeat.OnAppHeartbeatListner {

    private static String TAG = LiveEpgNow.class.getSimpleName();
    /**
     * True only when the buffered set is non-null and holds at least one program; it gates both
     * the focus request and showEpg.
     */
    private boolean isAvailable;
    private Context mCtx;
    private ImageView mAsyncImage;
    private TextView mTitle;
    private View mRoot;
    private View mEpgContainer;
    private ContentSet mEpg;
    /**
     * mEpg is the set actually rendered, copied from this buffer in fillEpgLayout and read by the
     * key listener; mEpg stays null until a build copies it in.
     */
    private ContentSet mBufferedEPG;
    private MovieClip clip;
    private LinearLayout epgLayout;
    /**
     * Slot x positions: index 0 is where the selected card sits, and index j is where the j-th
     * card to its right goes.
     */
    private List<Float> buffedXCoord = new ArrayList<>();
    /**
     * 1-based: the highlighted card is child selectPosition - 1, kept within 1..mEpg.count() by
     * the key handling.
     */
    private int selectPosition = 1;
    private MediaControllerTV mController;


    public LiveEpgNow(View root, MovieClip mMovie, MediaControllerTV controller) {
        super(root, mMovie);
        mCtx = root.getContext();

        mRoot = root.findViewById(R.id.epgHolderNow);
        mEpgContainer = mRoot.findViewById(R.id.NowEpgContainer);

        mEpg = null;
        clip = mMovie;

        // Called without a callback, so its return value serves as the initial set; a null or
        // empty result leaves isAvailable false.
        mBufferedEPG = mMovie.getSetEpg(null);
        isAvailable = mBufferedEPG != null && mBufferedEPG.count() > 0;

        mController = controller;
        // Paired with removeListener in exit.
        AppHeartbeat.getInstance().addListener(this);
        AppHeartbeat.getInstance().setUserActivityMethod(false);

    }

    // Constants for animation and sizing
    private static final int ANIM_DUR = 500;
    private static final float ITEM_SPACING = 5.0f;
    /**
     * x of the first slot when the row is built; later slots follow at ITEM_SPACING steps.
     */
    private static final float FIRST_ITEM_INDENT = 75.0f;

    // Attaches the key listener, takes focus when data is available and shows the EPG root
    public void liveEpgNowRequest() {
        // Keyboard Listeners
        mRoot.setOnKeyListener(epgKeyListener);
        // The root must be focusable to take focus and receive the key events the listener
        // handles.
        mRoot.setFocusable(true);
        if(isAvailable) {
            // Posting the request delays it until after this method returns, so the root has
            // already been made visible by then.
            new Handler().post(new Runnable() {

                @Override
                public void run() {
                    mRoot.requestFocus();
                }
            });
        }
        mRoot.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean isShowing() {
        return mRoot.getVisibility() == View.VISIBLE;
    }

    public View createView() {
        LayoutInflater li =
                (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; the caller takes the holder view out of it.
        View view = li.inflate(R.layout.now_epg_content_box, null);
        return view;
    }

    @Override
    public void exit() {
        AppHeartbeat.getInstance().removeListener(this);
    }

    public String getThumbnailEpgUrl(EpgProgram item) {
        // The program's "thumbnail" field, handed to Picasso as the image URL.
        return item.getString("thumbnail");
    }

    public String getEpgTitle(EpgProgram item) {
        return item.title();
    }

    public EpgProgram getEpgItem(int position) {
        // position is 0-based; callers pass selectPosition - 1 or a loop index.
        EpgProgram epgItem = (EpgProgram)mEpg.item(position);
        return  epgItem;
    }

    @Override
    public void hideEpg() {
        if (mRoot != null) {
            mRoot.setVisibility(View.GONE);
        }
    }
    @Override
    public void showEpg() {
        // With no programs, nothing is built and the CC button is left as it is.
        if (isAvailable) {
            mController.showButton(MediaControllerTV.eMediaButton.eCcBtn, true, false);
            epgLayout = fillEpgLayout();
        }
    }

    /**
     * Fills only when the list is empty, so slots are captured once after each build; each is
     * offset by 50, e.g. a card at x 70 gives slot 120.
     */
    private void bufferEpgItemXCoords() {
        if (buffedXCoord.isEmpty()) {
            for (int i = 0; i < epgLayout.getChildCount(); i++) {
                buffedXCoord.add(epgLayout.getChildAt(i).getX() + 50f);
            }
        }
    }

    public LinearLayout fillEpgLayout() {
        // After the first build epgLayout is the container itself, so this empties it and a later
        // showEpg rebuilds from the latest buffered set.
        if (epgLayout != null)  epgLayout.removeAllViews();
        mEpg = null;
        // Reached with children only when the container already had views before any build; mEpg
        // then stays null, so the key listener's mEpg checks skip navigation and selection.
        if (((LinearLayout) mEpgContainer).getChildCount() > 0) {
            epgLayout = (LinearLayout) mEpgContainer;
            return epgLayout;
        }
        epgLayout = (LinearLayout) mEpgContainer;
        if (mBufferedEPG != null) mEpg = mBufferedEPG;
        selectPosition = 1;

        liveEpgNowRequest();
        // Temporarily holds the build positions 75, 80, 85, … used for the initial placement
        // below.
        buffedXCoord.clear();

        // Buffer in all elements for easy retrieval later
        float offset = FIRST_ITEM_INDENT;
        for (int i = 0; i < mEpg.count(); i++) {
            EpgProgram epgItem = getEpgItem(i);
            View itemView = createView().findViewById(R.id.NowEpgContentHolder);
            itemView.setLayoutParams(new FrameLayout.LayoutParams(305, 230));

            buffedXCoord.add(offset);
            offset += ITEM_SPACING;
            itemView.requestLayout();

            // The now-playing tag marks the program whose video source id matches the clip being
            // played.
            if (epgItem.getVideoSourceId() != null && epgItem.getVideoSourceId().equals(clip.getSourceId())) {
                itemView.findViewById(R.id.NowEpgNowPlayingTag).setVisibility(View.VISIBLE);
            } else
                itemView.findViewById(R.id.NowEpgNowPlayingTag).setVisibility(View.GONE);
            mAsyncImage = (ImageView) itemView.findViewById(R.id.NowEpgProgramLogo);
            mTitle = (TextView) itemView.findViewById(R.id.NowEpgProgramTitle);
            Picasso.with(mCtx).load(getThumbnailEpgUrl(epgItem)).into(mAsyncImage);
            mTitle.setText(getEpgTitle(epgItem));
            epgLayout.addView(itemView);

        }
        // Example with 3 cards: card 2 goes to 85, card 1 to 80, and card 0 is enlarged at 75 - 5
        // = 70.
        epgHighlight.shiftRowRight(epgLayout, selectPosition, false);
        epgHighlight.enlargeSelected(epgLayout.getChildAt(selectPosition - 1));
        // Emptying the list makes the first key event rebuild the slots from the cards' real x
        // positions.
        buffedXCoord.clear();
        return epgLayout;
    }

    public class EpgHighlightManager {
        int count = 0;

        /**
         * Gives the card a border and scales its first child to 1.2; a null card is ignored.
         */
        public void enlargeSelected(View epgContainer) {
            if(epgContainer != null) {
                View v = ((ViewGroup) epgContainer).getChildAt(0);

                epgContainer.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.epg_border_box));
                v.setScaleY(1.2f);
                v.setScaleX(1.2f);
                epgContainer.requestLayout();
            }
        }

        /**
         * Clears the background to transparent (color 0) and restores scale 1.0; the card must be
         * a non-null ViewGroup.
         */
        public void resizeUnselected(View epgContainer) {

            View v = ((ViewGroup) epgContainer).getChildAt(0);

            epgContainer.setBackgroundColor(0);
            v.setScaleY(1.0f);
            v.setScaleX(1.0f);
            epgContainer.requestLayout();
        }


        /**
         * cell is the 1-based current selection: that card moves off to x -200 and shrinks, card
         * cell becomes slot 0 and is enlarged, and each later card goes to its slot plus
         * ITEM_SPACING. Example with slots 120, 130, 135 and cell 1: card 0 goes to -200, card 1
         * to 120, card 2 to 135.
         */
        public void shiftRowLeft(LinearLayout layout, int cell, boolean animate) {

            final int temp = cell;
            count = temp;
            if (animate)
                layout.getChildAt(cell - 1).animate().x(-200).setDuration(ANIM_DUR).start();
            else
                layout.getChildAt(cell - 1).setX(-200);
            resizeUnselected(layout.getChildAt(cell - 1));
            // Visits the childCount - cell cards to the right of the old selection, advancing cell
            // with j.
            for (int j = 0; j < layout.getChildCount() - temp; j++) {
                if (j == 0) {
                    if (animate)
                        layout.getChildAt(cell).animate().x(buffedXCoord.get(j)).setDuration(ANIM_DUR).start();
                    else
                        layout.getChildAt(cell).setX(buffedXCoord.get(j));
                    enlargeSelected(layout.getChildAt(cell));
                } else {
                    if (animate)
                        layout.getChildAt(cell).animate().x(buffedXCoord.get(j) + ITEM_SPACING).setDuration(ANIM_DUR).start();
                    else
                        layout.getChildAt(cell).setX(buffedXCoord.get(j) + ITEM_SPACING);
                }
                cell++;
            }
        }


        /**
         * cell is the new 1-based selection: walks from the last card back to card cell - 1,
         * placing each at slot j and the selected one at slot 0 minus ITEM_SPACING, enlarged.
         * Cards further left keep their x. Example with slots 120, 130, 135 and cell 1: card 2
         * goes to 135, card 1 to 130, card 0 to 115.
         */
        public void shiftRowRight(LinearLayout layout, int cell, boolean animate) {

            int temp = layout.getChildCount() - cell;
            int startPosition = cell - 1 + temp;

            for (int j = temp; j >= 0; j--) {
                // Skips an index one past the slot list without moving startPosition, so get is
                // never called out of range.
                if (j == buffedXCoord.size()) {
                    continue;
                } else {
                    if (j == 0) {
                        enlargeSelected(layout.getChildAt(startPosition));
                        if (animate)
                            layout.getChildAt(startPosition).animate().x(buffedXCoord.get(j) - ITEM_SPACING).setDuration(ANIM_DUR).start();
                        else
                            layout.getChildAt(startPosition).setX(buffedXCoord.get(j) - ITEM_SPACING);
                    } else {
                        // Brings back any card that was made invisible before it rejoins the row.
                        if (layout.getChildAt(startPosition).getVisibility() == View.INVISIBLE) {
                            layout.getChildAt(startPosition).setVisibility(View.VISIBLE);
                        }
                        resizeUnselected(layout.getChildAt(startPosition));
                        if (animate)
                            layout.getChildAt(startPosition).animate().x(buffedXCoord.get(j)).setDuration(ANIM_DUR).start();
                        else
                            layout.getChildAt(startPosition).setX(buffedXCoord.get(j));
                    }
                    startPosition -= 1;
                }
            }
        }
    }
    EpgHighlightManager epgHighlight = new EpgHighlightManager();

    View.OnKeyListener epgKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            // Runs on every key event; the slots are captured before any shift that reads them.
            v.bringToFront();
            bufferEpgItemXCoords();

            // leave back and menu key presses unhandled
            if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU)) {
                return false;
            }
            mController.showButton(MediaControllerTV.eMediaButton.eCcBtn, true, false);
            // Release events stop here, so each press acts once, on key down.
            if (event.getAction() == KeyEvent.ACTION_UP) return false;

            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // Moves only while a card exists to the right of the selection.
                    if (mEpg != null && selectPosition < mEpg.count()) {
                        if (selectPosition != 0) {
                            epgHighlight.shiftRowLeft(epgLayout, selectPosition, true);
                        }
                        else  epgHighlight.enlargeSelected(epgLayout.getChildAt(0));
                        selectPosition += 1;
                     }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:

                    // Stops at the first card; the shift uses the already decremented position.
                    if (mEpg != null && selectPosition != 1) {
                        selectPosition -= 1;
                        epgHighlight.shiftRowRight(epgLayout, selectPosition, true);
                    }
                   break;

                case KeyEvent.KEYCODE_DPAD_UP:
                    // Shows the CC button with its last argument set to true and consumes the key.
                    mController.showButton(MediaControllerTV.eMediaButton.eCcBtn, true, true);
                    return true;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    // The range check keeps the item lookup at selectPosition - 1 inside the set.
                    if (mEpg != null && mEpg.count() >= selectPosition && selectPosition > 0) {
                        EpgProgram item = (EpgProgram) mEpg.item(selectPosition - 1);

                        // Asynchronous lookup by source id; the clip is passed on only after a
                        // successful result and only when a listener is set.
                        Channel.getInstance().findMovieBySourceId(item.getVideoSourceId(), new Channel.OnRemoteResultListener() {
                            @Override
                            public void onResult(OmsObj obj, Exception fatal) {
                                if (OmsObj.isApiSuccess(obj) && listener != null) {
                                    listener.MovieClipSelected((MovieClip) obj);
                                }
                            }
                        });
                    }
                    return true;

            }
            // Left, right and unlisted keys end here with false, even after moving the highlight.
            return false;
        }
    };

    @Override
    public void onError(Exception error) {

    }

    @Override
    public void onRefresh() {
        // Fetches asynchronously; nothing is redrawn here, and the new set appears on the next
        // showEpg.
        clip.getSetEpg(new Channel.OnRemoteResultListener() {
            @Override
            public void onResult(OmsObj obj, Exception fatal) {
                if (OmsObj.isApiSuccess(obj)) {
                    mBufferedEPG = (ContentSet) obj;
                    // Recomputed so that showEpg and the focus request follow the refreshed set.
                    isAvailable = mBufferedEPG != null && mBufferedEPG.count() > 0;
                    Log.d(TAG,"onRefresh(): success: mBufferedEPG.count = " + mBufferedEPG.count());
                }
            }
        });
    }
}
