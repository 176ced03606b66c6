/*
 * Builds the TV detail screen for one content item: metadata, a blurred thumbnail background,
 * play, buy or login buttons, a favorites toggle, episode and season lists for a series, and a
 * gallery of related clips. It overrides the base fragment's setup methods, and refreshSelf
 * re-runs setupMeta and setupPlayButtons whenever the item shown changes. Shared state ties the
 * parts together: mVideo is the item in view and is swapped for an episode when one is selected,
 * mSeries marks series mode, seasonEpisodes is the set startPlayback plays from, and epsiodeList
 * is whichever list the key handlers route focus to. D-pad keys are handled by hand to move focus
 * between these regions. The details page starts transparent and fades in either in onResume or at
 * the end of setupEpisodes.
 */
package com.evtato.lucasoiltv.android.legacy.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.core.util.Pair;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.api.Series;
import com.cisco.infinitevideo.api.epg.EpgChannel;
import com.cisco.infinitevideo.api.epg.EpgProgram;
import com.cisco.infinitevideo.commonlib.image.AsyncImageView;
import com.cisco.infinitevideo.commonlib.utils.BitmapUtils;
import com.cisco.infinitevideo.internal.AppConsts;
import com.evtato.lucasoiltv.android.AbstractLegacyActivity;
import com.evtato.lucasoiltv.android.App;
import com.evtato.lucasoiltv.android.CustomColorUtils;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.legacy.account.UserAccountActivity;
import com.welrino.template.ui.gallery.CardAdapter;
import com.welrino.template.ui.gallery.CardGallery;
import com.welrino.template.ui.misc.AdobePassBadge;
import com.welrino.template.ui.tv.fix.TvEllipsizedTextView;
import com.welrino.template.ui.tv.fix.WidgetMoreTextIndicator;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

public class FragmentDetailTV extends FragmentBase implements CardGallery.OnItemSelectedListener {

	/**
	 * In milliseconds, as ViewPropertyAnimator.setDuration expects, for fading the details page
	 * from alpha 0 to 1.
	 */
	private final static int FADE_IN_DURATION = 300;

	private TvEllipsizedTextView			descriptionTextView;
	private CardGallery						mCardGallery;
	/**
	 * Episodes of the season on screen; startPlayback plays from this set at mVideo's index, and
	 * the episode adapter reads this field on each call rather than keeping its own reference.
	 */
	private ContentSet						seasonEpisodes;
	/**
	 * Non-null only after setupEpisodes has seen episodic content; it then stays set even when
	 * mVideo is replaced by a single episode, and it switches focus, title and playback behaviour
	 * throughout.
	 */
	private Series							mSeries;
	/**
	 * Points at the episode list (listView1) or the season list (listView2), whichever is current;
	 * stays null for non-episodic content, which the key handlers check before using it.
	 */
	private ListView						epsiodeList;
	private View							detailsPage;
	private WidgetMoreTextIndicator			moreTextIndicator;
	private Button							loginButton, buyButton, playButton, favorties;
	/**
	 * Holder of the back button that returns from an episode list to the season list; its
	 * visibility tells the key handlers whether that button can take focus.
	 */
	private View leftButtonView;

	/**
	 * Gallery adapter for related clips; each card's width comes from its clip's thumbnail aspect
	 * code, so the gallery can lay out mixed card shapes in one row.
	 */
	private class RelatedCardAdapter extends CardAdapter {

		public RelatedCardAdapter(Context ctx, List<ContentSet> setArray) {
			super(ctx, setArray, true);
		}

		@SuppressLint("InflateParams") @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled card when one is given; new cards are inflated without a parent,
			// which the lint suppression above allows.
			View v = convertView;
			if( v == null ) {
				LayoutInflater vi = (LayoutInflater)mCtx.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
				v = vi.inflate( R.layout.detail_tv_related_gallery_card, null );
			}

			// Assumes every item in the related set is a MovieClip; any other type would fail this
			// cast.
			MovieClip video = (MovieClip)getItem( position );
			AsyncImageView iv = (AsyncImageView)v.findViewById( R.id.thumbnail );
			iv.setImageBitmapAsync( video );

			return v;
		}

