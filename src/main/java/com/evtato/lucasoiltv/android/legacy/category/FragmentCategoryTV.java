/*
 * Shows one category on a TV screen as a fading card gallery of its videos. When the category has
 * sub categories, a horizontal menu bar of them sits above the cards. showCategory picks between
 * these two layouts. A menu bar selection goes through loadSubCategory, whose result reaches
 * onCategoryFetched, which rebuilds the gallery from the spotlight and content sets and appends
 * more pages on over-scroll. contentKeyEventHandler sends remote keys to the gallery, the menu bar
 * or the drawer according to mCardsHasFocus, which toggleBetweenSubCatsAndCards keeps in step with
 * the visible labels. Clicking a sub category animates its label and then opens a new
 * CategoryActivity for it.
 */
package com.evtato.lucasoiltv.android.legacy.category;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.FloatEvaluator;
import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.commonlib.AppHeartbeat;
import com.cisco.infinitevideo.commonlib.utils.ErrorUtils;
import com.cisco.infinitevideo.internal.AppConsts;
import com.evtato.lucasoiltv.android.AbstractLegacyActivity;
import com.evtato.lucasoiltv.android.App;
import com.evtato.lucasoiltv.android.CustomColorUtils;
import com.evtato.lucasoiltv.android.R;
import com.welrino.template.ui.gallery.CardAdapter;
import com.welrino.template.ui.gallery.CardGallery;
import com.welrino.template.ui.gallery.CardGalleryUtils;
import com.welrino.template.ui.misc.AdobePassBadge;
import com.welrino.template.ui.misc.TextHorizontalMenuBar;
import com.welrino.template.ui.tv.fix.TvFixTextView;

import java.util.ArrayList;
import java.util.List;

public class FragmentCategoryTV extends FragmentBase implements AppHeartbeat.OnAppHeartbeatListner {
	/**
	 * Duration in milliseconds of the gallery and menu bar fades.
	 */
	private final static int ANIMATION_DURATION = 500;
	private TextHorizontalMenuBar mCatMenuBar;

	 /**
	  * Set while a next-page request started by an over-scroll is pending, so further over-scroll
	  * callbacks start no second request; cleared when the result arrives, whether or not it
	  * succeeded.
	  */
	 Boolean isOverScrollHandled= false;
	 /**
	  * Last sub category passed to loadSubCategory; results for any other sub category are
	  * dropped, and a change of it makes the gallery reset its position.
	  */
	 private Category mSubCategory = null;
	CardGallery mCardGallery = null;

