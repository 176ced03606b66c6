/*
 * Horizontal text menu for D-pad navigation: a scrolling row of labels in which the selected label
 * is enlarged and recolored, and the row scrolls with a short animation to keep it in view. A
 * prompt can be placed under the selected label. Call init() after inflation, then setChildren.
 * selectItem restyles at once but commits mItemCurrent and notifies the listener only after any
 * scroll animation ends. onScrollChanged keeps mCurrentScrollPos in step with the real scroll,
 * which selectItem and getSelectedItemOffsetInsideViewport use to turn item offsets into viewport
 * positions.
 */
package com.welrino.template.ui.misc;

import android.animation.Animator;
import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.ContentSet;
import com.evtato.lucasoiltv.android.CustomColorUtils;
import com.evtato.lucasoiltv.android.R;

import java.util.List;

public class TextHorizontalMenuBar extends HorizontalScrollView {
    /**
     * Index of the committed selection, or -1 when there is none; it changes only in
     * selectItemInternal, setChildren and reset.
     */
    private int mItemCurrent = -1;
    /**
     * Right margin in pixels after each label, also added per item in the offset and width
     * calculations.
     */
    private int mItemMargin = 60;
    private int mCurrentScrollPos = 0;
    private LinearLayout mScrollHolder;
    private TextView mPrompt;
    private LinearLayout.LayoutParams mLayoutParams;

    private ScrollAnimator mScrollAnim = new ScrollAnimator();
    private Category mCurrCategory = null;
    private OnItemSelectedListener mListener = null;

    public TextHorizontalMenuBar(Context context) {
        super(context);
    }

    public TextHorizontalMenuBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextHorizontalMenuBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Looks up the holder and prompt among this view's children, so it needs the inflated layout;
     * most other methods depend on the fields it sets.
     */
    public void init() {
        mScrollHolder = (LinearLayout) findViewById(R.id.holder);
        mPrompt = (TextView) findViewById(R.id.prompt);
        mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mLayoutParams.setMargins(0, 0, mItemMargin, 0);
    }

    @SuppressLint("InflateParams")
    public void setChildren(List<String> items) {
        // Replacing the items clears the selection, and each new label starts in the unselected
        // color.
        mScrollHolder.removeAllViews();
        mCurrentScrollPos = 0;
        mItemCurrent = -1;

        for (String text : items) {
            LayoutInflater li = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View child = li.inflate(R.layout.category_tv_menu_subcats, null);
            TextView tv = (TextView) child.findViewById(R.id.textView1);
            tv.setText(text);
            CustomColorUtils.setTvNavigationColor(tv, false);
            mScrollHolder.addView(child, mLayoutParams);
        }
    }

    public String getSelectedItemString() {
        if (mItemCurrent == -1)
            return null;

        TextView tv = (TextView) mScrollHolder.getChildAt(mItemCurrent).findViewById(R.id.textView1);
        return tv.getText().toString();
    }

    /**
     * Unlike setChildren, this also drops the listener, hides the prompt and scrolls back to the
     * start, so a listener must be set again afterwards.
     */
    public void reset() {
        mScrollHolder.removeAllViews();
        mCurrentScrollPos = 0;
        mItemCurrent = -1;
        mListener = null;
        mPrompt.setVisibility(View.INVISIBLE);

        scrollTo(0, 0);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        mCurrentScrollPos = l;
        super.onScrollChanged(l, t, oldl, oldt);
    }

    private class ScrollAnimator {
        private ValueAnimator mValueAnim = null;

