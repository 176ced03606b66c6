/*
 * Shows the play button on the TV details screen, together with a bar of how far the user has
 * watched. update picks the label from the entitlement, billing and login state held by the shared
 * Channel instance. For entitled users it hides the bar, then restores it from whichever is newer:
 * the clip's own saved position or its entry in the continue-watching cache. setProgress shows the
 * bar only for a partly watched, non-live clip.
 */
package com.evtato.lucasoiltv.android.tv.details;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.internal.AppConsts;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.tv.content.TvContinueWatchingCache;

public class TvPlayButton extends RelativeLayout {

    private Button button;
    private ProgressBar progress;

    public TvPlayButton(Context context) {
        super(context);
        init();
    }

    public TvPlayButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TvPlayButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.tv_play_button, this);
        button = (Button) findViewById(R.id.tv_play_button_button);
        progress = (ProgressBar) findViewById(R.id.tv_play_button_progress);
        // The filled layer is tinted with the completed colour and layer 0, the track, with the
        // background colour; the cast requires the progress drawable to be a LayerDrawable.
        progress.getProgressDrawable().setColorFilter(getResources().getColor(R.color.mobile_progress_bar_completed),
                PorterDuff.Mode.SRC_IN);
        ((LayerDrawable) progress.getProgressDrawable()).getDrawable(0).setColorFilter(getResources()
                .getColor(R.color.mobile_progress_bar_background), PorterDuff.Mode.SRC_IN);
        // The container itself takes focus and clicks, so the composite acts as one button.
        setFocusable(true);
        setClickable(true);
    }

    public void update(final MovieClip clip) {
        boolean isLoggedIn = Channel.getInstance().hasEntitlement(clip.getSkus(false));
        boolean appHasBilling = Channel.getInstance().getOptionInt("add_app_billing", 0) == 1;

        // When the user is not entitled, billing is off and the user has already logged in,
        // neither inner branch runs and the button keeps its previous text.
        if (!isLoggedIn) {
            if (appHasBilling) {
                // The label from app settings wins only when the check flag is on and the text is
                // neither empty nor the literal string "null".
                if(AppConsts.isCheckPlayButtonEntitlement() && !AppConsts.getPlayButtonEntitlementText().isEmpty() && !"null".equals(AppConsts.getPlayButtonEntitlementText()))
                {
                    button.setText(AppConsts.getPlayButtonEntitlementText());
                }
                else
                    {
                    button.setText(clip.isAvailableForPurchase() ? R.string.buy : R.string.subscribe);
                }

            } else if(!Channel.getInstance().hasLoggedIn()) {
                button.setText(R.string.login);
            }
        } else {
            button.setText(R.string.play);
            // The bar is hidden first so a value from an earlier clip does not linger; setProgress
            // shows it again when it applies.
            progress.setVisibility(GONE);
            // A clip whose saved position is at least as recent as the cache snapshot carries the
            // best position itself; otherwise the cached continue-watching entry is used.
            if (clip.getLastPositionTimestamp() >= TvContinueWatchingCache.getInstance().getTimestamp()) {
                setProgress(clip);
            } else {
                ContentSet continueWatching = TvContinueWatchingCache.getInstance().getContinueWatching();
                if (continueWatching != null) {
                    // A negative index means the clip is not in the cache, so the bar stays
                    // hidden.
                    int index = continueWatching.contains(clip);
                    if (index >= 0) {
                        setProgress((MovieClip) continueWatching.item(index));
                    }
                }
            }
        }
    }

    private void setProgress(final MovieClip clip) {
        // Nothing is shown unless AppConsts reports the linked state.
        if (AppConsts.isLinked()) {
            int progressValue = clip.getLastPosition();
            int duration = clip.getDuration();
            // Only positions from 5% of the duration up to, but not reaching, 95% show a bar. For
            // a duration of 1000 that is 50 to 949, and a position of 300 shows 30 percent.
            int startFive = (int) (duration * 0.05);
            int endFive = (int) (duration * 0.95);
            if (progressValue > 0 && startFive <= progressValue && endFive > progressValue && !clip.isLive()) {
                // Posting defers the update to the bar's message queue, so it runs on the UI
                // thread after the current pass.
                progress.post(new Runnable() {
                    @Override
                    public void run() {
                        progress.setVisibility(VISIBLE);
                        // Integer maths gives a whole percent, for example 300 * 100 / 1000 = 30.
                        progress.setProgress(clip.getLastPosition() * 100 / clip.getDuration());
                    }
                });
            }
        }
    }
}
