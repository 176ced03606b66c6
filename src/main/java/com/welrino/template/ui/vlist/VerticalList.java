/*
 * A D-pad driven vertical list. VerticalList, a ScrollView, hosts a ListViewHolder child that
 * keeps only enough row views to cover the display height plus one, and rebinds them from the
 * adapter as the scroll offset moves. Key presses go through selectItem. It either notifies the
 * listener at once, or animates the scroll with KeyEventAnimator to centre the chosen row and
 * notifies when the animation ends. VerticalList.onScrollChanged stores the offset in
 * mCurrentScrollPos, and the holder reads that value to find its first visible row. The holder is
 * bound only in setAdapter, which the other paths rely on.
 */
package com.welrino.template.ui.vlist;

import android.animation.Animator;
import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cisco.infinitevideo.internal.utils.LogUtils;
import com.evtato.lucasoiltv.android.AbstractLegacyFragment;
import com.evtato.lucasoiltv.android.CustomColorUtils;
import com.evtato.lucasoiltv.android.R;

public class VerticalList extends ScrollView {

    private static final LogUtils mLog = new LogUtils("vlist", true);
    /**
     * Used both as the fallback item height and as its minimum; getDimension yields pixels, so
     * this is 60 px.
     */
    private final static int DEFAULT_HEIGHT = 60;
    private final static int DEFAULT_SPACING = 0;
    private ListViewHolder mHolder;
    /**
     * Row content height only; the holder adds mRowSpacing to this to get the stride between rows.
     */
    private int mItemHeight = DEFAULT_HEIGHT;
    private int mRowSpacing = DEFAULT_SPACING;
    /**
     * Latest vertical scroll offset. The holder reads it rather than its own scroll arguments, so
     * it must be set before the holder is told.
     */
    private int mCurrentScrollPos = 0;
    private OnItemSelectedListener mListener = null;
    private KeyEventAnimator mKeyAnim = new KeyEventAnimator();
    /**
     * While true, onKeyDown consumes every key without acting on it.
     */
    boolean isBusy = false;

    /**
     * This constructor skips init, so height and spacing keep their field defaults of 60 and 0.
     */
    public VerticalList(Context context) {
        super(context);
    }

