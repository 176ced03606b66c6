/*
 * Shows one category's videos as a grid, loads more pages when the grid is over-scrolled, and can
 * place a banner ad. onCreate picks the layout and optionally builds the ad. onResume registers
 * mVideoListener, decides whether to force a refresh from an orientation change, and calls
 * getVideos. getVideos loads the category and, in its callback, builds GridViewAdapter and wires
 * clicks to App.startDetail. mSet is the shared state: the adapter treats its pages as one flat
 * list, and onOverScrolled appends pages to it.
 */
package com.evtato.lucasoiltv.android;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.commonlib.SessionEvents;
import com.cisco.infinitevideo.commonlib.image.AsyncImageView;
import com.cisco.infinitevideo.internal.AppConsts;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.welrino.template.ui.tv.fix.OverScrollGridView;

import java.util.ArrayList;

/**
 * An activity that shows images and titles in a Vertical Grid.
 * 
 */
public class VerticalGridView extends AbstractLegacyActivity implements OverScrollGridView.OnOverScrolledListener {

	static private final String TAG = VerticalGridView.class.getSimpleName();


	private String mTitle;

	private OverScrollGridView mGridview;

    /**
     * Set when onOverScrolled shows the loading dialog and cleared when the next-page result
     * arrives; while it is set, further overscrolls start no new request.
     */
    private ProgressDialog myProgressDialog;
	
	private GridViewAdapter mGridViewAdapter;
	
	private SessionEvents.VideoListener mVideoListener;

	// ** To configure ADs view
	private boolean mShowAds = false;

	private LinearLayout parentAdView;
	private AdView adView;
	// **

	Category mCurrCategory = null;
	/**
	 * 0 equals Configuration.ORIENTATION_UNDEFINED, so the first onResume always sees a change and
	 * forces a refresh.
	 */
	int lastOrientation = 0;

	/**
	 * Lets getVideos rebuild the grid even when the category reports that it needs no refresh.
	 */
	boolean forceRefresh = false;
	/**
	 * Pages of the category's content in load order; the adapter constructor resets it to the
	 * category's first set, and overscroll paging appends to it.
	 */
	ArrayList<ContentSet> mSet = new ArrayList<ContentSet>();

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The layout follows the fixed AppConsts.ORIENTATION setting rather than the current
        // configuration, so it does not change on rotation.
        if(AppConsts.ORIENTATION == Configuration.ORIENTATION_PORTRAIT)
            setContentView(R.layout.vertical_grid_land);
        else
            setContentView(R.layout.vertical_grid);

        //set background color, if logged on kindle device
        CustomColorUtils.setTabletKindleBackground(findViewById(R.id.verticalGridContainer));

		// Ads are considered only when the starting intent sets show_ads to true; otherwise the ad
		// container is removed from the layout.
		mShowAds = getIntent().getBooleanExtra("show_ads", false);
		parentAdView = (LinearLayout) findViewById(R.id.vParentAdsView);

