/*
 * Base for the on-screen control panels laid over the TV video player. newInstance picks a
 * subclass from the playlist's current clip type and attaches the overlay. Each panel starts
 * invisible and unfocusable, and enable fades it in or out, storing or clearing the controller and
 * playlist that the other methods check before touching the player. While attached to a window,
 * the panel listens for local broadcasts and stops the overlay's video widget on a "stop" command.
 */
package com.evtato.lucasoiltv.android.tv.player.overlay;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cisco.infinitevideo.api.Trailer;
import com.cisco.infinitevideo.api.epg.EpgChannel;
import com.cisco.infinitevideo.api.epg.EpgProgram;
import com.cisco.infinitevideo.commonlib.players.IPlayerFactory;
import com.cisco.infinitevideo.commonlib.players.Playlist;
import com.cisco.infinitevideo.internal.AppConsts;
import com.evtato.lucasoiltv.android.common.MediaController;
import com.evtato.lucasoiltv.android.common.TrackSelectionDialog;

public abstract class TVVideoAbstractControlWidget extends FrameLayout {

    protected MediaController controller;
    private Playlist playlist;
    private TrackSelectionDialog trackDialog;

    protected android.content.BroadcastReceiver mBroadcastReceiver;

    protected TVVideoOverlay overlay;

    /**
     * Package-private so subclasses can read the state before calling super.enable, which changes
     * it.
     */
    boolean enabled = false;

    public TVVideoAbstractControlWidget(Context context) {
        super(context);
        init(context);
    }

    public TVVideoAbstractControlWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TVVideoAbstractControlWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * EpgChannel clips get the mini EPG panel, Trailer clips the trailer panel, and all others the
     * media panel. The overlay is set only after construction, so init cannot use it; the receiver
     * checks it for null for that reason.
     */
    public static TVVideoAbstractControlWidget newInstance(Context context, Playlist playlist, TVVideoOverlay overlay) {
        TVVideoAbstractControlWidget retVal;
        if (playlist.getCurrentClip() instanceof EpgChannel) {
            retVal = new TVVideoEpgMiniControlWidget(context);
        }
        else if (playlist.getCurrentClip() instanceof Trailer) {
            retVal = new TVVideoTrailerControlWidget(context);
        }
        else {
            retVal = new TVVideoMediaControlWidget(context);
        }

        retVal.overlay = overlay;

        return retVal;
    }

    /**
     * Subclasses override this to inflate their layout and must call super. The receiver is
     * created here so it already exists when onAttachedToWindow registers it.
     */
    protected void init(Context context) {
        setFocusable(false);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);

        setAlpha(0f);

        mBroadcastReceiver = createBroadcastReceiver();
    }

    /**
     * Alpha, focus and the stored controller and playlist change only when the enabled state
     * flips, so repeated calls with the same state do not restart the fade. update is called every
     * time. When disabling, any open track dialog is destroyed before the references are cleared.
     * epgDetails is unused here and is for subclasses.
     */
    public void enable(boolean enabled, boolean animate, MediaController controller, Playlist playlist, EpgProgram epgDetails) {
        if (enabled != this.enabled) {
            this.enabled = enabled;

            float alpha = enabled ? 1f : 0f;

            if (animate) {
                animate().alpha(alpha).start();
            }
            else {
                setAlpha(alpha);
            }

            if (enabled) {
                this.controller = controller;
                this.playlist = playlist;

                setFocusable(true);
                setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
            }
            else {
                setFocusable(false);
                setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);

                if (trackDialog != null) {
                    trackDialog.onDestroy();
                }

                this.controller = null;
                this.playlist = null;
            }
        }

        update(controller);
    }

    public boolean isEnabledControl() {
        return enabled;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    /**
     * Returns true only when controller, player manager, player and stored playlist are all
     * present. A disabled panel has no playlist, so it always returns false.
     */
    public boolean update(MediaController controller) {
        return controller != null && controller.getPlayerManager() != null && controller.getPlayerManager().getPlayer() != null && playlist != null;
    }

    /**
     * The player is paused while the subtitle and audio dialog is open. Dismissing it resumes
     * playback and releases the dialog, but only if the panel still holds a controller and
     * playlist.
     */
    protected void showTrackOptions() {
        if (controller != null && controller.getPlayerManager() != null && controller.getPlayerManager().getPlayer() != null && playlist != null) {
            IPlayerFactory.IPlayer p = controller.getPlayerManager().getPlayer();

            trackDialog = new TrackSelectionDialog(getContext(),
                    controller.getPlayerManager().getSubtitleController(),
                    controller.getPlayerManager().getAudioController(),
                    new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (controller != null && controller.getPlayerManager() != null && controller.getPlayerManager().getPlayer() != null && playlist != null) {
                                IPlayerFactory.IPlayer p = controller.getPlayerManager().getPlayer();
                                p.play();

                                trackDialog.onDestroy();
                                trackDialog = null;
                            }
                        }
                    });

            p.pause();

            trackDialog.show();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The registration is paired with the unregister in onDetachedFromWindow, so the receiver
        // is active only while the view is attached.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mBroadcastReceiver, new IntentFilter(AppConsts.ADM_INTENT));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mBroadcastReceiver);
    }

    protected android.content.BroadcastReceiver createBroadcastReceiver() {
        return new BroadcastReceiver();
    }

    private class BroadcastReceiver extends android.content.BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String command = intent.getStringExtra("command");
            if (command != null && overlay != null && overlay.getVideoWidget() != null) {
                // The command is lowercased first, so "STOP" and "Stop" also stop the video.
                if (command.toLowerCase().equals("stop")) {
                    overlay.getVideoWidget().stop();
                }
            }
        }
    }
}
