/*
 * Runs the TV home screen: a side menu, a primary content holder, a secondary holder for the
 * up-next overlay, and a shared video player. Fragments and widgets send local broadcasts. The
 * inner receiver turns them into navigation: selecting a category replaces the primary fragment,
 * and selecting a clip plays it as a preview, plays it full screen or opens its details.
 * Back-stack changes keep the logo and the selected category in step with the visible fragment.
 * The receiver is registered in onResumeFragments and dropped in onPause. A most-recent-first list
 * of EPG channels is loaded at creation, updated by startVideo and saved in onDestroy.
 */
package com.evtato.lucasoiltv.android.tv;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.epg.EpgChannel;
import com.cisco.infinitevideo.api.epg.EpgObtainer;
import com.cisco.infinitevideo.api.epg.EpgProgram;
import com.cisco.infinitevideo.commonlib.players.MediaPlayerManager;
import com.cisco.infinitevideo.internal.AppConsts;
import com.cisco.infinitevideo.internal.PrefStore;
import com.evtato.lucasoiltv.android.AbstractTVActivity;
import com.evtato.lucasoiltv.android.AbstractTVFragment;
import com.evtato.lucasoiltv.android.App;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.mobile.UIUtils;
import com.evtato.lucasoiltv.android.mobile.widgets.MovieClipClickHandler;
import com.evtato.lucasoiltv.android.tv.authorization.AbstractTVAuthorizationFragment;
import com.evtato.lucasoiltv.android.tv.authorization.TVLoginAuthorizationFragment;
import com.evtato.lucasoiltv.android.tv.content.AbstractTVContentFragment;
import com.evtato.lucasoiltv.android.tv.content.TvContentItemWidget;
import com.evtato.lucasoiltv.android.tv.content.TvThumbnailOverlayWidget;
import com.evtato.lucasoiltv.android.tv.details.AbstractTvDetailsFragment;
import com.evtato.lucasoiltv.android.tv.epg.TVGridFragment;
import com.evtato.lucasoiltv.android.tv.favorites.AbstractTvFavoritesFragment;
import com.evtato.lucasoiltv.android.tv.player.TVVideoProxy;
import com.evtato.lucasoiltv.android.tv.player.TVVideoWidget;
import com.evtato.lucasoiltv.android.tv.player.TvUpNextFragment;
import com.evtato.lucasoiltv.android.tv.search.TVSearchFragment;
import com.evtato.lucasoiltv.android.tv.settings.TVSettingsFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;

public class TVContentActivity extends AbstractTVActivity implements FragmentManager.OnBackStackChangedListener {

	/**
	 * Log tag shared by the activity and its inner receiver.
	 */
	private static String TAG = TVContentActivity.class.getSimpleName();
	
	/**
	 * Boolean extra key on the launching intent. When it is true and a playlist exists,
	 * onResumeFragments plays the playlist's current clip instead of showing a category.
	 */
	public static final String DEEP_LINK_VIDEO_PLAYBACK_ACTION = TVContentActivity.class.getName() + "DEEP_LINK_PLAYBACk";
	
	/**
	 * Side menu; it gets focus on the Menu key and on Back, and is reinitialised whenever the
	 * screen resets to the first category.
	 */
	private TVMenuWidget menu;
	/**
	 * Overlay refreshed from the focused content item each time a focus broadcast arrives.
	 */
	private TvThumbnailOverlayWidget thumbnailOverlay;
	/**
	 * Root view; getCurrentFocus reports it as no focus, and showLogo is always called with it.
	 */
	private View mRootView;
	/**
	 * Non-null only between onResumeFragments and onPause, so onPause unregisters only a receiver
	 * that was registered.
	 */
	private BroadcastReceiver mBroadcastReceiver;
	/**
	 * Category on screen; set by categorySelected and updateLogo, and matched against a clip
	 * broadcast's initiator id.
	 */
	private Category mCategory;

	private final static int RECENT_CHANNELS_SIZE = 10;
	/**
	 * Most recent first. startVideo trims it to RECENT_CHANNELS_SIZE when it adds a new channel.
	 */
	private List<EpgChannel> mRecentChannels = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		UIUtils.init(this);
		
		// The layout is set before super.onCreate, so the views exist when the base class's
		// onCreate runs.
		setContentView(R.layout.activity_tv_content);
		
		super.onCreate(savedInstanceState);
		
