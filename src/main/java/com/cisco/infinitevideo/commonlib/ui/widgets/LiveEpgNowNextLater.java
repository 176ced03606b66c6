/*
 * Shows a now/next/later program-guide overlay on top of live video and handles its D-pad
 * navigation. showEpg fills the channel logo and three program slots from the video's EPG set,
 * makes the overlay visible, and hands focus to a key listener; hideEpg blanks the slots and
 * restores their prompts. The key listener moves a highlight across the logo and the three slots
 * with left and right. Past the last slot it instead changes which programs the slots show,
 * through shiftEpgDataLeft and shiftEpgDataRight. Those shift methods read the set, date format
 * and count that showEpg stores, so they need showEpg to have run with a non-empty set.
 */
package com.cisco.infinitevideo.commonlib.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.epg.EpgProgram;
import com.cisco.infinitevideo.commonlib.R;
import com.cisco.infinitevideo.commonlib.image.AsyncImageView;
import com.cisco.infinitevideo.commonlib.players.MediaControllerTV;
import com.cisco.infinitevideo.commonlib.players.epg.EpgController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LiveEpgNowNextLater extends EpgController{

	private Context mCtx;
	private View mEpgRoot;
	private View mLogo;
	private View mNow;
	private View mNext;
	private View mLater;
	private EpgHighlightManager epgHighlightManager;
	/**
	 * Counts right presses since the last reset: 1 means the logo is highlighted, 2 Now, 3 Next, 4
	 * Later. Values above 4 count data shifts and are capped at MAX_EPG_COUNT.
	 */
	private int epgCellPosition = 0;
	private int channelSwitchPosition = 0;
	private MediaControllerTV mController;
	private View highlightedView;
	/**
	 * Number of highlightable cells: the logo plus the three program slots.
	 */
	private final int MAX_LIVE_POSITION = 4;
	/**
	 * Alpha applied to the black background of an unhighlighted cell, out of a maximum of 255.
	 */
	private final int MAX_OPACITY = 225;
	private SimpleDateFormat sdf;
	private ContentSet set;
	private EpgProgram epgItem;
	private MovieClip mVideo;
	/**
	 * Tracks which cell a left press should highlight; it is only meaningful while isGoingLeft is
	 * true.
	 */
	private int tempPositionLeft = -1;
	private View mUpArrow;
	private boolean isGoingLeft = false;
	/**
	 * Set true when the Now prompt returns to "NOW PLAYING" and false when a right shift moves it
	 * away.
	 */
	private boolean isDefaultedView = false;
	/**
	 * Stays zero until showEpg finds a non-empty set.
	 */
	private int MAX_EPG_COUNT;

	public LiveEpgNowNextLater(View root, MovieClip video, MediaControllerTV controller) {
		super(root, video);

		mCtx = root.getContext();
		mEpgRoot = root.findViewById(R.id.epgHolderNowNextLater);
		mVideo = video;
		mLogo = mEpgRoot.findViewById(R.id.imageViewContainer);
		mNow = mEpgRoot.findViewById(R.id.now_channel_switch);
		mNext = mEpgRoot.findViewById(R.id.next_channel_switch);
		mLater = mEpgRoot.findViewById(R.id.later_channel_switch);
		mController = controller;
		// hideEpg acts only if the inflated overlay is visible; otherwise this call changes
		// nothing.
		hideEpg();
	}
	
	@Override
	public boolean isShowing() {
		return mEpgRoot.getVisibility() == View.VISIBLE;
	}

	@Override
	public void hideEpg() {
		// Restores the prompts from string resources, so the text comparisons in the shift methods
		// start from these values after each hide.
		if (mEpgRoot != null && isShowing()){
			mEpgRoot.clearFocus();
			mEpgRoot.setVisibility(View.INVISIBLE);
	
			((TextView)mNow.findViewById(R.id.title_channel_switch)).setText("");
			((TextView)mNow.findViewById(R.id.time_channel_switch)).setText("");
			TextView nowText = (TextView)mNow.findViewById(R.id.prompt_channel_switch);
			nowText.setText(R.string.epg_now_playing);

			((TextView)mNext.findViewById(R.id.title_channel_switch)).setText("");
			((TextView)mNext.findViewById(R.id.time_channel_switch)).setText("");
			TextView nextText = (TextView)mNext.findViewById(R.id.prompt_channel_switch);
			nextText.setText(R.string.epg_next);

			((TextView)mLater.findViewById(R.id.title_channel_switch)).setText("");
			((TextView)mLater.findViewById(R.id.time_channel_switch)).setText("");
			TextView laterText = (TextView)mLater.findViewById(R.id.prompt_channel_switch);
			laterText.setText(R.string.epg_later);
		}
	}

	@Override
	public void showEpg() {
		int findNowIndex = 0;

		long currentTime = 0;
		// Kept in a field because both shift methods index into it later.
		set = mVideo.getSetEpg(null);
		sdf = new SimpleDateFormat("hh:mm aaa",Locale.getDefault());
		// A null or empty set leaves the overlay invisible and keeps the previous MAX_EPG_COUNT.
		if(set!=null && set.count()>0){
			MAX_EPG_COUNT = set.count();
			for(int ii=0;ii<set.count();++ii)
			{
				epgItem = (EpgProgram)set.item(ii);
				long startTime = epgItem.startTime();
				long duration = epgItem.duration();
				currentTime = System.currentTimeMillis();


				// findNowIndex advances only in cases 0 to 2, so the first three items fill Now,
				// Next and Later and the rest of the loop does nothing. With one item, Next and
				// Later keep their earlier text.
				switch(findNowIndex)
				{
					case 0:
						// The logo image comes from the first item's "thumbnail" string.
						AsyncImageView av = (AsyncImageView) mLogo.findViewById(R.id.channelLogoImageView);
						av.setImageBitmapAsync(epgItem.getString("thumbnail"));
						TextView titleView = (TextView) mNow.findViewById(R.id.title_channel_switch);
						titleView.setText(epgItem.title());
						TextView timeView = (TextView) mNow.findViewById(R.id.time_channel_switch);
						timeView.setText(sdf.format(new Date(startTime)).toString());
						findNowIndex++;
						break;
					case 1:
						titleView = (TextView) mNext.findViewById(R.id.title_channel_switch);
						titleView.setText(epgItem.title());
						timeView = (TextView) mNext.findViewById(R.id.time_channel_switch);
						timeView.setText(sdf.format(new Date(startTime)).toString());
						findNowIndex++;
						break;
					case 2:
						titleView = (TextView) mLater.findViewById(R.id.title_channel_switch);
						titleView.setText(epgItem.title());
						timeView = (TextView) mLater.findViewById(R.id.time_channel_switch);
						timeView.setText(sdf.format(new Date(startTime)).toString());
						findNowIndex++;
						break;
				}
			}
			mEpgRoot.setVisibility(View.VISIBLE);
			mEpgRoot.bringToFront();
			mController.showButton(MediaControllerTV.eMediaButton.eCcBtn, true, false);
			// Without this focus, D-pad keys never reach epgKeyListener.
			epgControllerRequestFocus();
		} else {
			mEpgRoot.setVisibility(View.INVISIBLE);
		}

	}
	
	public void epgControllerRequestFocus(){
		mEpgRoot.setOnKeyListener(epgKeyListener);
		mEpgRoot.setFocusable(true);
		mEpgRoot.requestFocus();

	}

	//on a right, display the next epg data
	public void shiftEpgDataLeft(int currentPosition) {

		//no more options don't set the positions
		if( (currentPosition-1 >= MAX_EPG_COUNT  )  ||
				( MAX_EPG_COUNT < currentPosition )       )		{
			// The guard lets currentPosition through only up to MAX_EPG_COUNT, because the highest
			// index read below is currentPosition-1.
			return;
		}
		
		if((currentPosition+(currentPosition-4)) == 4){
			int pos = (currentPosition+(currentPosition-4))+1;
		}

		// The three slots show items currentPosition-3, -2 and -1. For example, with five items,
		// position 4 shows items 1, 2 and 3, and position 5 shows 2, 3 and 4.
		if(currentPosition>=4) {
			TextView viewItem = (TextView) mNow.findViewById(R.id.prompt_channel_switch);
			// The first shift relabels Now as "NEXT", and any later shift relabels it as "LATER".
			if(viewItem.getText().toString().equals("NOW PLAYING"))
			{
				viewItem.setText("NEXT");
				isDefaultedView = false;
			} else {
				viewItem.setText("LATER");
			}
			
			TextView viewItem1 = (TextView) mNow.findViewById(R.id.title_channel_switch);

			epgItem = (EpgProgram)set.item(currentPosition-3);	
			String title = epgItem.title();
			viewItem1.setText(epgItem.title());
			
			viewItem1 = (TextView) mNow.findViewById(R.id.time_channel_switch);
			long startTime = epgItem.startTime();
			viewItem1.setText(sdf.format(new Date(startTime)).toString());


			TextView nextItem = (TextView) mNext.findViewById(R.id.prompt_channel_switch);
			nextItem.setText("LATER");
			TextView viewItem2 = (TextView) mNext.findViewById(R.id.title_channel_switch);

			epgItem = (EpgProgram)set.item(currentPosition-2);	
			viewItem2.setText(epgItem.title());	

			viewItem2 = (TextView) mNext.findViewById(R.id.time_channel_switch);
			startTime = epgItem.startTime();
			viewItem2.setText(sdf.format(new Date(startTime)).toString());


			TextView laterItem = (TextView) mLater.findViewById(R.id.title_channel_switch);

			epgItem = (EpgProgram)set.item(currentPosition-1);	
			laterItem.setText(epgItem.title());	

			laterItem = (TextView) mLater.findViewById(R.id.time_channel_switch);
			startTime = epgItem.startTime();
			laterItem.setText(sdf.format(new Date(startTime)).toString());

		}
	}

	/**
	 * Reverses a left shift, so slots Now, Next and Later show items currentPosition-2, -1 and
	 * currentPosition; all three indices must lie inside the set. For example, position 4 shows
	 * items 2, 3 and 4.
	 */
	public void shiftEpgDataRight(int currentPosition) {
		
		TextView viewItem = (TextView) mNow.findViewById(R.id.prompt_channel_switch);
		// Moves the Now prompt back one step, from "LATER" to "NEXT" to "NOW PLAYING", but only
		// while the position is within MAX_LIVE_POSITION.
		if(viewItem.getText().toString().equals("LATER") && 
				(currentPosition+1) <= MAX_LIVE_POSITION  )
		{
			viewItem.setText("NEXT");	
		} else if( (viewItem.getText().toString().equals("NEXT")) &&
				(currentPosition) <= MAX_LIVE_POSITION     )
		{
			viewItem.setText("NOW PLAYING");
			isDefaultedView = true;
			
		} 
		TextView viewItem1 = (TextView) mNow.findViewById(R.id.title_channel_switch);

		epgItem = (EpgProgram)set.item(currentPosition-2);	
		viewItem1.setText(epgItem.title());
		
		viewItem1 = (TextView) mNow.findViewById(R.id.time_channel_switch);
		long startTime = epgItem.startTime();
		viewItem1.setText(sdf.format(new Date(startTime)).toString());


		TextView nextItem = (TextView) mNext.findViewById(R.id.prompt_channel_switch);
		// The Next slot regains its "NEXT" prompt only when currentPosition + 2 is at most 4, that
		// is at position 2 or lower.
		if( (nextItem.getText().toString().equals("LATER") ) &&
				(currentPosition + 2) <= MAX_LIVE_POSITION    ) {
			nextItem.setText("NEXT");
		}

		TextView viewItem2 = (TextView) mNext.findViewById(R.id.title_channel_switch);

		epgItem = (EpgProgram)set.item(currentPosition-1);	
		viewItem2.setText(epgItem.title());	

		viewItem2 = (TextView) mNext.findViewById(R.id.time_channel_switch);
		startTime = epgItem.startTime();
		viewItem2.setText(sdf.format(new Date(startTime)).toString());


		TextView laterItem = (TextView) mLater.findViewById(R.id.title_channel_switch);

		epgItem = (EpgProgram)set.item(currentPosition);	
		laterItem.setText(epgItem.title());	

		laterItem = (TextView) mLater.findViewById(R.id.time_channel_switch);
		startTime = epgItem.startTime();
		laterItem.setText(sdf.format(new Date(startTime)).toString());
	}

	/**
	 * Handles all keys while the overlay has focus; returning true consumes the key.
	 */
	View.OnKeyListener epgKeyListener = new View.OnKeyListener()
	{
		@Override
		public boolean onKey(View v, int keyCode, android.view.KeyEvent event) 
		{
			// The manager is dropped on BACK and MENU, so it is recreated on the next key.
			if(epgHighlightManager==null){
				epgHighlightManager = new EpgHighlightManager();
			}

			boolean retVal = true;
			View highlightedView = epgHighlightManager.getHighlightedView();
			// BACK clears the highlight, resets navigation and hides the overlay.
			if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
				epgHighlightManager.clearHighlight(highlightedView);
				epgHighlightManager = null;
				epgCellPosition = 0;
				hideEpg();
			} else if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_MENU && isShowing()){
				epgHighlightManager.clearHighlight(highlightedView);
				epgHighlightManager = null;
				epgCellPosition = 0;
			} else {
				// Any other key first reopens a hidden overlay.
				if (!isShowing()){
					showEpg();
				}
				
				mController.showButton(MediaControllerTV.eMediaButton.eCcBtn, true, false);
				
				// Key-up events are passed on, so navigation acts on key-down only.
				if (event.getAction() == KeyEvent.ACTION_UP) {
					return false;
				}
				switch (keyCode) 
				{

				case KeyEvent.KEYCODE_DPAD_UP:
					mController.showButton(MediaControllerTV.eMediaButton.eCcBtn, true, true);
					break;
				case KeyEvent.KEYCODE_DPAD_DOWN:
					break;
				// The tempPositionLeft chain picks the cell to highlight. For example, with
				// epgCellPosition 4 after moving right, the first left sets it to 3 and highlights
				// Next; the second lowers it to 2 and highlights Now.
				case KeyEvent.KEYCODE_DPAD_LEFT:	
					// Does nothing at position 0, where no cell is highlighted.
					if(epgCellPosition >0 ) {
						if(!isGoingLeft) {
							tempPositionLeft = MAX_LIVE_POSITION-1;
						} else if(tempPositionLeft==MAX_LIVE_POSITION-2 && isGoingLeft) {
							tempPositionLeft = epgCellPosition;
						} else if (tempPositionLeft==MAX_LIVE_POSITION  && isGoingLeft && (epgCellPosition != MAX_LIVE_POSITION-2) ) {
							tempPositionLeft = epgCellPosition + 1; 
						} else if(epgCellPosition==MAX_LIVE_POSITION-2) {
							tempPositionLeft = epgCellPosition - 1;
						} else {
							tempPositionLeft--;
						}
						epgCellPosition--;
						switch(tempPositionLeft)
						{
						case 0:
							break;
						case 1:
							if(!isDefaultedView) {
								epgHighlightManager.setHighlight(mLogo);
								epgHighlightManager.clearHighlight(mNow);
							} else {
								epgHighlightManager.setHighlight(mLogo);
								epgHighlightManager.clearHighlight(mNow);
							}
							break;
						case 2:
							if(!isDefaultedView) {
								epgHighlightManager.setHighlight(mNow);
								epgHighlightManager.clearHighlight(mNext);
							} else {
								epgHighlightManager.setHighlight(mNow);
								epgHighlightManager.clearHighlight(mNext);
							}
							break;
						case 3:
							if(!isDefaultedView) {
								epgHighlightManager.setHighlight(mNext);
								epgHighlightManager.clearHighlight(mLater);
							} 
							else {
								epgHighlightManager.setHighlight(mNext);
								epgHighlightManager.clearHighlight(mLater);
							}
							// Set only once the highlight reaches Next, so the branches above
							// switch to their going-left rules from the second left press.
							isGoingLeft = true;
							break;
						// Any tempPositionLeft outside 0 to 3 shifts the program data back instead
						// of moving the highlight.
						default:
							shiftEpgDataRight(epgCellPosition);
							break;
						}
					}
					break;
				case KeyEvent.KEYCODE_DPAD_RIGHT:

					// A right press ends left-mode, so the next left starts again from
					// tempPositionLeft 3.
					isGoingLeft = false;
					switch(epgCellPosition)
					{
					// The first press highlights the logo without clearing anything, since nothing
					// was highlighted before.
					case 0:
						epgHighlightManager.setHighlight(mLogo);
						epgCellPosition++;
						break;
					case 1:
						if(!isDefaultedView) {
							epgHighlightManager.setHighlight(mNow);
							epgHighlightManager.clearHighlight(mLogo);
						} else {
							epgHighlightManager.setHighlight(mNow);
							epgHighlightManager.clearHighlight(mLogo);
						}
						epgCellPosition++;
						break;
					case 2:
						if(!isDefaultedView) {
							epgHighlightManager.clearHighlight(mNow);
							epgHighlightManager.setHighlight(mNext);
						} else {
							epgHighlightManager.clearHighlight(mNow);
							epgHighlightManager.setHighlight(mNext);
						}
						epgCellPosition++;
						break;
					case 3:
						if(!isDefaultedView) {
							epgHighlightManager.setHighlight(mLater);
							epgHighlightManager.clearHighlight(mNext);
						} 
						else {
							epgHighlightManager.setHighlight(mLater);
							epgHighlightManager.clearHighlight(mNext);
						}
						epgCellPosition++;
						break;
					
					// Beyond the Later slot the highlight stays put and the slot contents move one
					// program forward.
					default:
						shiftEpgDataLeft(epgCellPosition);
						// The cap keeps the position at MAX_EPG_COUNT, so further right presses
						// repeat the last shift.
						if( epgCellPosition < MAX_EPG_COUNT ) {
						  epgCellPosition++;
						}	
						break;
					}
					break;
				// Unhandled keys return false so other listeners can process them.
				default:
					retVal = false;
					break;
				}			
			}

			return retVal;

		}
	};


	/**
	 * Draws or removes the highlight on the logo or a slot view and records the last view
	 * highlighted in the outer highlightedView field.
	 */
	protected class EpgHighlightManager
	{
		public View getHighlightedView()
		{
			return highlightedView;
		}

		@SuppressLint("NewApi")
		public void setHighlight(View v)
		{
			// findViewById also matches the view itself, so the logo container resolves to itself
			// here and the slot views fall back to their box container.
			View setHighlightView = v.findViewById(R.id.imageViewContainer);

			if(setHighlightView == null){
				setHighlightView = v.findViewById(R.id.epgChannelBoxContainer);
				TextView viewItem1 = (TextView) setHighlightView.findViewById(R.id.title_channel_switch);
				// A marquee scrolls only while its TextView is selected, so the title is selected
				// and its repeat count is set to -1, meaning unlimited.
				viewItem1.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				viewItem1.setHorizontallyScrolling(true);
				viewItem1.setMarqueeRepeatLimit(-1);
				viewItem1.setSelected(true);
			} 
			// The white border marks the current cell.
			setHighlightView.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.white_rect_border));
			// Records the outer view passed in, not the container that was styled.
			highlightedView = v;
		}

		public void clearHighlight(View v)
		{
			// A null view is ignored, which covers BACK or MENU arriving before any cell was
			// highlighted.
			if(v != null)
			{
				View clrHighlightView = v.findViewById(R.id.imageViewContainer);

				if(clrHighlightView == null){
					clrHighlightView = v.findViewById(R.id.epgChannelBoxContainer);
					TextView viewItem1 = (TextView) clrHighlightView.findViewById(R.id.title_channel_switch);
					// Reverts the title to end ellipsis, which stops the marquee.
					viewItem1.setEllipsize(TextUtils.TruncateAt.END);
					viewItem1.setSelected(true);
				} 
				// The border resource is removed before a black fill replaces it; the alpha is
				// then applied to that new color background.
				clrHighlightView.setBackgroundResource(0);

				clrHighlightView.setBackgroundColor(Color.BLACK);
				clrHighlightView.getBackground().setAlpha(MAX_OPACITY);
			}
		}
	}


}
