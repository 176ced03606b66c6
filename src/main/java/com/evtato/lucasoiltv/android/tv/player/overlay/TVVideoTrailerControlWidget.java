/*
 * Control widget for trailer playback, offering play-full and details buttons that send the
 * trailer's full clip through TvIntent. TVVideoOverlay does not auto-hide this widget and passes
 * keys straight to it, so these buttons stay usable. update() rebinds both buttons each time the
 * current clip is a Trailer.
 */
package com.evtato.lucasoiltv.android.tv.player.overlay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.Series;
import com.cisco.infinitevideo.api.Trailer;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.common.MediaController;
import com.evtato.lucasoiltv.android.mobile.UIUtils;
import com.evtato.lucasoiltv.android.mobile.widgets.MovieClipClickHandler;
import com.evtato.lucasoiltv.android.tv.TvIntent;

public class TVVideoTrailerControlWidget extends TVVideoAbstractControlWidget {
	
	private View trailerPlay;
	private View trailerDetails;
	
	public TVVideoTrailerControlWidget(Context context) {
		super(context);
	}

	public TVVideoTrailerControlWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TVVideoTrailerControlWidget(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void init(Context context) {
		// The trailer views are looked up before the base init runs.
		inflate(context, R.layout.tv_player_overlay_trailer_control_widget, this);
		
		trailerPlay = findViewById(R.id.player_overlay_widget_trailer_play);
		trailerPlay.setOnFocusChangeListener(UIUtils.FOCUS_SCALE);
		
		trailerDetails = findViewById(R.id.player_overlay_widget_trailer_details);
		trailerDetails.setOnFocusChangeListener(UIUtils.FOCUS_SCALE);
		
		super.init(context);
	}
	
	
	@Override
	public boolean update(MediaController controller) {
		// Returns true even when the base update reports false, in which case the buttons keep
		// their previous listeners.
		if(super.update(controller)) {
			if(getPlaylist().getCurrentClip() instanceof Trailer) {
				
				// The listeners capture this clip, so they always open the full clip that was
				// current at the last successful update.
				final MovieClip fullClip = ((Trailer)getPlaylist().getCurrentClip()).getMovieClip();
				
				trailerPlay.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						TvIntent.sendMovieClipSelected(getContext(), fullClip, MovieClipClickHandler.ACTION.PLAYBACK_FULL_SCREEN);
					}
				});
				
				trailerDetails.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						TvIntent.sendMovieClipSelected(getContext(), fullClip, MovieClipClickHandler.ACTION.DETAILS);
					}
				});
				
				// A Series has no full-screen playback button; details takes focus and its up
				// target is itself, so Up keeps focus there.
				if(fullClip instanceof Series) {
					trailerPlay.setVisibility(View.GONE);
					trailerDetails.setNextFocusUpId(trailerDetails.getId());
					trailerDetails.requestFocus();
				}
			}
		}
		
		return true;
	}
}
