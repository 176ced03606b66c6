package com.evtato.lucasoiltv.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import androidx.appcompat.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.internal.AppConsts;

/**
 * Static color and style helpers; the private constructor keeps the class from being instantiated.
 */
public class CustomColorUtils {

    private CustomColorUtils() {
    }

    //TABLET/TV TOOLBAR
    public static void setTvButtonColor(TextView textView, boolean selectedState) {
        // Every TV setter is skipped when there is no Channel instance, so the view keeps whatever
        // colors it already had.
        if (Channel.getInstance() != null) {
            ViewParent vp = textView.getParent();
            // The background color goes on the parent only when the parent is a ViewGroup; the
            // text color below is set either way.
            if (vp instanceof ViewGroup) {
                //set default color
                ((ViewGroup) vp).setBackgroundColor(Channel.getInstance().getOptionInt(selectedState ? "sel_tb_bc" : "unsel_tb_bc", textView.getContext().getResources().getColor(selectedState ? R.color.tv_selected_title_background : R.color.tv_unselected_title_background)));
            }

            //set default color
            textView.setTextColor(Channel.getInstance().getOptionInt(selectedState ? "sel_tb_tc" : "unsel_tb_tc", textView.getContext().getResources().getColor(selectedState ? R.color.tv_selected_title_text : R.color.tv_unselected_title_text)));
        }
    }

    public static void setTvNavigationColor(TextView textView, boolean selectedState) {
        // This does not return, so for NFL the typeface change and the color change below both
        // apply.
        if (App.isNfl()) {
            setTvNavigationColorDTV(textView, selectedState);
        }

        if (Channel.getInstance() != null) {
            //set default colors
            textView.setTextColor(Channel.getInstance().getOptionInt(selectedState ? "nav_selected_color" : "nav_unselected_color", textView.getContext().getResources().getColor(selectedState ? R.color.tv_nav_selected_color : R.color.tv_nav_unselected_color)));
        }
    }

    // Unselected navigation items are shown bold, selected ones normal
    public static void setTvNavigationColorDTV(TextView textView, boolean selectedState) {
        if (Channel.getInstance() != null) {
            if (!selectedState) {
                textView.setTypeface(null, Typeface.BOLD);
            } else {
                textView.setTypeface(null, Typeface.NORMAL);
            }
        }
    }

    public static void setTvMetaColorTitle(TextView textView) {
        if (Channel.getInstance() != null) {
            textView.setTextColor(Channel.getInstance().getOptionInt("title_text_color", textView.getContext().getResources().getColor(R.color.tv_vod_md_tc)));
        }
    }

    public static void setTvMetaColorDescription(TextView textView) {
        if (Channel.getInstance() != null) {
            textView.setTextColor(Channel.getInstance().getOptionInt("description_text_color", textView.getContext().getResources().getColor(R.color.tv_vod_md_tc)));
        }
    }

    public static void setTvToolbarBackground(View view) {

        // A StateListDrawable uses the first state set that matches, so the focused state must be
        // added before the catch-all empty set.
        StateListDrawable bg = new StateListDrawable();

        GradientDrawable selectedGD = new GradientDrawable();
        selectedGD.setShape(GradientDrawable.OVAL);
        // This is the fallback used when the channel has no "tool_focus_color" option. This method
        // expects a Channel instance and has no null guard.
        selectedGD.setColor(Channel.getInstance().getOptionInt("tool_focus_color", -13735732));
        selectedGD.setStroke((int) view.getContext().getResources().getDimension(R.dimen.toolbar_button_stroke_width), Color.WHITE);
        selectedGD.setSize(360, 360);
        bg.addState(new int[]{android.R.attr.state_focused}, selectedGD);

        GradientDrawable unselectedGD = new GradientDrawable();
        unselectedGD.setShape(GradientDrawable.OVAL);
        unselectedGD.setColor(Color.GRAY);
        unselectedGD.setSize(360, 360);
        // The empty state set matches every state, so it must stay last or it would hide the
        // focused drawable.
        bg.addState(new int[]{}, unselectedGD);

        view.setBackgroundDrawable(bg);
    }

    /**
     * sets the title color for tablet
     *
     * @param textView The TextView
     */
    public static void setTabletTitleColor(TextView textView) {
        // Unlike the TV setters, this one expects Channel.getInstance() to be non-null.
        textView.setTextColor(Channel.getInstance().getOptionInt("title_text_color", textView.getContext().getResources().getColor(R.color.tablet_title_text_color)));
    }

