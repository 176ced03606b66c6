/*
 * Fills one details row with an EPG program's thumbnail, title, description, times and rating. The
 * same row serves as the main item of the details screen and as a card in the related-programs
 * row. update picks one of two modes from its flag: related cards become focusable whole-item
 * buttons that open details, while the main item shows a play button that starts full-screen
 * playback. The play label comes from the entitlement, billing option and login state that the
 * shared Channel instance holds.
 */
package com.evtato.lucasoiltv.android.tv.details;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.epg.EpgProgram;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.mobile.UIUtils;
import com.evtato.lucasoiltv.android.mobile.widgets.MovieClipClickHandler;
import com.evtato.lucasoiltv.android.tv.TvIntent;
import com.squareup.picasso.Picasso;

public class TvEpgContentItemViewHolder extends RecyclerView.ViewHolder {

    ImageView thumbnail;
    TextView title;
    TextView description;
    TextView meta;
    TextView rating;
    Button play;
    Button favorite;

    /**
     * Every view is looked up once here from the inflated layout and reused on each rebind, so the
     * layout must contain all seven ids.
     */
    public TvEpgContentItemViewHolder(View itemView) {
        super(itemView);
        thumbnail = (ImageView) itemView.findViewById(R.id.tv_epg_details_fragment_thumbnail);
        title = (TextView) itemView.findViewById(R.id.tv_epg_details_fragment_title);
        description = (TextView) itemView.findViewById(R.id.tv_epg_details_fragment_description);
        meta = (TextView) itemView.findViewById(R.id.tv_epg_details_fragment_meta);
        rating = (TextView) itemView.findViewById(R.id.tv_epg_details_fragment_rating);
        play = (Button) itemView.findViewById(R.id.tv_epg_details_fragment_play);
        favorite = (Button) itemView.findViewById(R.id.tv_epg_details_fragment_favorite);
    }

    public void update(final EpgProgram program, boolean isRelatedContent) {
        // An empty URL skips the Picasso load, so a recycled holder keeps whatever image it showed
        // before.
        if (!program.getThumbnailUrl().isEmpty()) {
            Picasso.with(itemView.getContext())
                    .load(program.getThumbnailUrl())
                    .into(thumbnail);
        }
        title.setText(program.getTitle());
        description.setText(program.getDescription());
        meta.setText(program.getShortStartTime().toLowerCase() + " - " + program.getShortEndTime().toLowerCase());
        rating.setText(program.getRating());
        // Related cards react as a whole item: the item takes focus, the selector background shows
        // focus, and a click asks for the details screen for this program.
        if (isRelatedContent) {
            itemView.setFocusable(true);
            itemView.setBackgroundResource(R.drawable.tv_epg_details_selector);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TvIntent.sendMovieClipSelected(v.getContext(),
                            program,
                            MovieClipClickHandler.ACTION.DETAILS);
                }
            });
            // The margins are set on the item's existing RecyclerView layout params, so the item
            // must already carry that type, as it does when inflated with a RecyclerView parent.
            int margin = itemView.getResources().getDimensionPixelSize(R.dimen.tv_content_item_spacing);
            ((RecyclerView.LayoutParams) itemView.getLayoutParams()).setMarginStart(margin);
            ((RecyclerView.LayoutParams) itemView.getLayoutParams()).setMarginEnd(margin);
        } else {
            play.setText(getPlayButtonText(program));
            play.setVisibility(View.VISIBLE);
            play.setOnFocusChangeListener(UIUtils.FOCUS_SCALE);
            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TvIntent.sendMovieClipSelected(v.getContext(),
                            program,
                            MovieClipClickHandler.ACTION.PLAYBACK_FULL_SCREEN);
                }
            });
            // Requesting focus puts the screen's first focus on the main item's play button when
            // it is bound.
            play.requestFocus();
        }
    }

    /**
     * Entitled users get the watch label. Non-entitled users get buy or subscribe when billing is
     * enabled, or else the login label if they have never logged in. A logged-in user who lacks
     * entitlement, with billing off, also reaches the watch label.
     */
    private String getPlayButtonText(MovieClip program) {
        boolean isLoggedIn = Channel.getInstance().hasEntitlement(program.getSkus(false));
        // Billing counts as enabled only when the option equals exactly 1; a missing option falls
        // back to 0.
        boolean appHasBilling = Channel.getInstance().getOptionInt("add_app_billing", 0) == 1;
        if (!isLoggedIn) {
            if (appHasBilling) {
                return itemView.getResources().getString(program
                        .isAvailableForPurchase() ? R.string.buy : R.string.subscribe);
            } else if (!Channel.getInstance().hasLoggedIn()) {
                return itemView.getResources().getString(R.string.login);
            }
        }
        return itemView.getResources().getString(R.string.watch_channel);
    }
}
