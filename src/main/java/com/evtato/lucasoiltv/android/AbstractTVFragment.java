/*
 * Base fragment for TV screens that delegates to its hosting activity. Progress, playback and the
 * video proxy go to AbstractInfiniteVideoActivity or AbstractTVActivity after an instanceof check,
 * and category picks go to TVContentActivity. Clip clicks route to showDetails and the purchase
 * hooks, which do nothing here, so subclasses supply that behaviour. Focus is toggled on the root
 * view, which is cast to ViewGroup.
 */
package com.evtato.lucasoiltv.android;

import androidx.fragment.app.Fragment;
import android.view.ViewGroup;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.SkuGeneric;
import com.evtato.lucasoiltv.android.mobile.widgets.CategoryClipClickHandler;
import com.evtato.lucasoiltv.android.mobile.widgets.MovieClipClickHandler;
import com.evtato.lucasoiltv.android.tv.TVContentActivity;
import com.evtato.lucasoiltv.android.tv.player.TVVideoProxy;

public abstract class AbstractTVFragment extends Fragment implements MovieClipClickHandler, CategoryClipClickHandler
{

	protected void showProgress(boolean show)
	{
		// Both showing and dismissing are skipped when the fragment is detached or hosted
		// elsewhere.
		if (isAdded() && getActivity() instanceof AbstractInfiniteVideoActivity)
		{
			if (show)
			{
				((AbstractInfiniteVideoActivity) getContext()).showProgress("", "");
			} else
			{
				((AbstractInfiniteVideoActivity) getContext()).dismissProgress();
			}
		}
	}

	/**
	 * Blocks focus on the root and on all of its descendants.
	 */
	public void disableFocus() {
		if (isAdded() && getView() != null)
		{
			getView().setFocusable(false);
			((ViewGroup) getView()).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		}
	}

	public void enableFocus() {
		if (isAdded() && getView() != null)
		{
			// FOCUS_AFTER_DESCENDANTS lets the children take focus before the root does.
			getView().setFocusable(true);
			((ViewGroup) getView()).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		}
	}

	@Override
	public void onStart()
	{
		// TODO: if current fragment is being reloaded for TV Content Activity, do not call enableFocus, unless the TV Menu was not open!
		if (getActivity() instanceof TVContentActivity && ((TVContentActivity) getActivity()).getMenu().getAlpha() == 0)
		{
			// Focus is restored on start only when the TVContentActivity menu is fully transparent
			// (alpha 0).
			enableFocus();
			getView().requestFocus();
		}
		super.onStart();
	}

	protected void showDetails(MovieClip clip)
	{
		// Subclass must initialize in order to work
	}

	protected void showCategory(Category category)
	{
		((TVContentActivity) getActivity()).categorySelected(category);
	}

	protected void purchase(MovieClip clip) // When purchasing and item in RoadBlock
	{

	}

	protected void purchase(SkuGeneric sku) // When purchasing and item not in RoadBlock
	{

	}

	protected void startVideo(MovieClip clip, boolean explicitResume)
	{
		// Playback started from a fragment always passes animate as true.
		if (isAdded() && getActivity() instanceof AbstractTVActivity)
		{
			((AbstractTVActivity) getActivity()).startVideo(clip, explicitResume, true);
		}
	}

	@Override
	public void onMovieClipClicked(MovieClip item, MovieClipClickHandler.ACTION action)
	{
		showDetails(item);
		// Subclasses to do their own intent
	}

	@Override
	public void categorySelected(Category category, boolean hasChildren)
	{
		showCategory(category);
	}

	protected TVVideoProxy getVideoProxy()
	{
		// Returns null when the host is not an AbstractTVActivity, so callers must check for null.
		if (getActivity() instanceof AbstractTVActivity)
		{
			return ((AbstractTVActivity) getActivity()).getVideoProxy();
		}
		return null;
	}

}
