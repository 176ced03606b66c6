/*
 * Runs the clientless Adobe Pass login: it posts a registration code through Channel, shows the
 * code in an inflated view, then polls on a Timer thread. Polling ends when the user is
 * registered, an error occurs, the time limit passes or setStopWaiting is called. The result is
 * posted back through a Handler made on the calling thread and given to the caller's listener.
 * Static helpers read configuration to choose between this flow and the SDK flow.
 */
package com.cisco.infinitevideo.commonlib.adobepass;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.commonlib.R;
import com.cisco.infinitevideo.internal.AppConsts;
import com.cisco.infinitevideo.internal.JSONAdapter;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeoutException;

public class AdobePassClientless
{

	private static final String TAG = "1msadobe[" + AdobePassClientless.class.getSimpleName() + "]";

	/*
	 * Options for adobepass clientless flow
	 */
	private static final String OPTION_ADOBE_PASS_CHECK_TIMEOUT_SECONDS 	= "adobe_pass_check_timeout_seconds";
	private static final String OPTION_ADOBE_PASS_CHECK_INTERVAL_MS		= "adobe_pass_check_interval_ms";

	/**
	 * 1500 seconds, used when the option is unset; at the default 15 second interval this allows
	 * about 100 checks.
	 */
	private static final int DEFAULT_TIMEOUT_SECONDS = 30 * 50; // 25 minutes
	private static final int DEFAULT_CHECK_INTERVAL_MS = 15 * 1000; // 15 seconds


	public static boolean isAdobePassAuth()
	{
		// Auth types 2 and 3 count as Adobe Pass; a missing value defaults to 0, which does not.
		int authType = JSONAdapter.getInstance().getShowIntValue("auth_type", 0);
		return (authType == 2 || authType == 3);
	}

	public static boolean isAdobepassClientless()
	{
		// True when clientless mode is configured, and also whenever the SDK is not available.
		return AppConsts.isAdobePassClientless() || !AdobePassSDK.isAvailable();
	}

	/**
	 * Read before every poll. Setting it lets the loop end after any sleep already in progress,
	 * and the listener still gets the last poll result with no exception.
	 */
	protected boolean stopWaiting;
	/**
	 * A null listener makes this call do nothing. With getProvidersOnly, only the provider list is
	 * fetched, and it goes straight to the listener. Otherwise ctx must be an Activity, and a
	 * reply that arrives after the Activity starts finishing is dropped without calling the
	 * listener.
	 */
	public void logInClientlessFlow(boolean getProvidersOnly, final Context ctx, final ViewGroup parent, final Channel.OnRemoteResultListener listener)
	{
		Log.d(TAG, "posting clientless registration code...");

		if (listener == null)
		{
			return;
		}
		stopWaiting = false;

		if (getProvidersOnly)
		{
			Channel.getInstance().getAdobePassProviderList(listener);
		}
		else
		{
		Channel.getInstance().postAdobePassRegistrationCode(new Channel.OnRemoteResultListener()
		{
			@Override
			public void onResult(OmsObj result, Exception e)
			{
				if (((Activity)ctx).isFinishing())
				{
					Log.d(TAG, " ignoring registration code response.  Activity id dead");
					return;
				}

				if (!OmsObj.isApiSuccess(result))
				{
					listener.onResult(null, e);
					return;
				}
				Log.d(TAG, " got registration code");
				waitRegistrationResult( ctx, parent, result, listener);
			}
		});
		}

	}

	public void setStopWaiting()
	{
		stopWaiting = true;
	}

	@SuppressLint("InflateParams")
	private void waitRegistrationResult(Context ctx, ViewGroup parent, final OmsObj regCode, final Channel.OnRemoteResultListener listener)
	{
		LayoutInflater ll = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View root = ll.inflate(R.layout.user_account_ap_alert, null);

		TextView tv = (TextView) root.findViewById(R.id.textView2);
		tv.setText(regCode.getString("next"));

		tv = (TextView) root.findViewById(R.id.textView4);
		tv.setText(regCode.getString("data"));

		parent.addView(root);

		int timeout_seconds = Channel.getInstance().getOptionInt(OPTION_ADOBE_PASS_CHECK_TIMEOUT_SECONDS, DEFAULT_TIMEOUT_SECONDS);
		final int check_interval_ms = Channel.getInstance().getOptionInt(OPTION_ADOBE_PASS_CHECK_INTERVAL_MS, DEFAULT_CHECK_INTERVAL_MS);
		// For example, a 1500 second timeout sets stopTime 1,500,000 ms ahead of now.
		final long stopTime = System.currentTimeMillis() + timeout_seconds*1000;

		// Made on the calling thread, so the listener later runs there rather than on the Timer
		// thread.
		final Handler handler = new Handler();

		Timer timer = new Timer();
		TimerTask task = new TimerTask()
		{
			OmsObj omsobj = null;
			Exception mFatal = null;

			@Override
			public void run()
			{
				// Each failed check sleeps check_interval_ms before the next one; an exception
				// ends polling and is passed on as mFatal.
				while(!stopWaiting)
				{
					if (System.currentTimeMillis() >= stopTime)
					{
						break;
					}

			        try
			        {
			        	String code = regCode.getString("data");
						Log.d(TAG, "Checking for registration code: timeleft = " + (stopTime - System.currentTimeMillis()));

						omsobj = Channel.getInstance().getAdobePassRegistedUser( code, null);

						if ( !OmsObj.isApiSuccess( omsobj))
						{
							Thread.sleep( check_interval_ms);
						}
						else
						{
							break;
						}
			        }
			        catch (Exception e)
			        {
			            Log.e(TAG, "waitRegistrationResult() exception ", e);
			            mFatal = e;
			            break;
			        }
				}

				handler.post(
					new Runnable()
					{
						@Override
						public void run()
						{
							// Once stopTime has passed, a TimeoutException replaces whatever
							// exception the loop recorded.
							if ( System.currentTimeMillis() >= stopTime)
							{
								mFatal = new TimeoutException();
							}
							listener.onResult(omsobj, mFatal);
						}
					});
			}
		};

		// The first check starts one second after scheduling.
		timer.schedule( task, 1000);
	}

    /**
     * Holder for a provider's name and logo URL; getThumbnail returns url.
     */
    public static class AdobePassMVPD
    {
        public String name;
        public String url;

        public String getName()      { return name; }
        public String getThumbnail() { return url;  }
    }
}
