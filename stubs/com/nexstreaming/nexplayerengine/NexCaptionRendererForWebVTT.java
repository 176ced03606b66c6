// Stand-in for the NexPlayer SDK com.nexstreaming.nexplayerengine.NexCaptionRendererForWebVTT (not served by any
// registry): the WebVTT caption view. Plain stand-in: it keeps the last caption, draws nothing.
package com.nexstreaming.nexplayerengine;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class NexCaptionRendererForWebVTT extends View {

    private NexClosedCaption mData;

    public NexCaptionRendererForWebVTT(Context context) {
        super(context);
    }

    public NexCaptionRendererForWebVTT(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(NexClosedCaption data) {
        mData = data;
    }

    public void clear() {
        mData = null;
    }

    /**
     * This and each later setter ignore their arguments; video size, colours, fonts, text size and
     * edges change nothing, whereas the SDK view positions and draws cues with them.
     */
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

    public void setTextSize(int percent) {
    }

    public void setShadowWithColor(boolean on, NexClosedCaption.CaptionColor color, int opacity) {
    }

    public void setRaisedWithColor(boolean on, NexClosedCaption.CaptionColor color, int opacity) {
    }

    public void setDepressedWithColor(boolean on, NexClosedCaption.CaptionColor color, int opacity) {
    }

    public void setCaptionStroke(NexClosedCaption.CaptionColor color, int opacity, float width) {
    }

    public void resetEdgeEffect() {
    }
}