		@Override
		public int getItemWidth(int index, int h) {
			int w = 0;

			if (index==-1) {
				w = 2 * h / 3;
			} else {
				MovieClip video = (MovieClip) this.getItem(index);
				int aspect = video.getThumbnailAspectRatio();
				// A spotlight clip with a usable, non-empty spotlight URL overrides its thumbnail
				// aspect with code 0, the widest card.
				if (video.isSpotlight()) {
					String spotUrl = video.getSpotlightUrl();
					if (spotUrl != null && !spotUrl.equalsIgnoreCase("null")) {	 // the literal string 'null' counts as no URL
						if (!spotUrl.isEmpty()) {
							aspect = 0;
						}
					}
				}
				// Multiplying before dividing keeps integer precision: with h = 180, codes 0, 1, 2
				// and 3 give 460, 320, 120 and 180; any other code leaves the width at 0.
				switch( aspect ) {
				case 0:
					w = h * 23 / 9;
					break;
				case 1:
					w = h * 16 / 9;
					break;
				case 2:
					w = h * 2 / 3;
					break;
				case 3:
					w = h;
					break;
				}
			}

			return w;
		}

	}

	public FragmentDetailTV() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// mRoot is the base class's root view; every later findViewById in this class looks it up
		// from here.
		mRoot =  inflater.inflate(R.layout.detail_tv_main_tv, container, false );
		this.descriptionTextView =  (TvEllipsizedTextView)mRoot.findViewById( R.id.detailDescription );

		playButton = (Button) mRoot.findViewById( R.id.detailBtnPlay );
		loginButton = (Button) mRoot.findViewById( R.id.detailBtnLogin );
		buyButton = (Button) mRoot.findViewById( R.id.detailBtnBuy );
		favorties = (Button) mRoot.findViewById( R.id.detailBtnQueue );
		leftButtonView = mRoot.findViewById( R.id.leftBtnHolder );
		// Loads the item's thumbnail through Picasso and, once loaded, blurs it (radius 12) into
		// the root background; load start and failure are ignored, so the layout's own background
		// stays.
		if (Channel.getInstance() != null) {
				Picasso.with(getActivity()).load(AsyncImageView.getVideoThumbnail(mVideo)).into(new Target() {
					@Override
					public void onPrepareLoad(Drawable placeHolderDrawable) {
					}

					@Override
					public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
						// The load finishes asynchronously; without this check the callback could
						// run after the fragment is detached, when getActivity() returns null.
						if (isAdded()) {
							Bitmap largeBmp = BitmapUtils.gaussianBlur(getActivity(), bitmap, 12.0f);
							BitmapDrawable bd = new BitmapDrawable(getActivity().getResources(),
									largeBmp);
							mRoot.setBackgroundDrawable(bd);
						}
					}

					@Override
					public void onBitmapFailed(Drawable errorDrawable) {
					}
				});
		}

		moreTextIndicator = (WidgetMoreTextIndicator) mRoot.findViewById(R.id.moreDescriptionWidget);
		// Same view as descriptionTextView; its focus state drives the more-text indicator.
		TvEllipsizedTextView tv = (TvEllipsizedTextView) mRoot.findViewById(R.id.detailDescription);
		tv.setAlpha(1.0f);
		tv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				moreTextIndicator.focused(hasFocus);
			}
		});
		// A scrolling movement method lets D-pad up and down scroll the description; handleDownKey
		// and handleUpKey dispatch to it first and move focus only when it does not consume the
		// key.
		tv.setMovementMethod(new ScrollingMovementMethod());
		tv.setFocusable(true);
		int color = getResources().getColor(R.color.tv_white);
		int more_descr_color = getResources().getColor(R.color.tv_more_description);
		moreTextIndicator.setup(more_descr_color, color, tv);
		// Initial focus goes to play; onResume asks again for non-series content, and
		// setupPlayButtons may move it to buy or login.
		playButton.requestFocus();
		playButton.setOnFocusChangeListener(mFocusChanged);
		loginButton.setOnFocusChangeListener(mFocusChanged);
		buyButton.setOnFocusChangeListener(mFocusChanged);
		AdobePassBadge.showAdobePassBadge(mRoot, getActivity(), true);

		mCardGallery = (CardGallery)mRoot.findViewById( R.id.relatedRow );

		detailsPage = mRoot.findViewById(R.id.detailPage);
		// Hidden until content is ready; onResume fades it in for non-episodic items and
		// setupEpisodes does so for series.
		detailsPage.setAlpha(0);

		return mRoot;
	}


	@Override
	public void onResume() {
		super.onResume();

		if (!mVideo.isEpisodic()) { // episodic content fades in once its episodes are set up
			detailsPage.animate().alpha(1).setDuration(FADE_IN_DURATION);
		}

		// On returning to a series, the episode views are rebuilt when the last-watched episode
		// differs from the selected row. For example, last watched id 42 with row id 40 rebuilds,
		// and id 0 never does. A season list has no items (its getItem returns null), so cs is
		// null there and the rebuild happens too.
		if (mSeries != null) {
			MovieClip cs = null;
			if( epsiodeList != null ) {
				cs = (MovieClip)epsiodeList.getSelectedItem();
			}
			if (mSeries.getLastWatchedEpisodeId() != 0 && (cs == null || cs.getId() != mSeries.getLastWatchedEpisodeId())) {
				setupEpisodes();
			}
		} else {
			Button btn = (Button)mRoot.findViewById( R.id.detailBtnPlay );
			btn.requestFocus();
		}
	}


	@Override
	protected void setupFavoriteButton() {
		super.setupFavoriteButton();

		// The favorites button appears only when the channel has a favorites system category;
		// otherwise its holder keeps its layout visibility and the button gets no listener.
		if (Channel.getInstance().getSystemCategory(Category.SYSCAT_FAVORITES) != null) {
			mRoot.findViewById(R.id.detailBtnQueueHolder).setVisibility(View.VISIBLE);

			favorties.setTypeface(App.getIconFont());
			// The label is a glyph in the app's icon font, not readable text.
			favorties.setText("3");
			favorties.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleQueue();
				}
			});
			// Colouring waits until the favorites list exists, because membership decides the
			// colour.
			if (mFavoriteList != null) {
				setupFavroteIconColor(favorties);
			}
			favorties.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// The shared focus handler runs first and the membership colour is applied
					// after it, so it is the last colour set on each focus change.
					mFocusChanged.onFocusChange(v, hasFocus);
					setupFavroteIconColor(favorties);
				}
			});
		}
	}

	/**
	 * Picks the selected or unselected colour from channel options keyed by membership, with
	 * resource colours as defaults; contains returns -1 when mVideo is not in the list.
	 */
	private void setupFavroteIconColor (TextView tv) {
		if (Channel.getInstance() != null) {
			boolean sel = (mFavoriteList != null && mFavoriteList.contains(mVideo) != -1);
			int c = Channel.getInstance().getOptionInt(sel ? "sel_tb_tc" : "unsel_tb_tc", sel ?
					tv.getContext().getResources().getColor(R.color.tv_selected_title_text) :
					tv.getContext().getResources().getColor(R.color.tv_unselected_title_text));
			tv.setTextColor(c);
		}
	}


	/**
	 * Override to add application billing functionality.
	 */
	@Override
	protected void setupPlayButtons(boolean doFocus) {
		// Focus is taken only for non-series content or when play already has focus, so refreshing
		// after an episode is selected leaves focus on the episode list.
		boolean focus = doFocus && (mSeries == null || playButton.hasFocus());
		super.setupPlayButtons(focus);
		((View)playButton.getParent()).setVisibility(View.GONE);
		// The play holder was just hidden, so each branch below shows only the control it needs;
		// entitlement is checked against the item's SKUs.
		boolean hasEntitlement = Channel.getInstance().hasEntitlement(mVideo.getSkus(false));
		boolean doABP = (Channel.getInstance().getOptionInt("add_app_billing", 0) == 1);
		// Option value 1 turns billing on, which gives three cases: entitled shows play, linked
		// but not entitled shows buy, and anything else shows login and possibly buy.
		if (doABP) {
			if (hasEntitlement) {
				enablePlayButtons(focus);
			} else if (AppConsts.isLinked()) {
				((View)playButton.getParent()).setVisibility(View.GONE);
				((View)buyButton.getParent()).setVisibility(View.VISIBLE);
				if (focus) {
					buyButton.requestFocus();
				}
				buyButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FragmentDetailTV.this.startPlayback();
					}
				});
			} else {
				((View)playButton.getParent()).setVisibility(View.GONE);
				((View)loginButton.getParent()).setVisibility(View.VISIBLE);
				CustomColorUtils.setTvButtonColor(loginButton, false);
				if (focus) {
					loginButton.requestFocus();
				}
				loginButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						((AbstractLegacyActivity) getActivity()).focusOnUserAccount(mVideo);
					}
				});
				CustomColorUtils.setTvButtonColor(buyButton, false);
				((View)buyButton.getParent()).setVisibility(View.VISIBLE);
				// When in-app login is forced and nobody is logged in, the buy button is hidden
				// again, leaving only login.
				if (AppConsts.forceInAppLogin() && !Channel.getInstance().hasLoggedIn()) {
					((View) buyButton.getParent()).setVisibility(View.GONE);
				} else {
					// The buy label is buy or subscribe depending on whether the item can be
					// purchased, and a click goes to startPlayback; this branch is skipped when an
					// entitlement text is configured.
					if (AppConsts.isCheckPlayButtonEntitlement() && !AppConsts.getPlayButtonEntitlementText().isEmpty() && !"null".equals(AppConsts.getPlayButtonEntitlementText())) {
						playButton.setText(AppConsts.getPlayButtonEntitlementText());
					} else {
						buyButton.setText(getString(mVideo.isAvailableForPurchase() ? R.string.buy : R.string.subscribe));
						buyButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								FragmentDetailTV.this.startPlayback();
							}
						});
					}
				}
				// The taller overview height leaves room for the login and buy rows.
				View ov = mRoot.findViewById(R.id.overview);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)ov.getLayoutParams();
				lp.height = (int)getResources().getDimension(R.dimen.detail_overview_height2);
				ov.requestLayout();
			}
		} else {
			enablePlayButtons(focus);
		}
	}

	/**
	 * Shows the plain play path and hides login and buy; episodic content gets no play button,
	 * since episodes are started from the list.
	 */
	private void enablePlayButtons (boolean doFocus) {
		((View)loginButton.getParent()).setVisibility(View.GONE);
		((View)buyButton.getParent()).setVisibility(View.GONE);
		if (!mVideo.isEpisodic()) {
			// Live channels and EPG programs are labelled "watch channel"; all other items are
			// labelled "play".
			if ((mVideo instanceof EpgChannel) || (mVideo instanceof EpgProgram)) {
				playButton.setText(getActivity().getResources().getString(R.string.watch_channel));
			} else {
				playButton.setText(getActivity().getResources().getString(R.string.play));
			}
			playButton.setEnabled(true);
			((View)playButton.getParent()).setVisibility(View.VISIBLE);
			if (doFocus) {
				playButton.requestFocus();
			}
			playButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FragmentDetailTV.this.startPlayback();
				}
			});
		} else {
			((View)playButton.getParent()).setVisibility(View.GONE);
		}
	}

	/**
	 * Adds the series title under the base metadata when in series mode and hides that line
	 * otherwise; favorites gets the unselected button colour each time.
	 */
	@Override
	protected void setupMeta() {
		super.setupMeta();
		//overviewholder
		View metaHolder = mRoot.findViewById(R.id.overviewHolder);
		metaHolder.setVisibility(View.VISIBLE);
		CustomColorUtils.setTvButtonColor(favorties, false);
		TextView mMetaSeries = (TextView)mRoot.findViewById(R.id.details_series_title);
		if(mSeries != null) {
			mMetaSeries.setVisibility(View.VISIBLE);
			mMetaSeries.setText(mSeries.getTitle());
			CustomColorUtils.setTvMetaColorTitle(mMetaSeries);

		} else {
			mMetaSeries.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills the episode list for one season, shows the episode's details when a row is selected
	 * and plays on click. showBack controls the back button to the season list.
	 */
	private void setUpSingleSeason (final View episodeRoot, final int index, boolean showBack) {

		// Set before the adapter exists; the adapter reads this field on every call, so any later
		// assignment changes what the list shows.
		this.seasonEpisodes = mSeries.getSeason(index);
		final ViewFlipper flipper = (ViewFlipper) episodeRoot.findViewById(R.id.viewflipper);
		// The play button itself, not just its holder, is hidden, because episodes are played from
		// the list.
		Button play = (Button)mRoot.findViewById( R.id.detailBtnPlay );
		play.setVisibility(View.GONE);

		TextView episodeName = (TextView)episodeRoot.findViewById(R.id.episodeName);

		if (mSeries.showSeasonLabel()) {
			episodeName.setText(seasonEpisodes.getLabel());
		} else {
			episodeName.setVisibility(View.GONE);
		}
		CustomColorUtils.setTvMetaColorTitle(episodeName);

		final ListView lv = (ListView)episodeRoot.findViewById(R.id.listView1);
		this.epsiodeList = lv;
		lv.setItemsCanFocus(true);
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// The border selector is drawn only while the list has focus; losing focus resets every
		// visible row's colour, and gaining it highlights the selected row again.
		lv.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				lv.setSelector(getActivity().getResources()
						.getDrawable(hasFocus ? R.drawable.white_rect_border : android.R.color.transparent));
				if (!hasFocus) {
					for (int ii=0; ii<lv.getChildCount(); ii++) {
						v = lv.getChildAt(ii);
						TextView et = (TextView) v.findViewById(R.id.episodeText);
						CustomColorUtils.setTvButtonColor(et, false);
					}
				} else {
					v = lv.getSelectedView();
					if (v != null) {
						TextView et = (TextView) v.findViewById(R.id.episodeText);
						CustomColorUtils.setTvButtonColor(et, true);
					}
				}
			}
		});

		lv.setAdapter(new BaseAdapter() {

			@Override
			public int getCount() {
				return seasonEpisodes.count();
			}

			@Override
			public Object getItem(int position) {
				return seasonEpisodes.item(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@SuppressLint("InflateParams") @SuppressWarnings("deprecation")
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				MovieClip mc = (MovieClip)getItem(position);
				View cv = convertView;
				if (cv == null) {
					LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					cv = li.inflate(R.layout.detail_tv_episodic_item_tv, null);
				}

				TextView tv = (TextView)cv.findViewById(R.id.episodeText);
				tv.setText(mc.getTitle());
				CustomColorUtils.setTvButtonColor(tv, false);

				return cv;
			}
		});

		lv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Selecting an episode reveals the hideable area and caps the description at 4
				// lines.
				View hideableView = mRoot.findViewById(R.id.hideable);
				hideableView.setVisibility(View.VISIBLE);
				descriptionTextView.setMaxLines(4);

				// The selected episode becomes mVideo, so meta and buttons describe it; focus
				// moves to a button only when the list does not hold focus.
				mVideo = (MovieClip)(parent.getAdapter().getItem(position));
				refreshSelf(!lv.hasFocus());

				// Only visible child rows exist, so all are reset before the selected row is
				// highlighted.
				for (int ii=0; ii<parent.getChildCount(); ii++) {
					View vv = parent.getChildAt(ii);
					TextView et = (TextView) vv.findViewById(R.id.episodeText);
					CustomColorUtils.setTvButtonColor(et, false);
				}

				TextView et = (TextView) view.findViewById(R.id.episodeText);
				CustomColorUtils.setTvButtonColor(et, true);
				}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		} );

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				// Plays from the selected episode, because selection has already set mVideo.
				FragmentDetailTV.this.startPlayback();
			}
		});

		// Selects the last-watched episode when it lies in this season, otherwise row 0. For
		// example, findEpisode giving (2, 5) selects row 5 in season 2 and row 0 in season 1.
		// Posting waits for the list to be laid out.
		if (seasonEpisodes.count() > 0) {
			int selectIndex = 0;
			Pair<Integer, Integer> pair = mSeries.findEpisode(mSeries.getLastWatchedEpisodeId());
			if (pair != null) {
				if (pair.first == index) {
					selectIndex = pair.second;
				}
			}
			final int fSelectIndex = selectIndex;
			lv.post(new Runnable() {
				@Override
				public void run() {
					lv.setSelection(fSelectIndex);
					lv.requestFocus();
				}
			});
		} else {
			// With an empty season only the metadata is refreshed; nothing is selected or focused.
			setupMeta();
		}

		// The back button leads to the season list, so it is only shown when there is one
		leftButtonView.setVisibility(showBack ? View.VISIBLE : View.GONE);
		// Back flips to the season list, makes it the current list, restores the series as mVideo
		// and refreshes without moving focus.
		Button b = (Button) episodeRoot.findViewById(R.id.leftButton);
		b.setOnFocusChangeListener(mFocusChanged);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flipper.setInAnimation(getActivity(), R.anim.view_prev_in);
				flipper.setOutAnimation(getActivity(), R.anim.view_prev_out);
				flipper.showPrevious();
				epsiodeList = (ListView)mRoot.findViewById(R.id.listView2);
				mVideo = mSeries;
				refreshSelf(false);
				leftButtonView.setVisibility(View.GONE);
			}
		});
		// Label glyph from the app's icon font.
		b.setTypeface(App.getIconFont());
		b.setText("6");
	}

	/**
	 * Season list on flipper child 0; clicking a season builds its episodes and slides to child 1.
	 * If the last-watched episode is found, its season opens at once.
	 */
	private void setUpMultiSeason (final View episodeRoot) {

		final ViewFlipper flipper = (ViewFlipper)episodeRoot.findViewById(R.id.viewflipper);
		flipper.setDisplayedChild(0);

		final ListView lvs = (ListView)episodeRoot.findViewById( R.id.listView2 );
		this.epsiodeList = lvs;
		lvs.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				lvs.setSelector(getActivity().getResources()
						.getDrawable(hasFocus ? R.drawable.white_rect_border : android.R.color.transparent));
				if (!hasFocus) {
					for (int ii=0; ii<lvs.getChildCount(); ii++) {
						v = lvs.getChildAt(ii);
						TextView et = (TextView) v.findViewById(R.id.seasonText);
						CustomColorUtils.setTvButtonColor(et, false);
					}
				} else {
					v = lvs.getSelectedView();
					// Reselecting the same position on focus gain redraws the selection so the
					// highlighted season stays in step.
					int pos = lvs.getSelectedItemPosition();
					if (v != null) {
						TextView et = (TextView) v.findViewById(R.id.seasonText);
						CustomColorUtils.setTvButtonColor(et, true);
						lvs.setSelection(pos);
					}
				}
			}
		});
		lvs.setAdapter(new BaseAdapter() {

			@Override
			public int getCount() {
				return mSeries.getSeasonCount();
			}

			@Override
			public Object getItem(int position) {
				// Seasons are fetched from mSeries by position instead, so getSelectedItem on this
				// list always yields null.
				return null;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@SuppressLint("InflateParams") @Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ContentSet cs = mSeries.getSeason(position);

				View cv = convertView;
				if (cv == null) {
					LayoutInflater li = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					cv = li.inflate(R.layout.detail_tv_episodic_season, null);
				}

				TextView st = (TextView)cv.findViewById(R.id.seasonText);
				st.setText(cs.getLabel());
				CustomColorUtils.setTvButtonColor(st, false);
				return cv;
			}
		});
		lvs.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,final int index, long id) {
				// The episode list is built before the flip; once the slide-in ends, focus goes to
				// the episodes and the last-watched row in this season, or row 0, is selected.
				setUpSingleSeason(episodeRoot, index, true);

				flipper.setInAnimation(getActivity(), R.anim.view_next_in);
				flipper.setOutAnimation(getActivity(), R.anim.view_next_out);

				flipper.getInAnimation().setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {}

					@Override
					public void onAnimationRepeat(Animation animation) {}

					@Override
					public void onAnimationEnd(Animation animation) {
						Button b = (Button)episodeRoot.findViewById(R.id.leftButton);
						final ListView lv = (ListView)episodeRoot.findViewById( R.id.listView1 );
						if (lv.getCount() > 0) {
							b.clearFocus();
							lv.requestFocus();
							Pair<Integer, Integer> pair = mSeries.findEpisode(mSeries.getLastWatchedEpisodeId());
							if (pair != null && pair.first == index) {
								lv.setSelection(pair.second);
							} else {
								lv.setSelection(0);
							}
						}
					}
				});
				flipper.showNext();
			}
		});
		lvs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int index, long id) {
				for (int ii=0; ii<parent.getChildCount(); ii++) {
					View v = parent.getChildAt(ii);
					TextView et = (TextView) v.findViewById(R.id.seasonText);
					CustomColorUtils.setTvButtonColor(et, false);
				}
				TextView et = (TextView) view.findViewById(R.id.seasonText);
				CustomColorUtils.setTvButtonColor(et, true);
				// Tracks the highlighted season in the shared field, which the episode adapter and
				// startPlayback read.
				seasonEpisodes = mSeries.getSeason(index);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// The first check guards against an index past the last season; when it holds, the season
		// is opened directly, skipping the season list.
		Pair<Integer, Integer> pair = mSeries.findEpisode(mSeries.getLastWatchedEpisodeId());
		if (pair != null) {
			if (pair.first < mSeries.getSeasonCount()) {
				int index = pair.first;
				setUpSingleSeason(episodeRoot, index, true);
				flipper.showNext();
			}
		}
	}

	/**
	 * Sets mSeries from mVideo only when mVideo is episodic, so a rebuild from onResume while an
	 * episode is shown keeps the earlier series.
	 */
	@Override
	protected void setupEpisodes() {
		if (mVideo.isEpisodic()) {
			mSeries = (Series)mVideo;
		}

		if( mSeries != null ) {
			View metaHolderView = mRoot.findViewById(R.id.meta);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) metaHolderView.getLayoutParams();
			// Narrows the meta column to make room for the episode column.
			lp.width = (int) getActivity().getResources().getDimension(R.dimen.detail_overview_meta_width);
			View overviewHolder = mRoot.findViewById(R.id.overview);
			overviewHolder.requestLayout();

			View episodeRoot =  mRoot.findViewById(R.id.episode);
			episodeRoot.setVisibility(View.VISIBLE);

			// Fewer than two seasons shows the episode page directly with no back button;
			// otherwise the season list is used, and epsiodeList may already point to an episode
			// list if setUpMultiSeason opened the last-watched season.
			if (mSeries.getSeasonCount() < 2) {
				ViewFlipper flipper = (ViewFlipper) episodeRoot.findViewById(R.id.viewflipper);
				flipper.setDisplayedChild(1);
				setUpSingleSeason(episodeRoot, 0, false);
			} else {
				setUpMultiSeason(episodeRoot);
				epsiodeList.requestFocus();
				epsiodeList.setSelection(0);
			}

			detailsPage.animate().alpha(1).setDuration(FADE_IN_DURATION);
		} else {
			// Non-episodic content: the play button starts playback directly
			final Button play = (Button)mRoot.findViewById(R.id.detailBtnPlay);
			play.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Disabling the button after the first click stops a second playback request
					// while progress is shown.
					FragmentDetailTV.this.showProgress("", "");
					play.setEnabled(false);
					FragmentDetailTV.this.startPlayback();
				}
			});
		}
	}

	/**
	 * Routes D-pad keys to the handlers below, which always report the key as consumed; play keys
	 * start playback, back finishes the activity, and any other key is left to the caller.
	 */
	@Override
	public boolean contentKeyEventHandler(KeyEvent keyEvent) {
		boolean consumed = true;

		int code = keyEvent.getKeyCode();

		switch( code ) {
		case KeyEvent.KEYCODE_DPAD_DOWN:
			consumed = handleDownKey(keyEvent);
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			consumed = handleUpKey(keyEvent);
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			consumed = handleLeftKey(keyEvent);
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			consumed = handleRightKey(keyEvent);
			break;
		case KeyEvent.KEYCODE_MEDIA_PLAY:
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			this.startPlayback();
			break;
		case KeyEvent.KEYCODE_BACK:
			getActivity().finish();
			break;
		default:
			consumed = false;
			break;
		}

		return consumed;
	}

	/**
	 * Moves focus rightward: from the buttons to the description (when ellipsized), favorites or
	 * the episode list, then from the description and from favorites onward. In the gallery the
	 * key goes to the gallery unless the last card is selected.
	 */
	private boolean handleRightKey(KeyEvent keyEvent) {
		boolean lostFocus = false;
		boolean buttonsFocus = playButton.hasFocus() || loginButton.hasFocus() || buyButton.hasFocus();
		if (buttonsFocus) {
			if (descriptionTextView.hasEllipses()) {
				lostFocus = descriptionTextView.requestFocus();
			} else if (mRoot.findViewById(R.id.detailBtnQueueHolder).getVisibility() == View.VISIBLE) {
				lostFocus = favorties.requestFocus();
			} else if (epsiodeList != null && !epsiodeList.hasFocus()) {
				lostFocus = epsiodeList.requestFocus();
			}
		}
		if (!lostFocus && descriptionTextView.hasFocus()) {
			if (mRoot.findViewById(R.id.detailBtnQueueHolder).getVisibility() == View.VISIBLE) {
				lostFocus = favorties.requestFocus();
			} else if (epsiodeList != null && !epsiodeList.hasFocus() && epsiodeList.getVisibility() == View.VISIBLE) {
				lostFocus = epsiodeList.requestFocus();
			}
		}
		if (!lostFocus && favorties.hasFocus() &&  epsiodeList != null) {
			lostFocus = epsiodeList.requestFocus();
		}
		if (!lostFocus) { // now we are on the bottom row if any
			View gallery = mRoot.findViewById(R.id.related);
			if (gallery.getVisibility() == View.VISIBLE && mCardGallery.hasFocus()) {
				// With 5 cards and card 4 selected, 4 + 1 < 5 fails, so the key acts as up and
				// leaves the gallery.
				if (mCardGallery.getSelectedItem() + 1 < mCardGallery.getAdapter().getCount()) {
					mCardGallery.dispatchKeyEvent(keyEvent);
				} else {
					// At the last card: move focus up
					handleUpKey(new KeyEvent(keyEvent.getAction(), KeyEvent.KEYCODE_DPAD_UP));
				}
			}
		}
		return true;
	}

	/**
	 * Moves focus leftward; left on the buttons does nothing. hr is true when the episode column
	 * (list or back button) holds focus.
	 */
	private boolean handleLeftKey(KeyEvent keyEvent) {
		boolean lostFocus = false;
		boolean buttonsFocus = playButton.hasFocus() || loginButton.hasFocus() || buyButton.hasFocus();
		if (buttonsFocus) {
			lostFocus = true; // do nothing
		}
		boolean hr = (epsiodeList != null && (epsiodeList.hasFocus() || leftButtonView.hasFocus()));
		if (hr) {
			if (mRoot.findViewById(R.id.detailBtnQueueHolder).getVisibility() == View.VISIBLE) {
				lostFocus = favorties.requestFocus();
			}
		}
		// From the description, or from episodes or favorites when the description cannot take
		// focus, goes to the first visible of login, buy, play or the related gallery.
		if (!lostFocus && (descriptionTextView.hasFocus() || (hr && !descriptionTextView.hasEllipses()) || (favorties.hasFocus() && !descriptionTextView.hasEllipses()))) {
			if (((View)loginButton.getParent()).getVisibility() == View.VISIBLE) {
				lostFocus = loginButton.requestFocus();
			} else if (((View)buyButton.getParent()).getVisibility() == View.VISIBLE) {
				lostFocus = buyButton.requestFocus();
			} else if (((View)playButton.getParent()).getVisibility() == View.VISIBLE && playButton.getVisibility() == View.VISIBLE) {
				lostFocus = playButton.requestFocus();
			} else if (mRoot.findViewById(R.id.related).getVisibility() == View.VISIBLE) {
				lostFocus = mCardGallery.requestFocus();
			}
		}
		if (!lostFocus && favorties.hasFocus() && descriptionTextView.hasEllipses()) {
			lostFocus = descriptionTextView.requestFocus();
		}
		if (!lostFocus && hr && descriptionTextView.hasEllipses()) {
			lostFocus = descriptionTextView.requestFocus();
		}

		if (!lostFocus && mCardGallery.hasFocus()) {
			mCardGallery.dispatchKeyEvent(keyEvent);
		}
		return true;
	}

	/**
	 * Order matters: the description scrolls first, then the episode list moves its selection,
	 * then login goes to buy and favorites goes to the description, and only then does focus fall
	 * to the gallery.
	 */
	private boolean handleDownKey(KeyEvent keyEvent) {
		boolean consumed = false;
		if (descriptionTextView.hasFocus()) {
			consumed = descriptionTextView.dispatchKeyEvent(keyEvent);
		}
		if (!consumed && epsiodeList != null) {
			if (epsiodeList.hasFocus()) {
				consumed = epsiodeList.dispatchKeyEvent(keyEvent);
			} else if (leftButtonView.hasFocus()) {
				consumed = epsiodeList.requestFocus();
			}
		}
		if (!consumed && loginButton.hasFocus() && ((View)buyButton.getParent()).getVisibility() == View.VISIBLE) {
			consumed = true;
			buyButton.requestFocus();
		}
		if (!consumed && favorties.isFocused() && descriptionTextView.hasEllipses()) {
			// move focus from the favorite button to the description
			consumed = descriptionTextView.requestFocus();
		}
		if (!consumed && mRoot.findViewById(R.id.related).getVisibility() == View.VISIBLE && !mCardGallery.hasFocus()) {
			mCardGallery.requestFocus();
		}
		return true; // We default to always consume the down event
	}

	/**
	 * The description scrolls until it can't and then passes focus to favorites; an episode list
	 * at its top passes focus to the back button, buy goes up to login, and the gallery hands
	 * focus to the first available control above it.
	 */
	private boolean handleUpKey(KeyEvent keyEvent) {
		boolean consumed = false;

		if (descriptionTextView.hasFocus()) {
			consumed = descriptionTextView.dispatchKeyEvent(keyEvent);
			if (!consumed) {
				if (!favorties.hasFocus()) {
					favorties.requestFocus();
				}
			}
			// Up inside the description is always consumed, so no later branch runs.
			consumed = true;
		}
		if (!consumed && epsiodeList != null && epsiodeList.hasFocus()) {
			consumed = epsiodeList.dispatchKeyEvent(keyEvent);
			if (!consumed) { // let's inherit focus from episodelist so we don't have to handle it at individual level
				if (leftButtonView.getVisibility() == View.VISIBLE) {
					leftButtonView.requestFocus();
				}
			}
		}
		if (!consumed && buyButton.hasFocus() && ((View)loginButton.getParent()).getVisibility() == View.VISIBLE) {
			consumed = true;
			loginButton.requestFocus();
		}
		if (!consumed && mCardGallery.hasFocus()) {
			// need to inherit focus
			if (((View)buyButton.getParent()).getVisibility() == View.VISIBLE) {
				buyButton.requestFocus();
			} else if (((View)loginButton.getParent()).getVisibility() == View.VISIBLE) {
				loginButton.requestFocus();
			} else if (playButton.getVisibility() == View.VISIBLE) {
				playButton.requestFocus();
			} else if (descriptionTextView.hasEllipses()) {
				descriptionTextView.requestFocus();
			} else if (epsiodeList != null) {
				epsiodeList.requestFocus();
			}
		}
		return true; // We default to always consume the up event
	}


	@Override
	public void toggleQueue() {
		// The changed flag is set before the request, so it is set even if the request fails or
		// the user is sent to log in.
		App.setFavoriteListChanged(true);

		// Without a login or a loaded favorites list, the user account screen opens instead.
		if (Channel.getInstance().hasLoggedIn() && mFavoriteList != null) {
			if (mFavoriteList.contains(mVideo) != -1) {
				this.showProgress("", getString(R.string.remove_from_queue));

				// Removal is asynchronous; the callback checks isAdded before touching views, and
				// a failure only dismisses the progress.
				mFavoriteList.remove( mVideo, new Channel.OnRemoteResultListener() {

					@Override
					public void onResult(OmsObj result, final Exception fatal) {
						if (isAdded()) {
							dismissProgress();

							if (OmsObj.isApiSuccess(result)) {
								setupFavroteIconColor(favorties);
								Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.toast_removed_from_favorites), Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
			} else {
				this.showProgress("", getString(R.string.add_to_queue));

				mFavoriteList.add( mVideo, new Channel.OnRemoteResultListener() {

					@Override
					public void onResult(OmsObj set, final Exception fatal) {
						if (isAdded()) {
							dismissProgress();

							if (OmsObj.isApiSuccess(set)) {
								setupFavroteIconColor(favorties);
								Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.toast_added_to_favorites), Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
			}
		} else {
			Intent intent = new Intent(getActivity(), UserAccountActivity.class);
			getActivity().startActivity(intent);
		}
	}

	/**
	 * The gallery appears only when the related set has items; the single set is wrapped in a list
	 * because the adapter takes a list of sets.
	 */
	@Override
	protected void setupRelated() {
		ContentSet cs = mVideo.getSetRelated();
		if (cs != null && cs.count() > 0) {
			ArrayList<ContentSet> setArray = new ArrayList<ContentSet>();
			setArray.add(cs);

			View relatedRoot =  mRoot.findViewById(R.id.related);
			relatedRoot.setVisibility(View.VISIBLE);

			RelatedCardAdapter adapter = new RelatedCardAdapter(getActivity(), setArray);
			mCardGallery.setOnItemSelectedListener(this);
			mCardGallery.setAdapter( adapter );
			mCardGallery.supressDetailView();
			mCardGallery.setShrinkRation(1.0f);
			mCardGallery.setInitLeftMarin(0);
			mCardGallery.selectItem(0);
			// The selected card's overlay is visible only while the gallery has focus.
			mCardGallery.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					View xx = mCardGallery.getSelectedView();
					if (xx != null) {
						View mOverlay = xx.findViewById(R.id.overlay);
						mOverlay.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
					}
				}
			});
		}
	}

	//////////////////////////////////
	// CardGallery interfaces
	@Override
	public void onItemSelected(int position, MovieClip video) {
		// Hides the overlay on every card and shows it on the new selection only while the gallery
		// has focus, then shows that clip's title.
		ViewGroup root = (ViewGroup)mCardGallery.getCardParent();
		for (int ii=0; ii< root.getChildCount(); ii++) {
			View mOverlay= root.getChildAt(ii).findViewById(R.id.overlay);
			mOverlay.setVisibility(View.GONE);
		}
		View xx = mCardGallery.getSelectedView();
		if (xx != null && mCardGallery.hasFocus()) {
			View mOverlay = xx.findViewById(R.id.overlay);
			mOverlay.setVisibility(View.VISIBLE);
		}
		TextView tv = (TextView) mRoot.findViewById(R.id.related).findViewById(R.id.relatedTitle);
		tv.setText(video.getTitle());
	}

	@Override
	public void onItemDeleteClicked(int position, MovieClip video) {

	}

	/**
	 * Play keys start playback of this screen's item, not the clicked card; any other key opens
	 * the clicked clip's own detail screen.
	 */
	@Override
	public void onItemClicked(int position, MovieClip video, int keyCode) {
		if( keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE ||
				keyCode == KeyEvent.KEYCODE_MEDIA_PLAY ) {
			this.startPlayback();
		} else {
			App.startDetail(getActivity(), video);
		}
	}

	@Override
	public void onOverScrolled(int direction) {
	}
	//
	// End CardGallery interfaces
	///////////////////////////////////////

	private void refreshSelf(boolean doFocus) {
		// Re-runs metadata and button setup after mVideo changes.
		setupMeta();
		this.setupPlayButtons(doFocus);
	}

	/**
	 * A series plays seasonEpisodes from mVideo's index, so playback can go on to the next
	 * episodes; anything else plays mVideo alone.
	 */
	private void startPlayback() {
		if (mSeries != null) {
			int i = seasonEpisodes.find(mVideo);
			App.startVideos(getActivity(), seasonEpisodes, i, false, true);
		} else {
			this.startVideo(this, mVideo);
		}
	}
}
