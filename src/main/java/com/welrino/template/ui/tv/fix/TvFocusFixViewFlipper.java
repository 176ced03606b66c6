/*
 * Pages a ViewFlipper with D-pad left and right keys and with horizontal swipes. Each direction
 * gets its own slide animations. The four animations are loaded once in the constructors and set
 * just before each showNext or showPrevious. Keys flip on release, and a swipe flips only after
 * more than 120 px of horizontal travel.
 */
package com.welrino.template.ui.tv.fix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.evtato.lucasoiltv.android.R;

public class TvFocusFixViewFlipper extends ViewFlipper {
    /**
     * Minimum horizontal travel in pixels between down and up for a swipe to flip. Shorter moves
     * do nothing.
     */
    private static final int FLING_MIN_DISTANCE = 120;
    /**
     * X of the last ACTION_DOWN, reset to 0 after each release.
     */
    private int                 mTouchDownX       = 0;

    private Animation mPreviousIn;
    private Animation mPreviousOut;
    private Animation mNextIn;
    private Animation mNextOut;

    public TvFocusFixViewFlipper(Context context) {
        super(context);
        loadAnimation();
    }

    public TvFocusFixViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAnimation();
    }

    private void loadAnimation() {
        mPreviousIn = AnimationUtils.loadAnimation(getContext(),
                R.anim.view_prev_in);
        mPreviousOut = AnimationUtils.loadAnimation(getContext(),
                R.anim.view_prev_out);
        mNextIn = AnimationUtils.loadAnimation(getContext(),
                R.anim.view_next_in);
        mNextOut = AnimationUtils.loadAnimation(getContext(),
                R.anim.view_next_out);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = false;
        // Right means next. Both down and up are consumed so the key never reaches default
        // handling. Only ACTION_UP flips, so a held key, whose repeats are ACTION_DOWN, flips once
        // on release.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                setInAnimation(mNextIn);
                setOutAnimation(mNextOut);
                showNext();
            }
            handled = true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                setInAnimation(mPreviousIn);
                setOutAnimation(mPreviousOut);
                showPrevious();
            }
            handled = true;
        } else {
            // All other keys keep their default handling.
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchDownX = (int) event.getX();
                // Asks the parent not to intercept, so the rest of the gesture comes to the
                // flipper.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
                int touchUpX = (int) event.getX();
                // Example: down at x=400 and up at x=250 is a 150 px leftward swipe, more than
                // 120, so it shows the next view. Up at x=300 travels only 100 px and does
                // nothing.
                if (mTouchDownX - touchUpX > FLING_MIN_DISTANCE) {
                    setInAnimation(mNextIn);
                    setOutAnimation(mNextOut);
                    showNext();
                } else if (touchUpX - mTouchDownX > FLING_MIN_DISTANCE) {
                    setInAnimation(mPreviousIn);
                    setOutAnimation(mPreviousOut);
                    showPrevious();
                }
                mTouchDownX = 0;
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            default:
                // Down and up always return true. Only other actions fall through to the default
                // handling.
                handled = super.onTouchEvent(event);
        }
        return handled;
    }
}
