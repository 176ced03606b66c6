/*
 * Base for overlay views that follow a MediaController. init stores the controller, the player it
 * currently manages and the toolbar, and registers the overlay as a monitor. Detaching from the
 * window drops the toolbar and unregisters it. The ad start and stop callbacks do nothing here.
 */
package com.evtato.lucasoiltv.android.mobile.widgets.player;

import android.content.Context;
import androidx.appcompat.widget.Toolbar;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cisco.infinitevideo.commonlib.players.IPlayerFactory;
import com.evtato.lucasoiltv.android.common.MediaController;

public abstract class AbstractPlayerOverlay extends FrameLayout implements IPlayerFactory.PlayerCallback {
    protected MediaController controller;
    protected IPlayerFactory.IPlayer mPlayer;
    protected Toolbar toolbar;

    public AbstractPlayerOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(MediaController controller, Toolbar toolbar) {
        this.controller = controller;
        // The player is read once, at init, and this class does not refresh the field.
        this.mPlayer = controller.getPlayerManager().getPlayer();
        this.toolbar = toolbar;

        controller.addMonitor(this);
    }

    @Override
    public void onAdStart() {

    }

    @Override
    public void onAdStop() {

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        toolbar = null;
        destroy();
    }

    public void destroy() {
        // Does nothing if init was never called.
        if (controller != null) controller.removeMonitor(this);
    }
}
