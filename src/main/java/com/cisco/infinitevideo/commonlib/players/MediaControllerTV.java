/*
 * Drives an on-screen playback overlay for a remote-controlled TV player: a row of five media
 * buttons with a sliding highlight, a time label and progress bar, a closed-caption button and a
 * caption options panel. The host calls init with a playlist, then startTickle once a player
 * exists, feeds key events through handleKeyEvent, and calls exit to stop the timers and the
 * broadcast receiver. A key press, click or remote broadcast selects a button; PosAnimator slides
 * the highlight to it, SizeAnimator then grows a square over it, and processButton runs the action
 * through the listener that startTickle installs. Two Timers post to a Handler, one for the
 * per-second time refresh and one for the five-second fade done by AlphaAnimator. Caption choices
 * are written into a TVClosedCaptionSettings object and pushed to the SubtitleController given by
 * setExternalCC.
 */
package com.cisco.infinitevideo.commonlib.players;

import android.animation.Animator;
import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.commonlib.R;
import com.cisco.infinitevideo.commonlib.players.subtitles.ClosedCaptionSettings;
import com.cisco.infinitevideo.commonlib.players.subtitles.SubtitleController;
import com.cisco.infinitevideo.commonlib.players.subtitles.TVClosedCaptionSettings;
import com.cisco.infinitevideo.commonlib.players.vr.SphericalVideoTextureView;
import com.cisco.infinitevideo.internal.AppConsts;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * TV media controller with playback buttons and closed caption options.
 *
 */

public class MediaControllerTV {

    private static final String TAG = MediaControllerTV.class.getName();
    private static final int CC_BUTTON_HEIGHT_WITH_EPG = 220;
    /**
     * Holder view ids indexed by eMediaButton ordinal, so positions 0 to 4 match ePrev, eRewind,
     * ePlayPause, eFfward and eNext. eCcBtn has ordinal 5 and no entry here, so it must never be
     * used to index this array; showButton handles it on a separate path.
     */
    private static final int[] mButtonIds = new int[]{R.id.prev, R.id.rewind, R.id.playpause, R.id.ffward, R.id.next};
    /**
     * Per-button action gate, indexed like mButtonIds and checked before a click or media key may
     * start an action. Being static, it is shared by every instance of the controller.
     */
    private static boolean[] mButtonEnabled = new boolean[]{true, true, true, true, true};
    /**
     * Distance handed to the spherical view's onScroll for each D-pad press while the overlay is
     * hidden; handleKeyEvent picks the sign and axis from the key.
     */
    private static final float DPAD_SCROLL = 35;
    /**
     * Copied from the playlist in init. When true the button row and title are hidden so only the
     * caption button is offered, and left and right keys no longer move the highlight.
     */
    boolean isLive;
    /**
     * Converts between the player's millisecond positions and the whole seconds used by labels,
     * progress bar and seek logic; integer division truncates, so 12,999 ms reads as 12 seconds.
     */
    private final int seekMultiplier = 1000;
    /**
     * Written by every showButton call from its requestFocus argument. While true,
     * showMediaController redoes its full setup even when the overlay is already visible, and in
     * live mode moves focus to the caption button.
     */
    private boolean ccRequestFocus = true;
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Grows a square over the current button; its end is what finally calls processButton.
     */
    private SizeAnimator mSizeAnim = new SizeAnimator();
    /**
     * Slides the highlight between buttons and is the only place mCurrentButton changes.
     */
    private PosAnimator mPosAnim = new PosAnimator();
    /**
     * Button under the highlight. Read by processButton, the caption button's focus listener, the
     * click handlers and showMediaController to decide which button acts or takes focus.
     */
    private eMediaButton mCurrentButton = eMediaButton.ePlayPause;
    /**
     * Fades mRoot to transparent and then sets it GONE; used for both the timed and the immediate
     * hide.
     */
    private AlphaAnimator mAlphaAnim = new AlphaAnimator();
    /**
     * Container whose left margin places the highlight horizontally over a button; mAnimLayer
     * inside it is resized to draw the square.
     */
    private View mAnimHolder;
    private View mAnimLayer;
    /**
     * The playerControlHolder child of the view passed to the constructor, not that view itself.
     */
    private View mRoot;
    private View mCCOptionRoot;
    /**
     * Taken from the root view; the "stop" broadcast casts it to an Activity, so the controller
     * must live in an Activity context.
     */
    private Context mCtx;
    /**
     * Created on the constructing thread, so Timer tasks, which run on their own background
     * thread, post through it to touch views on that thread's looper.
     */
    private Handler mHandler = new Handler();
    /**
     * False from the constructor until init; gates showing the overlay, clicks, and most key
     * handling.
     */
    private boolean mEnabled = true;
    /**
     * Non-null means startTickle has already installed its timer and listener; exit sets it back
     * to null so a later startTickle can install them again.
     */
    private Timer mTickleTimer = null;
    /**
     * Installed by the first startTickle; while null, processButton does nothing.
     */
    private OnMediaControlListener mListener;
    /**
     * Null until startTickle attaches a player; several paths check it before acting.
     */
    private IPlayerFactory.IPlayer mIPlayer = null;
    private Typeface mIconFont;
    /**
     * Reference view for the x offsets the animators compute, since the highlight is positioned
     * relative to this row.
     */
    private View mAllButtonsHolder;
    private Button mCCButton;
    private IPlayerFactory.PlayerCallback mPlayerCallback;
    /**
     * Set by init; mNextClip and mPrevClip stay null when the playlist cannot skip, and init hides
     * the matching buttons in that case.
     */
    MovieClip mCurrClip;
    MovieClip mNextClip;
    MovieClip mPrevClip;
    private View controllerBar;
    /**
     * Holds every caption choice; the options panel reads from it and writes to it, and
     * updatedClosedCaptionSettings pushes it out.
     */
    private TVClosedCaptionSettings mClosedCaptionSettings;
    /**
     * Optional renderer set by setExternalCC; supplies caption languages and availability and
     * receives the settings.
     */
    SubtitleController mSubtitleRender = null;

    /**
     * Fades the controller out and hides the EPG after a delay.
     */
    private Timer mShowControllerTimer = null;

