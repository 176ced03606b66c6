/*
 * A focusable frame that hosts the programme grid, a details banner with an action bar, a left
 * day-of-week drawer and a helper bar of key hints. init inflates the layout and leaves these
 * views transparent. load must then be called to fill the grid, fade the views in, register a
 * local broadcast receiver and adjust the key hints; unLoad tears down the grid and that receiver.
 * Keys are routed by state: an open action bar gets them first, then an open drawer, and otherwise
 * the grid. The banner callbacks, menu broadcasts, focus changes and the drawer all switch the
 * grid's selector on or off.
 */
package com.evtato.lucasoiltv.android.tv.epg;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.drawerlayout.widget.DrawerLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.epg.EpgChannel;
import com.cisco.infinitevideo.api.epg.EpgProgram;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.common.grid.GridView;
import com.evtato.lucasoiltv.android.mobile.UIUtils;
import com.evtato.lucasoiltv.android.mobile.widgets.MovieClipClickHandler;
import com.evtato.lucasoiltv.android.tv.TvIntent;
import com.evtato.lucasoiltv.android.tv.player.TVVideoProxy;

import java.util.SortedSet;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class TVGuideWidget extends FrameLayout implements View.OnFocusChangeListener {
	private static final String TAG = TVGuideWidget.class.getSimpleName();
	private static final String STATE_TAG_SELECTED_PROGRAM = "TVGridFragment_STATE_TAG_SELECTED_PROGRAM";
	/**
	 * Created once and handed to the grid in load; the grid reports highlight, details and
	 * full-screen actions through it.
	 */
	private final GridSelectionHandler selectionHandler = new GridSelectionHandler();
	private DrawerLayout dayOfWeekDrawerLayout;
	private TVGridDayOfWeekDrawerWidget dayOfWeekWidget;
	private TVGridDetailsView infoBanner;
	private TVVideoProxy videoProxy;
	private View helperBar;
	
	/**
	 * Stays null until the first highlight, so the first highlight can be told apart and start a
	 * preview.
	 */
	private EpgProgram highlightedProgram;
	
	/**
	 * Looked up once at construction; when it is null, category id 0 is sent with the preview
	 * request.
	 */
	private Category mTvGuideCategory = Channel.getInstance().getSystemCategory(Category.SYSCAT_FULL_EPG);
	/**
	 * A new receiver is made on each load, and unLoad unregisters whichever one the latest load
	 * made.
	 */
	private MenuStateMonitor menuMonitor;

	public TVGuideWidget(Context context) {
		super(context);
		init(context);
	}
	
	public TVGuideWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public TVGuideWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Runs from all three constructors; the views made transparent here stay hidden until load
	 * animates them to full alpha.
	 */
	public void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.tv_grid_guide_widget, this, true);
		
		findViewById(R.id.grid_view).setAlpha(0.0f);
		
		infoBanner = (TVGridDetailsView) findViewById(R.id.tv_details_widget);
		infoBanner.setAlpha(0.0f);
		// Starting with the action bar closed means dispatchKeyEvent sends keys to the grid rather
		// than the banner.
		infoBanner.closeActionBar(false);
		
		dayOfWeekDrawerLayout = (DrawerLayout) findViewById(R.id.tv_grid_dayselector_drawer_layout);
		// ARGB colour: alpha 0x99 (153 of 255) over black, so the content behind an open drawer
		// stays partly visible.
		dayOfWeekDrawerLayout.setScrimColor(0x99000000);
		dayOfWeekWidget = (TVGridDayOfWeekDrawerWidget) findViewById(R.id.tv_grid_day_of_week_widget);
		
		helperBar = findViewById(R.id.tv_grid_helper_bar);
		helperBar.setBackgroundColor( UIUtils.getGridSecondayColor());
		helperBar.setAlpha(0.0f);
		
		// FOCUS_BEFORE_DESCENDANTS lets the widget itself take focus first, so onFocusChange can
		// pass it on to the banner or enable the grid selector.
		setFocusable(true);
		setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
		setOnFocusChangeListener(this);
	}

	public void load(SortedSet<EpgChannel> channels, Context context, final TVVideoProxy videoProxy, EpgChannel startingChannel) {
		TVGridView grid = (TVGridView) findViewById(R.id.grid_view);
		this.videoProxy = videoProxy;

		infoBanner.setActionBarStateMonitor(new ActionBarSelectionHandler());
		
		// Row index is the number of channels sorted before the starting one. For channels A, B,
		// C, D with C as the start, headSet(C) holds A and B, so the grid jumps to row 2. A start
		// not in the set gives row 0.
		grid.jumpToRow(channels.contains(startingChannel) ? channels.headSet(startingChannel).size() : 0);
		grid.setUp(context, channels, selectionHandler);

		grid.animate().alpha(1.0f);
		infoBanner.animate().alpha(1.0f);
		helperBar.animate().alpha(1.0f);

		menuMonitor = new MenuStateMonitor();
		IntentFilter filter = new IntentFilter();
		filter.addAction(TvIntent.CATEGORY_SELECTED_ACTION);
		filter.addAction(TvIntent.NOTIFY_MENU_STATUS_CHANGED);
		filter.addAction(TvIntent.NOTIFY_VIDEO_SCALE_CHANGED);
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(menuMonitor, filter);

		setUpKeys();
	}
	
	/**
	 * Without a MENU key, the play/pause key becomes the hint for going back to video, because
	 * dispatchKeyEvent treats both keys alike. With neither key, that hint and the date-select
	 * hint are hidden. The rewind and fast-forward hints stay only when the device has both keys.
	 */
	private void setUpKeys() {
		if (!KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_MENU)) {
			if (KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)) {
				((ImageView) findViewById(R.id.back_to_video_img)).setImageResource(R.drawable.pause_play);
			} else {
				findViewById(R.id.back_to_video_img).setVisibility(View.INVISIBLE);
				findViewById(R.id.dateselect_hint).setVisibility(View.INVISIBLE);
			}
		}
		
		if (!KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_MEDIA_REWIND)
				|| !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD)) {
			findViewById(R.id.rew_img).setVisibility(View.INVISIBLE);
			findViewById(R.id.rew_hint).setVisibility(View.INVISIBLE);
			findViewById(R.id.ff_img).setVisibility(View.INVISIBLE);
			findViewById(R.id.ff_hint).setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Undoes load: the banner no longer reports action-bar changes here, and the receiver stops
	 * getting broadcasts.
	 */
	public void unLoad() {
		GridView grid = (GridView) findViewById(R.id.grid_view);
		grid.onDestroy();
		infoBanner.setActionBarStateMonitor(null);
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(menuMonitor);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		TVGridView grid = (TVGridView) findViewById(R.id.grid_view);
		
		// MENU is not passed to an open action bar; it falls through to the drawer or grid
		// handling below.
		if (infoBanner.isActionBarOpen() && event.getKeyCode() != KeyEvent.KEYCODE_MENU) {
			return infoBanner.dispatchKeyEvent(event);
		}
		
		// While the drawer is open, the keys listed here only close it, and both their down and up
		// events are consumed. Every other key goes to the drawer layout.
		if (dayOfWeekDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_M:
			case KeyEvent.KEYCODE_MENU:
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			case KeyEvent.KEYCODE_MEDIA_PLAY:
			case KeyEvent.KEYCODE_MEDIA_PAUSE:
			// TV contents menu and TV media context menu keys
			case 256:
			case 257:
				// Only ACTION_DOWN toggles, so one press closes the drawer once; the matching up
				// event still ends at the return true below.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					toggleGridSettingsMenu();
				}
				break;
				
			default:
				return dayOfWeekDrawerLayout.dispatchKeyEvent(event);
			}
		} else {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_M:
				case KeyEvent.KEYCODE_MENU:
				case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				case KeyEvent.KEYCODE_MEDIA_PLAY:
				case KeyEvent.KEYCODE_MEDIA_PAUSE:
				// TV contents menu and TV media context menu keys
				case 256:
				case 257:
					// Needs videoProxy from load; it asks for full-screen playback of whatever
					// clip is currently playing.
					TvIntent.sendMovieClipSelected(getContext(), videoProxy.getCurrentPlaybackClip(),  MovieClipClickHandler.ACTION.PLAYBACK_FULL_SCREEN);
					return true;
					
				default:
					break;
				} // key code switch
			}
			// Key-up events and every unlisted key reach the grid here.
			boolean handled = grid.dispatchKeyEvent(event);
			if (!handled && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
				toggleGridSettingsMenu(); // left of the grid's start: the day drawer
				handled = true;
			}
			return handled;
		} // Drawer closed
		// Reached only from the drawer branch after a toggle key, so that key is consumed.
		return true;
	}
	
	/**
	 * Closing the drawer turns the grid selector back on. Opening it closes the banner's action
	 * bar, rebuilds the drawer with the grid's day spinner and a new listener, and moves focus
	 * into the drawer.
	 */
	private void toggleGridSettingsMenu() {
		TVGridView grid = (TVGridView) findViewById(R.id.grid_view);
		
		if (dayOfWeekDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
			dayOfWeekDrawerLayout.closeDrawer(Gravity.LEFT);
			grid.setSelectorEnabled(true);
		} else {
			dayOfWeekDrawerLayout.openDrawer(Gravity.LEFT);
			infoBanner.closeActionBar(true);
			dayOfWeekWidget.setup(((TVGridView) findViewById(R.id.grid_view)).getDayOfWeekSpinner(), new DateSelectedListener());
			dayOfWeekWidget.requestFocus();
		}
	}
	
	/**
	 * Only focus gained by the widget itself is handled. Focus goes to the banner when its action
	 * bar is open; otherwise the grid selector is enabled. Losing focus changes nothing.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			if (infoBanner.isActionBarOpen()) {
				infoBanner.requestFocus();
			} else {
				TVGridView grid = (TVGridView) findViewById(R.id.grid_view);
				
				grid.setSelectorEnabled(true);
			}
		}
	}
	
	/**
	 * When a menu-status broadcast arrives, the selector is enabled only if the menu is closed and
	 * the banner's action bar is closed too.
	 */
	private class MenuStateMonitor extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction() == TvIntent.NOTIFY_MENU_STATUS_CHANGED) {
				boolean isOpen = intent.getBooleanExtra(TvIntent.NOTIFY_MENU_STATE_KEY, false);
				
				Log.v(TAG, "received Menu State Change event isOpen = " + isOpen);
				TVGridView grid = (TVGridView) TVGuideWidget.this.findViewById(R.id.grid_view);
				grid.setSelectorEnabled(!isOpen && !infoBanner.isActionBarOpen());
			}
		}
	}
	
	/**
	 * When the action bar opens, the grid keeps focus but its selector is switched off; when it
	 * closes, the selector is switched back on.
	 */
	private class ActionBarSelectionHandler implements TVGridDetailsView.TVDetailsViewActionBarStateMonitor {
		@Override
		public void onActionBarStatusChange(boolean isOpen) {
			TVGridView grid = (TVGridView) TVGuideWidget.this.findViewById(R.id.grid_view);
			
			if ((grid != null) && isOpen) {
				grid.requestFocus();
				grid.setSelectorEnabled(false);
			} else if (grid != null) {
				grid.setSelectorEnabled(true);
			}
		}
	}
	
	/**
	 * HIGHLIGHT updates the banner, DETAILS opens the action bar, and PLAYBACK_FULL_SCREEN
	 * forwards the clip as a broadcast.
	 */
	private class GridSelectionHandler implements MovieClipClickHandler {
		@Override
		public void onMovieClipClicked(MovieClip item, MovieClipClickHandler.ACTION action) {
			if (action == ACTION.HIGHLIGHT) {
				EpgProgram oldProgram = highlightedProgram;
				
				highlightedProgram = (EpgProgram) item;
				// A null item means an empty slot. A program is built from the grid's selected
				// channel and time so the banner still has something to show.
				if (highlightedProgram == null) {
					TVGridView grid = (TVGridView) findViewById(R.id.grid_view);
					
					highlightedProgram = new EpgProgram(grid.getSelectedChannel(), grid.getSelectedTime());
				}
				
				infoBanner.updateDetailsInfo(highlightedProgram);
				// highlightedProgram is never set back to null, so only the first highlight in
				// this widget's life requests a preview; later ones only refresh the banner.
				if (oldProgram == null) {
					TvIntent.sendMovieClipSelected(getContext(), highlightedProgram, MovieClipClickHandler.ACTION.PLAYBACK_PREVIEW,
							mTvGuideCategory == null ? 0 : mTvGuideCategory.getId());
				}
				Log.d(TAG, "GridSelectionHandler: Movie Clip highlighted(): " + item);
			} else if (action == ACTION.DETAILS) {
				infoBanner.openActionBar(true);
				infoBanner.requestFocus();
			} else if (action == ACTION.PLAYBACK_FULL_SCREEN) {
			    MovieClip channelSelected;
			    // A programme in the grid plays its channel in full screen; any other clip is sent
			    // as it is.
			    if ( item instanceof EpgProgram){
			        channelSelected = ((EpgProgram)item).getChannel();
			    } else {
	                channelSelected = item;
			    }
				TvIntent.sendMovieClipSelected(getContext(), channelSelected, action);
			}
		}
	}
	
	private class DateSelectedListener implements TVGridDayOfWeekDrawerWidget.TimeSlotSelectedListener {

		@Override
		public void dateSelected(int timeslotPosition) {
			// Closing through toggleGridSettingsMenu also re-enables the grid selector before the
			// new day is applied.
			if (dayOfWeekDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
				toggleGridSettingsMenu();
			}
			((TVGridView) TVGuideWidget.this.findViewById(R.id.grid_view)).setDayOfWeek(timeslotPosition);
		}

	}
	
}
