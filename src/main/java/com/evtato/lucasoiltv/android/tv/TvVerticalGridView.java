package com.evtato.lucasoiltv.android.tv;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.KeyEvent;

/**
 * Vertical list of the TV screens: it holds the focus itself and scrolls one item per press of the
 * remote's up and down keys, so its items need not be focusable.
 */
public class TvVerticalGridView extends RecyclerView {

    public TvVerticalGridView(Context context) {
        super(context);
    }

    public TvVerticalGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TvVerticalGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down is handled; key-up and other keys go to the RecyclerView. The step is the
        // height of the first child on screen, which assumes all items are equally tall.
        if (event.getAction() == KeyEvent.ACTION_DOWN && getChildCount() > 0) {
            int step = getChildAt(0).getHeight();
            // At either end the key passes to the super class, so the focus can leave the list.
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN && canScrollVertically(1)) {
                smoothScrollBy(0, step);
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP && canScrollVertically(-1)) {
                smoothScrollBy(0, -step);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