    /**
     * Looks up the overlay views, styles them from channel options, and leaves the controller
     * disabled. The layout must contain playerControlHolder with the ids used below, since each
     * lookup result is used without a null check.
     */
    public MediaControllerTV(View root, IPlayerFactory.PlayerCallback cb) {

        mCtx = root.getContext();
        this.mRoot = root.findViewById(R.id.playerControlHolder);
        this.mCCOptionRoot = root.findViewById(R.id.cc_option_controller);
        controllerBar = mRoot.findViewById(R.id.media_controller);
        // Kept false so the selectButton call at the end only positions the highlight;
        // showMediaController ignores show requests until init enables the controller.
        mEnabled = false;

        // Buttons show single-character glyph codes drawn with this icon font rather than images.
        mIconFont = Typeface.createFromAsset(mCtx.getAssets(), "player.ttf");
        mPlayerCallback = cb;
        mClosedCaptionSettings = new TVClosedCaptionSettings();
        mClosedCaptionSettings.init(mCtx);


        // Panel background color comes from the channel option when set, otherwise from the
        // resource color.
        int bkgndColor = Channel.getInstance().getOptionInt("slide_panel_background_color",
                mCtx.getResources().getColor(R.color.tv_media_control_background));

        // The cast requires round_border to be a GradientDrawable; its fill is replaced with the
        // chosen color before it becomes the box background.
        GradientDrawable sd = (GradientDrawable) mCtx.getResources().getDrawable(R.drawable.round_border);
        sd.setColor(bkgndColor);
        View box = mRoot.findViewById(R.id.controllerBox);
        box.setBackgroundDrawable(sd);

        LayerDrawable ld = (LayerDrawable) mCtx.getResources().getDrawable(R.drawable.lb_playback_progress_bar);
        // Only the progress layer of the layered bar is tinted; SRC_IN keeps the clip's shape and
        // replaces its color.
        ClipDrawable cd = (ClipDrawable) ld.findDrawableByLayerId(android.R.id.progress);
        bkgndColor = Channel.getInstance().getOptionInt("nav_unselected_color",
                mCtx.getResources().getColor(R.color.tv_media_control_progress));
        cd.setColorFilter(bkgndColor, PorterDuff.Mode.SRC_IN);

        ProgressBar pb = (ProgressBar) mRoot.findViewById(R.id.progressBar1);
        pb.setProgressDrawable(ld);

        mAnimLayer = mRoot.findViewById(R.id.animLayout);
        mAllButtonsHolder = mRoot.findViewById(R.id.allButtonsHolder);
        mAnimHolder = mRoot.findViewById(R.id.animHolder);

        mCCButton = (Button) mRoot.findViewById(R.id.ccBtn);
        // Stays invisible until showMediaController decides captions can be offered for the
        // current clip.
        mCCButton.setVisibility(View.INVISIBLE);
        mCCButton.setTypeface(mIconFont);
        // Glyph code in the icon font; setCCEnable later changes only its text color to show
        // caption state.
        mCCButton.setText("9");
        mCCButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                Button btn = (Button) view;
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) btn.getLayoutParams();

                // The cast requires the caption button to sit in a LinearLayout; it switches
                // between the focused and normal dimension so focus is shown by size.
                lp.width = lp.height = (int) mCtx.getResources().getDimension(hasFocus ? R.dimen.media_controller_extra_button_focus_size : R.dimen.media_controller_extra_button_size);
                btn.setLayoutParams(lp);

