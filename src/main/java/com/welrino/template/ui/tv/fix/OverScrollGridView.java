package com.welrino.template.ui.tv.fix;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that tells its listener when it is scrolled past its end, so that the next page can be loaded.
 */
public class OverScrollGridView extends GridView {
    /**
     * Null when nobody listens.
     */
    private OnOverScrolledListener mOnOverScrolledListener;

    public interface OnOverScrolledListener {
        void onOverScrolled(int scrollX, int scrollY);
    }

    public OverScrollGridView(Context context) {
        super(context);
    }

    public OverScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OverScrollGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnOverScrolledListener(OnOverScrolledListener listener) {
        mOnOverScrolledListener = listener;
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // Super runs first, so the view's own scroll handling is done before the listener reacts.
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // Only a vertical scroll held at the bounds is passed on. Horizontal clamping never
        // reaches the listener.
        if (clampedY && mOnOverScrolledListener != null) {
            mOnOverScrolledListener.onOverScrolled(scrollX, scrollY);
        }
    }
}
