/*
 * ImageView that loads its picture through Picasso, showing a loading drawable while the request
 * runs and when it fails. The drawable is chosen from the thumbnail aspect code by
 * getUnavilableBitmap. For MovieClip items the URL comes from getVideoThumbnail, which prefers the
 * spotlight URL for spotlight clips. A separate static helper fetches a bitmap synchronously over
 * HttpURLConnection and follows at most one redirect by hand.
 */
package com.cisco.infinitevideo.commonlib.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.commonlib.R;
import com.squareup.picasso.Picasso;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncImageView extends ImageView
{

	public AsyncImageView(Context context)
	{
		super(context);
	}

	public AsyncImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public AsyncImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * Asynchronous load bitmap from String url.
	 * 
	 * 
	 * @param url - thumbnail
	 */
	public void setImageBitmapAsync(String url)
	{
		super.setImageBitmap(null);
		
		// 1 = landscape placeholder
		Picasso.with(getContext())
				.load(url)
				.error(getUnavilableBitmap(1))
				.placeholder(getUnavilableBitmap(1))
				.into(this);
	}

	/**
	 * Asynchronous load bitmap from the video's thumbnail url.
	 * 
	 * @param video
	 */
	public void setImageBitmapAsync(MovieClip video)
	{
		Picasso.with(getContext())
		.load(getVideoThumbnail(video))
		.placeholder(getUnavilableBitmap(video.getThumbnailAspectRatio()))
		.error(getUnavilableBitmap(video.getThumbnailAspectRatio()))
		.into(this);
	}

	/**
	 * Asynchronous load bitmap from String url.
	 * 
	 * @param video
	 * @param thumbUrl
	 */
	public void setImageBitmapAsync(MovieClip video, String thumbUrl)
	{		
		Picasso.with(getContext())
		.load(thumbUrl)
		.placeholder(getUnavilableBitmap(video.getThumbnailAspectRatio()))
		.error(getUnavilableBitmap(video.getThumbnailAspectRatio()))
		.into(this);		
	}

	
	@Override
	public void setImageResource(int resId) 
	{
		// Picasso loads the resource into this view asynchronously, and the superclass call below
		// also sets it directly so the image appears at once.
		Picasso.with(getContext())
		.load(resId)
		.into(this);
		
		super.setImageResource(resId);
	}
	
	@Override
	public void setImageBitmap(Bitmap bitmap) 
	{
		super.setImageBitmap(bitmap);
		invalidate();
	}
	
	public static String getVideoThumbnail(MovieClip video)
	{			
		String url;
		
		if (video.isSpotlight())
		{
			url = video.getSpotlightUrl();
			
			// A spotlight URL that is empty or the literal text "null" falls back to the regular
			// thumbnail URL.
			if (url.equals("null") || url.isEmpty())
			{
				url = video.getThumbnailUrl();
			}
		}
		else
		{
			url = video.getThumbnailUrl();
		}
		
		return url;
	}
	
	public int getUnavilableBitmap(int aspect)
	{
		int rc;
		// 0 = spotlight, 1 = landscape, 2 = portrait
		switch (aspect)
		{
		case 0:
			rc = R.drawable.loading_spotlight;
			break;
		case 1:
			rc = R.drawable.loading_landscape;
			break;
		case 2:
			rc = R.drawable.loading_portrait;
			break;
		default:
			rc = R.drawable.loading_landscape;
		}
		return rc;
	}
	
	/**
	 * Synchronously get a bitmap from string url.
	 * 
	 * @param url
	 * @return Bitmap
	 */
	public static Bitmap loadImageFromUrl(String url)
	{
		Bitmap bitMap = null;

		try
		{
	        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Redirects are not followed automatically: if the first response has a Location
			// header, that connection is closed and one new request goes to the given URL, whose
			// own response is read without checking for a further redirect.
			conn.setInstanceFollowRedirects(false);
			conn.connect();
			if(conn.getHeaderField("Location") != null)
			{
				String	newUrl = conn.getHeaderField("Location");
		        conn.disconnect();
				conn = (HttpURLConnection) new URL(newUrl).openConnection();
				conn.connect();
			}
	         
	        InputStream inputStream = conn.getInputStream();
	        bitMap = BitmapFactory.decodeStream(inputStream, null, null);
	        inputStream.close();
		}
		catch (Exception e)
		{
			Log.e(AsyncImageView.class.getName(), "loadImageFromUrl() Error:" + e);
		}

		return bitMap;
	}
	

}