        /**
         * Animates the scroll from start to end linearly over 200 ms. Any running animation is
         * cancelled first, and the target selection is committed when this animation ends.
         */
        public void set(final int selection, int start, int end) {

            if (mValueAnim != null && mValueAnim.isRunning())
                mValueAnim.cancel();

            mValueAnim = ValueAnimator.ofInt(start, end);
            mValueAnim.setDuration(200);
            mValueAnim.setEvaluator(new IntEvaluator());
            mValueAnim.setInterpolator(new LinearInterpolator());
            mValueAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scrollTo((Integer) animation.getAnimatedValue(), 0);
                }
            });

            mValueAnim.start();
            mValueAnim.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    selectItemInternal(selection);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
        }
    }

    public void selectItem(int selection) {
        // Out-of-range selections are ignored, including any call made while the row is empty.
        if (selection < 0 || mScrollHolder.getChildCount() <= selection)
            return;

        mPrompt.setVisibility(View.INVISIBLE);

        float large = getResources().getDimension(com.cisco.infinitevideo.commonlib.R.dimen.title_text_extra_large);
        float medium = getResources().getDimension(R.dimen.title_text_medium);

        // The previous label goes back to medium size and the normal color before the new one is
        // enlarged.
        if (mItemCurrent != -1) {
            TextView tv = (TextView) mScrollHolder.getChildAt(mItemCurrent).findViewById(R.id.textView1);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, medium);
            CustomColorUtils.setTvNavigationColor(tv, false);

        }

        TextView tv = (TextView) mScrollHolder.getChildAt(selection).findViewById(R.id.textView1);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, large);
        CustomColorUtils.setTvNavigationColor(tv, true);

        // Selecting the first item snaps the row to the start and commits the selection
        // immediately.
        if (selection == 0 && mScrollHolder.getChildCount() > 0) {
            scrollTo(0, 0);
            selectItemInternal(selection);
        }

        int offset = getItemOffsetX(selection);
        int deltaX = offset - mCurrentScrollPos;

        // Direction is judged against the committed index, which still holds the old value while
        // an earlier animation is running.
        boolean moveRight = selection > mItemCurrent;

        if (moveRight) {
            // Scrolls right when the item starts at least half a viewport right of the current
            // scroll, or when the row is at its start and the item is not. The target puts the
            // item's right edge plus margin at the viewport center: offset 370, width 150+60 and
            // viewport 800 give 370+210-400=180.
            if ((deltaX >= getWidth() / 2 && getWidth() > 0) || (mCurrentScrollPos == 0 && deltaX != 0)) {
                int scrollTo = offset + getItemWidth(selection) - getWidth() / 2;
                mScrollAnim.set(selection, mCurrentScrollPos, scrollTo);
            } else {
                selectItemInternal(selection);
            }
        } else {
            // Moving left, the target puts the item's left edge at the viewport center; otherwise
            // the selection is committed without scrolling.
            if ((deltaX <= getWidth() / 2 && getWidth() > 0) || (mCurrentScrollPos == 0 && deltaX != 0)) {
                int scrollTo = offset - getWidth() / 2;
                mScrollAnim.set(selection, mCurrentScrollPos, scrollTo);

            } else {
                selectItemInternal(selection);
            }
        }
    }


    /**
     * Measures each preceding label unconstrained and sums its width plus margin; labels 100 and
     * 150 wide give item 2 an offset of 100+60+150+60=370.
     */
    private int getItemOffsetX(int item) {
        int offset = 0;
        int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int ii = 0; ii < mScrollHolder.getChildCount() && ii < item; ii++) {

            View child = mScrollHolder.getChildAt(ii);
            child.measure(spec, spec);
            offset += child.getMeasuredWidth() + mItemMargin;
        }

        return offset;
    }

    /**
     * Uses the laid-out width, so before the first layout pass it returns only the margin, unlike
     * the measured widths in getItemOffsetX.
     */
    private int getItemWidth(int item) {
        View child = mScrollHolder.getChildAt(item);
        return child.getWidth() + mItemMargin;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // The left key plays a click when it moves the selection; at the first item the
                // key goes to the default handling.
                if (mItemCurrent > 0) {
                    playSoundEffect(SoundEffectConstants.CLICK);
                    selectItem(mItemCurrent - 1);
                } else {
                    // nothing to the left: let the default handling take the key
                    result = super.onKeyDown(keyCode, event);
                }
                break;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // At the last item the right key is still reported as handled, so it is consumed
                // and goes no further.
                if (mItemCurrent < mScrollHolder.getChildCount() - 1) {
                    selectItem(mItemCurrent + 1);
                }
                break;

            case KeyEvent.KEYCODE_DPAD_CENTER:
                playSoundEffect(SoundEffectConstants.CLICK);
                // A click is reported only for a valid selection while the prompt is visible and a
                // listener is set; the click sound plays regardless.
                if (mItemCurrent >= 0 && mItemCurrent < mScrollHolder.getChildCount()
                        && mPrompt.getVisibility() == View.VISIBLE && mListener != null) {
                    mListener.onItemClicked(mItemCurrent);
                }
                break;

            default:
                result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    private void selectItemInternal(int selection) {
        mItemCurrent = selection;
        if (mListener != null)
            mListener.onItemSelected(selection);
    }

    public void setCurrentItem(Category category) {
        mCurrCategory = category;
    }

    public Category getCurrentItem() {
        return mCurrCategory;
    }

    /**
     * The prompt appears only when a selection exists and the current category has subcategories;
     * that category comes from setCurrentItem, not from the selected label.
     */
    public void showPrompt(boolean show) {
        if (mItemCurrent == -1)
            return;

        boolean hasSubCats = false;
        if (mCurrCategory != null) {
            ContentSet set = mCurrCategory.getCategorySet(false);
            if (set != null && set.count() > 0)
                hasSubCats = true;
            else
                hasSubCats = false;
        }

        mPrompt.setVisibility(show && hasSubCats ? View.VISIBLE : View.INVISIBLE);
        if (show && hasSubCats) {
            int offset = getItemOffsetX(mItemCurrent);
            int width = getItemWidth(mItemCurrent) - mItemMargin;

            // Centers the prompt under the label: with offset 370, label width 150 and prompt
            // width 100, the left margin is 75+370-50=395, clamped at 0.
            int moveTo = (width / 2) + offset - (mPrompt.getWidth() / 2);

            // This cast requires the prompt's parent to be a LinearLayout.
            LinearLayout.LayoutParams mlp = (LinearLayout.LayoutParams) mPrompt.getLayoutParams();
            mlp.leftMargin = moveTo;

            if (mlp.leftMargin < 0)
                mlp.leftMargin = 0;

            mPrompt.setLayoutParams(mlp);
            requestLayout();
        }
    }

    public TextView getPromptView() {
        return mPrompt;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    /**
     * Restyles the current label without changing the selection or notifying the listener.
     */
    public void showHideCurrentSelection(boolean show) {
        if (mItemCurrent == -1)
            return;

        TextView tv = (TextView) mScrollHolder.getChildAt(mItemCurrent).findViewById(R.id.textView1);

        float large = getResources().getDimension(com.cisco.infinitevideo.commonlib.R.dimen.title_text_extra_large);
        float medium = getResources().getDimension(R.dimen.title_text_medium);

        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, show ? large : medium);
        CustomColorUtils.setTvNavigationColor(tv, show);
    }

    public TextView getSelectedView() {
        return mItemCurrent == -1 ? null : (TextView) mScrollHolder.getChildAt(mItemCurrent).findViewById(R.id.textView1);
    }


    public int getSelectedItem() {
        return mItemCurrent;
    }

    /**
     * Negative when the row has scrolled past the item's left edge.
     */
    public int getSelectedItemOffsetInsideViewport() {
        if (mItemCurrent == -1)
            return 0;

        int offset = getItemOffsetX(mItemCurrent);
        return offset - mCurrentScrollPos;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int item);

        void onItemClicked(int item);
    }
}
