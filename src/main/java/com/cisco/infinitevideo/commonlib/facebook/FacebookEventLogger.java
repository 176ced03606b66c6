/*
 * Wraps the Facebook app events logger as a lazily created singleton that records purchase events.
 * init stores the context that getInstance later passes to AppEventsLogger.newLogger, sets the SDK
 * app id from AppConsts and sets IS_FB_INSTANCE_ENABLED, which the in-app handlers check before
 * logging.
 */
package com.cisco.infinitevideo.commonlib.facebook;

import android.content.Context;
import android.util.Log;

import com.cisco.infinitevideo.internal.AppConsts;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Class for managing FB APP Events.
 *
 */
public class FacebookEventLogger
{
	private static final String TAG = FacebookEventLogger.class.getName();
	
	private static FacebookEventLogger instance = null;
	
	/**
	 * Set only by init: true when SDK setup returned without throwing, false after a logged
	 * exception.
	 */
	public static boolean IS_FB_INSTANCE_ENABLED = false;
	
	private static Context ctx;
	
	private AppEventsLogger fbEventLogger;
	
	public static FacebookEventLogger getInstance()
	{
		if(instance == null)
		{
			instance = new FacebookEventLogger();
			instance.fbEventLogger = AppEventsLogger.newLogger(ctx);
		}
		
		return instance;
	}
	
	public static void init(Context context)
	{
		ctx = context;
		try
		{
			FacebookSdk.setApplicationId(AppConsts.getFbAppId());
			FacebookSdk.sdkInitialize(context);
			IS_FB_INSTANCE_ENABLED = true;
		}
		catch(Exception ex)
		{
			Log.e(TAG, "Failed initializing FB sdk: " + ex);
			IS_FB_INSTANCE_ENABLED = false;
		}
	}
	
	public void facebookPurchaseEvent(double price, String currencyCode )
	{
		// Logs only when the app id is non-null, non-empty and not the literal text "null";
		// otherwise the purchase is dropped without notice.
		if((AppConsts.getFbAppId() != null) && !(AppConsts.getFbAppId().isEmpty()) && !("null".equals(AppConsts.getFbAppId())))
		{
			instance.fbEventLogger.logPurchase(
					BigDecimal.valueOf(price),
	                Currency.getInstance(currencyCode) );
		}
	}
	
}
