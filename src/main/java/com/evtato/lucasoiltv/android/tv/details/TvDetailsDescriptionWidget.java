package com.evtato.lucasoiltv.android.tv.details;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import androidx.annotation.Nullable;
import androidx.annotation.Px;
import androidx.appcompat.widget.AppCompatTextView;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.commonlib.utils.BitmapUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

/**
 * Shows a clip's description inline, and when that text is cut off with an ellipsis, offers the
 * full text through two overlay views owned by the host layout. init must run before layout, focus
 * or key handling, because those paths use the stored views without null checks. Each layout pass
 * checks whether the last line is ellipsized; if it is, the widget becomes focusable and fills the
 * overlay text and a blurred background image. A click fades the overlay in over 150 ms, Back
 * fades it out, and while it shows focus stays on this widget.
 */
public class TvDetailsDescriptionWidget extends AppCompatTextView implements View.OnClickListener {
    /**
     * clip and the two overlay views are set only by init. This widget changes only the overlay
     * views' alpha and content, not their layout.
     */
    private MovieClip clip;
    private TextView fullDescriptionText;
    private ImageView fullDescriptionBackground;

    public TvDetailsDescriptionWidget(Context context) {
        super(context);
    }

    public TvDetailsDescriptionWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TvDetailsDescriptionWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init(MovieClip clip, TextView fullDescriptionText, ImageView fullDescriptionBackground) {
        this.clip = clip;
        this.fullDescriptionText = fullDescriptionText;
        this.fullDescriptionBackground = fullDescriptionBackground;

        setText(clip.getDescription());

        setOnClickListener(this);
    }

    @Override
    public View focusSearch(int direction) {
        // Any alpha above zero counts as the overlay being open, so focus stays here through a
        // fade-out until alpha reaches 0.
        if (fullDescriptionText.getAlpha() > 0f) {
            return this;
        } else {
            return super.focusSearch(direction);
        }
    }

    @Override
    public void onClick(View v) {
        fullDescriptionText.animate().setDuration(150).alpha(1f);
        fullDescriptionBackground.animate().setDuration(150).alpha(1f);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is consumed only while the overlay shows, so the first Back closes it instead of
        // leaving the screen; all other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && fullDescriptionText.getAlpha() > 0f) {
            fullDescriptionText.animate().setDuration(150).alpha(0f);
            fullDescriptionBackground.animate().setDuration(150).alpha(0f);
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }

    }

    @Override
    public void layout(@Px int l, @Px int t, @Px int r, @Px int b) {
        // super.layout runs first so getLayout reflects the new bounds before the ellipsis check.
        super.layout(l, t, r, b);

        // Only offer the full description when the text is ellipsized
        Layout layout = getLayout();
        if (layout != null) {
            int lines = layout.getLineCount();
            if (lines > 0) {
                // Only the last line is checked, because end ellipsizing under a line limit puts
                // the "…" there. For example, a description cut to three lines has a nonzero count
                // on line index 2.
                int ellipsisCount = layout.getEllipsisCount(lines - 1);
                if (ellipsisCount > 0) {
                    setFocusable(true);
                    // Runs on every layout pass while the text stays ellipsized, so the overlay
                    // text and image load are repeated on each relayout.
                    setupFullDescription();
                }
            }
        }

    }

    private void setupFullDescription() {
        fullDescriptionText.setText(clip.getDescription());
        // The filter belongs to the ImageView, so it also applies to the bitmap Picasso delivers
        // later.
        fullDescriptionBackground.setColorFilter(Color.parseColor("#80000000"));

        String url;
        // The background URL is preferred and the thumbnail is the fallback; if both are null, no
        // image is loaded.
        if (clip.getBackgroundUrl() != null) {
            url = clip.getBackgroundUrl();
        } else {
            url = clip.getThumbnailUrl();
        }

        if (url != null) {
            final String fUrl = url;
            Picasso.with(getContext())
                    .load(url).transform(new Transformation() {
                @Override
                public Bitmap transform(Bitmap source) {
                    // Blur radius passed to gaussianBlur.
                    final float BLUR_PIXEL_COUNT = 25.0f;
                    Bitmap blurredBitmap = BitmapUtils.gaussianBlur(getContext(), source, BLUR_PIXEL_COUNT);
                    // Picasso requires the source to be recycled when a transformation returns a
                    // different bitmap.
                    source.recycle();
                    return blurredBitmap;
                }

                @Override
                public String key() {
                    // Keeps the blurred result separate in the cache from the unblurred image at
                    // the same URL.
                    return fUrl + "blurred";
                }
            })
                    .into(fullDescriptionBackground);
        }
    }

}
