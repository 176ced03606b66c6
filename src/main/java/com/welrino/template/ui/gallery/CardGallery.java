/*
 * Shows a horizontally scrolling row of cards backed by a CardAdapter, with one selected card and
 * a detail view laid over it. CardGallery is the scroll container, and its nested
 * GalleryViewHolder is the LinearLayout inside it that creates card views from the adapter, sizes
 * each from the row height times a shrink ratio plus padding, and lays them out after a left
 * margin. A new selection, whether from a tap seen by the GestureDetector, a D-pad key or a
 * selectItem call, scrolls the row, positions the detail view over the card unless suppressed, and
 * reports to the OnItemSelectedListener. The outer class reads and writes the holder's selected
 * index, first visible index, margins and adapter directly. setAdapter must run before the rest,
 * since it finds the holder and detail view by id and registers the observer that keeps selection
 * and detail in step with adapter changes.
 */
package com.welrino.template.ui.gallery;

import android.animation.Animator;
import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.commonlib.image.AsyncImageView;
import com.cisco.infinitevideo.internal.AppConsts;
import com.cisco.infinitevideo.internal.utils.LogUtils;
import com.evtato.lucasoiltv.android.App;
import com.evtato.lucasoiltv.android.R;

/**
 * 
 * Some Terminologies:
 *
 * HorizontalScrollView = This CardGallery acts the scroll view (mCurrentScrollPos) to CardGalleryAdapersHolder. And it is used to scroll the whole CardGalleryAdapersHolder .
 * CardGalleryAdapersHolder = It is a CardAdapterHolder view which contains the all the item cards to display in particular row 
 * ItemCard = Acts as a card in the CardGalleryAdapersHolder (row). It has the custom view for all types of row
 * DetailedItemCard = This is the detailed Card view for specific row. It contains the additional view which get displayed over the particular item card
 * Adapers = It has the view container to hold all the item card views of specific row in CardGalleryAdapersHolder.
 * 
 *
 */
@SuppressWarnings("unused")
public class CardGallery extends HorizontalScrollView implements GestureDetector.OnGestureListener {

    private static final LogUtils mLog = new LogUtils("card", true);

    /**
     * Detail view laid over the selected card; resolved once by id in setAdapter, and its layout
     * params are cast to RelativeLayout.LayoutParams, so its parent must be a RelativeLayout.
     */
    private View mDetailView;

    /**
     * Height fraction of the gallery used for the detail view when the adapter hides asset titles.
     */
    private float NO_TITLE_SELECTED_SHRINK_RATIO = 0.92f;
    /**
     * Last horizontal scroll offset seen in onScrollChanged; turns tap x into content x and is the
     * start value for key animations.
     */
    int mCurrentScrollPos = 0;

    /**
     * Read only the first time setAdapter resolves the detail view, so showDeleteButton must be
     * called before that.
     */
    private boolean mDisplayDelete = false;

    private DataSetObserver mDataSetObserver = new AdapterDataSetObserver();

    private GestureDetector mGestureDetector;
    /**
     * Set while the adapter loads the detail view so that scroll changes made meanwhile are not
     * tracked.
     */
    boolean noscroll = false;

    public static interface OnItemSelectedListener {
        public void onOverScrolled(int keyCode);

        public void onItemSelected(int position, MovieClip item);

        public void onItemClicked(int position, MovieClip item, int type);

        public void onItemDeleteClicked(int position, MovieClip item);
    }

    private OnItemSelectedListener mListener = null;

    /**
     * Animates the scroll position for keyed selection and tells the listener once the animation
     * ends.
     */
    private class KeyEventAnimator {
        private ValueAnimator mValueAnim = null;