	/**
	 * Sets shown in the gallery, in order: the spotlight set when that option is on, then the
	 * category's content set, then each page appended on over-scroll. Only the last entry is asked
	 * for a next page.
	 */
	ArrayList  <ContentSet> mCategoryMovieSet = null;
	/**
	 * True when remote keys drive the card gallery, false when they drive the sub category menu
	 * bar.
	 */
	private boolean mCardsHasFocus = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.category_tv_main, container, false);
         // With no channel instance the inflated layout is returned as is, before any view lookup
         // or listener setup.
         if(Channel.getInstance()==null){
                 return mRoot;
         }
		mCatMenuBar = (TextHorizontalMenuBar) mRoot.findViewById(R.id.horizontalScrollView1);
		mCatMenuBar.init();
		mCardGallery = (CardGallery) mRoot.findViewById(R.id.gridRow);
		// The gallery starts fully transparent and fades in once onCategoryFetched gives it an
		// adapter.
		mCardGallery.setAlpha(0.0f);
		setupVirtualKeypad();
		super.onCreateView(inflater, container, savedInstanceState);

		AdobePassBadge.showAdobePassBadge(mRoot, getActivity(), true);

		// The category to show comes from the "category" parcelable argument and is reported as a
		// screen view at once.
		mCurrCategory = getArguments().getParcelable("category");
		Channel.getInstance().postScreenTrack(mCurrCategory);
		
		// When the hosting activity's intent carries extras (see needSpecialHandling),
		// unlockDrawer is called with false and focus is moved from the menu to the content.
		if (needSpecialHandling()) {
			AbstractLegacyActivity activity =
				(AbstractLegacyActivity) getActivity();
			activity.unlockDrawer(false);

			toggleBetweenMenuAndContent(false);
		}

		return mRoot;
	}

	/**
	 * Finds the gallery set holding a clip by comparing ids across every item of every set,
	 * casting each item to MovieClip; returns null when no set holds it.
	 */
	ContentSet getSet(MovieClip clip){
		for (ContentSet contentSet: mCategoryMovieSet){
			for (int i=0 ; i < contentSet.count(); i++){
				MovieClip mv = (MovieClip)contentSet.item(i);
				if(mv.getId()==clip.getId()){
					return contentSet;
				}
			}
		}
		return null;
	}

	/**
	 * Rebuilds the gallery for a loaded category. A true resetPosition selects from the start and
	 * reports the category as a screen view; false keeps the previous selection when it still
	 * fits.
	 */
	private void onCategoryFetched(final Category category,
		boolean resetPosition) {
		// Read before the adapter is replaced so the selection can be restored afterwards.
		int oldSelectedItem = mCardGallery.getSelectedItem();
		mCatMenuBar.setCurrentItem(category);

		// The prompt reflects the sub categories of mCurrCategory, not of the category passed in,
		// and is changed only while the drawer is closed.
		if (!isDrawerOpen()) {
            ContentSet set = mCurrCategory.getCategorySet(false);
            boolean hasSubCat = (set != null && set.count() > 0);
            mCatMenuBar.showPrompt(hasSubCat);
		}

	   ContentSet set = category.getContentSet();
		mCategoryMovieSet = new ArrayList();
        // The "show_spotlight" option defaults to 1, and only the value 1 puts the spotlight set
        // first and passes it to removeContent on the content set.
        int spotlightItems = Channel.getInstance().getOptionInt("show_spotlight",1);

			if (spotlightItems == 1){
				ContentSet spotlightSet = category.getSpotlightSet();
				mCategoryMovieSet.add(spotlightSet);
				set.removeContent(spotlightSet);
			}
          mCategoryMovieSet.add(set);

		CardGalleryUtils.clearMeta(mRoot);
		// The adapter holds the same list object, so pages appended to it later show up after
		// notifyDataSetChanged.
		final CardAdapter adapter = new CardAdapter(getActivity(),
			mCategoryMovieSet, category.showCategoryAssetTitles());

        mCardGallery.setOnItemSelectedListener(new CardGallery.OnItemSelectedListener() {
			@Override
			public void onItemSelected(int position, MovieClip video) {
				// Selection callbacks may arrive after the fragment is detached; the meta area is
				// updated only while an activity is attached.
				if (FragmentCategoryTV.this.getActivity() != null) {
					CardGalleryUtils.onItemSelected(mRoot,
						mCardGallery.getAdapter().getCount(), position,
						video, mCardsHasFocus);
				}
			}

			@Override
			public void onItemDeleteClicked(int position, MovieClip video) {
			}

			@Override
			public void onItemClicked(int position,	final MovieClip video, int keyCode) {
				// Episodic clips open the detail screen. Spotlight clips load extra data and then
				// play. Other clips play the loaded MovieClip when autoplay is on, the key is a
				// media play key or the App flag is set; otherwise the detail screen opens.
				if(video.isEpisodic()){
					App.startDetail(getActivity(), video);
				} else if(video.isSpotlight()){
                    video.loadAdditionData(new Channel.OnRemoteResultListener() {
                        @Override
                        public void onResult(OmsObj obj, Exception fatal) {
							if (getActivity() != null && OmsObj.isApiSuccess(obj)) {
								com.evtato.lucasoiltv.android.legacy.detail.FragmentBase.startVideo(FragmentCategoryTV.this,
									video);
                            }
                        }
                    });
				} else if (AppConsts.isDoAutoplay() || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY ||  keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
					|| App.isNfl()) {
                   video.loadAdditionData(new Channel.OnRemoteResultListener() {
                       @Override
                       public void onResult(OmsObj obj, Exception fatal) {
                           if (OmsObj.isApiSuccess(obj) && obj instanceof MovieClip) {
                               com.evtato.lucasoiltv.android.legacy.detail.FragmentBase.startVideo(FragmentCategoryTV.this,
                                       (MovieClip) obj);
                           }
                       }
                   });
                    } else {
					App.startDetail(getActivity(), video);
				}
			}

			@Override
			public void onOverScrolled(final int position) {
				if (mCategoryMovieSet.size() == 0) {
					return;
				}
				// Pages are appended at the end, so only the last set can page further. With
				// [spotlight, content], an over-scroll asks content for its next page; that page
				// becomes the third entry, and the next over-scroll asks it.
				final ContentSet set =	mCategoryMovieSet.get(mCategoryMovieSet.size()-1);

				if (set.hasNext() && !isOverScrollHandled) {
					showProgress("", getString(R.string.retrieve_more_videos));
					isOverScrollHandled = true;
					set.getNextPage(new Channel.OnRemoteResultListener() {
						@Override
						public void onResult(OmsObj obj, Exception fatal) {
							// On failure nothing is added, but the progress dialog and the flag
							// are still cleared so a later over-scroll can try again.
							if (OmsObj.isApiSuccess(obj)){
                                mCategoryMovieSet.add((ContentSet)obj);
								adapter.notifyDataSetChanged();
							}

							dismissProgress();
							isOverScrollHandled = false;
						}
					});
				}
			}
		});

		mCardGallery.setAdapter(adapter);
		mCardGallery.animate().alpha(1.0f).setDuration(ANIMATION_DURATION)
			. start();

		// Selection is touched only when sets exist and either the intent has extras or something
		// was selected before. It resets when asked, when nothing was selected, or when the old
		// index is past the new count (old 12, new count 10). Otherwise the old index is restored,
		// but only while the cards have focus.
		if (mCategoryMovieSet.size() > 0 && (needSpecialHandling() || oldSelectedItem >= 0)) {
			if (resetPosition || oldSelectedItem < 0 ||
				oldSelectedItem >= adapter.getCount())
			{
				mCardGallery.resetSelectedItem();
			} else if (mCardsHasFocus) {
				mCardGallery.selectItem(oldSelectedItem, false);
			}
		}

		View noVideoPrompt = mRoot.findViewById(R.id.noVideoPrompt);
		// The no-video prompt is visible only when the gallery list is empty.
		if (mCategoryMovieSet.size() == 0) {
			noVideoPrompt.setVisibility(View.VISIBLE);
		} else {
			noVideoPrompt.setVisibility(View.INVISIBLE);
		}

		if (resetPosition) {
			// track the switched category.
			Channel.getInstance().postScreenTrack(category);
		}
	}

	@Override
	protected void showCategory() {
        ContentSet set = mCurrCategory.getCategorySet(false);
        boolean hasSubCat = (set != null && set.count() > 0);

		View physicalView = mRoot.findViewById(R.id.physical);
		physicalView.setVisibility(View.VISIBLE);
		mRoot.findViewById(R.id.anim).setVisibility(View.INVISIBLE);

		// Cards start with focus only when there are no sub categories; loadCategoryMenuBar later
		// sets the flag to true again.
		mCardsHasFocus = !hasSubCat;
		toggleBetweenMenuAndContent(isDrawerOpen());

		String label = mCurrCategory.getLabel();
		TextView labelView = (TextView) mRoot.findViewById(R.id.category);
		labelView.setText(label);
		mCatMenuBar.reset();

        if(!hasSubCat) {
            onCategoryFetched(mCurrCategory, false);
            mCatMenuBar.setVisibility(View.GONE);
        } else {
            mCatMenuBar.setVisibility(View.VISIBLE);

            ValueAnimator alphaAnim =
                    ValueAnimator.ofFloat(0.0f, 1.0f);
            alphaAnim.setEvaluator(new FloatEvaluator());
            alphaAnim.setInterpolator(new LinearInterpolator());
            alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mCatMenuBar.setAlpha((Float) animation.getAnimatedValue());
                }
            });

            alphaAnim.setDuration(ANIMATION_DURATION);
            alphaAnim.start();

            mCatMenuBar.setOnItemSelectedListener(
                    new TextHorizontalMenuBar.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(
                                int position) {
                            // Selecting a menu item fades the current cards out and shows
                            // progress; onCategoryFetched fades the new cards back in.
                            mCardGallery.animate().
                                     setDuration(ANIMATION_DURATION).alpha(0.0f).start();

                            showProgress("", getString(R.string.retrieving));
                            // Menu positions count only non-system sub categories, so the position
                            // is mapped back through visibleSubCategory.
                            Category cat = visibleSubCategory(mCurrCategory.getCategorySet(false), position);
                            loadSubCategory(cat, false);
                        }

                        @Override
                        public void onItemClicked(final int position) {
                            // Once the label animation's last phase ends, a new CategoryActivity
                            // is started with the clicked sub category as its "category" extra,
                            // looked up in the set captured when showCategory ran.
                            adjustAnimation(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    Category category = visibleSubCategory(set, position);
                                    Intent intent = new Intent(getActivity(), CategoryActivity.class);
                                    Bundle args = new Bundle();
                                    args.putParcelable("category", category);
                                    intent.putExtras(args);
                                    getActivity().startActivity(intent);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                }
                            });
                        }
                    });

            loadCategoryMenuBar(mCurrCategory);
        }
	}

	@Override
	protected boolean needSpecialHandling() {
		return getActivity().getIntent().getExtras() != null;
	}

	@Override
	public boolean contentKeyEventHandler(KeyEvent event) {
		boolean handled = true;
		switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_MENU:
				doDrawer(!isDrawerOpen());
				break;

			// Left on the first card opens the drawer and resets the gallery selection. Left on
			// the first menu item opens the drawer. Otherwise the focused widget moves left.
			case KeyEvent.KEYCODE_DPAD_LEFT:
				if (!isDrawerOpen()) {
					if (mCardsHasFocus) {
						if (mCardGallery.getSelectedItem() > 0) {
							handled = mCardGallery.onKeyDown(event.getKeyCode(), event);
						} else {
							doDrawer(true);
							mCardGallery.resetSelectedItem();
						}
					} else if (mCatMenuBar.getSelectedItem() > 0) {
						handled = mCatMenuBar.onKeyDown(event.getKeyCode(), event);
					} else {
						doDrawer(true);
					}
				} else {
					handled = false;
				}
				break;

			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if (!isDrawerOpen()) {
					if (mCardsHasFocus) {
						handled = mCardGallery.onKeyDown(event.getKeyCode(), event);
					} else {
						// The gallery selection is reset before the menu bar moves, because moving
						// changes the sub category and so the cards.
						mCardGallery.resetSelectedItem();
						handled = mCatMenuBar.onKeyDown(event.getKeyCode(), event);
					}
				}
				break;

			case KeyEvent.KEYCODE_DPAD_UP:
				if (!isDrawerOpen()) {
					// Gives the cards focus when the menu bar is hidden, and the menu bar
					// otherwise. With the bar visible the argument is false, so the menu gets
					// focus.
					toggleBetweenSubCatsAndCards(mCatMenuBar.getVisibility() == View.GONE);
				}
				break;

			case KeyEvent.KEYCODE_DPAD_DOWN:
                AbstractLegacyActivity activity = 
                    (AbstractLegacyActivity) getActivity();
				// Down acts only while the menu bar has focus and no progress dialog is showing,
				// so it does nothing while a sub category loads; it then moves focus to the cards.
				if (!isDrawerOpen() && !mCardsHasFocus &&
                                       !activity.isProgressShowing()) {
					toggleBetweenSubCatsAndCards(mCatMenuBar.getVisibility() != View.GONE);
				}
				break;

			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_MEDIA_PLAY:
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				// Select and play keys go to whichever widget has focus.
				handled = mCardsHasFocus ?
						 mCardGallery.onKeyDown(event.getKeyCode(), event) :
						 mCatMenuBar.onKeyDown(event.getKeyCode(), event);
				break;

			default:
				handled = false;
				break;
		}

		return handled;
	}

	/**
	 * The on-screen buttons build key-down events and send them straight to the gallery, bypassing
	 * contentKeyEventHandler, so they act on the cards even while the menu bar has focus.
	 */
	private void setupVirtualKeypad() {
		Button leftButton = (Button) mRoot.findViewById(R.id.virtLeft);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT);
				mCardGallery.onKeyDown(event.getKeyCode(), event);
			}
		});

		Button enterButton = (Button) mRoot.findViewById(R.id.virtEnter);
		enterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
				mCardGallery.onKeyDown(event.getKeyCode(), event);
			}
		});

		Button rightButton = (Button) mRoot.findViewById(R.id.virtRight);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
				mCardGallery.onKeyDown(event.getKeyCode(), event);
			}
		});
	}

	@Override
	public void doDrawer(boolean val) {
		// The click sound plays only when the drawer's state actually changes.
		if (val != isDrawerOpen()) {
			mRoot.playSoundEffect(SoundEffectConstants.CLICK);
		}

		setCurrSysView(null);
		super.doDrawer(val);
		toggleBetweenMenuAndContent(val);
	}

	/*
	 *  Moves focus between the menu drawer and the content area
	 */
	public void toggleBetweenMenuAndContent(boolean showMenu) {
		if (showMenu) { // move focus from selected video to selected category
			CardGalleryUtils.clearMeta(mRoot);
			mCatMenuBar.showPrompt(false);
			mCatMenuBar.showHideCurrentSelection(false);
		} else {
			// Closing the drawer gives focus back to whichever of the menu bar or the cards had it
			// before.
			toggleBetweenSubCatsAndCards(mCardsHasFocus);
		}
	}

	/**
	 * Moves focus between the sub category menu bar and the cards
	 * @param setCardFocus true to give the cards the focus
	 */
	private void toggleBetweenSubCatsAndCards(boolean setCardFocus) {
		// The flag is stored first because every visibility choice below reads it.
		mCardsHasFocus = setCardFocus;

		mRoot.playSoundEffect(SoundEffectConstants.CLICK);

		TextView durationView = (TextView) mRoot.findViewById(R.id.duration);
		durationView.setVisibility(mCardsHasFocus ? View.VISIBLE : View.INVISIBLE);

		TextView descriptionView = (TextView) mRoot.findViewById(R.id.description);
		descriptionView.setVisibility(mCardsHasFocus ? View.VISIBLE : View.INVISIBLE);

		TextView countView = (TextView) mRoot.findViewById(R.id.count);
		countView.setVisibility(mCardsHasFocus ? View.VISIBLE : View.INVISIBLE);

		TextView categoryView = (TextView) mRoot.findViewById(R.id.category);
		categoryView.setVisibility(View.VISIBLE);

		RatingBar ratingBar = (RatingBar) mRoot.findViewById(R.id.ratingBar1);
		// Visibility is changed only for a positive rating, so a bar with no rating keeps whatever
		// visibility it had.
		if (ratingBar.getRating() > 0) {
			ratingBar.setVisibility(mCardsHasFocus ? View.VISIBLE : View.INVISIBLE);
		}

		// Moving focus to a gallery with no selection selects its first card.
		if (mCardsHasFocus && mCardGallery.getSelectedItem() == -1) {
			mCardGallery.selectItem(0);
		}

		mCardGallery.showDetailView(mCardsHasFocus);

		// The selected menu label grows to extra large while the menu has focus and drops to
		// medium otherwise. The prompt is updated now and once more after the text has been
		// resized.
		TvFixTextView tfv = (TvFixTextView) mCatMenuBar.getSelectedView();
		if (tfv != null) {
			float large = getResources().getDimension(R.dimen.title_text_extra_large);
			float medium = getResources().getDimension(R.dimen.title_text_medium);
			tfv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (!mCardsHasFocus) ? large : medium);
			CustomColorUtils.setTvNavigationColor(tfv, true);
            tfv.setOneShotSizeChangeListener(new TvFixTextView.OneShotSizeChangeListener() {
                @Override
                public void onSizeChanged() {
                    mCatMenuBar.showPrompt(!mCardsHasFocus);
                }
            });

			mCatMenuBar.showPrompt(!mCardsHasFocus);
		}
	}

	/**
	 * Copies the selected menu label into the category2 overlay placed at the menu bar's top. Over
	 * 300 ms it slides from its on-screen offset to the label offset while shrinking from extra
	 * large to large text, then over 350 ms its top margin goes to 0. The caller's listener is
	 * attached only to that last animation, so it runs after all the motion.
	 */
	private void adjustAnimation(Animator.AnimatorListener listener) {
		String text = mCatMenuBar.getSelectedItemString();
		TextView animText = (TextView) mRoot.findViewById(R.id.category2);
		animText.setText(text);

		float large = getResources().getDimension(R.dimen.title_text_extra_large);
		animText.setTextSize(TypedValue.COMPLEX_UNIT_PX, large);
		CustomColorUtils.setTvNavigationColor(animText, false);

		View catMenu = mRoot.findViewById(R.id.catMenu);

		LinearLayout.LayoutParams mlp = (LinearLayout.LayoutParams) animText.getLayoutParams();
		mlp.topMargin = catMenu.getTop();
		// The height is fixed during the first phase and switched to wrap content when that phase
		// ends.
		mlp.height = (int) getResources().getDimension(R.dimen.category_menu_bar_text_height);

		View parent = mRoot.findViewById(R.id.anim);
		parent.setVisibility(View.VISIBLE);
		parent.requestLayout();

		int offset = mCatMenuBar.getSelectedItemOffsetInsideViewport();
		ValueAnimator scrollAnim =
				ValueAnimator.ofInt(offset, (int) getResources().getDimension(R.dimen.category_menu_bar_label_offset));
		scrollAnim.setEvaluator(new IntEvaluator());
		scrollAnim.setInterpolator(new LinearInterpolator());
		scrollAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				TextView animText = (TextView) mRoot.findViewById(R.id.category2);
				LinearLayout.LayoutParams mlp = (LinearLayout.LayoutParams) animText.getLayoutParams();
				// Layout params are changed in place; requestLayout on the overlay's parent
				// applies them on each frame.
				mlp.leftMargin = (Integer) animation.getAnimatedValue();

				View parent = mRoot.findViewById(R.id.anim);
				parent.requestLayout();
			}
		});

		float medium = getResources().getDimension(R.dimen.title_text_large);
		ValueAnimator fontSizeAnim = ValueAnimator.ofInt((int) large, (int) medium);
		fontSizeAnim.setEvaluator(new IntEvaluator());
		fontSizeAnim.setInterpolator(new LinearInterpolator());
		fontSizeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				TextView animText = (TextView) mRoot.findViewById(R.id.category2);
				animText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Integer) animation.getAnimatedValue());
			}
		});

		AnimatorSet animatorSet = new AnimatorSet();
		// A duration set on the AnimatorSet applies to both child animators.
		animatorSet.setDuration(300);
		animatorSet.playTogether(fontSizeAnim, scrollAnim);
		animatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator arg0) {
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				TextView animText = (TextView) mRoot.findViewById(R.id.category2);
				LinearLayout.LayoutParams mlp = (LinearLayout.LayoutParams) animText.getLayoutParams();
				mlp.height = LinearLayout.LayoutParams.WRAP_CONTENT;

				View parent = mRoot.findViewById(R.id.anim);
				parent.requestLayout();

				View catMenu = mRoot.findViewById(R.id.catMenu);
				ValueAnimator posAnim =
					ValueAnimator.ofInt(catMenu.getTop(), 0);
				posAnim.setDuration(350);
				posAnim.setEvaluator(new IntEvaluator());
				posAnim.setInterpolator(new LinearInterpolator());
				posAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						TextView animText = (TextView) mRoot.findViewById(R.id.category2);
						LinearLayout.LayoutParams mlp = (LinearLayout.LayoutParams) animText.getLayoutParams();
						mlp.topMargin = (Integer) animation.getAnimatedValue();

						View parent = mRoot.findViewById(R.id.anim);
						parent.requestLayout();
					}
				});

				posAnim.addListener(listener);
				posAnim.start();
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});
		animatorSet.start();

		// The real layout is hidden while the overlay animates; onResume and showCategory make it
		// visible again.
		mRoot.findViewById(R.id.physical).setVisibility(View.INVISIBLE);
	}

	@Override
	public void onResume() {
		// After returning from an opened sub category, the overlay is hidden again and the real
		// layout shown.
		View parent = mRoot.findViewById(R.id.anim);
		parent.setVisibility(View.INVISIBLE);
		parent.requestLayout();
		mRoot.findViewById(R.id.physical).setVisibility(View.VISIBLE);

		// The heartbeat listener is added here and removed in onPause, so its callbacks are tied
		// to the resumed state.
		AppHeartbeat.getInstance().addListener(this);
		AppHeartbeat.getInstance().setUserActivityMethod(true);
		super.onResume();
	}

	@Override
	public void onPause() {
		AppHeartbeat.getInstance().removeListener(this);
		super.onPause();
	}

	@Override
	public void onError(Exception fatal) {
	}

	// only used for sub categories
	private void loadSubCategory(final Category subCategory,
			final boolean silentFailure) {

		// A different sub category from the last request resets the position; loading the same one
		// again keeps it.
		final boolean resetPosition = !subCategory.equals(mSubCategory);

		mSubCategory = subCategory;
		subCategory.load(new Channel.OnRemoteResultListener() {
			@Override
			public void onResult(OmsObj obj, Exception fatal) {
				// Results from an older request are dropped once another sub category has been
				// requested, and the progress dialog is left for the newer request to dismiss.
				if (subCategory.equals(mSubCategory)) {
					dismissProgress();
					if (getActivity() != null) {
						if (OmsObj.isApiSuccess(obj)) {
							onCategoryFetched(subCategory, resetPosition);
						} else if (!silentFailure) {
							ErrorUtils.postWarnError(
									getActivity(), fatal);
						}
					}
				}
			}
		});
	}

	// returns the sub category shown at the given menu bar position
	private static Category visibleSubCategory(ContentSet set, int position) {
		// Skips system categories and counts position down on each visible one, matching when it
		// reaches zero. For [A, system S, B] and position 1: A leaves 0, S is skipped, B matches.
		// Returns null when position is at or past the number of visible categories.
		for (int ii = 0; ii < set.count(); ++ii) {
			Category cat = (Category) set.item(ii);
			if (!cat.isSystemCategory() && position-- == 0) {
				return cat;
			}
		}
		return null;
	}

	// fills the menu bar with the sub categories of parent
	private void loadCategoryMenuBar(final Category parent) {
		// selectedIndex becomes the index of the current menu item among the visible labels, or
		// stays 0 when the item isn't among them.
		Category selectedCategory = mCatMenuBar.getCurrentItem();
		int selectedIndex = 0;

		ContentSet set = parent.getCategorySet(false);
		if (set != null && set.count() != 0) {
			List<String> items = new ArrayList<String>();
			for (int ii = 0; ii < set.count(); ++ii) {
				Category cat = (Category) set.item(ii);
                if (!cat.isSystemCategory()){
					items.add(cat.getLabel());
					if (cat.equals(selectedCategory)) {
						selectedIndex = items.size() - 1;
					}
				}
			}

			mCatMenuBar.setChildren(items);
			// Focus moves to the cards only while the drawer is closed, but the flag is set to
			// true either way.
			if (selectedIndex < items.size()) {
				mCatMenuBar.selectItem(selectedIndex);
				if (!isDrawerOpen()) {
					toggleBetweenSubCatsAndCards(true);
				}
			} else {
				mCatMenuBar.selectItem(0);
				mCatMenuBar.showHideCurrentSelection(false);
			}

			mCardsHasFocus = true;
		}
	}

	@Override
	public void onRefresh() {
		// Reloads the current category. With sub categories only the menu bar is refilled;
		// otherwise the gallery is rebuilt keeping its position. A toast confirms success, and
		// failures are silent.
		mCurrCategory.load(new Channel.OnRemoteResultListener() {
			@Override
			public void onResult(OmsObj obj, Exception fatal) {
				if (OmsObj.isApiSuccess(obj)) {
					if (mCurrCategory.hasSubCategories(false, false)) {
						loadCategoryMenuBar(mCurrCategory);
					} else {
						onCategoryFetched(mCurrCategory, false);
					}
					Toast.makeText(AppConsts.getAppContext(),
							AppConsts.getAppContext().getResources()
									.getString(R.string.reload_catalog),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
