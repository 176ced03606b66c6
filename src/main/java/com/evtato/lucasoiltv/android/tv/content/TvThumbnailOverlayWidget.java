/*
 * Shows a caption panel with a title and short description over the focused content item's
 * thumbnail, drawn as a dark box with a small pointed notch on top and a white outline. update
 * takes an item widget. A focused item moves the panel onto its thumbnail, fills in the text and
 * fades the panel in over 150 ms. A null or unfocused item cancels the fade and hides the panel at
 * once. Position, width and the description's line limit are worked out again on every update from
 * the item passed in.
 */
package com.evtato.lucasoiltv.android.tv.content;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.MovieClip;
import com.evtato.lucasoiltv.android.R;

public class TvThumbnailOverlayWidget extends LinearLayout {
    private TextView title;
    private TextView description;
    /**
     * Paint and path are shared by every dispatchDraw call; the path is rewound each time rather
     * than built anew.
     */
    private Paint paint = new Paint();
    private Path path = new Path();

    public TvThumbnailOverlayWidget(Context context) {
        super(context);
        init();
    }

    public TvThumbnailOverlayWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TvThumbnailOverlayWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);

        LayoutInflater.from(getContext()).inflate(R.layout.tv_thumbnail_overlay_widget, this);

        title = findViewById(R.id.tv_thumbnail_overlay_widget_title);
        // A TextView scrolls its marquee only while it is selected.
        title.setSelected(true); // marquee
        description = findViewById(R.id.tv_thumbnail_overlay_widget_description);

        // Starts invisible until update receives a focused item.
        setAlpha(0);
    }

    public void update(TvContentItemWidget widget) {
        if (widget != null && widget.hasFocus()) {
            setPosition(widget);

            // Content of any other type leaves the previous title and description text in place.
            if (widget.content instanceof MovieClip) {
                title.setText(((MovieClip)widget.content).getTitle());
                description.setText(((MovieClip)widget.content).getShortDescription());
            }
            else if (widget.content instanceof Category) {
                title.setText(((Category)widget.content).getLabel());
                description.setText(((Category)widget.content).getShortDescription());
            }

            animate().setDuration(150).alpha(1f).start();
        }
        else {
            // Cancelling first stops a running fade-in from raising the alpha again after the
            // panel is hidden.
            animate().cancel();
            setAlpha(0f);
        }
    }

    private void setPosition(TvContentItemWidget widget) {
        Rect widgetRect = new Rect();
        widget.thumbnail.getGlobalVisibleRect(widgetRect);

        // The border is 1.5 times the item spacing, using integer maths: a spacing of 20 px gives
        // 30, and a spacing of 7 gives 21 / 2 = 10.
        int borderThicknessPx = getResources().getDimensionPixelSize(R.dimen.tv_content_item_spacing) * 3 / 2;

        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = widgetRect.width() + borderThicknessPx;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        setLayoutParams(params);

        // Centres the panel on the thumbnail: with centerX 500 and width 330, x is 335. The top
        // edge sits at the thumbnail's vertical centre, so the panel covers the thumbnail's lower
        // half.
        setX(widgetRect.centerX() - params.width / 2);
        setY(widgetRect.centerY());

        setMaxLines(widget);
    }

    private void setMaxLines(TvContentItemWidget widget) {
        // The line limit depends on the aspect ratio and span count: with span count 4, ratio 1
        // allows 5 lines and ratio 2 allows 9. Any other ratio keeps the previous limit.
        if (widget.aspectRatio == 1)
            description.setMaxLines(9 - widget.spanCount);
        else if (widget.aspectRatio == 2)
            description.setMaxLines(13 - widget.spanCount);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        paint.setColor(Color.parseColor("#DD000000")); // semi-transparent black
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2f);

        // The top edge runs to 12 px before the centre, rises 12 px to a peak at the centre and
        // drops back. For a width of 330 the points are 153, then 165 at y = -12, then 177, then
        // the right edge; the notch lies above the view's top bound.
        path.rewind();
        path.moveTo(0, 0);
        path.rLineTo(getWidth() / 2 - 12, 0);
        path.rLineTo(12, -12);
        path.rLineTo(12, 12);
        path.rLineTo(getWidth() / 2 - 12, 0);
        path.rLineTo(0, getHeight());
        path.rLineTo(-getWidth(), 0);
        path.close();

        // The fill goes first and the stroke second so the outline lies on top; the 2 px stroke
        // width only affects the stroke pass. super draws the children last, so the text appears
        // over the background.
        canvas.drawPath(path, paint);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, paint);

        super.dispatchDraw(canvas);
    }
}