                View currBtn = mRoot.findViewById(mButtonIds[mCurrentButton.ordinal()]);
                // While the caption button holds focus the media button's highlight is cleared so
                // only one element looks selected; it is restored when focus leaves.
                if (!hasFocus) {
                    currBtn.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.round_highlight));
                } else {
                    currBtn.setBackgroundColor(mCtx.getResources().getColor(android.R.color.transparent));
                }

            }
        });

        mCCButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCCOptions();
            }
        });

        // setupButtons must run before selectButton, since it clears each holder's background and
        // installs the click handlers the highlight relies on.
        setupButtons();
        // Default duration
        setDuration(0);
        // By default highlight the play button
        selectButton(mCurrentButton, false);
    }

    /**
     * Applies the current settings: the status turns captions on or off and recolors the caption
     * button via setCCEnable, then the whole settings object goes to the renderer when one is set.
     * Runs after each spinner change and from startTickle.
     */
    void updatedClosedCaptionSettings() {
        setCCEnable(mClosedCaptionSettings.getStatus() == ClosedCaptionSettings.STATUS.ENABLED);
        if (mSubtitleRender != null) {
            mSubtitleRender.setCloseCaptionSettings(mClosedCaptionSettings, mCtx);
        }
    }

    /**
     * Rebuilds all eight option spinners from the current settings each time the panel opens,
     * after hiding the EPG and fading the overlay, so the panel always reflects the stored values.
     */
    void showCCOptions() {
        MediaPlayerManager.hideEpg();
        showMediaController(false);

        // Raised above its siblings so the panel draws over the fading overlay.
        mCCOptionRoot.bringToFront();
        Spinner spn = (Spinner) mCCOptionRoot.findViewById(R.id.trackSpinner);
        // Track list built with the DISABLED entry at index 0, followed by the renderer's
        // languages when a renderer is set.
        List<LanguageTrack> ccTracks = new ArrayList<>();
        String disabled = ClosedCaptionSettings.STATUS.DISABLED.toString();
        String enabled = ClosedCaptionSettings.STATUS.ENABLED.toString();
        ccTracks.add(new LanguageTrack(disabled, disabled));
        if (mSubtitleRender != null) {
            ccTracks.addAll(mSubtitleRender.getLanguages());
        }

        // When no languages were added an ENABLED entry is appended, so the list always has at
        // least two choices; with no renderer it is [DISABLED, ENABLED].
        if (ccTracks.size() == 1) {
            ccTracks.add(new LanguageTrack(enabled, enabled));
        }
        spn.setAdapter(new TextSpinnerAdapter(mCtx, ccTracks.toArray(new LanguageTrack[ccTracks.size()])));
        // The listener is detached so the one from an earlier opening does not react to the
        // programmatic selection below; a fresh one is attached afterwards.
        spn.setOnItemSelectedListener(null);

        // Initial choice: DISABLED status picks index 0; otherwise the saved track's index when
        // LanguageTrack equality finds it in the list; otherwise index 1, the first entry after
        // DISABLED.
        if (mClosedCaptionSettings.getStatus() == ClosedCaptionSettings.STATUS.DISABLED) {
            spn.setSelection(0, false);
        } else {
            if (mClosedCaptionSettings.getCaptionTrack() != null &&
                    ccTracks.contains(mClosedCaptionSettings.getCaptionTrack())) {
                int index = ccTracks.indexOf(mClosedCaptionSettings.getCaptionTrack());
                spn.setSelection(index, false);
            } else {
                spn.setSelection(1, false);
            }
        }
        // Focus goes to the track spinner so the D-pad operates inside the panel.
        spn.requestFocus();
        spn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is compared with DISABLED's ordinal; any other position enables
                // captions with the chosen list entry as the language.
                ClosedCaptionSettings.STATUS status = (position == ClosedCaptionSettings.STATUS.DISABLED.ordinal())
                        ? ClosedCaptionSettings.STATUS.DISABLED : ClosedCaptionSettings.STATUS.ENABLED;
                mClosedCaptionSettings.setLanguage(status, ccTracks.get(position));
                updatedClosedCaptionSettings();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        Spinner familySpinner = (Spinner) mCCOptionRoot.findViewById(R.id.fontFamilySpinner);
        // setNeedFont makes the adapter draw each entry in its own typeface; the adapter casts
        // items to FONT_FAMILY, which holds only for this spinner.
        TextSpinnerAdapter<ClosedCaptionSettings.FONT_FAMILY> adapter = new TextSpinnerAdapter(mCtx, ClosedCaptionSettings.FONT_FAMILY.values());
        adapter.setNeedFont();
        familySpinner.setAdapter(adapter);
        familySpinner.setOnItemSelectedListener(null);
        // Enum ordinals work as positions because values() lists constants in declaration order
        // and the adapter keeps that order.
        familySpinner.setSelection(mClosedCaptionSettings.getFont_family().ordinal(), false);
        familySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                TextSpinnerAdapter<ClosedCaptionSettings.FONT_FAMILY> adapter = (TextSpinnerAdapter<ClosedCaptionSettings.FONT_FAMILY>) parent.getAdapter();

                mClosedCaptionSettings.setFont_family(adapter.getItem(position));
                updatedClosedCaptionSettings();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        Spinner colorSpinner = (Spinner) mCCOptionRoot.findViewById(R.id.fontColorSpinner);
        // setNeedColor turns each dropdown row into a swatch of the color it stands for, with no
        // text.
        TextSpinnerAdapter<ClosedCaptionSettings.COLOR> colorAdapter = new TextSpinnerAdapter(mCtx, ClosedCaptionSettings.COLOR.values());
        colorAdapter.setNeedColor();
        colorSpinner.setAdapter(colorAdapter);
        colorSpinner.setOnItemSelectedListener(null);
        colorSpinner.setSelection(mClosedCaptionSettings.getFont_color().ordinal(), false);
        colorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TextSpinnerAdapter<ClosedCaptionSettings.COLOR> adapter = (TextSpinnerAdapter<ClosedCaptionSettings.COLOR>) parent.getAdapter();

                mClosedCaptionSettings.setFont_color(adapter.getItem(position));
                updatedClosedCaptionSettings();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        Spinner sizeSpinner = (Spinner) mCCOptionRoot.findViewById(R.id.fontSizeSpinner);
        // Plain text entries; the adapter capitalizes each constant's name.
        sizeSpinner.setAdapter(new TextSpinnerAdapter(mCtx, ClosedCaptionSettings.FONT_SCALE.values()));
        sizeSpinner.setOnItemSelectedListener(null);
        sizeSpinner.setSelection(mClosedCaptionSettings.getFont_scale_percentage().ordinal(), false);
        sizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TextSpinnerAdapter<ClosedCaptionSettings.FONT_SCALE> adapter = (TextSpinnerAdapter<ClosedCaptionSettings.FONT_SCALE>) parent.getAdapter();
                mClosedCaptionSettings.setFont_scale_percentage(adapter.getItem(position));
                updatedClosedCaptionSettings();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        Spinner edgeSpinner = (Spinner) mCCOptionRoot.findViewById(R.id.fontEdgeSpinner);
        edgeSpinner.setAdapter(new TextSpinnerAdapter(mCtx, ClosedCaptionSettings.FONT_EDGE_TYPE.values()));
        edgeSpinner.setOnItemSelectedListener(null);
        edgeSpinner.setSelection(mClosedCaptionSettings.getFont_edge_type().ordinal(), false);
        edgeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TextSpinnerAdapter<ClosedCaptionSettings.FONT_EDGE_TYPE> adapter = (TextSpinnerAdapter<ClosedCaptionSettings.FONT_EDGE_TYPE>) parent.getAdapter();
                mClosedCaptionSettings.setFont_edge_type(adapter.getItem(position));
                updatedClosedCaptionSettings();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        Spinner opacitySpinner = (Spinner) mCCOptionRoot.findViewById(R.id.fontOpacitySpinner);
        opacitySpinner.setAdapter(new TextSpinnerAdapter(mCtx, ClosedCaptionSettings.OPACITY.values()));
        opacitySpinner.setOnItemSelectedListener(null);
        opacitySpinner.setSelection(mClosedCaptionSettings.getFont_opacity().ordinal(), false);
        opacitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TextSpinnerAdapter<ClosedCaptionSettings.OPACITY> adapter = (TextSpinnerAdapter<ClosedCaptionSettings.OPACITY>) parent.getAdapter();
                mClosedCaptionSettings.setFont_opacity(adapter.getItem(position));
                updatedClosedCaptionSettings();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        Spinner bkgndColorSpinner = (Spinner) mCCOptionRoot.findViewById(R.id.bkgndColorSpinner);
        TextSpinnerAdapter<ClosedCaptionSettings.COLOR> bkgndColorAdapter = new TextSpinnerAdapter(mCtx, ClosedCaptionSettings.COLOR.values());
        bkgndColorAdapter.setNeedColor();
        bkgndColorSpinner.setAdapter(bkgndColorAdapter);
        bkgndColorSpinner.setOnItemSelectedListener(null);
        // Same pattern for the caption background color, again using color swatches in the
        // dropdown.
        bkgndColorSpinner.setSelection(mClosedCaptionSettings.getBackground_color().ordinal());
        bkgndColorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TextSpinnerAdapter<ClosedCaptionSettings.COLOR> adapter = (TextSpinnerAdapter<ClosedCaptionSettings.COLOR>) parent.getAdapter();
                mClosedCaptionSettings.setBackground_color(adapter.getItem(position));
                updatedClosedCaptionSettings();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The local spn now refers to the background opacity spinner; the track spinner keeps the
        // listener set on it earlier.
        spn = (Spinner) mCCOptionRoot.findViewById(R.id.bkgndOpacitySpinner);
        spn.setAdapter(new TextSpinnerAdapter(mCtx, ClosedCaptionSettings.OPACITY.values()));
        spn.setOnItemSelectedListener(null);
        spn.setSelection(mClosedCaptionSettings.getBackground_opacity().ordinal(), false);
        spn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TextSpinnerAdapter<ClosedCaptionSettings.OPACITY> adapter = (TextSpinnerAdapter<ClosedCaptionSettings.OPACITY>) parent.getAdapter();
                mClosedCaptionSettings.setBackground_opacity(adapter.getItem(position));
                updatedClosedCaptionSettings();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // The panel becomes visible only after every adapter and listener is in place, and the EPG
        // is hidden once more.
        mCCOptionRoot.setVisibility(View.VISIBLE);
        MediaPlayerManager.hideEpg();
    }

    /**
     * Loads playlist state and enables the controller; must run before the overlay is shown or
     * keys are handled, since those paths use mCurrClip.
     */
    public void init(Playlist playlist) {
        mCurrClip = playlist.getCurrentClip();
        mNextClip = playlist.canSkip() ? playlist.peekNextClip() : null;
        mPrevClip = playlist.canSkip() ? playlist.peekPreviouseClip() : null;
        isLive = playlist.isLive();
        if(isLive) {
            // Live content drops the overlay padding; the live layout is configured in
            // showMediaController.
            mRoot.setPadding(0, 0, 0, 0);
        }
        enableMediaController(true);
        setTitle(mCurrClip.getTitle());
        setDuration(mCurrClip.getDuration());
        // Passing false for requestFocus also leaves ccRequestFocus false, so a later
        // showMediaController on a visible overlay skips full setup.
        showButton(eMediaButton.eNext, mNextClip != null, false);
        showButton(eMediaButton.ePrev, mPrevClip != null, false);
        // The time bar stays hidden until startTickle calls showBuffering(false).
        showBuffering(true);

        // Listen for remote playback commands
        if (mBroadcastReceiver == null) {
            // Registered only once; a repeated init keeps the existing receiver, and exit
            // unregisters it.
            mBroadcastReceiver = new BroadcastReceiver();
            LocalBroadcastManager.getInstance(mCtx).registerReceiver(
                    mBroadcastReceiver, new IntentFilter(AppConsts.ADM_INTENT));
        }
    }

    /**
     * For a live player the whole overlay is hidden whatever show says; otherwise only the time
     * bar is toggled. Before startTickle mIPlayer is null, so the live check is skipped.
     */
    public void showBuffering(boolean show) {
        View controllerBar = mRoot.findViewById(R.id.media_controller);
        if (mIPlayer != null && mIPlayer.isLive()) {
            mRoot.setVisibility(View.GONE);
        } else {
            controllerBar.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Stops both timers and unregisters the receiver; call it when playback ends so no timer keeps
     * posting view updates.
     */
    public void exit() {
        if (mTickleTimer != null)
            mTickleTimer.cancel();
        if (mShowControllerTimer != null)
            mShowControllerTimer.cancel();
        mTickleTimer = null;
        if (mBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(mCtx).unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
    }


    /**
     * Prepares each of the five holders: clears its background, installs the click handler, sets
     * the glyph color from the channel option and assigns the glyph code.
     */
    private void setupButtons() {
        for (int ii = 0; ii < mButtonIds.length; ii++) {
            View root = mRoot.findViewById(mButtonIds[ii]);
            root.setBackgroundColor(mCtx.getResources().getColor(android.R.color.transparent));
            Button btn = (Button) root.findViewById(R.id.button1);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click acts on mCurrentButton, not on whichever holder was clicked, and
                    // only when the controller is enabled, the button is allowed and a player is
                    // attached; the grow animation's end then runs processButton.
                    if (mEnabled && mButtonEnabled[mCurrentButton.ordinal()] && (mIPlayer != null)) {
                        mSizeAnim.start();
                    }
                }
            });
            int color = Channel.getInstance().getOptionInt("nav_selected_color", 0xffffff);
            btn.setTextColor(color);
            btn.setTypeface(mIconFont);
            // Glyph codes chosen by position in mButtonIds; the play/pause holder at index 2
            // starts with the code that onPlayPause and updateCurrentTime set while playing.
            switch (ii) {
                case 0:
                    btn.setText("5");
                    break;
                case 1:
                    btn.setText("3");
                    break;
                case 2:
                    btn.setText("4");
                    break;
                case 3:
                    btn.setText("2");
                    break;
                case 4:
                    btn.setText("6");
                    break;
                default:
                    btn.setText("7");
                    break;
            }
        }
    }

    /**
     * Does nothing when the target holder is not VISIBLE, for example a next button hidden by
     * init. Otherwise slides the highlight there and asks for the overlay; with needSizeAnim true
     * the button's action runs after the slide.
     */
    public void selectButton(eMediaButton btn, boolean needSizeAnim) {
        if (mRoot.findViewById(mButtonIds[btn.ordinal()]).getVisibility() == View.VISIBLE) {
            mPosAnim.start(btn, needSizeAnim);
            showMediaController(true);
        }
    }

    /**
     * Shows the overlay with focus set up and schedules its fade five seconds later, or fades it
     * and hides the EPG at once.
     */
    public void showMediaController(boolean show) {
        if (show) {
            // Nothing is shown while disabled, and in live mode nothing is shown unless the
            // caption menu is offered for the current clip.
            if (mEnabled && !(isLive && !shouldShowCCMenu(mCurrClip))) {
                // When the overlay is already visible and ccRequestFocus is false, setup is
                // skipped so focus stays where it is.
                if (ccRequestFocus || mRoot.getVisibility() != View.VISIBLE) {
                    mRoot.setVisibility(View.VISIBLE);
                    mRoot.setAlpha(1);
                    if (isLive) {
                        // Live layout: the caption button's parent takes a fixed height, aligns
                        // top-right with padding when an EPG is available, or centers otherwise.
                        if (mIPlayer != null) {
                            LinearLayout parent = (LinearLayout) mRoot.findViewById(R.id.ccBtnParent);
                            Resources r = mCtx.getResources();
                            float height = r.getDimension(R.dimen.cc_menu_liveepg_height);
                            parent.getLayoutParams().height = (int) height;
                            if (MediaPlayerManager.isEpgAvailable()) {
                                int padding = (int) r.getDimension(R.dimen.cc_menu_liveepg_right_padding);
                                parent.setPadding(0, 0, padding, 0);
                                parent.setGravity(Gravity.TOP | Gravity.RIGHT);
                            } else {
                                parent.setGravity(Gravity.CENTER);
                            }
                            // The bar stays visible but its controllerBox is hidden, so in live
                            // mode only the caption button appears.
                            controllerBar.setVisibility(View.VISIBLE);
                            View media_controls_wrapper = controllerBar.findViewById(R.id.controllerBox);
                            media_controls_wrapper.setVisibility(View.GONE);
                            mCCButton.setVisibility(View.VISIBLE);
                            if(ccRequestFocus) {
                                mCCButton.requestFocus();
                            }
                        }
                        TextView title = (TextView) mRoot.findViewById(R.id.textView1);
                        title.setVisibility(View.GONE);
                    } else {
                        // Non-live: focus goes to the highlighted media button so D-pad center
                        // activates it.
                        View root = mRoot.findViewById(mButtonIds[mCurrentButton.ordinal()]);
                        Button btn = (Button) root.findViewById(R.id.button1);
                        btn.requestFocus();
                        if (mCurrClip != null && shouldShowCCMenu(mCurrClip)) {
                            mCCButton.setVisibility(View.VISIBLE);
                        }
                        // The play/pause glyph is synced with the player's state each time the
                        // overlay is set up.
                        if (mIPlayer != null) {
                            View playroot = mRoot.findViewById(mButtonIds[eMediaButton.ePlayPause.ordinal()]);
                            Button playbtn = (Button) playroot.findViewById(R.id.button1);
                            if (mIPlayer.isPlaying())
                                playbtn.setText("4");
                            else
                                playbtn.setText("1");
                        }

                    }
                } else { // visible and requestFocus is false
                    // Overlay already visible without a refocus request: only the caption button's
                    // visibility is refreshed.
                    if (shouldShowCCMenu(mCurrClip)) {
                        mCCButton.setVisibility(View.VISIBLE);
                    }
                }
                // Restart the fade out timer if one is already pending.
                if (mShowControllerTimer != null)
                    mShowControllerTimer.cancel();
                // A new Timer is needed each time because a cancelled java.util.Timer accepts no
                // further tasks.
                mShowControllerTimer = new Timer();

                // After 5000 ms the fade and EPG hide are posted through mHandler, since the timer
                // task runs off the UI thread; each new show cancels and restarts this countdown.
                mShowControllerTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {

                        mHandler.post(new Runnable() {
                            public void run() {
                                mAlphaAnim.start(mRoot);
                                MediaPlayerManager.hideEpg();
                            }
                        });
                    }
                }, 5000);
            }
        } else {
            // Immediate hide path: the fade starts now and the EPG is hidden.
            mAlphaAnim.start(mRoot);
            MediaPlayerManager.hideEpg();
        }
    }

    public void enableMediaController(boolean enable) {
        // Read by the show, click and key paths; showButton and live key handling also force it to
        // true.
        this.mEnabled = enable;
    }

    /**
     * Sets the total time label and the progress bar maximum, both in seconds, so progress from
     * updateCurrentTime uses the same unit; 0 shows "00:00".
     */
    public void setDuration(int seconds) {
        TextView tv = (TextView) mRoot.findViewById(R.id.totalTime);
        tv.setText(getTimeString(seconds));
        ProgressBar pb = (ProgressBar) mRoot.findViewById(R.id.progressBar1);
        pb.setMax(seconds);
    }

    /**
     * Refreshes the current time label, progress and play/pause glyph; runs every second from the
     * tickle timer and right after each seek.
     */
    public void updateCurrentTime() {
        int curr;
        if (mIPlayer == null) {
            curr = 0;
        } else {
            // The player's millisecond position is truncated to seconds and mapped through the
            // clip's calcCurrentPlaybackPosition; for example 95,400 ms is passed in as 95.
            curr = mCurrClip.calcCurrentPlaybackPosition(mIPlayer.getCurrentPosition() / seekMultiplier);
        }

        TextView tv = (TextView) mRoot.findViewById(R.id.currTime);
        tv.setText(getTimeString(curr));
        ProgressBar pb = (ProgressBar) mRoot.findViewById(R.id.progressBar1);
        pb.setProgress(curr);

        // The raw player position and duration are used only for the debug log line.
        int currReal = mIPlayer.getCurrentPosition() / seekMultiplier;
        int durationReal = mIPlayer.getDuration()/seekMultiplier;
        Log.d(TAG, String.format("CheckTime: curr %d, duration %d, real curr %d, real duration %d ", curr, mCurrClip.getDuration(),
                currReal, durationReal));

        //  Change icon if playing state changed
        View root = mRoot.findViewById(mButtonIds[eMediaButton.ePlayPause.ordinal()]);
        Button btn = (Button) root.findViewById(R.id.button1);
        // The glyph changes only when it differs from the state's code; when the player is neither
        // playing nor paused the glyph is left as it is.
        if (!"4".equals(btn.getText()) && mIPlayer.isPlaying())
            btn.setText("4");
        else if (!"1".equals(btn.getText()) && mIPlayer.isPaused())
            btn.setText("1");
    }

    public void setTitle(String title) {
        TextView tv = (TextView) mRoot.findViewById(R.id.textView1);
        tv.setText(title);
    }

    /**
     * Formats seconds as mm:ss under an hour and hh:mm:ss from an hour up: 45 gives "00:45", 125
     * gives "02:05", and 3725 gives hr 1, min (3725 - 3600) / 60 = 2, so "01:02:05".
     */
    private String getTimeString(int seconds) {
        String textDuration;

        if (seconds < 60) {
            textDuration = String.format(Locale.US, "00:%02d", seconds);
        } else {
            int hr = (seconds / 3600);
            if (hr <= 0) {
                textDuration = String.format(Locale.US, "%02d:%02d", (seconds / 60), (seconds % 60));
            } else {
                int min = (seconds - (hr * 3600)) / 60;
                textDuration = String.format(Locale.US, "%02d:%02d:%02d", hr, min, (seconds % 60));
            }
        }

        return textDuration;
    }

    // Periodically refresh the current time.
    // Also install a generic handler for various media control actions.
    public void startTickle(final IPlayerFactory.IPlayer player) {
        // The player is stored first because showBuffering checks it for live content and
        // updatedClosedCaptionSettings pushes settings now that playback exists.
        mIPlayer = player;
        showBuffering(false);
        updatedClosedCaptionSettings();
        // Only the first call after construction or exit creates the timer and listener; later
        // calls just swap the player, which the listener reads through the mIPlayer field.
        if (mTickleTimer == null) {
            mTickleTimer = new Timer();

            // Runs immediately and then every 1000 ms.
            mTickleTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {

                    mHandler.post(new Runnable() {
                        public void run() {

                            updateCurrentTime();
                        }
                    });
                }
            }, 0, 1000);

            setOnMediaControlListener(new OnMediaControlListener() {
                @Override
                public void onPlayPause() {
                    // Toggles the player and sets the glyph on the current holder; processButton
                    // calls this only when mCurrentButton is ePlayPause.
                    View root = mRoot.findViewById(mButtonIds[mCurrentButton.ordinal()]);
                    Button btn = (Button) root.findViewById(R.id.button1);
                    if (mIPlayer.isPlaying()) {
                        mIPlayer.pause();
                        btn.setText("1");
                    } else {
                        mIPlayer.play();
                        btn.setText("4");
                    }

                }

                @Override
                public void onRewind(int seconds) {
                    // Receives an absolute target in seconds from doSeek, not an offset; 130
                    // becomes seekTo(130000).
                    mIPlayer.seekTo(seconds * seekMultiplier);

                }

                @Override
                public void onFastFoward(int seconds) {
                    mIPlayer.seekTo(seconds * seekMultiplier);
                }

                @Override
                public void onNext() {
                    // Next and previous are delegated to the player callback, with true for next
                    // and false for previous.
                    mPlayerCallback.playNext(true);
                }

                @Override
                public void onPrevious() {
                    mPlayerCallback.playNext(false);
                }
            });

        }
    }


    /**
     * Show or hide a button in the controller.
     *
     * @param show Show button if true. Otherwise hide.
     */
    public void showButton(eMediaButton btn, boolean show, boolean requestFocus) {

        // Every call overwrites ccRequestFocus, including calls for media buttons.
        ccRequestFocus = requestFocus;
        if (btn == eMediaButton.eCcBtn) {
            // The caption request is ignored while the options panel is open or captions are
            // unavailable; otherwise the controller is forced enabled and the whole overlay is
            // shown or hidden.
            if (mCCOptionRoot.getVisibility() != View.VISIBLE && shouldShowCCMenu(mCurrClip)) {
                mEnabled = true;
                showMediaController(show);
            }
        } else {
            View root = mRoot.findViewById(mButtonIds[btn.ordinal()]);
            // INVISIBLE keeps the holder's space, so the other buttons keep their screen positions
            // and the highlight offsets stay correct.
            root.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void setOnMediaControlListener(OnMediaControlListener listener) {
        this.mListener = listener;
    }

    /**
     * Turns a signed offset in seconds into an absolute target, adjusting for ads and clip length,
     * and hands it to the listener's rewind or fast-forward.
     */
    private void doSeek(int offset) {
        int curr = mIPlayer.getCurrentPosition() / seekMultiplier;
        int duration = mIPlayer.getDuration() / seekMultiplier;

        // Reset subtitle display
        if (mSubtitleRender != null) {
            mSubtitleRender.setText(null, true);
        }

        // No seek happens at position 0 or at or past the end; for example right after start,
        // before the position advances, a seek is ignored.
        if (curr <= 0 || curr >= duration) {
            return;
        }

        int timeSegment = offset;
        // When the landing second has ads, the step is cut so playback lands on the next ad start;
        // curr 100 with offset -30 and the next ad at 60 gives 60 - 100 = -40, then -39 when
        // rewinding, landing at 61.
        if (mCurrClip.hasAds(curr + offset)) {
            int adStartTime = mCurrClip.getNextAdTime(curr + offset);
            if (adStartTime > 0) // found next ad
            {
                timeSegment = adStartTime - curr;
                if (offset < 0) {
                    // move the time cursor one second ahead. So that if a user
                    // wants to keep
                    // rewding he/she need not have to wait for ad
                    timeSegment++;
                }
            } else if (duration < Math.abs(offset)) {
                // A clip shorter than the offset gets a 10 second step in the offset's direction
                // instead; duration 20 with offset -30 gives -10.
                timeSegment = Integer.signum(offset) * 10;
            }
        } else if (duration < Math.abs(offset)) {
            timeSegment = Integer.signum(offset) * 10;
        }


        // The target is clamped into the clip: curr 590, duration 600 and +30 gives 620, clamped
        // to 599.
        curr += timeSegment;
        if (curr <= 0)
            curr = 0;
        if (curr >= duration)
            curr = duration - 1;

        // The sign picks the callback; both seek to the same absolute value, and an offset of 0
        // goes to onFastFoward.
        if (offset < 0) {
            this.mListener.onRewind(curr);
        } else {
            this.mListener.onFastFoward(curr);
        }

        // The label updates now rather than waiting for the next tick.
        updateCurrentTime();
    }

    /**
     * Maps a button to its listener call; nothing happens before startTickle installs the
     * listener. Rewind and fast-forward step 30 seconds through doSeek.
     */
    private void processButton(eMediaButton btn) {
        if (mListener != null) {
            switch (btn) {
                case ePlayPause:
                    mListener.onPlayPause();
                    break;
                case eNext:
                    mListener.onNext();
                    break;
                case ePrev:
                    mListener.onPrevious();
                    break;
                case eRewind:
                    doSeek(-30);
                    break;
                case eFfward:
                    doSeek(30);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handle Key Events.
     *
     * @return true if we consume the event and false to pass the event down the chain
     */
    public boolean handleKeyEvent(KeyEvent event) {

        // Starts as consumed; branches set it false to let the event pass to the rest of the
        // chain.
        boolean retVal = true;

        if (mIPlayer != null) {
            int curr = mIPlayer.getCurrentPosition() / seekMultiplier;
            // While an ad plays at the current second, D-pad center is swallowed so it cannot
            // trigger a button.
            if (mCurrClip.hasAds(curr) && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
                return retVal; //Pretend we handled this keycode, but do nothing
            }
        }
        int keyCode = event.getKeyCode();

        // Checked before the action, so the first MENU or BACK event of either kind closes the
        // panel and is consumed.
        if (mCCOptionRoot.getVisibility() == View.VISIBLE &&
                (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK)) {
            mCCOptionRoot.setVisibility(View.GONE);
            return retVal;
        }


        if (event.getAction() == KeyEvent.ACTION_DOWN) {

            // Key-down with the overlay hidden on an ExoPlayer: D-pad keys pan the spherical view
            // and return onScroll's result, and everything else is passed on.
            if (mRoot.getVisibility() != View.VISIBLE && mIPlayer instanceof ImplExoPlayer) {

                SphericalVideoTextureView textureView = ((ImplExoPlayer) mIPlayer).getSphericalVideoTextureView();
                if (textureView != null) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_UP:
                            return textureView.onScroll(0, -DPAD_SCROLL);
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                            return textureView.onScroll(0, DPAD_SCROLL);
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            return textureView.onScroll(-DPAD_SCROLL, 0);
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            return textureView.onScroll(DPAD_SCROLL, 0);
                    }
                }
                retVal = false;
            } else {
                // Otherwise only BACK is handled on key-down: it hides a visible overlay, else a
                // visible EPG, else passes on. Other keys return false here and are handled on
                // key-up.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) { // Back hides the controller or the EPG if one is visible
                    if (mRoot.getVisibility() == View.VISIBLE) {  // Visible is the media controller and the back will hide it
                        this.showMediaController(false);
                    } else if (MediaPlayerManager.isEpgEnabled()) { // Visible is the EPG and back will hide EPG
                        MediaPlayerManager.hideEpg();
                    } else {
                        retVal = false;
                    }
                } else {
                    return false;
                }
            }
        } else if (event.getAction() == KeyEvent.ACTION_UP) {

            // if the video fragment is showing and up/down/left/right
            // is pushed dont trigger dPad states used for other things.
            if (mRoot.getVisibility() != View.VISIBLE && mIPlayer instanceof ImplExoPlayer) {

                // Codes 19 to 22 are DPAD_UP, DPAD_DOWN, DPAD_LEFT and DPAD_RIGHT; when the
                // spherical view exists the release is passed on, since the press already panned.
                switch (keyCode) {
                    case 19:
                    case 20:
                    case 21:
                    case 22: {
                        SphericalVideoTextureView textureView = ((ImplExoPlayer) mIPlayer).getSphericalVideoTextureView();

                        if (textureView != null) {
                            return false;
                        }
                    }
                }
            }

            // Live mode D-pad and MENU: passed on while the panel is open; when overlay and EPG
            // are both hidden, both are shown; with the EPG shown, MENU hides both and is
            // consumed.
            if (isLive && (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN ||
                    keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
                if (mCCOptionRoot.getVisibility() == View.VISIBLE) {
                    return false;
                }
                boolean showRoot = (mRoot.getVisibility() != View.VISIBLE &&
                        !MediaPlayerManager.isEpgEnabled());
                if (showRoot) {
                    mEnabled = true;
                    showMediaController(showRoot);
                    MediaPlayerManager.showEpg();
                } else if (MediaPlayerManager.isEpgEnabled() && keyCode == KeyEvent.KEYCODE_MENU) {
                    showMediaController(false);
                    MediaPlayerManager.hideEpg();
                    return retVal;
                }

                // Returns true only when this release showed the overlay, except a DPAD_DOWN
                // release with the EPG enabled returns false; the action test always holds at this
                // point.
                return !(MediaPlayerManager.isEpgEnabled() && keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_UP) && showRoot;
            }

            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // Up and down reveal a hidden overlay when enabled and the panel is closed;
                    // otherwise they are passed on.
                    if (mRoot.getVisibility() != View.VISIBLE && mEnabled && mCCOptionRoot.getVisibility() != View.VISIBLE) {
                        this.showMediaController(mRoot.getVisibility() != View.VISIBLE);
                    } else {
                        retVal = false;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (mRoot.getVisibility() != View.VISIBLE && mEnabled) {
                        this.showMediaController(true);
                    } else {
                        // Left moves the highlight one button toward ePrev; at ordinal 0 the key
                        // is passed on.
                        if (!isLive) {
                            if (mCurrentButton.ordinal() != 0)
                                selectButton(eMediaButton.values()[mCurrentButton.ordinal() - 1], false);
                            else
                                retVal = false;
                        } else {
                            retVal = false;
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (mRoot.getVisibility() != View.VISIBLE && mEnabled) {
                        this.showMediaController(mRoot.getVisibility() != View.VISIBLE);
                    } else {
                        if (!isLive) {
                            // Right is bounded by eNext, so ordinal stepping never reaches eCcBtn,
                            // which has no holder.
                            if (mCurrentButton.ordinal() < eMediaButton.eNext.ordinal())
                                selectButton(eMediaButton.values()[mCurrentButton.ordinal() + 1], false);
                            else
                                retVal = false;
                        } else {
                            retVal = false;
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    if (mEnabled) {
                        // Center priority: click a focused caption button, else forward to an open
                        // panel, else show overlay and EPG when both are hidden, else pass on.
                        Button b = (Button) mRoot.findViewById(R.id.ccBtn);
                        if (b != null && b.hasFocus()) {
                            b.performClick();
                        } else if (mCCOptionRoot.getVisibility() == View.VISIBLE) {
                            retVal = mCCOptionRoot.dispatchKeyEvent(event);
                        } else if (!MediaPlayerManager.isEpgEnabled() && mRoot.getVisibility() != View.VISIBLE) {
                            this.showMediaController(true);
                            MediaPlayerManager.showEpg();
                        } else {
                            retVal = false;
                        }
                    } else {
                        retVal = false;
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                case KeyEvent.KEYCODE_MEDIA_STOP:
                case KeyEvent.KEYCODE_BUTTON_R1:
                case KeyEvent.KEYCODE_BUTTON_L1:
                    // Maps media keys to buttons: L1 and R1 act as rewind and fast-forward, PLAY
                    // while already playing is consumed with no action, and PAUSE, PLAY_PAUSE and
                    // STOP all map to the play/pause toggle.
                    eMediaButton button;
                    switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                            button = eMediaButton.eNext;
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                            button = eMediaButton.ePrev;
                            break;
                        case KeyEvent.KEYCODE_MEDIA_REWIND:
                        case KeyEvent.KEYCODE_BUTTON_L1:
                            button = eMediaButton.eRewind;
                            break;
                        case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                        case KeyEvent.KEYCODE_BUTTON_R1:
                            button = eMediaButton.eFfward;
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PLAY:
                            if (mIPlayer != null && mIPlayer.isPlaying()) {
                                return true;
                            }
                            button = eMediaButton.ePlayPause;
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        default:
                            button = eMediaButton.ePlayPause;
                            break;
                    }
                    // Acts only when enabled, not live, allowed and with a player attached, yet
                    // the key is consumed either way; the slide then grow then runs the action.
                    if (mEnabled && !isLive && mButtonEnabled[button.ordinal()] && mIPlayer != null) {
                        selectButton(button, true);
                    }
                    break;
                case KeyEvent.KEYCODE_MENU:
                    if (mEnabled) {
                        // MENU toggles the overlay's visibility.
                        this.showMediaController(mRoot.getVisibility() != View.VISIBLE);
                    } else {
                        retVal = false;
                    }
                    break;
                default:
                    retVal = false;
                    break;
            }
        } else {
            // Any other key action is passed on.
            retVal = false;
        }

        return (retVal);
    }

    public void setExternalCC(SubtitleController render) {
        // The renderer supplies caption languages and availability; settings reach it from
        // startTickle and each settings change.
        mSubtitleRender = render;
    }

    /**
     * Turns rendering on or off when a renderer exists and colors the caption button with one of
     * two opaque ARGB values depending on whether the status is DISABLED.
     */
    private void setCCEnable(boolean on) {
        if (mSubtitleRender != null) {
            mSubtitleRender.enableCC(on);
        }
        mCCButton.setTextColor(mClosedCaptionSettings.getStatus() == ClosedCaptionSettings.STATUS.DISABLED ? 0xffcbcbcb : 0xff99ffa6);
    }

    // The CC menu is offered only when a player is attached and captions are available.
    private boolean shouldShowCCMenu(MovieClip video) {
        // The clip must be non-null. Captions count as available when the clip's metadata names a
        // caption type other than none or the renderer reports them, and the menu also needs an
        // attached player.
        MovieClip.MovieDetail detail = video.getMovieDetail();
        boolean hasCaptions = detail.getClosedCaptionType() != MovieClip.MovieDetail.eClosedCaptionType.none
                || (mSubtitleRender != null && mSubtitleRender.isClosedCaptionAvaliable());
        return hasCaptions && mIPlayer != null;
    }

    //------------------------------------------------------------------
    /**
     * Internal helper class for size animation.
     * A highlight grows over the current button; upon completion
     * the action of the current button is performed.
     *
     */
    private class SizeAnimator {

        /**
         * Kept so a new start can cancel a grow still in progress.
         */
        ValueAnimator mValueAnim;

        SizeAnimator() {

        }

        /**
         * Collapses the square to 1 by 1 pixel and hides its holder, ready for the next animation.
         */
        void reset() {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mAnimLayer.getLayoutParams();
            lp.width = 1;
            lp.height = 1;
            mAnimLayer.setLayoutParams(lp);
            mAnimHolder.setVisibility(View.GONE);
        }

        void start() {
            // A grow still running is cancelled before a new one starts from 1 pixel.
            if (mValueAnim != null && mValueAnim.isRunning()) {
                mValueAnim.cancel();
            }

            // Calculate the delta for xPos.
            int pos0[] = new int[2];
            mAllButtonsHolder.getLocationOnScreen(pos0);
            int pos1[] = new int[2];
            mRoot.findViewById(mButtonIds[mCurrentButton.ordinal()]).getLocationOnScreen(pos1);
            // Offset of the current button within the row; the row at screen x 200 and the button
            // at 440 give 240, and with the row's left at 40 the margin becomes 280.
            int xDelta = pos1[0] - pos0[0];

            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mAnimHolder.getLayoutParams();
            lp.leftMargin = mAllButtonsHolder.getLeft() + xDelta;
            mAnimHolder.setLayoutParams(lp);
            mAnimHolder.setVisibility(View.VISIBLE);

            // Grows from 1 pixel to the current holder's width over 150 ms, accelerating.
            mValueAnim = ValueAnimator.ofInt(1, mRoot.findViewById(mButtonIds[mCurrentButton.ordinal()]).getWidth());
            mValueAnim.setDuration(150);
            mValueAnim.setInterpolator(new AccelerateInterpolator());
            mValueAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mAnimLayer.getLayoutParams();
                    // Width and height move together, so the highlight stays square.
                    lp.height = lp.width = (Integer) animation.getAnimatedValue();
                    mAnimLayer.setLayoutParams(lp);
                }
            });
            mValueAnim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // After the grow, the square is cleared and the action of whatever button is
                    // current at that moment runs.
                    reset();
                    processButton(mCurrentButton);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    reset();
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            mValueAnim.start();
        }
    }

    /**
     * Receives local broadcasts for AppConsts.ADM_INTENT and turns their command extra into button
     * selections and seeks.
     */
    private class BroadcastReceiver extends android.content.BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String command = intent.getStringExtra("command");

            if (command != null) {
                int deltaPositionMilliseconds = 0;

                try {
                    // Integer.parseInt throws NumberFormatException on null or non-numeric text,
                    // so a missing or bad extra leaves the delta at 0.
                    deltaPositionMilliseconds = Integer.parseInt(intent.getStringExtra("deltaPositionMilliseconds"), 10);
                } catch (NumberFormatException e) {
                }

                // True when the clip reports ads at the player's current second; all commands
                // except stop are then ignored.
                boolean isAdPlaying = mIPlayer != null && mCurrClip.hasAds(mIPlayer.getCurrentPosition() / seekMultiplier);

                // stop finishes the hosting Activity whatever the ad or player state; the cast
                // requires mCtx to be an Activity.
                if (command.toLowerCase().equals("stop")) {
                    ((Activity) mCtx).finish();
                } else if (!isAdPlaying && mIPlayer != null) {
                    // Commands are lowercased first, so matching ignores case.
                    switch (command.toLowerCase()) {
                        case "fastforward":
                            selectButton(eMediaButton.eFfward, true);
                            break;
                        case "next":
                            selectButton(eMediaButton.eNext, true);
                            break;
                        case "pause":
                            // pause and play go through the same toggle, so each acts only when
                            // the player is in the opposite state.
                            if (mIPlayer.isPlaying()) {
                                selectButton(eMediaButton.ePlayPause, true);
                            }
                            break;
                        case "play":
                            if (mIPlayer.isPaused()) {
                                selectButton(eMediaButton.ePlayPause, true);
                            }
                            break;
                        case "previous":
                            selectButton(eMediaButton.ePrev, true);
                            break;
                        case "rewind":
                            selectButton(eMediaButton.eRewind, true);
                            break;
                        case "startover":
                            // Seeks straight to 0, then slides the highlight to rewind without
                            // running its action.
                            mIPlayer.seekTo(0);
                            selectButton(eMediaButton.eRewind, false);
                            break;
                        case "adjustseekposition":
                            // The millisecond delta is truncated to seconds: -15000 gives
                            // doSeek(-15), 1500 gives 1 and 500 gives 0; the highlight then slides
                            // by the sign of the millisecond value.
                            doSeek(deltaPositionMilliseconds / 1000);
                            if (deltaPositionMilliseconds < 0) {
                                selectButton(eMediaButton.eRewind, false);
                            }
                            if (deltaPositionMilliseconds > 0) {
                                selectButton(eMediaButton.eFfward, false);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Internal helper class for animating PosX
     *
     */
    private class PosAnimator {
        /**
         * Kept so start can tell whether a slide is still running.
         */
        ValueAnimator mValueAnim;

        PosAnimator() {

        }

        /**
         * Same collapse and hide as SizeAnimator's reset, clearing the square after a slide.
         */
        void reset() {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mAnimLayer.getLayoutParams();
            lp.width = 1;
            lp.height = 1;
            mAnimLayer.setLayoutParams(lp);
            mAnimHolder.setVisibility(View.GONE);
        }

        /**
         * Slides the highlight from mCurrentButton to button over 150 ms and, when
         * needSizeAnimNext is true, chains the grow that runs the action.
         */
        void start(final eMediaButton button, final boolean needSizeAnimNext) {
            View nextButtonHolder = mRoot.findViewById(mButtonIds[button.ordinal()]);
            // A request that arrives while a slide is still running is dropped.
            if (mValueAnim == null || !mValueAnim.isRunning()) {
                View currBtn = mRoot.findViewById(mButtonIds[mCurrentButton.ordinal()]);
                // The old holder loses its highlight background before the slide starts.
                currBtn.setBackgroundColor(mCtx.getResources().getColor(android.R.color.transparent));

                // Set the size
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mAnimLayer.getLayoutParams();
                // The square takes the target holder's width so it covers that button during the
                // slide.
                lp.height = lp.width = nextButtonHolder.getWidth();
                mAnimLayer.setLayoutParams(lp);

                // Calculate the delta for xPos.
                int pos0[] = new int[2];
                mAllButtonsHolder.getLocationOnScreen(pos0);
                int pos1[] = new int[2];
                mRoot.findViewById(mButtonIds[mCurrentButton.ordinal()]).getLocationOnScreen(pos1);
                int pos2[] = new int[2];
                nextButtonHolder.getLocationOnScreen(pos2);

                // Animates between offsets relative to the row; row at 100, current at 340 and
                // target at 460 give values from 240 to 360.
                mValueAnim = ValueAnimator.ofInt(pos1[0] - pos0[0], pos2[0] - pos0[0]);
                mValueAnim.setDuration(150);
                mValueAnim.setInterpolator(new AccelerateInterpolator());
                mValueAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mAnimHolder.getLayoutParams();
                        int left = mAllButtonsHolder.getLeft();
                        // The margin adds the row's left so the offset becomes a position inside
                        // the parent.
                        lp.leftMargin = (Integer) animation.getAnimatedValue() + left;
                        mAnimHolder.setLayoutParams(lp);
                        mAnimHolder.setVisibility(View.VISIBLE);
                    }
                });
                mValueAnim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        reset();
                        // The new current button is set only when the slide completes, then gets
                        // the highlight background.
                        mCurrentButton = button;
                        View currBtn = mRoot.findViewById(mButtonIds[mCurrentButton.ordinal()]);
                        currBtn.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.round_highlight));

                        // Chained grow; its completion runs the action for this button.
                        if (needSizeAnimNext) {
                            mSizeAnim.start();
                        }

                        TextView tv = (TextView) mRoot.findViewById(R.id.navigateToName);
                        switch (mCurrentButton) {
                            case eNext:
                                tv.setVisibility(View.VISIBLE);
                                // Shows the target clip's title; relies on mNextClip or mPrevClip
                                // being set, and init shows those holders only when they are.
                                tv.setText(mCtx.getText(R.string.next) + ": " + mNextClip.getTitle());
                                break;
                            case ePrev:
                                tv.setVisibility(View.VISIBLE);
                                tv.setText(mCtx.getText(R.string.previous) + ": " + mPrevClip.getTitle());
                                break;
                            default:
                                tv.setText("");
                                tv.setVisibility(View.GONE);
                                break;
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                        reset();
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                mValueAnim.start();
            }
        }
    }

    /**
     * Internal helper class for alpha animation.
     */
    private class AlphaAnimator {
        /**
         * Current fade, kept so a new fade can interrupt it.
         */
        ValueAnimator mValueAnim;
        /**
         * Shadows the outer mRoot and holds whichever view this fade is hiding.
         */
        View mRoot;

        AlphaAnimator() {

        }

        void start(View root) {
            // An interrupted fade hides its previous view at once instead of leaving it half
            // faded.
            if (mValueAnim != null && mValueAnim.isRunning() && mRoot != null) {
                mValueAnim.cancel();
                mRoot.setVisibility(View.GONE);
            }
            mRoot = root;

            // On the one device type checked here the view is hidden at once with no fade.
            if (AppConsts.getDeviceType(mCtx) == AppConsts.eDeviceType.eAmzFireTV && "fire_tv_stick_gen_1".equals(AppConsts.getAmznDeviceType())) {
                mRoot.setVisibility(View.GONE);
            } else {
                // Alpha goes from 1 to 0 linearly over 300 ms and the view becomes GONE at the
                // end; showMediaController sets alpha back to 1 when showing.
                mValueAnim = ValueAnimator.ofFloat(1, 0);
                mValueAnim.setDuration(300);
                mValueAnim.setEvaluator(new FloatEvaluator());
                mValueAnim.setInterpolator(new LinearInterpolator());

                mValueAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float alpha = (Float) animation.getAnimatedValue();
                        mRoot.setAlpha(alpha);
                    }
                });

                mValueAnim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        mRoot.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }

                    @Override
                    public void onAnimationStart(Animator animator) {

                    }
                });
                mValueAnim.start();
            }
        }
    }

    //------------------------------------------------------------------
    public enum eMediaButton {
        /**
         * Order must match mButtonIds, since handleKeyEvent steps between buttons by ordinal plus
         * or minus one; eCcBtn sits after the five holders.
         */
        ePrev, eRewind, ePlayPause, eFfward, eNext, eCcBtn
    }

    //------------------------------------------------------------------

    /**
     * Internal listener class when a media button is selected.
     *
     *
     */

    private interface OnMediaControlListener {
        void onPlayPause();

        /**
         * Receives the absolute target second computed by doSeek, not an offset.
         */
        void onRewind(int seconds);

        void onFastFoward(int seconds);

        void onNext();

        void onPrevious();
    }

    /**
     * Spinner adapter showing its items as capitalized text.
     */
    static class TextSpinnerAdapter<T> extends BaseAdapter {
        /**
         * Shown in array order, so a position maps directly to an index and enum ordinals work as
         * positions.
         */
        T[] items = null;
        Context ctx;
        boolean overrideColor = false;
        boolean overrideFont = false;

        TextSpinnerAdapter(Context ctx, T[] items) {
            this.ctx = ctx;
            this.items = items;
        }

        /**
         * Only for adapters of COLOR items, since getDropDownView casts each item to COLOR.
         */
        void setNeedColor() {
            overrideColor = true;
        }

        /**
         * Only for adapters of FONT_FAMILY items, since both views cast each item to FONT_FAMILY.
         */
        void setNeedFont() {
            overrideFont = true;
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public T getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            // Every id is 0; the spinners use positions, not ids.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused as is; the typeface is set only in font mode, while text
            // and color are set every time.
            if (convertView == null) {
                convertView = new TextView(ctx);
            }
            TextView tv = (TextView) convertView;
            if (overrideFont) {
                tv.setTypeface(((ClosedCaptionSettings.FONT_FAMILY) getItem(position)).getValue());
            }
            tv.setText(format(items[position].toString()));
            // The collapsed spinner always shows white text.
            tv.setTextColor(0xffffffff);
            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {


            if (convertView == null) {
                LayoutInflater li = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = li.inflate(R.layout.cc_option_dropdown, null);
            }
            // Text color and background are reset on each call because rows are recycled and a
            // swatch background could otherwise linger.
            TextView tv = (TextView) convertView.findViewById(R.id.cc_dropdown_text_item);
            tv.setTextColor(0xff000000);
            tv.setBackgroundColor(0x00000000);
            if (overrideColor) {
                int color = ((ClosedCaptionSettings.COLOR) getItem(position)).getValue();
                tv.setBackgroundColor(color);
                // Color mode shows only the swatch, with no text.
                tv.setText("");
            } else {
                if (overrideFont) {
                    tv.setTypeface(((ClosedCaptionSettings.FONT_FAMILY) getItem(position)).getValue());
                }
                tv.setText(format(getItem(position).toString()));
            }
            return convertView;
        }

        /**
         * Uppercases the first character and lowercases the rest: "HELLO" gives "Hello", one
         * character is just uppercased, and an empty string is returned unchanged.
         */
        private String format(String source) {
            StringBuilder txt = new StringBuilder(source);
            if (txt.length() > 0) {
                txt.replace(0, 1, source.substring(0, 1).toUpperCase());
                if (txt.length() > 1) {
                    txt.replace(1, source.length(), source.substring(1).toLowerCase());
                }
            }
            return txt.toString();
        }
    }
}