        /**
         * Scrolls linearly from start to end over 150 ms, cancelling any run still in flight, and
         * reports selection as the item at that index when the animation ends.
         */
        public void set(final int selection, int start, int end) {
            if (mValueAnim != null && mValueAnim.isRunning()) {
                mValueAnim.cancel();
            }

            mValueAnim = ValueAnimator.ofInt(start, end);
            mValueAnim.setDuration(150);
            mValueAnim.setEvaluator(new IntEvaluator());
            mValueAnim.setInterpolator(new LinearInterpolator());
            mValueAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame moves the row directly; onScrollChanged then updates
                    // mCurrentScrollPos and the holder.
                    scrollTo((Integer) animation.getAnimatedValue(), 0);
                }
            });

            mValueAnim.start();
            mValueAnim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    if (mListener != null) {
                        mListener.onItemSelected(selection, (MovieClip) getAdapter().getItem(selection));
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
    }

    private KeyEventAnimator mKeyAnim = new KeyEventAnimator();

    public CardGallery(Context context) {
        super(context);
        init();
    }

    public CardGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CardGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Every constructor routes touch gestures to this class; only single taps are acted on.
     */
    private void init() {
        mGestureDetector = new GestureDetector(getContext(), this);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // While noscroll is set the change is ignored completely, including the superclass call,
        // so mCurrentScrollPos keeps its old value.
        if (!noscroll) {
            if (mHolder != null) {
                mHolder.onScrollChanged(l);
            }
            mCurrentScrollPos = l;
            super.onScrollChanged(l, t, oldl, oldt);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The detector sees every event first for tap detection, then the superclass still handles
        // drag scrolling.
        mGestureDetector.onTouchEvent(ev);
        return super.onTouchEvent(ev);
    }

    public void showDeleteButton() {
        mDisplayDelete = true;
    }

    /**
     * Row of card views inside the scroll view. Each card slot is the adapter width plus
     * mSzHorizontalPadding split evenly on both sides, and the row starts and ends with
     * mSzMarginLeftRight.
     */
    public static class GalleryViewHolder extends LinearLayout {

        private static final int DEFAULT_COULME_SPACE = 10;
        private static final int DEFAULT_MARGIN = 60;

        /**
         * Fraction of the row height given to each card; getItemWidth asks the adapter for a width
         * at that height.
         */
        private float DEFAULT_SHRINK_RATIO = 0.8f;

        private int mSzHorizontalPadding = DEFAULT_COULME_SPACE;
        private int mSzMarginLeftRight = DEFAULT_MARGIN;

        private CardAdapter mAdapter = null;
        /**
         * Adapter index shown by child 0; -1 before any adapter is set or when the adapter is
         * empty.
         */
        private int mItemFirstVisible = -1;

        /**
         * Adapter index of the selected card, -1 for none; written by the outer gallery as well as
         * here.
         */
        private int mItemSelected = -1;

        public GalleryViewHolder(Context context) {
            super(context);
        }

        public GalleryViewHolder(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(attrs);
        }

        public GalleryViewHolder(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            init(attrs);
        }

        /**
         * Reads spacing and margin from the styled attributes as pixel dimensions. Spacing is
         * rounded up to even so both halves are whole, e.g. 15 becomes 16, giving 8 a side; both
         * values are then raised to at least their defaults, and the default spacing is even, so
         * the clamp keeps it even.
         */
        private void init(AttributeSet attrs) {
            TypedArray ta = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.gallery_view_holder, 0, 0);
            mSzHorizontalPadding = (int) ta.getDimension(0, DEFAULT_COULME_SPACE);

            if (mSzHorizontalPadding % 2 != 0) {
                mSzHorizontalPadding++;
            }
            mSzMarginLeftRight = (int) ta.getDimension(1, DEFAULT_MARGIN);
            if (mSzHorizontalPadding < DEFAULT_COULME_SPACE) {
                mSzHorizontalPadding = DEFAULT_COULME_SPACE;
            }
            if (mSzMarginLeftRight < DEFAULT_MARGIN) {
                mSzMarginLeftRight = DEFAULT_MARGIN;
            }

            ta.recycle();
        }

        /**
         * Full slot width for an item at the current height. With height 200, ratio 0.8 the
         * adapter is asked for a width at 160; if it answers 240 and padding is 10, the slot is 5
         * + 240 + 5 = 250.
         */
        private int getItemWidth(int index) {
            return mSzHorizontalPadding / 2 + mAdapter.getItemWidth(index, (int) (getHeight() * DEFAULT_SHRINK_RATIO)) + mSzHorizontalPadding / 2;
        }

        /**
         * Same as getItemWidth but for a given height, which onMeasure needs before getHeight is
         * set.
         */
        private int getItemWidthWidthHeight(int index, int height) {
            return mSzHorizontalPadding / 2 + mAdapter.getItemWidth(index, (int) (height * DEFAULT_SHRINK_RATIO)) + mSzHorizontalPadding / 2;
        }

        /**
         * Sum of every slot width at the given height; the row's content width without margins.
         */
        private int getItemWidthTotal(int height) {
            int sum = 0;
            for (int i = 0; i < mAdapter.getCount(); i++) {
                sum += getItemWidthWidthHeight(i, height);
            }

            return sum;
        }

        /**
         * Left edge of an item's slot in content coordinates, summing each earlier slot. With
         * margin 60 and slots of 250, index 2 starts at 60 + 250 + 250 = 560.
         */
        private int getItemOffsetX(int index) {
            int sum = mSzMarginLeftRight;
            for (int i = 0; i < index; i++) {
                sum += getItemWidth(i);
            }

            return sum;
        }

        /**
         * Ceiling of screen width over the width the adapter reports for index -1, plus two. A
         * 1920 pixel screen with 300 pixel items gives (1920 + 299) / 300 = 7, then 9.
         */
        @SuppressWarnings("deprecation")
        private int getMaxVisibleCount(int height) {
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            return (size.x + mAdapter.getItemWidth(-1, (int) (height * DEFAULT_SHRINK_RATIO)) - 1) / mAdapter.getItemWidth(-1, (int) (height * DEFAULT_SHRINK_RATIO)) + 2;
        }

        /**
         * With an adapter and a non-zero height, makes sure there is a child per item, measures
         * each to an exact slot size and reports the full row width so the scroll view can scroll
         * all of it.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            if (mAdapter == null) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            } else {
                int width = MeasureSpec.getSize(widthMeasureSpec);
                int height = MeasureSpec.getSize(heightMeasureSpec);

                if (height == 0) {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                } else {
                    int count = mAdapter.getCount();
                    // Children are rebuilt only when the adapter has more items than children; a
                    // shrunk adapter keeps its extra children, which onLayout hides.
                    if (count > getChildCount()) {
                        removeAllViews();
                        for (int i = 0; i < count; i++) {
                            View child = mAdapter.getView(i, null, null);
                            addView(child);
                        }
                    }

                    count = getChildCount();
                    for (int i = 0; i < count; i++) {
                        if (mItemFirstVisible + i >= mAdapter.getCount()) {
                            break;
                        }

                        View child = getChildAt(i);
                        // Card width is the slot width minus both half paddings; the height is the
                        // shrink ratio of the row.
                        int cx = getItemWidthWidthHeight(mItemFirstVisible + i, height) - mSzHorizontalPadding;
                        int cy = (int) (height * DEFAULT_SHRINK_RATIO);

                        child.measure(MeasureSpec.makeMeasureSpec(cx, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(cy, MeasureSpec.EXACTLY));
                    }

                    // Measured width is both margins plus every slot, regardless of the width the
                    // parent offered.
                    width = mSzMarginLeftRight + getItemWidthTotal(height) + mSzMarginLeftRight;

                    setMeasuredDimension(width, height);
                }
            }
        }

        /**
         * Places children side by side from the first visible item's offset, each inset by half
         * the padding, and hides children past the end of the adapter.
         */
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            if (mAdapter == null) {
                super.onLayout(changed, left, top, right, bottom);
            } else {
                int DEFAULT_HEIGHT_OFFSET = 40;
                // The vertical offset is dropped only when the ratio truncates to 1, i.e. a ratio
                // of at least 1.0 and below 2.0; at 0.8 cards sit 40 pixels down.
                if (((int) DEFAULT_SHRINK_RATIO) == 1) {
                    DEFAULT_HEIGHT_OFFSET = 0;
                }

                int count = getChildCount();
                int xOffset = getItemOffsetX(mItemFirstVisible);

                for (int i = 0; i < count; i++) {
                    View child = getChildAt(i);
                    if (mItemFirstVisible + i >= mAdapter.getCount() || mAdapter.getCount() == 0) {
                        child.setVisibility(View.INVISIBLE);
                        continue;
                    }
                    child.setVisibility(View.VISIBLE);

                    int height = child.getMeasuredHeight();

                    int l = xOffset + (mSzHorizontalPadding / 2);
                    int r = l + getItemWidth(mItemFirstVisible + i) - mSzHorizontalPadding;
                    int t = top + DEFAULT_HEIGHT_OFFSET;
                    int b = t + height;

                    child.layout(l, t, r, b);

                    // Adding back the half padding makes the next slot start exactly one slot
                    // width later, matching getItemOffsetX.
                    xOffset = r + (mSzHorizontalPadding / 2);
                }
            }
        }

        /**
         * Maps a content x offset to the item whose slot holds it; an offset inside the left
         * margin gives 0 and one past the last slot gives the last item. With margin 60 and slots
         * of 250, offset 300 gives 0 and offset 320 gives 1.
         */
        private int getFirstVisibileItem(int offset) {
            int cardPos = mSzMarginLeftRight;
            for (int i = 0; i < mAdapter.getCount(); i++) {
                if (offset < cardPos) {
                    return i;
                }

                cardPos += getItemWidth(i);
                if (offset < cardPos) {
                    return i;
                }
            }

            return mAdapter.getCount() - 1; // return the last item
        }

        /**
         * Recycles child views when the first visible index changes: moves children off one end to
         * the other, rebinding them to their new indexes, or rebinds all in place on a large jump,
         * then relays out.
         */
        private void onScrollChanged(int offset) {
            if (mAdapter == null) {
                return;
            }

            int newFirstItem = 0;

            if (mItemFirstVisible == newFirstItem) {
                return;
            }

            int count = getChildCount();
            // Shift right: each child that leaves the left end is rebound to the index count
            // places on and appended; past the adapter end it is appended unbound.
            if (mItemFirstVisible < newFirstItem && newFirstItem - mItemFirstVisible < count) {
                for (int i = mItemFirstVisible; i < newFirstItem; i++) {
                    View view = getChildAt(i - mItemFirstVisible);
                    removeView(view);

                    int index = i + count;
                    if (index < mAdapter.getCount()) {
                        view = mAdapter.getView(index, view, null);
                    }
                    addView(view);
                }
            } else if (mItemFirstVisible > newFirstItem && mItemFirstVisible - newFirstItem < count) {
                // remove the items from right of container and add them to the left of container
                for (int i = 0; i < mItemFirstVisible - newFirstItem; i++) {
                    View view = getChildAt(getChildCount() - 1);
                    removeView(view);

                    // Shift left: the rightmost child is rebound to the item just before the
                    // current first one and put in front; if that index is below 0 the child is
                    // left detached.
                    int index = mItemFirstVisible - i - 1;
                    if (index >= 0) {
                        view = mAdapter.getView(index, view, null);
                        view.setVisibility(View.VISIBLE);
                        addView(view, 0);
                    }
                }
            } else {
                // Jump of a whole row width or more: every child is handed to the adapter with its
                // new index; the returned view is not attached.
                for (int i = 0; i < count; i++) {
                    if (i + newFirstItem >= mAdapter.getCount()) {
                        break;
                    }

                    View view = getChildAt(i);
                    view = mAdapter.getView(i + newFirstItem, view, null);
                }
            }
            mItemFirstVisible = newFirstItem;

            {
                StringBuilder sb = new StringBuilder();
                for (int i = mItemFirstVisible; i < mItemFirstVisible + count && i < mAdapter.getCount(); i++) {
                    sb.append(String.valueOf(Integer.toString(i) + ", "));
                }
            }

            requestLayout();
        }

        /**
         * Clears the old adapter, selection and children before taking the new one; passing null
         * leaves the holder empty, and measuring then falls back to plain LinearLayout.
         */
        public void setAdapter(CardAdapter adapter) {
            mAdapter = null;
            mItemFirstVisible = 0;
            mItemSelected = -1;
            removeAllViews();

            if (adapter != null) {
                mAdapter = adapter;
            }

            requestLayout();
        }

        /**
         * Returns the adapter index whose slot contains content x, or -1. Both slot edges count as
         * hits, so a boundary pixel goes to the left item. A hit also sends an accessibility click
         * event.
         */
        private int hitTest(int x) {
            if (mAdapter != null) {
                int count = getChildCount();
                int xOffset = getItemOffsetX(mItemFirstVisible);

                for (int i = 0; i < count; i++) {
                    if (mItemFirstVisible + i >= mAdapter.getCount()) {
                        break;
                    }

                    int hit = i + mItemFirstVisible;
                    int itemWidth = getItemWidth(hit);
                    if (x >= xOffset && x <= xOffset + itemWidth) {
                        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
                        return hit;
                    }

                    xOffset += itemWidth;
                }

                return -1;
            }

            return -1;
        }

        /**
         * Brings the holder in line with new adapter data: clamps the selection to the last item,
         * recomputes the first visible item from the scroll offset, rebinds children, and returns
         * the selected clip or null when the adapter is empty or nothing is selected.
         */
        private MovieClip onChanged(int scrollPos) {
            MovieClip clip = null;

            if (mAdapter.getCount() == 0) {
                mItemSelected = -1;
                mItemFirstVisible = -1;
            } else {
                if (mItemSelected >= mAdapter.getCount()) {
                    mItemSelected = mAdapter.getCount() - 1;
                }

                mItemFirstVisible = getFirstVisibileItem(scrollPos);

                int count = getChildCount();
                for (int i = 0; i < count; i++) {
                    if (mItemFirstVisible + i >= mAdapter.getCount()) {
                        break;
                    }

                    View view = getChildAt(i);

                    // The child is given to the adapter for rebinding; the returned view is not
                    // attached.
                    view = mAdapter.getView(mItemFirstVisible + i, view, null);
                }

                Object o = null;
                if (mItemSelected >= 0) {
                    o = mAdapter.getItem(mItemSelected);
                }
                clip = (MovieClip) o;
            }

            return clip;
        }
    }

    /**
     * Keeps selection and detail view in step with the adapter that setAdapter registered it on.
     */
    private class AdapterDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            // Uses the scroll offset of the outer gallery to find the first visible item again.
            MovieClip card = mHolder.onChanged(mCurrentScrollPos);
            if (card == null) {
                // no results so hide the box
                mDetailView.setVisibility(View.INVISIBLE);
                requestLayout();
            } else {
                // see if the selected item is now not visible, in that case scroll
                setupDetailView(mHolder.mItemSelected, card);
                // Compares the holder's current width with the content width the new data needs;
                // when the row has grown, the next item is selected, which scrolls and moves the
                // detail view.
                int width = mHolder.getWidth();
                int newWidth = mHolder.mSzMarginLeftRight + mHolder.getItemWidthTotal(mHolder.getHeight()) + mHolder.mSzMarginLeftRight;
                if (newWidth > width) {
                    mHolder.forceLayout();
                    selectItem(mHolder.mItemSelected + 1);
                }
                mHolder.forceLayout();
                requestLayout();
            }
        }

        @Override
        public void onInvalidated() {
            // Detaches the adapter from the holder, so getAdapter returns null afterwards and the
            // gallery ignores keys and taps until a new adapter is set.
            mHolder.setAdapter(null);
            mCurrentScrollPos = 0;
            requestLayout();

            // invoked when notifyDataSetInvalidated() is called
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    /**
     * A tap on a new card selects it, scrolls it into view and reports it; a tap on the selected
     * card toggles the detail view unless detail is suppressed. Returns true only when a card was
     * hit.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        boolean res = false;
        if (mHolder != null && getAdapter() != null) {
            // Tap x is in view coordinates, so the scroll offset is added to reach content
            // coordinates for hitTest.
            int sel = mHolder.hitTest((int) e.getX() + mCurrentScrollPos);
            if (sel >= 0) {
                if (sel == mHolder.mItemSelected) {
                    if (mSuppressDetail) {
                        return true;
                    }

                    if (mDetailView.getVisibility() == View.INVISIBLE) {
                        mDetailView.setVisibility(View.VISIBLE);
                    } else {
                        mDetailView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    mHolder.mItemSelected = sel;
                    if (mHolder.mItemSelected == 0) {
                        scrollTo(0, 0);
                    } else {
                        int offset = mHolder.getItemOffsetX(sel);
                        int width = mHolder.getItemWidth(sel);
                        // Scrolls only when the card is clipped, plus 40 pixels of slack. With
                        // offset 560, width 250, scroll 0 and view width 700, rightDelta is 110,
                        // so the row scrolls to 150; a card fully in view has rightDelta below 0
                        // and leftDelta above 0, so nothing moves.
                        int rightDelta = offset + width - mCurrentScrollPos - getWidth();
                        int leftDelta = offset - mCurrentScrollPos;
                        if (rightDelta >= 0) {
                            scrollTo(mCurrentScrollPos + rightDelta + 40, 0);
                        } else if (leftDelta <= 0) {
                            scrollTo(mCurrentScrollPos + leftDelta - 40, 0);
                        }
                    }
                    setupDetailView(sel, (MovieClip) getAdapter().getItem(sel));

                    if (mListener != null) {
                        mListener.onItemSelected(sel, (MovieClip) getAdapter().getItem(sel));
                    }
                }
                requestLayout();
                res = true;
            }
        }

        return res;
    }

    /**
     * Loads the item into the detail view and places it over the card slot. If the holder has no
     * height yet, it retries every 100 ms until it has one.
     */
    private void setupDetailView(final int sel, final MovieClip videoHolder) {
        if (mSuppressDetail) {
            return;
        }

        if (mHolder.getHeight() == 0) {
            // not laid out yet, retry shortly
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setupDetailView(sel, videoHolder);
                }
            }, 100);
        } else {
            // Scroll changes caused while the adapter fills the detail view are not tracked, so
            // mCurrentScrollPos and the holder keep their state.
            noscroll = true;
            mHolder.mAdapter.loadDetailedView(mDetailView, videoHolder, sel, mListener);
            noscroll = false;

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mDetailView.getLayoutParams();

            int offset = mHolder.getItemOffsetX(sel);
            // With titles shown the detail is the slot plus padding plus 40, and the left shift of
            // half padding plus 20 centres it on the slot.
            int width = mHolder.getItemWidth(sel) + mHolder.mSzHorizontalPadding + 40;

            if (!mHolder.mAdapter.mShowAssetTitles) {
                // With titles hidden the detail takes a height of 0.92 of the gallery, the
                // adapter's width for that height, and is centred on the slot both ways. A 300
                // pixel gallery gives height 276 and top margin 12.
                int height = (int) (getHeight() * NO_TITLE_SELECTED_SHRINK_RATIO);
                width = mHolder.mAdapter.getItemWidth(sel, height);
                offset -= (width - mHolder.getItemWidth(sel)) / 2;
                lp.height = height;
                lp.topMargin = (getHeight() - height) / 2;
            } else {
                offset -= (mHolder.mSzHorizontalPadding / 2 + 20);
            }

            lp.leftMargin = offset;
            lp.width = width;
            mDetailView.setVisibility(View.VISIBLE);

            mDetailView.setLayoutParams(lp);

        }
    }

    public View getDetailedView() {
        return mDetailView;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    /**
     * Returns -1 when no adapter is set, otherwise the holder's selection, which may also be -1.
     */
    public int getSelectedItem() {
        if (getAdapter() == null) {
            return -1;
        }

        return mHolder.mItemSelected;
    }

    /**
     * Scrolls to the first item without animation, then clears the selection and hides the detail
     * view. The posted listener call in selectItem runs after this returns.
     */
    public void resetSelectedItem() {
        selectItem(0, false);
        if (mDetailView != null) {
            mDetailView.setVisibility(View.INVISIBLE);
        }

        if (mHolder != null) {
            mHolder.mItemSelected = -1;
        }
    }

    /**
     * Keyed and programmatic selection, animated by default.
     */
    public void selectItem(final int sel) {
        selectItem(sel, true);
    }

    /**
     * Indexes outside the adapter clear the selection and hide the detail view. On the AppConsts
     * device type checked here, a new selection is ignored while the previous scroll animation
     * still runs.
     */
    public void selectItem(final int sel, boolean animate) {
        if (getAdapter() != null) {
            if (sel < getAdapter().getCount() && sel >= 0) {
                if (AppConsts.getDeviceType(getContext()) == AppConsts.eDeviceType.eAmzFireTV) {
                    if (mKeyAnim.mValueAnim != null && mKeyAnim.mValueAnim.isRunning()) {
                        return;
                    }
                }

                if (sel == mHolder.mItemSelected) {
                    // already selected so ignore
                    mDetailView.setVisibility(View.VISIBLE);
                } else {
                    if (animate) {
                        playSoundEffect(SoundEffectConstants.CLICK);
                        setupDetailView(sel, (MovieClip) getAdapter().getItem(sel));
                        // Scrolls so the card's slot starts where the left margin would be, i.e.
                        // the card sits at the margin. The listener hears of it when the animation
                        // ends.
                        mKeyAnim.set(sel, mCurrentScrollPos, mHolder.getItemOffsetX(sel) - mHolder.mSzMarginLeftRight);

                        mHolder.mItemSelected = sel;

                    } else {
                        playSoundEffect(SoundEffectConstants.CLICK);
                        setupDetailView(sel, (MovieClip) getAdapter().getItem(sel));

                        // Without animation the jump is immediate and the listener is called on a
                        // later pass of the handler, reading mItemSelected as it is then, with the
                        // clip taken now.
                        scrollTo(mHolder.getItemOffsetX(sel) - mHolder.mSzMarginLeftRight, 0);
                        mHolder.mItemSelected = sel;

                        final MovieClip item = (MovieClip) getAdapter().getItem(mHolder.mItemSelected);

                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (mListener != null) {
                                    mListener.onItemSelected(mHolder.mItemSelected, item);
                                }
                            }
                        });
                    }
                }

                requestLayout();
            } else {
                // Even an out-of-range index clears the selection, so passing -1 deselects.
                mDetailView.setVisibility(View.INVISIBLE);
                mHolder.mItemSelected = -1;
            }
        }
    }

    /**
     * Left and right move the selection one card, center and play keys click the selected card,
     * and center can trigger delete when the delete button has focus.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (mHolder == null) {
            return super.onKeyDown(keyCode, event);
        }

        if (getAdapter() == null) {
            return super.onKeyDown(keyCode, event);
        }

        int last = getSelectedItem();

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // From index 0 or no selection, left is not consumed, so focus may leave the row.
                if ((last - 1) >= 0) {
                    selectItem(last - 1);
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if ((last + 1) < getAdapter().getCount()) {
                    // With no selection, right starts at the first card.
                    selectItem(last != -1 ? last + 1 : 0);
                    return true;
                }

                if (mListener != null) {
                    // At the last card the listener is told of the overrun and the key is still
                    // consumed.
                    mListener.onOverScrolled(last);
                }
                return true; // actively eat the event so we dont lose focus
            case KeyEvent.KEYCODE_DPAD_CENTER:
                playSoundEffect(SoundEffectConstants.CLICK);
                if (last != -1 && mListener != null) {
                    // Relies on the detail layout containing delBtn; its focus decides between
                    // delete and click.
                    Button btn = (Button) mDetailView.findViewById(R.id.delBtn);
                    if (btn.getVisibility() == View.VISIBLE && btn.hasFocus()) {
                        mListener.onItemDeleteClicked(mHolder.mItemSelected, (MovieClip) getAdapter().getItem(mHolder.mItemSelected));
                        return true;
                    }
                } else if (last == -1) {
                    selectItem(0);
                    return true;
                }
                // else fall through to send click on selected item
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                playSoundEffect(SoundEffectConstants.CLICK);
                if (mListener != null && last != -1) {
                    mListener.onItemClicked(last, (MovieClip) getAdapter().getItem(last), keyCode);
                    return true;
                }
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Left and right presses go straight to onKeyDown, bypassing the default scroll view handling
     * of arrow keys.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                return onKeyDown(event.getKeyCode(), event);
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Changes the card height fraction used by every width calculation; no relayout is requested
     * here.
     */
    public void setShrinkRation(float ratio) {
        mHolder.DEFAULT_SHRINK_RATIO = ratio;
    }

    /**
     * Sets the margin used at both the left and right ends of the row.
     */
    public void setInitLeftMarin(int margin) {
        mHolder.mSzMarginLeftRight = margin;
    }

    private boolean mSuppressDetail = false;

    public void supressDetailView() {
        mSuppressDetail = true;
    }

    /**
     * An empty adapter always hides the detail view with GONE, regardless of show.
     */
    public void showDetailView(boolean show) {
        if (mDetailView != null) {
            if (mHolder.mAdapter != null && mHolder.mAdapter.getCount() == 0) {
                mDetailView.setVisibility(View.GONE);
            } else {
                mDetailView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Converts the adapter index to a child index by subtracting the first visible index.
     */
    public View getSelectedView() {
        return mHolder.mItemSelected >= 0 ? mHolder.getChildAt(mHolder.mItemSelected - mHolder.mItemFirstVisible) : null;
    }

    public View getCardParent() {
        return mHolder;
    }

    private Typeface mFont;
    private GalleryViewHolder mHolder;

    /**
     * First call finds the holder and the detail view by id below this view, optionally swapping
     * in another detail layout and setting up the delete button; each call then moves the data-set
     * observer to the new adapter and resets detail view and holder.
     */
    public void setAdapter(CardAdapter adapter) {

        if (mHolder == null) {
            mHolder = (GalleryViewHolder) findViewById(R.id.galleryHolder);

            // When the App check passes, the detail view in rowHolder is replaced by a newly
            // inflated layout given the same id and full-size RelativeLayout params, so the lookup
            // below finds the new one.
            if (mDetailView == null && App.isNfl()) {
                ViewGroup rowHolder = (ViewGroup) findViewById(R.id.rowHolder);

                View detail = rowHolder.findViewById(R.id.itemDetail);
                rowHolder.removeView(detail);

                detail = LayoutInflater.from(mHolder.getContext()).inflate(R.layout.gallery_selected_nfl, null);
                detail.setId(R.id.itemDetail);
                detail.setVisibility(View.INVISIBLE);

                rowHolder.addView(detail, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        }

        if (mDetailView == null) {
            mDetailView = findViewById(R.id.itemDetail);

            // Delete mode removes the card holder margins, shows the delete button holder, and
            // styles the button with a glyph from the bundled font.
            if (mDisplayDelete) {
                mFont = Typeface.createFromAsset(getContext().getAssets(), "player.ttf");
                View selCardHolder = mDetailView.findViewById(R.id.selectCardHolder);
                MarginLayoutParams mlp = (MarginLayoutParams) selCardHolder.getLayoutParams();
                mlp.bottomMargin = 0;
                mlp.topMargin = 0;
                selCardHolder.setLayoutParams(mlp);

                View txtViewAread = mDetailView.findViewById(R.id.textViewArea);
                mlp = (MarginLayoutParams) txtViewAread.getLayoutParams();
                mlp.bottomMargin = 0;
                txtViewAread.setLayoutParams(mlp);

                mDetailView.findViewById(R.id.delBtnHolder).setVisibility(View.VISIBLE);
                Button btn = (Button) mDetailView.findViewById(R.id.delBtn);
                btn.setTypeface(mFont);
                btn.setText("7");
                btn.setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        ((Button) view).setTextColor(Channel.getInstance().getOptionInt(hasFocus ? "sel_tb_tc" : "unsel_tb_tc", getContext().getResources().getColor(hasFocus ? R.color.tv_selected_title_text : R.color.tv_unselected_title_text)));
                    }
                });

                btn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mListener != null) {
                            mListener.onItemDeleteClicked(mHolder.mItemSelected, (MovieClip) getAdapter().getItem(mHolder.mItemSelected));
                        }
                    }
                });

                btn.setTextColor(Channel.getInstance().getOptionInt("unsel_tb_tc", getContext().getResources().getColor(R.color.tv_unselected_title_text)));
            }
        }

        if (getAdapter() != null) {
            // The observer is taken off the current adapter before the new one is registered, so
            // one adapter never gets it twice.
            getAdapter().unregisterDataSetObserver(mDataSetObserver);
        }

        if (adapter != null) {
            adapter.registerDataSetObserver(mDataSetObserver);
        }

        ((AsyncImageView) mDetailView.findViewById(R.id.thumbnail)).setImageBitmap(null);
        mDetailView.setVisibility(View.INVISIBLE);
        mHolder.setAdapter(adapter);

        //for enabling view scroll animation
        setSmoothScrollingEnabled(true);
    }

    public CardAdapter getAdapter() {
        return mHolder == null ? null : mHolder.mAdapter;
    }
}
