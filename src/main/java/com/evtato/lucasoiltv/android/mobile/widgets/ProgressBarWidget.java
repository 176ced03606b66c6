/*
 * Draws a flat horizontal playback bar. A background strip spans the full width, and a completed
 * strip drawn from the left covers the watched fraction. setup copies the duration and last
 * position from a MovieClip, and each onDraw recomputes the fill from those two values.
 */
package com.evtato.lucasoiltv.android.mobile.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.cisco.infinitevideo.api.MovieClip;
import com.evtato.lucasoiltv.android.R;

public class ProgressBarWidget extends View {
    private final Paint paint = new Paint();

    private int backColor;

    private int completedColor;

    private float height;

    private int duration = 100;
    private float progressWidth;
    private int vpos = 75;

    public ProgressBarWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources r = context.getResources();
        height = r.getDimension(R.dimen.mobile_progress_bar_height);
        progressWidth = 0;
        backColor = r.getColor(R.color.mobile_progress_bar_background);
        completedColor = r.getColor(R.color.mobile_progress_bar_completed);
    }

    @Override
    public void onDraw(Canvas c) {
        progressWidth = calculateProgressWidth();
        paint.setColor(backColor);
        c.drawRect(0, 0, getWidth(), height, paint);
        paint.setColor(completedColor);
        c.drawRect(0, 0, progressWidth, height, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Keeps the measured width but forces the view height to the dimension resource, truncated
        // to whole pixels.
        setMeasuredDimension(getMeasuredWidth(), (int)height);
    }

    private float calculateProgressWidth() {
        // The fraction reduces to vpos/duration. With the defaults 100 and 75, timeLeft is 25 and
        // the fraction is (100-25)/100 = 0.75, so a 400 px view fills 300 px. A zero duration
        // leaves the fill at 0, and min caps a position past the end at full width.
        long timeLeft = duration - vpos;
        float percentRemain = 0.0F;
        if (duration != 0) {
            percentRemain = (float)(duration-timeLeft)/(float)duration;
        }
        return getWidth() * Math.min(1.0F, percentRemain);
    }

    /**
     * Does not call invalidate, so the new values appear on the next draw.
     */
    public void setup(MovieClip mc) {
        duration = mc.getDuration();
        vpos = mc.getLastPosition();
    }
}