    public VerticalList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public VerticalList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * @param attrs
     */
    private void init(AttributeSet attrs) {
        // Index 0 of the styleable is read as the item height and index 1 as the row spacing. A
        // height of 40 px is raised to 60, and a negative spacing becomes 0.
        TypedArray ta = getContext().getTheme().obtainStyledAttributes(attrs,
                R.styleable.vertical_list, 0, 0);

        mItemHeight = (int)ta.getDimension(0, DEFAULT_HEIGHT);
        if (mItemHeight < DEFAULT_HEIGHT) {
            mItemHeight = DEFAULT_HEIGHT;
        }

        mRowSpacing = (int)ta.getDimension(1, DEFAULT_SPACING);
        if (mRowSpacing < 0) {
            mRowSpacing = 0;
        }
        // Returns the TypedArray to the pool; it must not be read after this.
        ta.recycle();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Stored before forwarding, because the holder's onScrollChanged computes its window from
        // this field.
        mCurrentScrollPos = t;
        if (mHolder.mAdapter != null) {
            mHolder.onScrollChanged(l, t, oldl, oldt);
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public void setAdapter(ListAdapter adapter)
    {
        // The layout must contain a ListViewHolder with id holder inside this view. setListView
        // runs before setAdapter because createChildren needs the parent's heights.
        mHolder = (ListViewHolder)findViewById(R.id.holder);
        mHolder.setListView(this);
        mHolder.setAdapter(adapter);
    }

    public ListAdapter getAdapter()
    {
        // Null until setAdapter has run.
        return mHolder == null ? null : mHolder.mAdapter;
    }

    /**
     Sample test
     */
    public void _SELF_TEST() {
        // Binds 41 plain text rows, reusing convertView when one is given.
        BaseAdapter adapter = new BaseAdapter()
        {
            public int getCount()
            {
                return 41;
            }

            @Override
            public Object getItem(int position) { return null; }

            @Override
            public long getItemId(int position) { return 0; }

            @SuppressLint("InflateParams")
            public View getView(int position, View convertView, ViewGroup parent)
            {
                TextView tv;
                if (convertView == null) {
                    tv = new TextView(getContext());
                }
                else {
                    tv = (TextView)convertView;
                }
                tv.setText("This is title " + String.valueOf(position));
                tv.setGravity(Gravity.CENTER_VERTICAL);
                tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                CustomColorUtils.setTvNavigationColor(tv, false);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        VerticalList.this.getContext().getResources().getDimension(R.dimen.title_text_medium));
                return tv;
            }
        };
        setAdapter(adapter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // With no holder bound there is no selection yet, so default ScrollView handling applies.
        if (mHolder == null)
            return super.onKeyDown(keyCode, event);

        if (isBusy) {
            return true;
        }

        int itemSelected = getSelectedItem();

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                // UP moves only when a row exists above. At row 0, or with nothing selected (-1),
                // the key falls through to super.
                if (itemSelected - 1 >= 0) {
                    selectItem(itemSelected - 1);
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // With nothing selected, -1 + 1 = 0 is below any non-empty count, so row 0 is
                // chosen. At the last row, or on an empty adapter, the key is consumed and
                // onOverScrolled is reported instead.
                if (itemSelected + 1 < getAdapter().getCount()) {
                    selectItem(itemSelected != -1 ? itemSelected + 1 : 0);
                    return true;
                }
                else {
                    /*gets called even when unselect*/
                    if (mListener != null) {
                        mListener.onOverScrolled(itemSelected);
                    }
                    return true;
                }
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // The click sound plays on every centre press, handled or not.
                playSoundEffect(SoundEffectConstants.CLICK);
                if (itemSelected != -1 && mListener != null) {
                    // Child index is adapter position minus the first visible position, because
                    // the holder keeps only a window of views.
                    mListener.onItemClicked(itemSelected, mHolder.getChildAt(itemSelected - mHolder.mItemFirstVisible), getAdapter().getItem(itemSelected));
                    return true;
                }
                else if (itemSelected == -1) {
                    // Centre with nothing selected selects the first row instead of clicking.
                    selectItem(0);
                    return true;
                }
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    public void selectItem(int selection)
    {
        // Ignored while AbstractLegacyFragment reports a current system view, without an adapter,
        // or past the last row.
        if (AbstractLegacyFragment.getCurrSysView() != null
            || getAdapter() == null
            || selection >= getAdapter().getCount()) {
            return;
        }

        /*if deselecting*/
        if (selection < 0) {
            // A negative selection clears it, reports the previously selected view and scrolls
            // back to the top.
            mListener.onItemSelected(
                    selection,
                    null,
                    mHolder.mItemSelected == -1 ? null : mHolder.getChildAt(mHolder.mItemSelected - mHolder.mItemFirstVisible),
                    null);
            mHolder.mItemSelected = -1;
            this.scrollTo(0, 0);
            return;
        }

        // Example: item height 60, spacing 0, view height 400, scroll 0. Selecting row 5 gives
        // offset 300, relative offset 300.
        int thisHeight = getHeight();
        int nextSelectedItemPos = mHolder.getItemOffsetY(selection);
        int nextSelectedItemRelativeOffset = nextSelectedItemPos - mCurrentScrollPos;
        // Also true when nothing is selected (-1), so a first selection is treated as moving down.
        boolean scrollingDown = (selection > mHolder.mItemSelected);

        if (scrollingDown) {
            // only scroll if item is past the middle of the view
            if (nextSelectedItemRelativeOffset < thisHeight / 2 || thisHeight <= 0) {
                // no need to move offscreen
                if (mListener != null) {
                    mListener.onItemSelected(selection,
                        mHolder.getChildAt(selection - mHolder.mItemFirstVisible),
                        mHolder.mItemSelected != -1 ? mHolder.getChildAt(mHolder.mItemSelected - mHolder.mItemFirstVisible) : null,
                        getAdapter().getItem(selection));
                }
            }
            else {
                // Target scroll centres the row: with the numbers above, 300 + 30 - 200 = 130. The
                // listener is then notified only when the animation ends.
                mKeyAnim.set(selection, mHolder.mItemSelected, mCurrentScrollPos,
                             mHolder.getItemOffsetY(selection) + mHolder.getItemHeight() / 2 - thisHeight / 2);
            }
        }
        else {
            // only scroll if item is above the middle of the view
            if (nextSelectedItemRelativeOffset > thisHeight / 2 ||
                thisHeight <= 0) {
                // no need to move offscreen
                if (mListener != null) {
                    mListener.onItemSelected(selection,
                            mHolder.getChildAt(selection - mHolder.mItemFirstVisible),
                            mHolder.mItemSelected != -1 ? mHolder.getChildAt(mHolder.mItemSelected - mHolder.mItemFirstVisible) : null,
                            getAdapter().getItem(selection));
                }
            }
            else {
                mKeyAnim.set(selection, mHolder.mItemSelected, mCurrentScrollPos,
                             mHolder.getItemOffsetY(selection) + mHolder.getItemHeight() / 2 - thisHeight / 2);
            }
        }

        // mItemSelected changes at once, even while the scroll animation is still running; the
        // sound plays only on an actual change.
        if (mHolder.mItemSelected != selection) {
            playSoundEffect(SoundEffectConstants.CLICK);
            mHolder.mItemSelected = selection;
        }

        requestLayout();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener)
    {
        this.mListener = listener;
    }

    /**
     * Returns -1 when nothing is selected; needs a bound holder.
     */
    public int getSelectedItem()
    {
        return mHolder.mItemSelected;
    }

    public void setBusy(boolean isbusy) {
        this.isBusy = isbusy;
    }

    /**
     * View arguments come from the holder's window of children via getChildAt, so they are null
     * when the row is outside that window.
     */
    public interface OnItemSelectedListener
    {
        void onItemClicked(int position, View currentSelected, Object obj);
        void onItemSelected(int position, View currentSelected, View previousSelection, Object obj);
        void onOverScrolled(int position);
    }

    /**
    this is intended to act as a listview's essential layer
    holds enough children to fill one screen (plus one) and
    reloads data objects in a sliding window manner
    */
    public static class ListViewHolder extends ViewGroup
    {
        /**
         * mItemFirstVisible is the adapter position bound to child 0; mItemSelected is -1 for no
         * selection.
         */
        private ListAdapter mAdapter;
        private VerticalList mParent;
        private int mItemFirstVisible = 0;
        private int mItemSelected = -1;

        /**
         * onChanged rebuilds the children and scrolls to the top but keeps the adapter.
         * onInvalidated drops the adapter first, so the rebuild leaves the holder empty. The
         * selection index is not reset in either case.
         */
        private DataSetObserver mDataSetObserver = new DataSetObserver()
        {
            @Override
            public void onChanged() {
                createChildren();
            }
            @Override
            public void onInvalidated()
            {
                reset(null);
                createChildren();
            }
        };

        public ListViewHolder(Context context) {
            super(context);
        }

        public ListViewHolder(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public ListViewHolder(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        public void setListView(VerticalList view) {
            mParent = view;
        }

        private int getItemHeight() {
            return mParent.mItemHeight + mParent.mRowSpacing;
        }

        /**
         * Top of a row without the leading spacing; with stride 70, row 3 gives 210.
         */
        private int getItemOffsetY(int index) {
            return (getItemHeight()) * index;            
        }

        /**
         * Returns the first row whose end lies past offset. With height 60 and spacing 10, offset
         * 150 passes ends 80 and 150, then stops at 220 and returns 2. Past the end it returns the
         * last index, or -1 on an empty adapter.
         */
        private int getFirstVisibileItem(int offset) {
            int cardPos = mParent.mRowSpacing;

            for (int i = 0; i < mAdapter.getCount(); i++) {
                if (offset < cardPos) {
                    return i;
                }
                cardPos += getItemHeight();

                if (offset < cardPos) {
                    return i;
                }
            }
            return mAdapter.getCount() - 1;
        }

        /*create / recreate addapter*/
        private void reset(ListAdapter adapter)
        {
            // The old adapter is unregistered before the new one is registered, so only one
            // adapter feeds this observer.
            if (mAdapter != null) {
                mAdapter.unregisterDataSetObserver(mDataSetObserver);
            }
            if (adapter != null) {
                adapter.registerDataSetObserver(mDataSetObserver);
            }
            mAdapter = adapter;
        }

        private void createChildren()
        {
            mItemFirstVisible = 0;
            removeAllViews();
            if (mAdapter == null) {
                scrollTo(0, 0);
                requestLayout();
                return;
            }

            // Window size is ceil(display height / stride) + 1, based on the whole display rather
            // than this view. With 1080 and stride 70, (1080 + 69) / 70 = 16, plus 1 gives 17.
            Display display = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int c = (size.y + getItemHeight() - 1) / getItemHeight() + 1;
            for (int i = 0; i < c; i++) {
                // Only the first min(window, count) rows are created, each with a null
                // convertView.
                if (i < mAdapter.getCount()) {
                    View child = mAdapter.getView(i, null, null);
                    addView(child, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }
            scrollTo(0, 0);
            requestLayout();
        }

        public void setAdapter(ListAdapter adapter)
        {
            reset(adapter);
            createChildren();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
        {
            if (mAdapter == null) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }

            // Children get the exact width and mItemHeight. The holder's own height is stride
            // times count (41 rows of 60 give 2460), so the ScrollView can scroll over the full
            // list though only a window of children exists.
            int w = MeasureSpec.getSize(widthMeasureSpec);

            int h = MeasureSpec.getSize(heightMeasureSpec);
            int count = getChildCount();
            for (int i = 0; i < count; i++) {                
                if (mItemFirstVisible + i >= mAdapter.getCount()) {
                    break;
                }

                View child = getChildAt(i);
                // Measure the child
                child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                              MeasureSpec.makeMeasureSpec(mParent.mItemHeight, MeasureSpec.EXACTLY));
            }
            int totalH = getItemHeight() * mAdapter.getCount();

            setMeasuredDimension(w, totalH);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b)
        {
            if (mAdapter == null) {
                return;
            }

            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                if (mItemFirstVisible + i >= mAdapter.getCount()) {
                    break;
                }

                View child = getChildAt(i);
                int dX = child.getMeasuredWidth();
                int dY = child.getMeasuredHeight();
                // Each child is placed at its adapter row. With stride 70, spacing 10 and first
                // visible 2, child 0 spans 150 to 220. Children past the last row are skipped, so
                // they are never positioned.
                int top = getItemOffsetY(mItemFirstVisible + i) + mParent.mRowSpacing;
                int bot = top + getItemHeight();

                child.layout(0, top, r - l, bot);
            }
        }


        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt)
        {
            super.onScrollChanged(l, t, oldl, oldt);

            if (mAdapter == null) {
                return;
            }

            // Uses the parent's stored offset rather than t, so it works when VerticalList
            // forwards its own scroll values.
            int newFirstItem = getFirstVisibileItem(mParent.mCurrentScrollPos);
            int i;
            if (mItemFirstVisible == newFirstItem) {
                /*no need to recycle any view*/
                return;
            }

            int childCount = getChildCount();
            // Small downward shift: front children move to the back and are rebound. Moving from 0
            // to 2 with 17 children turns rows 0 and 1 into 17 and 18. Views whose row would pass
            // the end are re-added unbound.
            if (mItemFirstVisible < newFirstItem &&
                    newFirstItem - mItemFirstVisible < childCount) {
                /*scrolling down and new first item is visible*/

                for (int offset = mItemFirstVisible; offset < newFirstItem; offset++) {
                    View view = getChildAt(0);
                    removeView(view);

                    if (offset + childCount < mAdapter.getCount()) {
                        view = mAdapter.getView(offset + childCount, view, null);
                    }
                    addView(view);
                }
            }
            else if (mItemFirstVisible > newFirstItem &&
                    mItemFirstVisible - newFirstItem < childCount) {
                /*scrolling up and old last item is still visible*/

                for (int offset = 0; offset < mItemFirstVisible - newFirstItem; offset++) {
                    View view = getChildAt(getChildCount() - 1);
                    removeView(view);

                    view = mAdapter.getView(mItemFirstVisible - offset - 1, view, null);
                    addView(view, 0);
                }
            }
            else {
                /*old and new visible  views do not intersect*/
                for (i = 0; i < childCount; i++) {
                    if (i + newFirstItem >= mAdapter.getCount()) {
                        break;
                    }
                    View view = getChildAt(i);
                    mAdapter.getView(i + newFirstItem, view, null);
                }
            }

            // Updated only after rebinding, since both shift loops read the old first position.
            mItemFirstVisible = newFirstItem;

            StringBuilder strVisibleItems = new StringBuilder();
            for (i = mItemFirstVisible; i < mItemFirstVisible + childCount; i++) {
                if (i >= mAdapter.getCount()) {
                    break;
                }
                strVisibleItems.append(Integer.toString(i) + ", ");
            }

            // Children must be repositioned, because onLayout places them from mItemFirstVisible.
            requestLayout();
        }
    }

    /**
     * Scrolls the list linearly from start to end over 100 ms, then reports the selection. A
     * running animation is cancelled first; Animator.cancel also sends onAnimationEnd, so the
     * cancelled one still reports its own selection.
     */
    private class KeyEventAnimator {
        private ValueAnimator mValueAnim = null;

        public void set(final int selection, final int oldSelection, int start, int end)
        {
            if (mValueAnim != null) {
                if (mValueAnim.isRunning()) {
                    mValueAnim.cancel();
                }
            }

            mValueAnim = ValueAnimator.ofInt(start, end);
            mValueAnim.setDuration(100);
            mValueAnim.setEvaluator(new IntEvaluator());
            mValueAnim.setInterpolator(new LinearInterpolator());
            mValueAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame scrolls the list, which drives onScrollChanged and the holder's
                    // view recycling.
                    VerticalList.this.scrollTo(0, (Integer) animation.getAnimatedValue());
                }
            });
            mValueAnim.start();
            mValueAnim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }
                @Override
                public void onAnimationRepeat(Animator animation)
                {
                }
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (mListener != null) {
                        // selection and oldSelection are captured at start, but their views are
                        // looked up against the window as it stands when the animation ends.
                        mListener.onItemSelected(selection,
                                mHolder.getChildAt(selection - mHolder.mItemFirstVisible),
                                oldSelection == -1 ? null : mHolder.getChildAt(oldSelection - mHolder.mItemFirstVisible),
                                getAdapter().getItem(selection));
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
        }
    }
}
