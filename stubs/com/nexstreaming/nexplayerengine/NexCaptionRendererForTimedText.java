// Stand-in for the NexPlayer SDK com.nexstreaming.nexplayerengine.NexCaptionRendererForTimedText (not served by any
// registry): the 3GPP timed-text and TTML caption view. Plain stand-in: it keeps the last caption, draws nothing.
package com.nexstreaming.nexplayerengine;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class NexCaptionRendererForTimedText extends View {

    private NexClosedCaption mData;
    private float mScaleRatio = -1;

    public NexCaptionRendererForTimedText(Context context) {
        super(context);
    }

    public NexCaptionRendererForTimedText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(NexClosedCaption data) {
        mData = data;
    }

    public void clear() {
        mData = null;
    }

    /**
     * The ratio is only what setScaleRatio last stored, -1 until then; the layout and styling
     * setters below ignore their arguments, whereas the SDK view lays out and draws text with
     * them.
     */
    public float getScaleRatio() {
        return mScaleRatio;
    }

    public void setScaleRatio(float scaleRatio) {
        mScaleRatio = scaleRatio;
    }

    public void setTextBoxOnLayout(Rect textBox) {
    }

    public void setVideoSizeInformation(int videoWidth, int videoHeight, int surfaceWidth, int surfaceHeight, int left, int top) {
    }

    public void setFGCaptionColor(NexClosedCaption.CaptionColor color, int opacity) {
    }

    public void setBGCaptionColor(NexClosedCaption.CaptionColor color, int opacity) {
    }

    public void setCaptionWindowColor(NexClosedCaption.CaptionColor color, int opacity) {
    }

    public void setFonts(Typeface normal, Typeface bold, Typeface italic, Typeface boldItalic) {
    }

    public void setFontSize(int percent) {
    }

    public void setShadowWithColor(boolean on, NexClosedCaption.CaptionColor color, int opacity) {
    }

    public void setRaiseWithColor(boolean on, NexClosedCaption.CaptionColor color, int opacity) {
    }

    public void setDepressedWithColor(boolean on, NexClosedCaption.CaptionColor color, int opacity) {
    }

    public void setCaptionStroke(NexClosedCaption.CaptionColor color, int opacity, float width) {
    }

    public void resetEdgeEffect() {
    }
}
