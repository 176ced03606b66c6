/*
 * Computes pixel sizes for cards, thumbnails, dialogs and guide cells from screen metrics cached
 * in static fields, formats durations, and reads colours from the channel's options with
 * fallbacks. init(Context) fills the cached width, height, density, tablet and portrait flags and
 * status bar height. Every size getter reads those fields, so sizes are zero until init runs and
 * reflect whichever context called it last. Width helpers derive a card width from a per-row
 * count, and the height helpers turn a width into a height through the aspect-ratio factors.
 * Colour getters fall back to fixed defaults when no Channel instance exists.
 */
package com.evtato.lucasoiltv.android.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.internal.AppConsts;
import com.evtato.lucasoiltv.android.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.Locale;

/**
 * Screen metrics, card sizes and the channel's colours for the TV and mobile screens.
 * init(Context) is called by each screen before it lays out its views.
 */
public class UIUtils {

    // aspect ratio 1 is a 16:9 thumbnail, 2 a portrait one
    private static final double HEIGHT_FACTOR_16_9 = 0.5625;
    /**
     * Portrait cards are 1.5 times as tall as they are wide. Every aspect ratio other than 2 uses
     * the 16:9 factor above, where 0.5625 = 9/16.
     */
    private static final double HEIGHT_FACTOR_PORTRAIT = 1.5;
    /**
     * A SKU is half as tall as it is wide, so 300 px wide gives 150 px.
     */
    private static final double SKU_HEIGHT_FACTOR = 0.5;
    private static final float FOCUSED_SCALE = 1.1f;
    /**
     * These two values are in dp and are multiplied by density to get pixels.
     */
    private static final int CARD_MARGIN_DP = 8;
    private static final int MAX_DIALOG_WIDTH_DP = 480;

    private static float screenWidth;
    private static float screenHeight;
    /**
     * Defaults to 1, so before init() the dp-based values equal their dp numbers.
     */
    private static float density = 1;
    private static boolean tablet;
    private static boolean portrait;
    private static int statusBarHeight;
    /**
     * Read only by getTileHeight() and changed through setDefaultAspectRatio().
     */
    private static int defaultAspectRatio = 1;