		mRootView = findViewById(R.id.tv_root_view);
		menu = (TVMenuWidget) findViewById(R.id.tv_menu);
		thumbnailOverlay = (TvThumbnailOverlayWidget) findViewById(R.id.tv_thumbnail_overlay); 
		// Removed again in onDestroy.
		getSupportFragmentManager().addOnBackStackChangedListener(this);
		// Fills the list asynchronously, and only when it is still empty.
		initRecentChannels(mRecentChannels);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A deep link delivered to the running activity is handled at once, without waiting for
		// onResumeFragments.
		DeepLinkUtils.handleDeepLink(this, intent);
	}

	@Override
	protected void onDestroy() {
		getSupportFragmentManager().removeOnBackStackChangedListener(this);
		// Written here and read back by initRecentChannels the next time the activity is created.
		PrefStore.setRecentEpgChannels(this, mRecentChannels);
		super.onDestroy();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		
		// Focused views and fragments see the key first; the Menu and play handling below only
		// acts on keys they left unhandled.
		boolean handled = super.dispatchKeyEvent(event);
		
		// menu button moves focus to the menu
		if (!handled && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_MENU && !menu.hasFocus()) {
			menu.requestFocus();
			handled = true;
		} 
		// play buttons click the focused view
		else if (!handled && (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY)) {
			// Both DOWN and UP of a play key are consumed, but only UP clicks, so one press gives
			// one click.
			if (event.getAction() == KeyEvent.ACTION_UP) {
				if (getCurrentFocus() != null) {
					getCurrentFocus().performClick();
				}
			}
			handled = true;
		}
		return handled;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		if (mBroadcastReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
			// the system receiver is only registered on API 21+
			if (android.os.Build.VERSION.SDK_INT >= 21) {
				unregisterReceiver(mBroadcastReceiver);
			}
	    	mBroadcastReceiver = null;
		}
		
		getVideoProxy().pause();
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
    
        // A new receiver on every resume, paired with onPause setting the field back to null.
        mBroadcastReceiver = new BroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(TvIntent.CATEGORY_SELECTED_ACTION);
		intentFilter.addAction(TvIntent.MOVIE_CLIP_SELECTED_ACTION);
		intentFilter.addAction(TvIntent.NOTIFY_VIDEO_SCALE_CHANGED);
		intentFilter.addAction(TvIntent.NOTIFY_UP_NEXT);
		intentFilter.addAction(TvIntent.CONTENT_ITEM_WIDGET_FOCUSED_ACTION);
		LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, intentFilter);
	    if (android.os.Build.VERSION.SDK_INT >= 21) {
	    	// This system broadcast comes through the context, not the local manager; the same
	    	// receiver object handles both kinds.
	    	registerReceiver(mBroadcastReceiver, new IntentFilter("android.media.action.HDMI_AUDIO_PLUG"));
	    }
	    
	    // No primary fragment means nothing is on screen yet. The first matching case is used:
	    // playlist deep link, resuming full-screen video, any other deep link, then the first
	    // category.
	    Fragment frag = getSupportFragmentManager().findFragmentById(R.id.tv_primary_content_holder);
		
		if (frag == null) {
			videoProxy = new TVVideoProxy((TVVideoWidget) findViewById(R.id.tv_player_holder));
			
			// This call also removes the extra, so a later resume does not start the playlist
			// again.
			if (isDeepLinkedToPlaylist(getIntent())) {
				startVideo(App.getPlaylist().getCurrentClip(), true, true);
			}
			else if (videoProxy.getScaledVideoState() == TVVideoWidget.SCALED_VIDEO_STATE.FULL_SCREEN) {
				// resume full screen playback
				videoProxy.resume();
			}
			else if (!DeepLinkUtils.handleDeepLink(this, getIntent())) {
				// With an empty category set nothing is selected and the primary holder stays
				// empty.
				if (Channel.getInstance().getCategorySet(true).count() > 0) {
					// init the menu and go to teh first category
					ContentSet set = Channel.getInstance().getCategorySet(true);
					menu.init(set, true);
					categorySelected((Category) set.item(0));
				}
			}
		}
		else {
			// need t resume screen e.g. when we hit home button from the details screen and comeback in
			getVideoProxy().resume();
		}
		
	}
	
	@Override
	protected void onStop() {
		
		// stop the video unless running on Google TV
		if (!App.isGoogleTV(this))
			getVideoProxy().stop();
		
		super.onStop();
	}
	
	public void categorySelected(Category category) {
		// Spotlights go only to the home category when the home-page-only setting is on, and to
		// every category otherwise; e.g. with the setting on, a non-home category gets false.
		categorySelected(category, AppConsts.showSpotlightOnHomePageOnly() ? (category.equals(menu.getHomeCategory())) : true);
	}
	
	/**
	 * Always rebuilds the player in the content area with scaled video off, then picks a fragment
	 * by category type. Settings and search replace the content but keep the back stack. Guide and
	 * favorites clear the stack. Regular categories clear it when they are top level, and
	 * otherwise are pushed so Back returns to the parent. mCategory is recorded last.
	 */
	public void categorySelected(Category category, boolean showSpotlights) {
		getVideoProxy().stop();
		getVideoProxy().disable();

		// recreate player to start it in the main content area
		videoProxy = new TVVideoProxy((TVVideoWidget) findViewById(R.id.tv_player_holder));
		videoProxy.setAllowScaledVideo(false); // show next row, not scaled video
		
		// contains returns an index, or -1 when absent, so rootCategory is true only for members
		// of getCategorySet(false).
		boolean rootCategory = Channel.getInstance().getCategorySet(false).contains(category) != -1;
		
		dismissProgress();
		
		// Screen tracking is posted for every selection, whatever its type.
		Channel.getInstance().postScreenTrack(category);
		
		if (category.getCategoryType() == Category.SYSCAT_ACCOUNT) { // settings
			showLogo(mRootView, true);
			getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.anim_fadein, R.anim.anim_fadeout)
				.replace(R.id.tv_primary_content_holder, TVSettingsFragment.newInstance(category)).commit();
		} 
		else if (category.getCategoryType() == Category.SYSCAT_FULL_EPG) { // guide
			showLogo(mRootView, false);
			// remove all back stack first
			while(getSupportFragmentManager().popBackStackImmediate()) {}
			
			getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.anim_fadein, R.anim.anim_fadeout)
				.replace(R.id.tv_primary_content_holder, new TVGridFragment()).commit();
		}
		else if (category.getCategoryType() == Category.SYSCAT_FAVORITES) { // favorites
			showLogo(mRootView, true);
			// remove all back stack first
			while(getSupportFragmentManager().popBackStackImmediate()) {}
			
			getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.anim_fadein, R.anim.anim_fadeout)
				.replace(R.id.tv_primary_content_holder, AbstractTvFavoritesFragment.newInstance()).commit();
		}
		else if (category.getCategoryType() == Category.SYSCAT_SEARCH) { // search
			showLogo(mRootView, true);
			getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.anim_fadein, R.anim.anim_fadeout)
				.replace(R.id.tv_primary_content_holder, AbstractTVContentFragment.newInstance(category, false)).commit();
		} 
		else {
			// add a regular category
			
			// refresh toolbar icons
			showLogo(mRootView, true);
			
			if (rootCategory) {
				// remove all back stack first if "top level" category
				while(getSupportFragmentManager().popBackStackImmediate()) {}
				
				getSupportFragmentManager().beginTransaction()
					.setCustomAnimations(R.anim.anim_fadein, R.anim.anim_fadeout)
					.replace(R.id.tv_primary_content_holder, AbstractTVContentFragment.newInstance(category, showSpotlights)).commit();
			} else {
				// otherwise (if not a root category) fade content in on top of the existing content
				getSupportFragmentManager().beginTransaction()
					.setCustomAnimations(R.anim.anim_fadein, R.anim.anim_fadeout, R.anim.anim_fadein, R.anim.anim_fadeout)
					.replace(R.id.tv_primary_content_holder, AbstractTVContentFragment.newInstance(category, showSpotlights)).addToBackStack(null).commit();
			}
			
		}
		mCategory = category;
	}
	
	/**
	 * Replaces the primary content with the clip's details on a rebuilt, non-scaled player. With
	 * addToBackStack false there is no history, so onBackPressed later resets to the first
	 * category.
	 */
	public void showDetails(MovieClip clip, boolean addToBackStack) {
		showLogo(mRootView, false);
		getVideoProxy().stop();
		getVideoProxy().disable();
		
		// recreate player to start it in the main content area
		videoProxy = new TVVideoProxy((TVVideoWidget) findViewById(R.id.tv_player_holder));
		videoProxy.setAllowScaledVideo(false);
		
		if (addToBackStack) {
			getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.anim_fadein, R.anim.anim_fadeout, R.anim.anim_fadein, R.anim.anim_fadeout)
				.replace(R.id.tv_primary_content_holder, AbstractTvDetailsFragment.newInstance(clip)).addToBackStack(null).commit();
		}
		else {
			getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.anim_fadein, R.anim.anim_fadeout)
				.replace(R.id.tv_primary_content_holder, AbstractTvDetailsFragment.newInstance(clip)).commit();			
		}
	}
	
	@Override
	public void onBackPressed() {
		
		// if nothing is on teh back stack and there was a details fragment or authorization then go back to the first category
		boolean isEmptyBackStack = getSupportFragmentManager().getBackStackEntryCount() == 0;
		// Both holders must hold AbstractTVFragment subclasses or nothing, since these casts throw
		// ClassCastException on other fragments.
		AbstractTVFragment frag = (AbstractTVFragment) getSupportFragmentManager().findFragmentById(R.id.tv_primary_content_holder);
		AbstractTVFragment upnextFrag = (AbstractTVFragment) getSupportFragmentManager().findFragmentById(R.id.tv_secondary_content_holder);
		
		if (isEmptyBackStack && (frag instanceof AbstractTvDetailsFragment || frag instanceof AbstractTVAuthorizationFragment || frag == null)) {
			// go back to first category in menu
			ContentSet set = Channel.getInstance().getCategorySet(true);
			mCategory = null;
			menu.init(set, true);
			categorySelected((Category) set.item(0));

		} else if (isEmptyBackStack && !menu.hasFocus()) {
			// focus on the menu
			menu.requestFocus();
		}
		else if (isEmptyBackStack) {
			// nothing on the stack so showing confirmation to exit
			showConfirmationDialog(R.string.exit_confirm, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// go throught regular back flow.
					TVContentActivity.super.onBackPressed();
				}
			});
		}
		else { 
			// When the up-next overlay is showing, the popped entry is the overlay, so the current
			// player is kept running.
			if (!(upnextFrag instanceof TvUpNextFragment)) {
				// destroy teh current player
				videoProxy.stop();
				videoProxy.disable();
				videoProxy = new TVVideoProxy((TVVideoWidget) findViewById(R.id.tv_player_holder));
			}
			super.onBackPressed();
		}
	}
	
	/**
	 * Runs after every push and pop, keeping the logo and mCategory consistent with whatever
	 * fragment is now shown.
	 */
	public void onBackStackChanged() {
		Fragment frag = getSupportFragmentManager().findFragmentById(R.id.tv_primary_content_holder);
		Fragment upnextFrag = getSupportFragmentManager().findFragmentById(R.id.tv_secondary_content_holder);
		
		updateLogo(frag, upnextFrag);
	}
	
	/**
	 * An up-next overlay takes precedence and hides the logo. Guide, settings, favorites and
	 * search map to their system categories. Details and login screens leave mCategory unchanged.
	 */
	private void updateLogo(Fragment frag, Fragment upnext) {
		

		if (upnext instanceof TvUpNextFragment) {
			showLogo(mRootView, false);
		} 
		else if (frag instanceof AbstractTVContentFragment) {
			mCategory = ((AbstractTVContentFragment) frag).getCategory();
			showLogo(mRootView, true);
		}
		else if (frag instanceof AbstractTvDetailsFragment) {
			showLogo(mRootView, false);
		}
		else if (frag instanceof TVGridFragment) {
			mCategory = Channel.getInstance().getSystemCategory(Category.SYSCAT_FULL_EPG);
			showLogo(mRootView, false);
		}
		else if (frag instanceof TVSettingsFragment) {
			mCategory = Channel.getInstance().getSystemCategory(Category.SYSCAT_ACCOUNT);
			showLogo(mRootView, true);
		}
		else if (frag instanceof AbstractTvFavoritesFragment) {
			mCategory = Channel.getInstance().getSystemCategory(Category.SYSCAT_FAVORITES);
			showLogo(mRootView, true);
		}
		else if (frag instanceof TVLoginAuthorizationFragment) {
			showLogo(mRootView, false);
		}
		else if (frag instanceof TVSearchFragment) {
			mCategory = Channel.getInstance().getSystemCategory(Category.SYSCAT_SEARCH);
			showLogo(mRootView, true);
		}
		else {
			showLogo(mRootView, true);
		}
	}
	
	@Nullable
	public View getCurrentFocus() {
	    View ret = super.getCurrentFocus();
	    // Focus on the root view counts as no focus, so the play-key click and the overlay update
	    // ignore it.
	    if(ret == null || ret == mRootView) {
	        ret = null;
	    }
	    return ret;
	}
	
	public Category getSelectedCategory() {
		return mCategory;
	}
	
	public TVMenuWidget getMenu() {
		return menu;
	}
	
	/**
	 * For EPG items the channel moves to the front of the recent list. A channel already present
	 * is moved to the front; a new one is inserted there and the tail trimmed. E.g. a new channel
	 * on a full list of 10 gives 11 entries, and index 10 is removed.
	 */
	@Override
	protected void startVideo(MovieClip clip, boolean forceResumePreviousPosition, boolean displayErrors) {
		
		if ((clip instanceof EpgProgram) || (clip instanceof EpgChannel)) {
			EpgChannel epgChannel;
			if (clip instanceof EpgProgram) {
				epgChannel = (EpgChannel) ((EpgProgram) clip).getChannel();
			} else {
				epgChannel = (EpgChannel) clip;
			}
			
			// indexOf and remove rely on EpgChannel's equals to find the existing entry.
			if (mRecentChannels.indexOf(epgChannel) >= 0) {
				mRecentChannels.remove(epgChannel);
				mRecentChannels.add(0, epgChannel);
			} else {
				mRecentChannels.add(0, epgChannel);
				while (mRecentChannels.size() > RECENT_CHANNELS_SIZE) {
					mRecentChannels.remove(RECENT_CHANNELS_SIZE);
				}
			}
		}
		
		boolean isEmptyBackStack = getSupportFragmentManager().getBackStackEntryCount() == 0;
		AbstractTVFragment frag = (AbstractTVFragment) getSupportFragmentManager().findFragmentById(R.id.tv_primary_content_holder);
		
		// remove authorization fragment when playing
		if (isEmptyBackStack && frag instanceof AbstractTVAuthorizationFragment) {
			getSupportFragmentManager().beginTransaction().remove(frag).commit();
		}
		
		super.startVideo(clip, forceResumePreviousPosition, displayErrors);
	}
	
	/**
	 * Returns true only when the extra is true and a playlist exists. The extra is removed
	 * whenever it was true, even if no playlist exists.
	 */
	private static boolean isDeepLinkedToPlaylist(Intent intent) {
		boolean deeplinkedToPlaylist = false;
		
		if (intent != null && intent.getBooleanExtra(DEEP_LINK_VIDEO_PLAYBACK_ACTION, false)) {
			intent.removeExtra(DEEP_LINK_VIDEO_PLAYBACK_ACTION);
			deeplinkedToPlaylist = App.getPlaylist() != null;
		}
		
		return deeplinkedToPlaylist;
	}

	public List<EpgChannel> getRecentChannels() {
		return mRecentChannels;
	}
	
	private void initRecentChannels(final List<EpgChannel> recentChannels) {
		// Only an empty list is loaded, so an existing list is never replaced.
		if (recentChannels.size() <= 0) {
			final String savedChannelsCSV = PrefStore.getRecentEpgChannels(this);
			
			EpgObtainer.getInstance(this).getEpgChannels(new EpgObtainer.EpgObtainerListener() {

				@Override
				public void onChannelMapAvailable(SortedSet<EpgChannel> channelList) {
					// With nothing saved, the first channels of the channel map are taken in its
					// sorted order, at most RECENT_CHANNELS_SIZE of them.
					if (savedChannelsCSV == null) {
						for (EpgChannel c : channelList) {
							recentChannels.add(c);
							if (recentChannels.size() >= RECENT_CHANNELS_SIZE) {
								break;
							}
						}
						return;
					}
					
					// Saved entries are channel numbers kept in saved order. E.g. "5,abc,12" adds
					// channel 5, logs "abc" and adds channel 12. Numbers with no matching channel
					// are skipped silently.
					String[] channelIds = savedChannelsCSV.split(",");
					
					for (String s : channelIds) {
						try {
							int channelNumber = Integer.parseInt(s);
							// A linear scan per saved number; the first channel with that number
							// wins.
							for (EpgChannel channel : channelList) {
								if (channel.getChannelNumber() == channelNumber) {
									recentChannels.add(channel);
									break;
								}
							}
						}  catch (NumberFormatException ex) {
							Log.e(TAG, "Could not parse saved channel to int: " + s);
						}
					}
				}

				@Override
				public void onProgramsAvailable(EpgChannel channel,
						SortedSet<EpgProgram> programList) {

				}
				
			}, false);
		}
	}
	
	/**
	 * Inner class, so it can call the activity's navigation and player methods directly. It
	 * dispatches on the intent action.
	 */
	private class BroadcastReceiver extends android.content.BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction() == TvIntent.CATEGORY_SELECTED_ACTION) {

				Category category = (Category)intent.getParcelableExtra(TvIntent.CATEGORY_KEY);
				// Defaults to true when absent, then is cleared for non-home categories when the
				// home-page-only setting is on.
				boolean showSpotlights = intent.getBooleanExtra(TvIntent.CATEGORY_SHOW_SPOTLIGHTS_KEY, true);
				
				if (showSpotlights && AppConsts.showSpotlightOnHomePageOnly() && !category.equals(menu.getHomeCategory())) {
					showSpotlights = false;
				}

				Log.v(TAG, "received category clicked intent, starting category: "+category.getLabel());
				categorySelected(category, showSpotlights);
			}
			else if (intent.getAction() == TvIntent.MOVIE_CLIP_SELECTED_ACTION) {
				handleMovieClipSelected(intent);
			}
			else if (intent.getAction() == TvIntent.NOTIFY_VIDEO_SCALE_CHANGED) {
				// update focus and logo for the new video scale
				handleScaledVideoChanged(intent);
			}
			else if (intent.getAction() == TvIntent.NOTIFY_UP_NEXT) {
				// show the up next overlay
				handleUpNext(intent);
			}
			else if (intent.getAction() == TvIntent.CONTENT_ITEM_WIDGET_FOCUSED_ACTION) {
				// Update selected clip in the overlay
				boolean gainFocus = intent.getBooleanExtra(TvIntent.CONTENT_ITEM_WIDGET_FOCUSED, false);
				// Only a focused content item updates the overlay; losing focus or focusing
				// anything else clears it.
				if (gainFocus && getCurrentFocus() instanceof TvContentItemWidget) {
					thumbnailOverlay.update((TvContentItemWidget) getCurrentFocus());
				}
				else {
					thumbnailOverlay.update(null);
				}
			}
			else if (intent.getAction().equalsIgnoreCase("android.media.action.HDMI_AUDIO_PLUG")) {
	            // State 1 means plugged. Any other value, including the default 0 when the extra
	            // is missing, is treated as unplugged.
	            boolean isPlugged = intent.getIntExtra("android.media.extra.AUDIO_PLUG_STATE", 0) == 1;
	            if (isPlugged) {
	            	Log.d(TAG, "HDMI plugged in, resuming scaled video");
	            	getVideoProxy().resume();
	            }
	            else {
	            	Log.d(TAG, "HDMI unplugged, pausing video");
	            	getVideoProxy().pause();
	            }
	        }
		}
		
		private void handleMovieClipSelected(Intent intent) {
			MovieClip clip = (MovieClip)intent.getParcelableExtra(TvIntent.MOVIE_CLIP_KEY);
			MovieClipClickHandler.ACTION action = (MovieClipClickHandler.ACTION)intent.getSerializableExtra(TvIntent.MOVIE_CLIP_ACTION_KEY);
			// The initiator extra must be present, because unboxing a missing value throws.
			int initiatorId = (Integer)intent.getSerializableExtra(TvIntent.MOVIE_CLIP_INITIATOR_KEY);
			boolean forceResume = intent.getBooleanExtra(TvIntent.MOVIE_CLIP_RESUME_KEY, false);
			
			Log.v(TAG, "received movie clicked intent for clip: "+clip+", with action: "+action.name()+", with initiator: "+initiatorId);

			// Initiator 0 is accepted from anywhere. Any other id must equal the current
			// category's id, so clicks from a screen that is no longer current are ignored;
			// mCategory must then be non-null.
			boolean acceptBroadcast = initiatorId == 0 || (initiatorId == mCategory.getId());
			if (acceptBroadcast) {
				if (action == MovieClipClickHandler.ACTION.PLAYBACK_PREVIEW) {
					// Previews do not record or resume a position, so they start at the beginning,
					// and play in the scaled window.
					MediaPlayerManager.RECORD_LAST_POSITION = false; // start from the beginning	
	       			getVideoProxy().setAllowScaledVideo(true);
	       			getVideoProxy().goToScaledVideo(false); 
	       			getVideoProxy().startVideo(clip, TVVideoWidget.SCALED_VIDEO_STATE.SCALED_VIDEO, false);
				}
				else if (action == MovieClipClickHandler.ACTION.PLAYBACK_FULL_SCREEN) {
					MediaPlayerManager.RECORD_LAST_POSITION = true; // could be the same item - so set it to true
					// Goes through this class's startVideo, so EPG items also update the recent
					// channels.
					startVideo(clip, forceResume, true);
				}
				else if (action == MovieClipClickHandler.ACTION.DETAILS) {
					showDetails(clip, true);
				}				
			}
		}
		
		/**
		 * Back in the scaled state, focus is restored: first to a secondary fragment that is not
		 * up-next, then to the primary fragment. With no primary fragment, it requests a purchase
		 * and finishes when billing is on and nobody is logged in, and otherwise resets to the
		 * first category. Any other state disables focus on the primary fragment and hides the
		 * logo.
		 */
		private void handleScaledVideoChanged(Intent intent) {
			TVVideoWidget.SCALED_VIDEO_STATE state = (TVVideoWidget.SCALED_VIDEO_STATE)intent.getSerializableExtra(TvIntent.NOTIFY_VIDEO_SCALE_STATE_KEY);
			AbstractTVFragment frag = (AbstractTVFragment) getSupportFragmentManager().findFragmentById(R.id.tv_primary_content_holder);
			AbstractTVFragment upnextFrag = (AbstractTVFragment) getSupportFragmentManager().findFragmentById(R.id.tv_secondary_content_holder);
			
			// The option value 1 turns the purchase model on; a missing option reads as 0.
			boolean hasPurchaseModel = Channel.getInstance().getOptionInt("add_app_billing", 0) == 1;
			
			if (state == TVVideoWidget.SCALED_VIDEO_STATE.SCALED_VIDEO) {
				if (upnextFrag != null && upnextFrag.isAdded()) {
					if (!(upnextFrag instanceof TvUpNextFragment)) {
						// The up-next overlay itself is not given focus here.
						upnextFrag.getView().requestFocus();
					}
				}
				// if we contain a primary fragment we need to focus on last item selected (or focused on)
				else if (frag != null && frag.isAdded()) {
					frag.enableFocus();
					frag.getView().requestFocus();
				}
				// request purchase when billing is on and the user has not logged in
				else if (frag == null && hasPurchaseModel && !Channel.getInstance().hasLoggedIn()){
					requestPurchase(true);
					finish();
				}
				else if (frag == null) {
					/// select home category
					ContentSet set = Channel.getInstance().getCategorySet(true);
					mCategory = null;
					menu.init(set, true);
					categorySelected((Category) set.item(0));
				}

				updateLogo(frag, upnextFrag);
			}
			else {
				// Leaving the scaled state turns position recording back on after a preview turned
				// it off.
				MediaPlayerManager.RECORD_LAST_POSITION = true;
				if (frag != null && frag.isAdded()) {
					frag.disableFocus();
				}
				
				showLogo(mRootView, false);
			}
		}
		
		/**
		 * Disables focus on the primary content and shows the up-next overlay in the secondary
		 * holder. It is pushed on the back stack, so Back pops it and onBackPressed keeps the
		 * player. The countdown defaults to 30 when the extra is missing.
		 */
		private void handleUpNext(Intent intent) {
			AbstractTVFragment frag = (AbstractTVFragment) getSupportFragmentManager().findFragmentById(R.id.tv_primary_content_holder);
			if (frag != null) {
				frag.disableFocus();
			}
			int countdownValue = intent.getIntExtra(TvIntent.NOTIFY_UP_NEXT_COUNTDOWN, 30);
			
			getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.anim_fadein, R.anim.anim_fadeout, R.anim.anim_fadein, R.anim.anim_fadeout)
				.replace(R.id.tv_secondary_content_holder, TvUpNextFragment.newInstance(countdownValue)).addToBackStack(null).commit();					
		}
	}
}
