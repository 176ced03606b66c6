/*
 * A control panel that shows a three-channel mini program guide over live channel playback. The
 * grid needs two inputs that arrive separately: the channel set, fetched asynchronously when the
 * view is attached, and the current program, passed in through enable. initGrid runs after each of
 * them and sets up the grid once, when both are present, scrolled to the current program's
 * channel. Key events are ignored until the panel is fully opaque, and grid selections are
 * forwarded as details or full-screen playback intents.
 */
package com.evtato.lucasoiltv.android.tv.player.overlay;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.epg.EpgChannel;
import com.cisco.infinitevideo.api.epg.EpgObtainer;
import com.cisco.infinitevideo.api.epg.EpgProgram;
import com.cisco.infinitevideo.commonlib.players.Playlist;
import com.evtato.lucasoiltv.android.AbstractTVActivity;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.common.MediaController;
import com.evtato.lucasoiltv.android.mobile.UIUtils;
import com.evtato.lucasoiltv.android.mobile.widgets.MovieClipClickHandler;
import com.evtato.lucasoiltv.android.tv.TvIntent;
import com.evtato.lucasoiltv.android.tv.epg.TVGridView;

import java.util.SortedSet;

public class TVVideoEpgMiniControlWidget extends TVVideoAbstractControlWidget {
    private TVGridView gridView;

    /**
     * Guards against setting up the grid twice, because initGrid is called from both the enable
     * path and the channel callback.
     */
    private boolean gridInitialized = false;

    private EpgProgram epgDetails;

    private SortedSet<EpgChannel> channels;

    public TVVideoEpgMiniControlWidget(Context context) {
        super(context);
    }

    public TVVideoEpgMiniControlWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TVVideoEpgMiniControlWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        inflate(context, R.layout.tv_player_overlay_mini_egp_control_widget, this);

        gridView = (TVGridView) findViewById(R.id.tv_overlay_mini_epg_grid_view);
        gridView.setVisibleChannelCount(3);
        gridView.setSelectorEnabled(true);

        gridView.setBackgroundColor(UIUtils.getGridSecondayColor());
    }

    /**
     * The starting row is the number of channels sorted before the program's channel. With
     * channels A, B, C, D and a program on C, headSet(C) is {A, B}, so the grid jumps to row 2. If
     * the channel is not in the set, it stays at row 0.
     */
    private void initGrid() {
        if (epgDetails != null && channels != null && !gridInitialized) {
            gridInitialized = true;

            gridView.setUp(getContext(), channels, new GridSelectionHandler());

            int row = 0;

            EpgChannel channel = (EpgChannel) epgDetails.getChannel();
            if (channels.contains(channel)) {
                row = channels.headSet(channel).size();
            }

            gridView.jumpToRow(row);
        }
    }

    @Override
    public void enable(boolean enabled, boolean animate, MediaController controller, Playlist playlist, EpgProgram epgDetails) {
        // The previous state is captured before super.enable updates the field. The grid is then
        // set up only on a change to enabled with a program different from the stored one.
        boolean wasEnabled = this.enabled;

        super.enable(enabled, animate, controller, playlist, epgDetails);

        if (enabled && !wasEnabled && epgDetails != null && !epgDetails.equals(this.epgDetails)) {
            this.epgDetails = epgDetails;

            initGrid();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Below full alpha, including during the fade-in, keys are not consumed, so they go to
        // other handlers and not to the grid.
        if (getAlpha() < 1) {
            return false;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();


        EpgObtainer epgObtainer = EpgObtainer.getInstance(getContext());
        epgObtainer.getEpgChannels(new EpgObtainer.EpgObtainerListener() {
            @Override
            public void onChannelMapAvailable(SortedSet<EpgChannel> channelsLocal) {
                // The channel map arrives later, so it is ignored if the view has been detached or
                // does not belong to an AbstractTVActivity. A null set leaves the grid unset so a
                // later call can still set it up.
                if (isAttachedToWindow() && getContext() instanceof AbstractTVActivity) {
                    if (channelsLocal != null) {
                        channels = channelsLocal;

                        initGrid();
                    }
                }
            }

            @Override
            public void onProgramsAvailable(EpgChannel channelInfo, SortedSet<EpgProgram> programs) {
                // NOP
            }
        }, false);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // The grid is released on detach, paired with the channel fetch made on attach.
        gridView.onDestroy();
    }

    @Override
    public boolean update(MediaController controller) {
        boolean superUpdate = super.update(controller);

        return superUpdate;
    }

    private class GridSelectionHandler implements MovieClipClickHandler {
        @Override
        public void onMovieClipClicked(MovieClip item, ACTION action) {
            if (action != ACTION.HIGHLIGHT) {
                if (action == ACTION.DETAILS) {
                    TvIntent.sendMovieClipSelected(getContext(), item, action);
                }
                else if (action == ACTION.PLAYBACK_FULL_SCREEN) {
                    TvIntent.sendMovieClipSelected(getContext(), item, action);
                }
            }
        }
    }
}