		if (mShowAds) {
			parentAdView.setVisibility(View.VISIBLE);
			// Add an advertisement view
			addAdvertisementView();
		} else {
			parentAdView.setVisibility(View.GONE);
		}


	}

	private void getVideos() {
        // Precondition: the launching intent must carry extras with a category parcelable.
        mCurrCategory = getIntent().getExtras().getParcelable("category");

        // The grid is set up inside the load callback, so views and adapter are built only once
        // the category result arrives.
        mCurrCategory.load( new Channel.OnRemoteResultListener() {
            public void onResult(OmsObj category, Exception fatalException) {
                // When suicideIfError reports an unusable result, the callback stops without
                // touching any views.
                if( AbstractLegacyActivity.suicideIfError(VerticalGridView.this, category, fatalException) )
                    return;

                // Skips rebuilding when the category needs no refresh and the orientation has not
                // changed since the last resume.
                if (!mCurrCategory.needRefresh() && !forceRefresh)
                    return;

                // Set title from label
                mTitle = mCurrCategory.getLabel();
                TextView title = (TextView) findViewById(R.id.category);
                title.setText(mTitle);

                // Show grid view
                mGridview = (OverScrollGridView) findViewById(R.id.gridview);

                // if this is kindle device, set background
                CustomColorUtils.setTabletKindleBackground(mGridview);

                mGridview.setOnOverScrolledListener(VerticalGridView.this);
                // Creating the adapter resets mSet to the loaded category's first content set, so
                // this must happen after the load result arrives.
                mGridViewAdapter = new GridViewAdapter(VerticalGridView.this);
                mGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The position is a flat index across all pages in mSet; the cast assumes
                        // every item is a MovieClip.
                        MovieClip video = (MovieClip) mGridViewAdapter.getItem(position);

                        App.startDetail(VerticalGridView.this, video);
                    }
                });

                mGridview.setAdapter(mGridViewAdapter);
            }});
    }

	/**
	 * Resume ads, subscribe to video events and reload the videos.
	 */
	@Override
	public void onResume() {

		super.onResume();
		
		if (adView != null)
		{
			adView.resume();
		}

        SessionEvents.addVideoListener(mVideoListener);

        int currOrientation = this.getResources().getConfiguration().orientation;

        // A rotation between resumes, e.g. portrait 1 then landscape 2, sets forceRefresh so
        // getVideos rebuilds the grid.
        forceRefresh = (currOrientation != lastOrientation);

        lastOrientation = currOrientation;

		// Runs on every resume, so returning to this screen reloads the category.
		getVideos();
	}

	/**
	 * Release the ad view.
     */
	@Override
	protected void onDestroy() {
		
		// Several ad callbacks null adView, so each lifecycle method checks it before use.
		if (adView != null)
		{
			adView.destroy();
		}
		
		super.onDestroy();
	}

	/**
	 * Pause ads and unsubscribe from video events.
	 */
	@Override
	protected void onPause() {
		if (adView != null)
		{
			adView.pause();
		}
		super.onPause();

		// Mirrors the addVideoListener call in onResume.
		SessionEvents.removeVideoListener(mVideoListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	// ** to show ADs view
	@SuppressLint("DefaultLocale")
	private void addAdvertisementView() {
		// A channel-level setting must also allow ads; without it, the container stays visible but
		// empty.
		if (AppConsts.isShowChannelAds()) {
			//targeting params
			String adsUnitId = "AD_UNIT_ID_728X90";
			AdSize adSize = AdSize.LEADERBOARD;
			// Widths under the 728 leaderboard width use the 320x50 unit instead, e.g. a width of
			// 600 picks the small banner.
			if(AppConsts.getDeviceWidth()<728 )
			{
				adsUnitId = "AD_UNIT_ID_320X50";
				adSize = new AdSize(320, 50);
			}


			adView = new AdView(this);
			adView.setAdSize(adSize);
			adView.setAdUnitId(adsUnitId);

			// channel code passed as network extra
			Bundle extras = new Bundle();
			// The channel code is sent lowercase as an ad network extra with each request.
			extras.putString("ccode", AppConsts.CHANNEL_CODE.toLowerCase());
			AdMobExtras admobExtras = new AdMobExtras(extras);
			AdRequest adRequest = new AdRequest.Builder().addNetworkExtras(admobExtras).build();

			//log the state of the ad
			adView.setAdListener(new AdListener() 	{
				@Override
				public void onAdLoaded() {
					Log.i(TAG, "Ad Received");
				}
				@Override
				public void onAdClosed() {
					// Once the reference is dropped, the lifecycle methods no longer pause, resume
					// or destroy this ad view.
					adView = null;
				}

				@Override
				public void onAdFailedToLoad(int arg1) {
					adView = null;
				}
				@Override
				public void onAdLeftApplication() {
					Log.i(TAG, "leaving applciation");
					adView = null;
				}
				@Override
				public void onAdOpened() {
					Log.i(TAG, "present Screen on Ad click");
					adView = null;
				}
			});

			//Request Ad
			adView.loadAd(adRequest);

            //add to ad view
            parentAdView.addView( adView );
		}
	}

    // Loads the next page of the last content set when the grid is scrolled past its end
    @Override
    public void onOverScrolled( int scrollX, int scrollY )
    {
        if( myProgressDialog == null )
        {
            myProgressDialog = ProgressDialog.show(this, "", getString(R.string.retrieve_more_videos), true);

            if( !mSet.isEmpty() )
            {
                // Only the newest page can supply the following one, so paging always continues
                // from the end of mSet.
                ContentSet lastPage = mSet.get( mSet.size() - 1 );

                lastPage.getNextPage( new Channel.OnRemoteResultListener() {

                    @Override
                    public void onResult(OmsObj result, Exception fatalException) {

                        // On failure nothing is appended, but the dialog is still cleared so that
                        // a later overscroll can retry.
                        if( OmsObj.isApiSuccess(result) )
                        {
                            mSet.add( (ContentSet)result );
                            mGridViewAdapter.notifyDataSetChanged();                            
                        }

                        myProgressDialog.dismiss();
                        // Clearing the field re-arms onOverScrolled for the next request.
                        myProgressDialog = null;
                    }

                });
            }
        }
    }

	/**
	 * Adapter for the grid items.
	 */
	public class GridViewAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		// --------------------------------------------------
		// Public Methods
		// --------------------------------------------------
		
		// Constructor
		public GridViewAdapter(Context c) {
			mInflater = LayoutInflater.from(c);
			
			// Add the category set to start.
			mSet.clear();
			// The adapter starts from the category's first page only; later pages come from
			// onOverScrolled.
			mSet.add( mCurrCategory.getContentSet() );
		}

		@Override
		public int getCount() {
			// The total is the sum of all page counts, e.g. pages of 20 and 15 give 35 cells.
			int total = 0;
			for( int ii = 0; ii < mSet.size(); ii++ )
			{
				total += mSet.get(ii).count();
			}
			
			return total;
		}

		@Override
		public Object getItem(int position) {
			// Walks the pages, keeping a running offset. With counts 20 and 15, position 27 skips
			// the first page (0–19), falls in 20–34 and returns item 7 of the second. Positions
			// past the end return null.
			int currTotal = 0;
			
			for( int ii = 0; ii < mSet.size(); ii++ )
			{
				if(currTotal <= position &&
				   position < currTotal + mSet.get(ii).count() )
				{
					return mSet.get(ii).item( position - currTotal );
				}
				else
				{
					currTotal += mSet.get(ii).count();
				}
			}
			
			return null;
		}
		
		/**
		 * Uses the same offset walk as getItem but returns the page that holds the position, or
		 * null if none does.
		 */
		ContentSet getSet(int position) {
			int currTotal = 0;
			
			for( int ii = 0; ii < mSet.size(); ii++ )
			{
				if(currTotal <= position &&
				   position < currTotal + mSet.get(ii).count() )
				{
					return mSet.get(ii);
				}
				else
				{
					currTotal += mSet.get(ii).count();
				}
			}
			
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0, so ids cannot tell cells apart.
			return 0;
		}

		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			
			// Recycled views reuse the ViewHolder stored in their tag; only new views are inflated
			// and looked up.
			if (convertView == null) {
                //check config to see if we need to adjust view
                if( AppConsts.ORIENTATION == Configuration.ORIENTATION_PORTRAIT )
                    convertView = mInflater.inflate(R.layout.grid_item_land, null);
                else
                    convertView = mInflater.inflate(R.layout.grid_item_portrait, null);

				holder = new ViewHolder();
				// Find the image view so we can reset it later.
				holder.thumb = (AsyncImageView) convertView.findViewById(
						R.id.gridImage);
				holder.title = (TextView) convertView
							.findViewById(R.id.gridTitle);
				holder.play = (ImageView) convertView
							.findViewById(R.id.gridImagePlay);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder)convertView.getTag();
			}

            // The live badge is looked up on every call because the ViewHolder does not cache it.
            ImageView image = (ImageView) convertView.findViewById(R.id.featured_live_badge_image);
			// Any failure while binding is logged, and the view is returned as it stands.
			try {
				// Bind the data
				MovieClip video = (MovieClip) getItem(position);

				holder.title.setText(video.getTitle());

				// Enables scrolling in the text view when text dynamically exceeds it's bound containers height
				holder.title.setMovementMethod(new ScrollingMovementMethod());
				// Keeps the scrollable title from taking focus away from the grid cell.
				holder.title.setFocusable(false);

                // The badge is hidden first because a recycled view may still show it from a live
                // item.
                image.setVisibility(View.INVISIBLE);
				if(video.isLive()){
                    image.setVisibility(View.VISIBLE);
				}

				// The thumbnail loads asynchronously from the clip, so the cell appears before its
				// image does.
				holder.thumb.setImageBitmapAsync(video);

			} catch ( Exception ex ) {
				Log.e(TAG, "getView()", ex);
			}

			return convertView;
		}

	}
}
