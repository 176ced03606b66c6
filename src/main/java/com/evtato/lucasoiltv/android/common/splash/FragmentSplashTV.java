/*
 * Splash fragment that inflates a mobile or TV layout, shows a spinner while FragmentBase runs
 * startup, and, when launchNextActivity is reached, may show a preloaded web ad before handing
 * over to the base navigation. The ad runs for launch_ad_duration seconds with a countdown prompt.
 * A Timer drives the countdown, and its ticks are posted to a Handler; onDestroyView cancels the
 * timer and clears the Handler.
 */
package com.evtato.lucasoiltv.android.common.splash;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Channel;
import com.evtato.lucasoiltv.android.App;
import com.evtato.lucasoiltv.android.R;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("SetJavaScriptEnabled")
public class FragmentSplashTV extends FragmentBase {

     TextView mPrompt;
     Timer mTimer;
     Handler mHandler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mRoot and mPrompt must be set before super.onCreateView, because the base method returns
        // mRoot and may call onChannelInitialized, and with it launchNextActivity, right away.
        if (App.useNewMobileLayout(getActivity())) {
            mRoot = inflater.inflate(R.layout.splash_mobile, container, false);

        } else {
            mRoot = inflater.inflate(R.layout.splash_tv_main, container, false);
        }
        mPrompt = (TextView) mRoot.findViewById(R.id.splashAddTextCountdown);

        super.onCreateView(inflater, container, savedInstanceState);

        View pb = mRoot.findViewById(R.id.splashProgressSpinner);
        pb.setVisibility(View.VISIBLE);

        return mRoot;
    }

    @Override
    protected void launchNextActivity() {
        View pb = mRoot.findViewById(R.id.splashProgressSpinner);
        pb.setVisibility(View.GONE);

        // The ad path runs unless the loader reports NOT_ENABLED or NOT_AVAILABLE;
        // getSplashAdsView answers through the monitor, and only LOADED shows the ad, while any
        // other state goes straight to the base navigation.
        if (splashAdLoader.getState() != SplashAdLoader.STATE.NOT_ENABLED
                && splashAdLoader.getState() != SplashAdLoader.STATE.NOT_AVAILABLE) {
            splashAdLoader.getSplashAdsView(new SplashAdLoader.SplashAdLoaderMonitor () {
                @Override
                public void preloadingDone(SplashAdLoader.STATE status, WebView view) {
                    if (status == SplashAdLoader.STATE.LOADED) {
                        startSplashAd(view);
                    } else {
                        // FragmentSplashTV.super reaches the base implementation from inside the
                        // anonymous class; calling this override instead would loop back into the
                        // ad check.
                        FragmentSplashTV.super.launchNextActivity();
                    }
                }
            });

        } else {
            super.launchNextActivity();
        }
    }

    /**
     * Ticks every second after a one-second delay; tick n shows duration - n seconds left, and at
     * tick number duration the timer stops and the base navigation runs. With the default 10, the
     * prompt shows 10, then 9 down to 1, and navigation happens about 10 seconds after the ad
     * appears.
     */
    private void startSplashAd(final WebView view) {
        final int duration = Channel.getInstance().getOptionInt("launch_ad_duration", 10);

        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {

            int count = 0;
            @Override
            public void run() {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // Timer runs on its own thread, so UI work is posted to mHandler, and
                        // ticks that run after the view is destroyed are skipped.
                        if (getView() == null) {
                            return;
                        }
                        if (++count < duration) {
                            String fmt = getActivity().getResources().getString(R.string.continue_ads);
                            mPrompt.setText(String.format(fmt, (duration - count)));

                        } else{
                            mTimer.cancel();
                            FragmentSplashTV.super.launchNextActivity();
                        }
                    }

                });
            }
        }, 1000, 1000);

        LinearLayout parent = (LinearLayout) mRoot.findViewById(R.id.splashAdWebView);
        parent.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        String fmt = getActivity().getResources().getString(R.string.continue_ads);
        mPrompt.setText(String.format(fmt, duration));

        mPrompt.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        // Clears ticks already posted but not yet run, so none reach a torn-down view.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

}
