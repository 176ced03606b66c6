// Stand-in for the NexPlayer SDK com.nexstreaming.nexplayerengine.NexCaptionRenderer (not served by any
// registry): the CEA-608 caption view. Plain stand-in: it keeps the last caption and styling, draws nothing.
package com.nexstreaming.nexplayerengine;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class NexCaptionRenderer extends View {

    private NexClosedCaption mData;

    public NexCaptionRenderer(Context context) {
        super(context);
    }

    public NexCaptionRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This and each later setter ignore their arguments, keeping no border, mode, area, colour,
     * font, size or edge style, whereas the SDK view renders captions with them.
     */
    public void setM_border_X(int border) {
    }

    public void setM_border_Y(int border) {
    }

    public void setMode(int mode) {
    }

    public void SetData(NexClosedCaption data) {
        mData = data;
    }

    public void makeBlankData() {
        mData = null;
    }

    public void setRenderArea(int left, int top, int width, int height) {
    }

    public void setFGCaptionColor(NexClosedCaption.CaptionColor color, int opacity) {
    }

    public void setBGCaptionColor(NexClosedCaption.CaptionColor color, int opacity) {
    }

    public void setWindowColor(NexClosedCaption.CaptionColor color, int opacity) {
    }

    public void setFonts(Typeface normal, Typeface bold, Typeface italic, Typeface boldItalic) {
    }

    public void changeTextSize(int percent) {
    }

    public void setShadowWithColor(boolean on, NexClosedCaption.CaptionColor color, int opacity) {
    }

    public void setRaiseWithColor(boolean on, NexClosedCaption.CaptionColor color, int opacity) {
    }

    public void setDepressedWithColor(boolean on, NexClosedCaption.CaptionColor color, int opacity) {
    }

    public void setCaptionStroke(NexClosedCaption.CaptionColor color, float width) {
    }

    public void resetEdgeEffect() {
    }
}
