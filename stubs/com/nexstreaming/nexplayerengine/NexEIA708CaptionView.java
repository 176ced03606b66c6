// Stand-in for the NexPlayer SDK com.nexstreaming.nexplayerengine.NexEIA708CaptionView (not served by any
// registry): the CEA-708 caption view. Plain stand-in: it keeps its caption structure, draws nothing.
package com.nexstreaming.nexplayerengine;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class NexEIA708CaptionView extends View {

    private NexEIA708Struct mEIA708CC;

    public NexEIA708CaptionView(Context context) {
        super(context);
    }

    public NexEIA708CaptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEIA708CC(NexEIA708Struct cc) {
        mEIA708CC = cc;
    }

    /**
     * This and each later method ignore their arguments; even clearCaptionString keeps the held
     * structure, whereas the SDK view lays out, clears and draws caption text.
     */
    public void setDisplayArea(int left, int top, int width, int height) {
    }

    public void setValidateUpdate(boolean update) {
    }

    public void clearCaptionString() {
    }

    public void setFGCaptionColor(NexClosedCaption.CaptionColor color, int opacity) {
    }

    public void setBGCaptionColor(NexClosedCaption.CaptionColor color, int opacity) {
    }

    public void setCaptionWindowColor(NexClosedCaption.CaptionColor color, int opacity) {
    }

    public void setFonts(Typeface normal, Typeface bold, Typeface italic, Typeface boldItalic) {
    }

    public void changeFontSize(int percent) {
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
