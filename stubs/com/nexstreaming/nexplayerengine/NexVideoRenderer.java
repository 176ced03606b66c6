// Stand-in for the NexPlayer SDK com.nexstreaming.nexplayerengine.NexVideoRenderer (not served by any registry):
// the view NexPlayer renders video into. The stand-in engine decodes nothing, so the video size stays 0x0.
package com.nexstreaming.nexplayerengine;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NexVideoRenderer extends FrameLayout {

    public interface IListener {
        void onDisplayedRectChanged();
        void onVideoSizeChanged();
        void onSizeChanged();
        void onFirstVideoRenderCreate();
    }

    private IListener mListener;
    private NexPlayer mNexPlayer;
    private final Point mVideoSize = new Point();
    private final Rect mOutputPos = new Rect();

    public NexVideoRenderer(Context context) {
        super(context);
    }

    public NexVideoRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(IListener listener) {
        mListener = listener;
    }

    public void init(NexPlayer nexPlayer) {
        mNexPlayer = nexPlayer;
    }

    /**
     * onVideoSizeChanged and onFirstVideoRenderCreate are never fired here, unlike the SDK
     * renderer once video frames appear.
     */
    public void getVideoSize(Point size) {
        size.set(mVideoSize.x, mVideoSize.y);
    }

    public void setOutputPos(int left, int top, int width, int height) {
        mOutputPos.set(left, top, left + width, top + height);
        if (mListener != null) {
            mListener.onDisplayedRectChanged();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mListener != null) {
            mListener.onSizeChanged();
        }
    }
}
