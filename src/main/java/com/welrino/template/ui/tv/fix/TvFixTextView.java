package com.welrino.template.ui.tv.fix;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * <p>A TextView that tells once when its size has changed, e.g. after its text size was changed. </p>
 * <p>The listener set with {@link #setOneShotSizeChangeListener(OneShotSizeChangeListener)} is called
 * on the next size change only. </p>
 */
public class TvFixTextView extends TextView {
    /**
     * Null when no call is pending. It is set again for each next size change wanted.
     */
    private OneShotSizeChangeListener oneShotSizeChangeListener;

    public TvFixTextView(Context context) {
        super(context);
    }

    public TvFixTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TvFixTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOneShotSizeChangeListener(OneShotSizeChangeListener listener) {
        oneShotSizeChangeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Super runs first, so the new size is in place when the listener runs.
        super.onSizeChanged(w, h, oldw, oldh);
        // The field is cleared before the call. A listener may then set a new one without it being
        // wiped, and a resize the listener causes doesn't call it again.
        OneShotSizeChangeListener listener = oneShotSizeChangeListener;
        oneShotSizeChangeListener = null;
        if (listener != null) {
            listener.onSizeChanged();
        }
    }

    public interface OneShotSizeChangeListener {
        void onSizeChanged();
    }
}
