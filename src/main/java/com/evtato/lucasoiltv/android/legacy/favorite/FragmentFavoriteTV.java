/*
 * Shows the favorites list as a single-row card gallery with a delete button on each card.
 * FragmentBase fetches the list and calls setupGrid, which wraps it in a CardAdapter and selects
 * the first card. Selecting a card refreshes the metadata. Deleting one removes it remotely, then
 * updateStatus rewrites the "n | total" counter and reselects. D-pad and media keys from the
 * activity go through contentKeyEventHandler, and clicks open details or start playback.
 */
package com.evtato.lucasoiltv.android.legacy.favorite;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.evtato.lucasoiltv.android.App;
import com.evtato.lucasoiltv.android.R;
import com.welrino.template.ui.gallery.CardAdapter;
import com.welrino.template.ui.gallery.CardGallery;
import com.welrino.template.ui.gallery.CardGalleryUtils;
import com.welrino.template.ui.misc.AdobePassBadge;

import java.util.ArrayList;
import java.util.List;

public class FragmentFavoriteTV extends FragmentBase implements
		CardGallery.OnItemSelectedListener {
	private CardGallery mCardGallery;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mRoot and mCardGallery are set before super.onCreateView, because the base class looks
		// up the category label in mRoot.
		mRoot = inflater.inflate(R.layout.favorite_tv_main, container, false);
		mCardGallery = (CardGallery) mRoot.findViewById(R.id.gridRow);

		super.onCreateView(inflater, container, savedInstanceState);

		TextView tv = (TextView) mRoot.findViewById(R.id.star);
		tv.setTypeface(App.getIconFont());
		tv.setText("3"); // star glyph in the icon font
		tv.setVisibility(View.VISIBLE);

		ViewGroup.LayoutParams lp = mCardGallery
				.getLayoutParams();
		// Overrides the layout height with the favorites-specific gallery dimension.
		lp.height = (int) getActivity().getResources().getDimension(R.dimen.gallery_height_favorite);
		mCardGallery.setLayoutParams(lp);

		AdobePassBadge.showAdobePassBadge(mRoot,getActivity(), true);
		return mRoot;
	}

	/**
	 * Called after a successful delete with the removed card's index. When position equals count,
	 * the label shows position itself and the previous index is selected. For example, position 4
	 * with count 4 shows "4 | 4" and selects index 3. Otherwise position 1 with count 4 shows "2 |
	 * 4" and keeps index 1. A zero count hides the label, and an empty adapter after the refresh
	 * hides the duration, description and rating.
	 */
	void updateStatus(int position) {
		int count = mCardGallery.getAdapter().getCount();
		TextView tv = (TextView) mRoot.findViewById(R.id.count);
		if (count > 0)
			if (position == count)
				tv.setText(String.format("%d | %d", position, count));
			else
				tv.setText(String.format("%d | %d", position + 1, count));
		else
			tv.setVisibility(View.INVISIBLE);

		mCardGallery.getAdapter().notifyDataSetChanged();

		if (mCardGallery.getAdapter().getCount() == 0) {
			showHideMeta(mRoot, false);
		} else {
			// Steps back one so the index stays inside the adapter when the last card was the one
			// removed.
			if (position == count)
				position--;

			MovieClip video = (MovieClip) mCardGallery.getAdapter().getItem(position);
			CardGalleryUtils.onItemSelected(mRoot, mCardGallery.getAdapter().getCount(), position, video, true);
		}
	}

	private void showHideMeta(View top, boolean show) {
		View root = top.findViewById(R.id.gallery);

		TextView tv = (TextView) root.findViewById(R.id.duration);
		tv.setVisibility(show ? View.VISIBLE : View.INVISIBLE);

		TextView descriptionView = (TextView) root.findViewById(R.id.description);
		descriptionView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);

		RatingBar ratingBar = (RatingBar) root.findViewById(R.id.ratingBar1);
		ratingBar.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void onItemSelected(final int position, final MovieClip video) {
		// Refreshes the shared metadata area, then takes focus away from the card's delete button
		// and makes the title label act like a D-pad center press.
		CardGalleryUtils.onItemSelected(mRoot, mCardGallery.getAdapter().getCount(), position, video, true);
		View detail = mCardGallery.getDetailedView();

		Button delBtn = (Button) detail.findViewById(R.id.delBtn);
		delBtn.clearFocus();
		TextView tv = (TextView) detail.findViewById(R.id.labelView);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemClicked(position, video, KeyEvent.KEYCODE_DPAD_CENTER);
			}
		});
	}

	@Override
	public void onItemDeleteClicked(final int position, final MovieClip video) {
		// The progress dialog is dismissed whatever the result; the counter and selection update
		// only on success.
		showProgress("", getString(R.string.remove_from_queue));
		mFavoriteList.remove(video, new Channel.OnRemoteResultListener() {
			@Override
			public void onResult(OmsObj result, Exception fatal) {
				dismissProgress();

				if (OmsObj.isApiSuccess(result)) {
					updateStatus(position);
				}
			}
		});
	}

	@Override
	public void onItemClicked(int position, MovieClip video, int keyCode) {
		// Play or play/pause keys start the video directly; any other key, including the label
		// click, opens the detail screen.
		if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
			com.evtato.lucasoiltv.android.legacy.detail.FragmentBase.startVideo(this, video);
		} else {
			App.startDetail(getActivity(), video);
		}
	}

	@Override
	protected void setupGrid() {
		// The adapter takes a list of rows, so the one favorites set becomes a single row.
		List<ContentSet> list = new ArrayList<ContentSet>();

		list.add(mFavoriteList);

		CardAdapter adapter = new CardAdapter(getActivity(), list, true);
		// Registers this fragment for selection and delete callbacks before the adapter is set and
		// the first card selected.
		mCardGallery.setOnItemSelectedListener(this);
		mCardGallery.showDeleteButton();
		mCardGallery.setAdapter(adapter);
		mCardGallery.selectItem(0);
	}

	@Override
	public void onOverScrolled(int distanceX) {
	}

	@Override
	public boolean contentKeyEventHandler(KeyEvent event) {
		boolean handled = false;

		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			// Back closes the whole favorites activity.
			getActivity().finish();
			handled = true;
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			// At the first card, Left is reported unhandled instead of being passed to the
			// gallery.
			if (mCardGallery.getSelectedItem() > 0)
				handled = mCardGallery.onKeyDown(event.getKeyCode(), event);
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			// Right and center are always forwarded; keys not listed here return false.
			handled = mCardGallery.onKeyDown(event.getKeyCode(), event);
			break;
		}

		return handled;
	}
}