    /**
     * sets the description color for tablet
     *
     * @param textView The TextView
     */
    public static void setTabletDescriptionColor(TextView textView) {
        textView.setTextColor(Channel.getInstance().getOptionInt("description_text_color", textView.getContext().getResources().getColor(R.color.tablet_description_text_color)));
    }

    /**
     * if an android kindle, sets the device background to a chosen default color, or that channels desired choice
     *
     * @param mainView The main views ( whole UI ) view
     */
    public static void setTabletKindleBackground(View mainView) {
        if (AppConsts.getDeviceType(mainView.getContext()) == AppConsts.eDeviceType.eAmzKindle) {
            //get default background color
            int defaultColor = Integer.parseInt(AppConsts.BACKGROUND_COLOR.replace("#", ""), 16) - 16777216;

            //if we have channel, check if we have preference and use if we have
            if (Channel.getInstance() != null) {
                defaultColor = Channel.getInstance().getOptionInt("background_color", defaultColor);
            }

            mainView.setBackgroundColor(defaultColor);
        }
    }

    /**
     * if an android kindle, set the Action bar color using either a default or a channels desired color
     *
     * @param ctx       Application Context
     * @param actionbar The Action Bar
     */
    public static void setTabletKindleActionbarColor(Context ctx, ActionBar actionbar) {
        if (AppConsts.getDeviceType(ctx) == AppConsts.eDeviceType.eAmzKindle) {
            //get default title color
            int defaultColor = Integer.parseInt(AppConsts.TITLE_BG_COLOR.replace("#", ""), 16) - 16777216;

            //if we have access to the channel, check if we have custom color, if we do, set that instead
            if (Channel.getInstance() != null) {
                defaultColor = Channel.getInstance().getOptionInt("titlebar_color", defaultColor);
            }

            actionbar.setBackgroundDrawable(new ColorDrawable(defaultColor));
        }
    }

    /**
     * checks if a color (hex value) is dark or not ( used to determine if we should use dark or light text colors)
     *
     * @param color The hex value of the color
     * @return True if dark, false if light
     */
    public static boolean isColorDark(int color) {
        // These are luma weights. Darkness is 1 - luma/255, and alpha is ignored. Pure red gives
        // luma 76.2 and darkness 0.70, so it is dark. Pure green gives luma 149.7 and darkness
        // 0.41, so it is light.
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        // The color counts as dark once luma is at or below about 99.5 (0.39 * 255).
        if (darkness < 0.61) {
            return false; // It's a light color
        } else {
            return true; // It's a dark color
        }
    }

    /**
     * Function to mix a color with white to create a lighter variant of the color
     *
     * @param color  The color we want to mix
     * @param factor The amount (ratio) of white we want to mix into our color
     * @return The resulting lighter color
     */
    public static int getLighterShade(int color, float factor) {
        // Each channel becomes 255*factor + (1-factor)*c, and alpha is kept. Factor 0 leaves the
        // color unchanged and factor 1 gives white. For c=100 and factor 0.5: 0.5*100/255 = 0.196,
        // plus 0.5 is 0.696, times 255 is 177.5, which truncates to 177.
        float ca, cr, cg, cb;

        ca = (float) Color.alpha(color);

        cr = Color.red(color);
        cr = (1f - factor) * cr / 255;
        cr = 255 * (factor + cr);

        cg = Color.green(color);
        cg = (1f - factor) * cg / 255;
        cg = 255 * (factor + cg);

        cb = Color.blue(color);
        cb = (1f - factor) * cb / 255;
        cb = 255 * (factor + cb);

        return Color.argb((int) ca, (int) cr, (int) cg, (int) cb);
    }

    public static int getDarkerShade(int color, float factor) {
        // workflow:
        // -convert RBG into HSV, where V is BRIGHTNESS
        // -modify V value
        // -convert HSV back to RBG
        float[] hsv = new float[3];

        Color.colorToHSV(color, hsv);
        // Factor 1 keeps the brightness, values below 1 darken, and 0 gives black. HSVToColor
        // without an alpha argument returns a fully opaque color, so any input alpha is lost.
        hsv[2] *= factor;
        color = Color.HSVToColor(hsv);

        return color;
    }
}
