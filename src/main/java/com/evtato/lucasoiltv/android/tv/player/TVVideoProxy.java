/*
 * A null-tolerant facade over a TVVideoWidget that can be detached and reattached. While a widget
 * is held, each call forwards to it. After disable() clears the widget's listeners and drops the
 * reference, commands become no-ops and getters return fallbacks (null, IDLE or SCALED_VIDEO).
 * startVideo swaps an EPG program for its channel before forwarding.
 */
package com.evtato.lucasoiltv.android.tv.player;

import android.graphics.Rect;

import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.epg.EpgProgram;
import com.cisco.infinitevideo.commonlib.players.IPlayerFactory;

public class TVVideoProxy {
    /**
     * Null means the proxy is disabled.
     */
    private TVVideoWidget widget;

    public TVVideoProxy(TVVideoWidget widget) {
        // Goes through enable, so a null widget yields a proxy that starts disabled.
        enable(widget);
    }
    public void disable() {
        if (widget != null) {
            // Listeners are cleared on the widget before the reference is dropped, since
            // removeListener can no longer reach it afterwards.
            widget.clearListeners();
        }
        widget = null;
    }
    public boolean isEnabled() {
        return widget != null;
    }
    /**
     * Replaces any current widget without clearing that widget's listeners, unlike disable.
     */
    public void enable(TVVideoWidget widget) {
        this.widget = widget;
    }
    public void setScaledRectangle(Rect rect) {
        if (widget != null)
            widget.setScaledRectangle(rect);
    }
    public void goToScaledVideo(boolean playContent) {
        if (widget != null)
            widget.goToScaledVideo(playContent);
    }
    public void goFullScreen(boolean playContent) {
        if (widget != null)
            widget.goFullScreen(playContent);
    }
    public TVVideoWidget.SCALED_VIDEO_STATE getState() {
        // Returns null when disabled, while getScaledVideoState returns SCALED_VIDEO, so callers
        // must pick the fallback they can handle.
        return widget != null ? widget.getScaledVideoState() : null;
    }
    public void startVideo(MovieClip clip, TVVideoWidget.SCALED_VIDEO_STATE initialState, boolean clearClip) {
        if (widget != null) {

            MovieClip tmp = clip;
            // Any other clip, including null, is forwarded unchanged.
            if (clip instanceof EpgProgram) {
                // EPG programs are played through their channel
                tmp = ((EpgProgram) clip).getChannel();
            }

            widget.startVideo(tmp, initialState, clearClip);
        }
    }
    public void setAllowScaledVideo(boolean yes) {
        if (widget != null) {
            widget.setAllowScaledVideo(yes);
        }
    }
    public MediaControllerTV.PLAY_BACK_STATE getPlaybackState() {
        // A disabled proxy reports IDLE.
        return widget != null ? widget.getPlaybackState() : MediaControllerTV.PLAY_BACK_STATE.IDLE;
    }
    public TVVideoWidget.SCALED_VIDEO_STATE getScaledVideoState() {
        return widget != null ? widget.getScaledVideoState() : TVVideoWidget.SCALED_VIDEO_STATE.SCALED_VIDEO;
    }
    public MovieClip getCurrentPlaybackClip() {
        return widget != null ? widget.getCurrentPlaybackClip() : null;
    }

    public void enableSpotlightOverlay() {
        if (widget != null) {
            widget.enableSpotlightOverlay();
        }
    }
    public void disableSpotlightOverlay() {
        if (widget != null) {
            widget.disableSpotlightOverlay();
        }
    }

    public void stop() {
        if (widget != null) {
            widget.stop();
        }
    }

    public void pause() {
        if (widget != null) {
            widget.pause();
        }
    }

    public void resume() {
        if (widget != null) {
            widget.resume();
        }
    }

    public void addListener(IPlayerFactory.PlayerCallback listener) {
        if (widget != null) {
            widget.addListener(listener);
        }
    }

    public void removeListener(IPlayerFactory.PlayerCallback listener) {
        if (widget != null) {
            widget.removeListener(listener);
        }
    }
}
