/*
 * Base holder for cells of the programme grid, giving each cell a start and end time and a
 * selected state drawn as a background colour. select() moves the cell between the highlight
 * colour and colour 0 (transparent), animating only when a cell becomes selected. The animation
 * and its two listeners share the colorAnimation field: a new selection cancels any running
 * animation, and the end listener detaches and clears it. Subclasses set startTime and endTime,
 * which isAiringDuringTimeWindow checks against a moment in time.
 */
package com.evtato.lucasoiltv.android.common.grid;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.drawable.ColorDrawable;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.evtato.lucasoiltv.android.mobile.UIUtils;
import com.evtato.lucasoiltv.android.mobile.widgets.MovieClipClickHandler;

import java.util.Date;

// This contains the abstract grid view holder that is used in the epg grid
public abstract class AbstractGridViewHolder extends RecyclerView.ViewHolder {

    /**
     * Epoch milliseconds, written by subclasses such as DummyGridItemViewHolder.update.
     */
    protected long startTime;
    protected long endTime;

    //track tile state
    protected boolean isSelectionEnabled = true;
    private boolean isSelected;
    private ValueAnimator colorAnimation;

    //channel item click receiver
    protected final MovieClipClickHandler clipClickHandler;

    public AbstractGridViewHolder(View itemView, MovieClipClickHandler clipClickHandler) {
        super(itemView);

        ViewCompat.setElevation(itemView, 0);

        this.clipClickHandler = clipClickHandler;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void select(boolean isSelected, boolean animate, boolean enabled) {
        // Does nothing when both the selected state and the enabled flag are already as requested.
        if ((isSelected == this.isSelected()) && (enabled == isSelectionEnabled)) {
            return;
        }

        isSelectionEnabled = enabled;
        if (itemView == null)
        {
            return;
        }

        ColorDrawable currentColorDrawable = (ColorDrawable)itemView.getBackground();
        // Animation needs a starting colour, so it is dropped when the view has no colour
        // background.
        animate &= currentColorDrawable != null;

        int currentColor = 0;

        if(currentColorDrawable != null)
        {
            currentColor = currentColorDrawable.getColor();
        } else if(isSelected) {
            currentColor = UIUtils.getGridHighlightColor();
        }

        int selectedColor;
        // The cell shows the highlight only when it is both selected and enabled; a selected but
        // disabled cell gets colour 0 while still recording isSelected as true.
        if (isSelected && enabled)
        {
            itemView.requestFocus();
            selectedColor = UIUtils.getGridHighlightColor();
        } else {
            itemView.clearFocus();
            selectedColor = 0;
        }

        if(colorAnimation != null)
        {
            // Cancelling also runs onAnimationEnd, which strips the listeners, so an old animation
            // cannot keep painting over the new colour.
            colorAnimation.cancel();
            colorAnimation = null;
        }

        // Only a change into selection animates (250 ms from the current colour); deselection sets
        // the colour at once.
        if(animate && isSelected)
        {
            colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), currentColor, selectedColor);
            colorAnimation.setDuration(250);
            colorAnimation.addUpdateListener(backgroundColorAnimationListener);
            colorAnimation.addListener(animationListener);
            colorAnimation.start();
        } else {
            itemView.setBackgroundColor(selectedColor);
        }

        this.isSelected = isSelected;

    }

    private final Animator.AnimatorListener animationListener = new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(final Animator animation) {
        }

        @Override
        public void onAnimationRepeat(final Animator animation) {
        }

        @Override
        public void onAnimationEnd(final Animator animation) {
            // Clears the field so a later select() does not cancel an animation that has already
            // finished.
            if(colorAnimation != null)
            {
                colorAnimation.removeAllUpdateListeners();
                colorAnimation.removeAllListeners();
                colorAnimation = null;
            }

        }

        @Override
        public void onAnimationCancel(final Animator animation) {
        }
    };

    private final ValueAnimator.AnimatorUpdateListener backgroundColorAnimationListener = new ValueAnimator.AnimatorUpdateListener()
    {
        @Override
        public void onAnimationUpdate(final ValueAnimator animator)
        {
            itemView.setBackgroundColor((int) animator.getAnimatedValue());
        }
    };

    public boolean isAiringDuringTimeWindow(Date startTimeWindow) {
        // Half-open range: a cell covering 10:00–10:30 matches 10:00 and 10:29, but not 10:30.
        return startTime <= startTimeWindow.getTime() && endTime > startTimeWindow.getTime();
    }

}
