/*
 * Gives a navigation-bar title a selected or deselected look by changing its textView1 size,
 * selection flag and ellipsis mode. set snaps the old item to the title_text_medium size with end
 * ellipsis. It then grows the new item from that size to title_side_text_extra_large over 100 ms
 * and turns on marquee. One ValueAnimator is held across calls, so a second call stops the earlier
 * growth before starting its own. setSysTextToggleFocus applies either size at once, with no
 * animation.
 */
package com.welrino.template.ui.misc;

import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.evtato.lucasoiltv.android.CustomColorUtils;
import com.evtato.lucasoiltv.android.R;

public class TextSizeAnimator {
	/**
	 * Holds only the most recent size animation, so the next call to set can cancel it.
	 */
	private ValueAnimator mValueAnim = null;
	private Resources resources;

	public TextSizeAnimator(Resources resources) {
		this.resources = resources;
	}

	/**
	 * Shrinks the title of the deselected item and animates the title of the
	 * selected item to the large size.
	 * 
	 * @param selectItem
	 *            item to highlight, may be null
	 * @param deselectedItem
	 *            item to dehighlight, may be null
	 */
	public void set(final View selectItem, View deselectedItem) {
        // Cancelling first stops an unfinished growth on the earlier item from writing sizes into
        // a view that is now being shrunk.
        if (mValueAnim != null && mValueAnim.isRunning())
			mValueAnim.cancel();

        // getDimension returns pixels, which is why every setTextSize call here uses
        // COMPLEX_UNIT_PX.
        final float TextMediumSize = resources
                .getDimension(R.dimen.title_side_text_extra_large);
        float TextSmallSize = resources
                .getDimension(R.dimen.title_text_medium);

        if(deselectedItem != null) {
            //Set text for navigation bar
            final TextView mTvDeselect = (TextView) deselectedItem.findViewById(R.id.textView1);
            if(mTvDeselect != null) {
                mTvDeselect.setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSmallSize);
                CustomColorUtils.setTvNavigationColor(mTvDeselect, false);//Deselected Item
                // TextView runs a marquee only while the view is selected, so the selection flag
                // and the ellipsize mode are switched together.
                mTvDeselect.setSelected(false);
                mTvDeselect.setEllipsize(TextUtils.TruncateAt.END);
            }
        }


        if(selectItem != null) {
            final TextView mTvSelect = (TextView) selectItem.findViewById(R.id.textView1);
            if(mTvSelect != null) {
                CustomColorUtils.setTvNavigationColor(mTvSelect,true);
                mTvSelect.setSelected(true);
                mTvSelect.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            }

            // The animator is created even when no textView1 is found, because the listener looks
            // the view up again on each frame.
            mValueAnim = ValueAnimator.ofFloat(TextSmallSize, TextMediumSize);
            mValueAnim.setDuration(100);
            mValueAnim.setEvaluator(new FloatEvaluator());
            // With deceleration most of the growth happens early in the 100 ms, and the size
            // settles slowly onto the large value.
            mValueAnim.setInterpolator(new DecelerateInterpolator());
            mValueAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (selectItem != null) {
                        // The lookup runs on every frame instead of reusing mTvSelect. If no
                        // textView1 exists, each frame does nothing.
                        TextView tv = (TextView) selectItem.findViewById(R.id.textView1);
                        if (tv != null) {
                            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                    ((Float) animation.getAnimatedValue()).floatValue());
                        }
                    }
                }
            });
            mValueAnim.start();
        }
	}

	/**
	 * Switches the item's title between the large and the medium size without animation.
	 * @param selectItem
	 * @param toggleTextBig
	 */
	public void setSysTextToggleFocus(View selectItem,boolean toggleTextBig){
		final float TextSmallSize = resources
				.getDimension(R.dimen.title_text_medium);
		final float TextMediumSize = resources
				.getDimension(R.dimen.title_side_text_extra_large);

		TextView sysFocus = (TextView) selectItem.findViewById(R.id.textView1);
		if(sysFocus!=null){
			// true gives the large size and the selected state, which lets a marquee run. false
			// gives the medium size and clears it.
			if(toggleTextBig){
				sysFocus.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextMediumSize);
				sysFocus.setSelected(true);
			} else {
				sysFocus.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSmallSize);
				sysFocus.setSelected(false);
			}
		}
	}
}
