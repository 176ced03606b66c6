/*
 * Shows the spotlight title over the preview video: the overlay starts fully transparent and fades
 * in only while it is enabled and the video is in the scaled state.
 */
package com.evtato.lucasoiltv.android.tv.content.spotlights;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.tv.player.TVVideoWidget;

public class TvSpotlightVideoOverlayWidget extends RelativeLayout {

    private boolean enabled = false;
    private TextView title;

    public TvSpotlightVideoOverlayWidget(Context context) {
        super(context);
        init();
    }

    public TvSpotlightVideoOverlayWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TvSpotlightVideoOverlayWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.tv_spotlight_video_overlay_widget, this);
        setBackgroundResource(R.drawable.tv_spotlight_title_gradient);
        title = (TextView) findViewById(R.id.spotlight_title);
        setAlpha(0F);
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    public void enable() {
        this.enabled = true;
    }
    public void disable() {
        this.enabled = false;
    }

    /**
     * Showing fades in with an animation, but hiding sets the alpha at once; the title text is
     * marked selected only while the overlay is shown.
     */
    public void setScaleState(TVVideoWidget.SCALED_VIDEO_STATE state) {
        if (enabled && state == TVVideoWidget.SCALED_VIDEO_STATE.SCALED_VIDEO &&
                this.title.getText() != null) {
            this.animate().alpha(1F).start();
            this.title.setSelected(true);
        } else {
            setAlpha(0F);
            this.title.setSelected(false);
        }
    }
}
