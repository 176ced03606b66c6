/*
 * Shows two selector buttons, favorites and continue watching, above a four-column grid of clips.
 * Focusing a button calls showFavorites or showContinueWatching. These record the mode, hide the
 * grid, show progress and request the list remotely. handleResult stores the answer in
 * mContentSet, which ContentAdapter reads. An answer whose mode is no longer selected clears the
 * set instead, and onResume reloads whichever mode was last chosen.
 */
package com.evtato.lucasoiltv.android.tv.favorites;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.internal.AppConsts;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.tv.TVContentActivity;
import com.evtato.lucasoiltv.android.tv.content.TvContentItemWidget;

public class TvFavoritesFragment extends AbstractTvFavoritesFragment {
	/**
	 * These mode values match the selector positions 0 and 1 that ContentSelectorAdapter binds.
	 */
	private static final int CONTENT_FAVORITES = 0;
	private static final int CONTENT_CONTINUE_WATCHING = 1;
	
	private ContentSet mContentSet;
	private HorizontalGridView contentSelector;
	private VerticalGridView content;
	private TextView emptyContent;
	private int mSelectedContent = CONTENT_FAVORITES;
	/**
	 * Tracks the one button marked selected, so the previous one can be cleared when selection
	 * moves.
	 */
	private View selectedButton;
	
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tv_favorites_fragment, container, false);
		
		contentSelector = (HorizontalGridView) view.findViewById(R.id.tv_favorites_fragment_selector);
		contentSelector.setRowHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		contentSelector.setAdapter(new ContentSelectorAdapter());
		contentSelector.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
			@Override
			public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
				if (selectedButton != null) {
					selectedButton.setSelected(false);
				}
				
				child.itemView.setSelected(true);
				selectedButton = child.itemView;
			}
		});
		
		content = (VerticalGridView) view.findViewById(R.id.tv_favorites_fragment_content);
		// The column count of 4 is also passed to updateThumbnailSize in ContentAdapter, so the
		// two must change together.
		content.setNumColumns(4);
		content.setColumnWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		content.setSaveChildrenPolicy(VerticalGridView.SAVE_LIMITED_CHILD);
		content.setAdapter(new ContentAdapter());
		
		/**
		 * need to adjust the padding so that the items at the botton are visible through overscan
		 */
		if (AppConsts.isCellThumbnailOverlayEnabled()) {
			content.setPadding(content.getPaddingLeft(), content.getPaddingTop(), content.getPaddingRight(), getResources().getDimensionPixelSize(R.dimen.tv_overscan_extra_padding_bottom));
		}
		
		emptyContent = (TextView) view.findViewById(R.id.tv_favorites_fragment_empty_content);
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (mSelectedContent == CONTENT_FAVORITES) {
			showFavorites();
		} else {
			showContinueWatching();
		}
		// The grid is focused only when the activity menu does not hold focus, so resuming does
		// not take focus away from the menu.
		if (!((TVContentActivity) getActivity()).getMenu().hasFocus()) {
			content.requestFocus();
		}
	}
	
	private void showFavorites() {
		mSelectedContent = CONTENT_FAVORITES;
		emptyContent.setVisibility(View.INVISIBLE);
		content.setVisibility(View.VISIBLE);
		content.setAlpha(0.0f);
		showProgress(true);
		Channel.getInstance().getFavoriteList(new Channel.OnRemoteResultListener() {
			@Override
			public void onResult(OmsObj obj, Exception fatal) {
				// If the user switched tabs before this answer arrived, the answer is dropped and
				// the grid is emptied rather than showing the wrong list.
				if (mSelectedContent == CONTENT_FAVORITES) {
					handleResult(obj);
				} else {
					mContentSet = null;
					content.getAdapter().notifyDataSetChanged();
				}
			}
		});
	}
	
	private void showContinueWatching() {
		mSelectedContent = CONTENT_CONTINUE_WATCHING;
		emptyContent.setVisibility(View.INVISIBLE);
		content.setVisibility(View.VISIBLE);
		content.setAlpha(0.0f);
		showProgress(true);
		Channel.getInstance().getContinueWatchingList(new Channel.OnRemoteResultListener() {
			@Override
			public void onResult(OmsObj obj, Exception fatal) {
				if (mSelectedContent == CONTENT_CONTINUE_WATCHING) {
					handleResult(obj);
				} else {
					mContentSet = null;
					content.getAdapter().notifyDataSetChanged();
				}
			}
		});
	}
	
	/**
	 * Works only while the fragment is attached. On success there are three cases: empty, changed
	 * or unchanged content. On failure it hides progress and fades the grid in with whatever
	 * content it held before.
	 */
	private void handleResult(OmsObj obj) {
		if (isAdded() && OmsObj.isApiSuccess(obj)) {
			showProgress(false);
			ContentSet previousContent = mContentSet; 
			mContentSet = (ContentSet) obj;
			
			// An empty list hides the grid, so focus moves to the selector first. The message uses
			// the configured text, or the string resource when that text is empty.
			if (mContentSet.count() == 0) {
				if (content.hasFocus()) {
					contentSelector.requestFocus();
				}
				
				if (mSelectedContent == CONTENT_FAVORITES) {
					String text = AppConsts.getEmptyFavoritesText().isEmpty() ? getString(R.string.empty_favorites) : AppConsts.getEmptyFavoritesText();
					emptyContent.setText(text);
				} else {
					String text = AppConsts.getEmptyContinueWatchingText().isEmpty() ? getString(R.string.empty_favorites) : AppConsts.getEmptyContinueWatchingText();
					emptyContent.setText(text);
				}
				
				content.getAdapter().notifyDataSetChanged();
				emptyContent.setVisibility(View.VISIBLE);
				content.setVisibility(View.INVISIBLE);
			} else if (!mContentSet.equals(previousContent)) {
				content.getAdapter().notifyDataSetChanged();
				content.animate().setDuration(150).alpha(1.0f);
			} else {
				content.animate().setDuration(150).alpha(1.0f);
			}
		} else if (isAdded()) {
			showProgress(false);
			content.animate().setDuration(150).alpha(1.0f);
		}
	}
	
	/**
	 * Always two buttons: position 0 is favorites, titled with the custom title or the system
	 * favorites label, and position 1 is continue watching.
	 */
	private class ContentSelectorAdapter extends RecyclerView.Adapter<ViewHolder> {
		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new ViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.tv_favorites_fragment_button, parent, false));
		}
		
		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			if (position == 0) {
				String favoritesTitle = AppConsts.getCustomFavoritesTitle();
				if (favoritesTitle.isEmpty()) {
					favoritesTitle = Channel.getInstance().getSystemCategory(Category.SYSCAT_FAVORITES).getLabel();
				}
				
				((Button) holder.itemView).setText(favoritesTitle);
				holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// The mode check stops a reload when focus returns to the tab that is
						// already shown.
						if (hasFocus && mSelectedContent != CONTENT_FAVORITES) {
							showFavorites();
						}
					}
				});
			} else {
				((Button) holder.itemView).setText(getString(R.string.continue_watching));
				holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus && mSelectedContent != CONTENT_CONTINUE_WATCHING) {
							showContinueWatching();
						}
					}
				});
			}
		}
		
		@Override
		public int getItemCount() {
			return 2;
		}
	}
	
	private class ViewHolder extends RecyclerView.ViewHolder {
		
		public ViewHolder(View itemView) {
			super(itemView);
		}
	}
	
	private class ContentAdapter extends RecyclerView.Adapter<TvContentItemWidget.ViewHolder> {
		@Override
		public TvContentItemWidget.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new TvContentItemWidget.ViewHolder(getContext());
		}
		
		@Override
		public void onBindViewHolder(TvContentItemWidget.ViewHolder holder, int position) {
			MovieClip clip = (MovieClip) mContentSet.item(position);
			
			holder.getWidget().updateThumbnailSize(4, clip.getThumbnailAspectRatio(), 0.95d);
			holder.getWidget().update(clip);
		}
		
		@Override
		public int getItemCount() {
			// Shows no items until the first successful result, or after a stale answer has
			// cleared the set.
			return mContentSet != null ? mContentSet.count() : 0;
		}
	}
}
