package com.evtato.lucasoiltv.android.mobile;

import androidx.appcompat.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.cisco.infinitevideo.api.MovieClip;
import com.evtato.lucasoiltv.android.AbstractMobileActivity;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.common.MediaController;
import com.evtato.lucasoiltv.android.mobile.widgets.player.MobilePlayerOverlay;
import com.google.android.gms.cast.framework.CastContext;

/**
 * Common part of the player screens: the app's playlist played under the overlay's controls and the
 * toolbar (captions, cast button), and the Chromecast state followed while shown.
 */
abstract class AbstractMobilePlayerActivity extends AbstractMobileActivity {

    protected MediaController mController;
    protected MobilePlayerOverlay mOverlay;
    private Toolbar mToolbar;
    private Menu mMenu;

    /**
     * Shows the layout (holding the player view, the overlay and the toolbar) and starts playing
     */
    protected void startPlayer(int layout) {
        setContentView(layout);
        mToolbar = (Toolbar) findViewById(R.id.mobile_player_toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(null);

        mOverlay = (MobilePlayerOverlay) findViewById(R.id.mobile_player_overlay);
        mController = new OverlayController(findViewById(R.id.mobile_player_main));
        mController.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CastContext castContext = CastOptionsProvider.getCastContext(this);
        if (mController != null && castContext != null) {
            castContext.addCastStateListener(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        CastContext castContext = CastOptionsProvider.getCastContext(this);
        if (mController != null && castContext != null) {
            castContext.removeCastStateListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (mController != null) {
            mController.onDestroyView();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mobile_player_menu, menu);
        CastOptionsProvider.setUpCastButton(this, menu);
        mMenu = menu;
        if (mController != null && mController.getPlayerManager() != null) {
            mOverlay.init(mController, mToolbar, mMenu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.player_cc_button) {
            mOverlay.showClosedCaptionOptions();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean showDetails(MovieClip clip) {
        return false;
    }

    private class OverlayController extends MediaController.MobileControllerAdapter {

        OverlayController(View playerRoot) {
            super(AbstractMobilePlayerActivity.this, playerRoot);
        }

        @Override
        protected void createPlayer(View root) {
            // the overlay follows each player made for the playlist from its first event, and controls it once made
            addMonitor(mOverlay);
            super.createPlayer(root);
            mOverlay.init(this, mToolbar, mMenu);
        }
    }
}