    /**
     * Scales a focused view up a little, and back when it loses the focus.
     */
    public static final View.OnFocusChangeListener FOCUS_SCALE = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // The listener holds no state, so one instance can be shared by any number of views.
            // Each animation starts from the view's current scale.
            float scale = hasFocus ? FOCUSED_SCALE : 1f;
            view.animate().scaleX(scale).scaleY(scale);
        }
    };

    private UIUtils() {
    }

    public static void init(Context context) {
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        density = dm.density;
        // A smallest width of 600 dp marks a tablet, and this does not change on rotation. The
        // portrait flag below does change, so init() must run again to refresh it.
        tablet = res.getConfiguration().smallestScreenWidthDp >= 600;
        portrait = res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // getIdentifier returns 0 when the platform has no such dimension, which leaves the height
        // at 0.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    // screen

    public static float getScreenWidth() {
        return screenWidth;
    }

    public static float getScreenHeight() {
        return screenHeight;
    }

    public static boolean isTablet() {
        return tablet;
    }

    public static boolean isScreenOrientationPortrait() {
        return portrait;
    }

    public static int getStatusBarHeight() {
        return statusBarHeight;
    }

    public static int getMaxDialogWidth() {
        // Caps dialogs at 480 dp but never wider than the screen. At density 3 on a 1080 px screen
        // this gives min(1080, 1440) = 1080.
        return (int) Math.min(screenWidth, MAX_DIALOG_WIDTH_DP * density);
    }

    // card sizes

    public static void setDefaultAspectRatio(int aspectRatio) {
        defaultAspectRatio = aspectRatio;
    }

    /**
     * @return the number of cards of a row
     */
    public static int getCardCount(int aspectRatio) {
        // An upright phone gets two 16:9 or three portrait cards. A tablet adds one and landscape
        // adds two more, so portrait cards on a landscape tablet give 3 + 1 + 2 = 6.
        int count = aspectRatio == 2 ? 3 : 2;
        if (tablet) {
            count++;
        }
        if (!portrait) {
            count += 2;
        }
        return count;
    }

    /**
     * @return the number of cards of a row showing itemCount items (at least one)
     */
    public static int getCardCount(Context context, int aspectRatio, int itemCount) {
        // Clamps the row to the item count but keeps at least one, so zero items still give a
        // positive divisor for getTileCardWidth().
        return Math.max(1, Math.min(getCardCount(aspectRatio), itemCount));
    }

    public static int getTileCardWidth(int aspectRatio) {
        return getTileCardWidth(null, getCardCount(aspectRatio));
    }

    /**
     * @return the width of a card when count cards share the screen width
     */
    public static int getTileCardWidth(Context context, int count) {
        float margin = CARD_MARGIN_DP * density;
        // One margin sits on the left, then each card gets its share minus its right margin. At
        // 1080 px and density 3 the margin is 24, so 2 cards give (1080 - 24) / 2 - 24 = 504.
        // count must be positive.
        return (int) ((screenWidth - margin) / count - margin);
    }

    public static int getTileHeight() {
        // With the default ratio 1 on that screen, 504 * 0.5625 = 283.5, which is truncated to
        // 283.
        return (int) calculateCardHeightForWidth(getTileCardWidth(defaultAspectRatio), defaultAspectRatio);
    }

    public static double calculateCardHeightForWidth(int width, int aspectRatio) {
        return width * (aspectRatio == 2 ? HEIGHT_FACTOR_PORTRAIT : HEIGHT_FACTOR_16_9);
    }

    public static double calculateWidthForHeight(int height, int aspectRatio) {
        // Inverts the height factor: 283 / 0.5625 ≈ 503.1. A round trip through the int casts can
        // therefore lose a pixel.
        return height / (aspectRatio == 2 ? HEIGHT_FACTOR_PORTRAIT : HEIGHT_FACTOR_16_9);
    }

    public static double calculateSKUHeight(int width) {
        return width * SKU_HEIGHT_FACTOR;
    }

    public static int getContinueWatchingItemWidth(int aspectRatio) {
        return getTileCardWidth(aspectRatio);
    }

    public static int getContinueWatchingItemHeight(int aspectRatio) {
        return (int) calculateCardHeightForWidth(getContinueWatchingItemWidth(aspectRatio), aspectRatio);
    }

    /**
     * @return the width of the thumbnail of a details screen: a 16:9 one fills the width of a phone
     * held upright, half of it otherwise; a portrait one takes a third
     */
    public static int getDetailsThumbnailWidth(int aspectRatio) {
        if (aspectRatio == 2) {
            return (int) (screenWidth / 3);
        }
        // Only an upright phone uses the full width; tablets and landscape phones use half of it.
        return (int) ((portrait && !tablet) ? screenWidth : screenWidth / 2);
    }

    public static int getDetailsThumbnailHeight(int aspectRatio) {
        return (int) calculateCardHeightForWidth(getDetailsThumbnailWidth(aspectRatio), aspectRatio);
    }

    public static int getRelatedCardCount(int aspectRatio) {
        return getCardCount(aspectRatio);
    }

    public static int getRelatedTileHeight(int aspectRatio) {
        return (int) calculateCardHeightForWidth(getTileCardWidth(aspectRatio), aspectRatio);
    }

    public static int getSearchThumbnailWidth(int aspectRatio) {
        // Uses one card more than a regular row, so search thumbnails are narrower. On the 1080 px
        // screen, 3 per row gives 1056 / 3 - 24 = 328.
        return getTileCardWidth(null, getCardCount(aspectRatio) + 1);
    }

    public static int getSearchThumbnailHeight(int aspectRatio) {
        return (int) calculateCardHeightForWidth(getSearchThumbnailWidth(aspectRatio), aspectRatio);
    }

    public static int getSpotlightWidth() {
        // Takes 80% of the width on tablets or in landscape and the full width on an upright
        // phone. The matching height always uses the 16:9 factor.
        return (int) ((tablet || !portrait) ? screenWidth * 0.8f : screenWidth);
    }

    public static int getSpotlightHeight() {
        return (int) calculateCardHeightForWidth(getSpotlightWidth(), 1);
    }

    /**
     * @return the text size of card titles in sp
     */
    public static float getCardTextSize() {
        return tablet ? 16 : 14;
    }

    public static boolean showSearchResultDescriptions() {
        return tablet || !portrait;
    }

    // TV

    /**
     * Sizes a TV thumbnail so that cellsPerRow of them fill the screen width, by sizeFactor.
     */
    public static void setTvThumbnailSize(View thumbnail, int cellsPerRow, int aspectRatio, double sizeFactor) {
        ViewGroup.LayoutParams params = thumbnail.getLayoutParams();
        // For example, 1920 px over 5 cells at factor 0.9 gives 345 px wide and 194 px high. The
        // view must already carry layout params; they are changed in place and set back so that a
        // new layout is requested.
        params.width = (int) (screenWidth / cellsPerRow * sizeFactor);
        params.height = (int) calculateCardHeightForWidth(params.width, aspectRatio);
        thumbnail.setLayoutParams(params);
    }

    /**
     * Colours an account or offer page button by its focus.
     */
    public static void formatAccountButton(Button button, Context context) {
        // mutate() gives this drawable its own state, so the colour filter does not spread to
        // other uses of the same resource.
        Drawable shape = context.getResources().getDrawable(R.drawable.tv_offer_page_button_highlight_selector).mutate();
        // Focus is read at call time, so the caller must call this again whenever the focus
        // changes.
        if (button.isFocused()) {
            // SRC mode replaces the drawable's colour with the option colour.
            shape.setColorFilter(getOfferPageButtonHighlightColor(), PorterDuff.Mode.SRC);
            button.setTextColor(getOfferPageButtonTitleHighlightColor());
        } else {
            shape.setColorFilter(getOfferPageButtonBgColor(), PorterDuff.Mode.SRC);
            button.setTextColor(getOfferPageButtonTitleColor());
        }
        button.setBackground(shape);
    }

    /**
     * @return h:mm:ss, or mm:ss under an hour
     */
    public static String formatSeconds(int seconds) {
        // 3725 s gives 1:02:05 and 125 s gives 02:05. Locale.US keeps ASCII digits whatever the
        // device language.
        int hours = seconds / 3600;
        int minutes = (seconds / 60) % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds % 60);
    }

    // EPG grid

    public static int get15MinuteGridTimeslotSize() {
        // Eight 15-minute slots, two hours in all, span the screen width, so 1920 px gives 240 px
        // per slot.
        return (int) (screenWidth / 8);
    }

    public static int getGridChannelCellHeight() {
        // Ten channel rows fill the screen height, so 1080 px gives 108 px per row.
        return (int) (screenHeight / 10);
    }

    /**
     * Shows the channel's background image behind a view.
     */
    public static void updateBackground(final View view, Activity activity) {
        String url = AppConsts.getDefaultAppBackground();
        // Without a background URL, the view keeps whatever background it already has.
        if (url != null && !url.isEmpty()) {
            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
                }

                // A failed load leaves the background unchanged, because this callback and the
                // next do nothing.
                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };
            view.setTag(target); // Picasso only keeps a weak reference
            // The bitmap is set only once it arrives, so the view may first appear without it.
            Picasso.with(activity).load(url).into(target);
        }
    }

    // colours of the channel's options

    private static int getColor(String option, int defaultColor) {
        // When there is no Channel instance the result is defaultColor, which is also handed to
        // getOptionInt as its fallback.
        return Channel.getInstance() != null ? Channel.getInstance().getOptionInt(option, defaultColor) : defaultColor;
    }

    public static int getToolbarColor() {
        return getColor("toolbar_color", Color.BLACK);
    }

    public static int getNavColor() {
        return getColor("nav_color", Color.BLACK);
    }

    public static String getNavTheme() {
        // Returns an empty string when no channel exists, whereas the colours fall back to fixed
        // defaults.
        return Channel.getInstance() != null ? Channel.getInstance().getOptionString("nav_theme") : "";
    }

    public static int getCardBackgroundColor() {
        return getColor("card_background_color", Color.BLACK);
    }

    public static int getCardTextColor() {
        return getColor("card_text_color", Color.WHITE);
    }

    public static int getDialogBackgroundColor() {
        return getColor("dialog_background_color", Color.DKGRAY);
    }

    public static int getProgressBarColor() {
        return getColor("progress_bar_color", Color.RED);
    }

    public static int getSearchBackgroundColor() {
        return getColor("search_background_color", Color.BLACK);
    }

    public static int getGridColorPrimary() {
        return getColor("grid_color_primary", Color.DKGRAY);
    }

    public static int getGridSecondayColor() {
        return getColor("grid_secondary_color", Color.BLACK);
    }

    public static int getGridHighlightColor() {
        return getColor("grid_highlight_color", Color.LTGRAY);
    }

    public static int getGridHighlightTextColor() {
        return getColor("grid_highlight_text_color", Color.BLACK);
    }

    public static int getGridTextColorPrimary() {
        return getColor("grid_text_color_primary", Color.WHITE);
    }

    public static int getGridTextSecondayColor() {
        return getColor("grid_text_secondary_color", Color.LTGRAY);
    }

    public static int getOfferPageButtonBgColor() {
        return getColor("offer_page_button_bg_color", Color.DKGRAY);
    }

    public static int getOfferPageButtonHighlightColor() {
        return getColor("offer_page_button_highlight_color", Color.WHITE);
    }

    public static int getOfferPageButtonTitleColor() {
        return getColor("offer_page_button_title_color", Color.WHITE);
    }

    public static int getOfferPageButtonTitleHighlightColor() {
        return getColor("offer_page_button_title_highlight_color", Color.BLACK);
    }
}
