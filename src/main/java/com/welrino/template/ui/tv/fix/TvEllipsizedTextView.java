/*
 * Reports whether its text is cut off and whether it can scroll vertically, to any registered
 * listeners. After every layout pass it recomputes the ellipsis flag and notifies listeners, even
 * when the flag is unchanged. onScrollChanged notifies only when the up or down scroll ability
 * changes. setText resets that state to "at the top, more below".
 */
package com.welrino.template.ui.tv.fix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Returns an event when text in a TextView is ellipsized. </p>
 * <p>This can be used to indicate when the text area is scrollable. </p>
 * <p>To receive the events, objects should implement
 * {@link com.welrino.template.ui.tv.fix.TvEllipsizedTextView.TvEllipsizedTextViewListener} and call
 * {@link #addEllipsesListener(TvEllipsizedTextView.TvEllipsizedTextViewListener)} </p>
 */
public class TvEllipsizedTextView extends TextView {
    /**
     * Listeners are called in the order they were added. A listener added twice receives each
     * event twice.
     */
    private final List<TvEllipsizedTextViewListener> ellipsesListeners = new ArrayList<TvEllipsizedTextViewListener>();
    private boolean ellipses;
    private boolean canScrollDown;
    private boolean canScrollUp;

    public TvEllipsizedTextView(Context context) {
        super(context);
    }

    public TvEllipsizedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TvEllipsizedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addEllipsesListener(TvEllipsizedTextViewListener listener) {
        // Rejecting null here keeps null entries out of the notification loops.
        if (listener == null) throw new NullPointerException();
        ellipsesListeners.add(listener);
    }

    public void removeEllipsesListener(TvEllipsizedTextViewListener listener) {
        ellipsesListeners.remove(listener);
    }

    public boolean hasEllipses() {
        return ellipses;
    }

    /**
     * Both scroll queries also require ellipses, so text that fits reports false even while the
     * cached flag set by setText is still true.
     */
    public boolean canScrollDown() {
        return ellipses && canScrollDown;
    }

    public boolean canScrollUp() {
        return ellipses && canScrollUp;
    }

    @Override
    @SuppressLint("NewApi")
    public void layout(int l, int t, int r, int b) {
        super.layout(l, t, r, b);
        // Reset on each layout so text that now fits clears the flag.
        ellipses = false;
        final Layout layout = getLayout();
        if (layout != null) {
            final int lines = layout.getLineCount();
            if (lines > 0) {
                // Only the last line's ellipsis count is checked. For example, in a three-line
                // layout, an ellipsis on line index 2 sets the flag.
                if (layout.getEllipsisCount(lines - 1) > 0) ellipses = true;
                // getMaxLines needs API 16, hence the version check and the NewApi suppression.
                // This test catches overflow without an ellipsis, for example 8 lines with
                // maxLines 5.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && lines > getMaxLines()) ellipses = true;
            }
        }
        for (TvEllipsizedTextViewListener listener : ellipsesListeners) listener.ellipsisStateChanged(ellipses);
    }

    @Override
    public void onScrollChanged(int horiz, int vert, int oldHoriz, int oldVert) {
        // canScrollVertically(1) checks downward and canScrollVertically(-1) checks upward.
        // Comparing with the cached values means listeners hear only changes.
        final boolean canScrollDown = canScrollVertically(1);
        final boolean canScrollUp = canScrollVertically(-1);
        if (canScrollDown != this.canScrollDown || canScrollUp != this.canScrollUp) {
            this.canScrollDown = canScrollDown;
            this.canScrollUp = canScrollUp;
            for (TvEllipsizedTextViewListener listener : ellipsesListeners) listener.scrollStateChanged(canScrollDown, canScrollUp);
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // The state is reset, and listeners told, only if it isn't already down=true, up=false.
        if (canScrollUp || !canScrollDown) {
            canScrollDown = true;
            canScrollUp = false;
            // The list can still be null when TextView's own constructor calls setText, because
            // field initializers run only after the super constructor returns.
            if (ellipsesListeners!=null)
            for (TvEllipsizedTextViewListener listener : ellipsesListeners) listener.scrollStateChanged(canScrollDown, canScrollUp);
        }
    }

    public interface TvEllipsizedTextViewListener {
        void ellipsisStateChanged(boolean ellipses);
        void scrollStateChanged(boolean canScrollDown, boolean canScrollUp);
    }
}
