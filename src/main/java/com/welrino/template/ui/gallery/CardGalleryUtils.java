/*
 * Fills or clears the metadata area of a card gallery for the currently selected clip.
 * onItemSelected either clears the area with clearMeta or fills the description, star rating,
 * position counter and a date, duration and age rating line built by setupDateText. All views are
 * looked up under the gallery view inside the given top view.
 */
package com.welrino.template.ui.gallery;

import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.internal.AppConsts;
import com.evtato.lucasoiltv.android.App;
import com.evtato.lucasoiltv.android.CustomColorUtils;
import com.evtato.lucasoiltv.android.R;

public abstract class CardGalleryUtils
{
    /**
     * position is zero-based and total is the count shown after the separator; showCount only
     * toggles the counter's visibility, its text is set either way.
     */
    static public void onItemSelected (View top, int total, int position, MovieClip video, boolean showCount)
    {
        View root = top.findViewById(R.id.gallery);
        if (video.isSpotlight() && AppConsts.CHANNEL_CODE.equalsIgnoreCase("A2RF9KUU")) {
            CardGalleryUtils.clearMeta(top);
        } else if (App.isNfl())
        {
            CardGalleryUtils.clearMeta(top);
        } else
        {
            TextView countView = (TextView)root.findViewById(R.id.count);
            TextView descriptionView = (TextView)root.findViewById(R.id.description);
            CustomColorUtils.setTvMetaColorTitle(countView);
            CustomColorUtils.setTvMetaColorTitle(descriptionView);
            String videoDescrip = video.getDescription();
            descriptionView.setText(videoDescrip);

            // A multi-line description laid out on more than two lines is cut at the end of its
            // third line (line index 2), dropping three more characters to make room for "..."; a
            // third line ending at offset 120 keeps characters 0 to 116.
            if (videoDescrip.contains("\n") && descriptionView.getLineCount() > 2) {
                int lineEndIndex = descriptionView.getLayout().getLineEnd(2);
                String modDescrip = descriptionView.getText().subSequence(0, lineEndIndex - 3) + "...";
                descriptionView.setText(modDescrip);
            }

            RatingBar rb = (RatingBar) root.findViewById(R.id.ratingBar1);
            // When user ratings are enabled, the bar is shown only for a positive rating and is
            // read-only; otherwise it is hidden.
            if (AppConsts.isShowUserRatings()) {
                float rating = video.getStarRating();
                if (rating > 0) {
                    rb.setVisibility(View.VISIBLE);
                } else {
                    rb.setVisibility(View.GONE);
                }
                rb.setRating(rating);
                rb.setIsIndicator(true);
            } else {
                rb.setVisibility(View.GONE);
            }
            setupDateText(video, root);

            // Converts to one-based for display: position 2 of 10 shows "3 | 10".
            countView.setText(String.format("%d | %d", position+1, total));
            countView.setVisibility(showCount? View.VISIBLE: View.INVISIBLE);
        }
    } 

    /**
     * Blanks the duration, description and counter text and hides the rating bar, leaving the
     * views in place for the next selection.
     */
    static public void clearMeta(View top) {
        View root = top.findViewById(R.id.gallery);

        RatingBar rb = (RatingBar) root.findViewById(R.id.ratingBar1);
        rb.setVisibility(View.GONE);

        TextView duration = (TextView)root.findViewById(R.id.duration);
        duration.setText("");

        TextView tv = (TextView)root.findViewById(R.id.description);
        tv.setText("");

        tv = (TextView)root.findViewById(R.id.count);
        tv.setText("");
    }

    private static void setupDateText(MovieClip video, View root)
    {
        TextView tv = (TextView)root.findViewById(R.id.duration);
        String duraLine = "";

        // Live clips get no publish date or duration; each part that is enabled and present is
        // followed by two spaces.
        if(!video.isLive())
        {
            String localDate = video.getPublishDateString();
            String duration = video.getDurationText();

            if(AppConsts.isShowGalleryPublishDate() && localDate != null && !localDate.isEmpty())
                duraLine = localDate + "  ";
            if(AppConsts.isShowGalleryDuration() && duration != null && !duration.isEmpty())
                duraLine+= duration+"  ";
        }

        if(AppConsts.isShowRating())
        {
            String ageRating = video.getRating();
            // An empty rating or "NR" adds nothing; any other value is wrapped in parentheses,
            // e.g. "PG" becomes "(PG)".
            if (ageRating != null && !ageRating.isEmpty() && !ageRating.equalsIgnoreCase("NR")) ageRating = "(" + ageRating + ")";
            else ageRating = "";
            duraLine+=ageRating;
        }

        tv.setText(duraLine);
        CustomColorUtils.setTvMetaColorTitle(tv);
    }
}
