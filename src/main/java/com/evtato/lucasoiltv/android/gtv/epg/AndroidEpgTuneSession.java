/*
 * Plays live channels for the TV input framework. onTune turns the channel URI into an id, fetches
 * the stream clip off the main thread, then checks authorization and points the ExoPlayer wrapper
 * at the stored surface. PlayerMonitor turns player events into video available or unavailable
 * notices, and its onLoad starts playback. The subtitle controller is built lazily by
 * setupClosedCaptions once a channel, the overlay view and a player all exist. The overlay,
 * caption toggle and onLoad each call it, so whichever of them comes last creates the controller.
 * onRelease tears everything down and nulls the fields.
 */
package com.evtato.lucasoiltv.android.gtv.epg;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.media.tv.TvInputManager;
import android.media.tv.TvInputService;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;

import com.cisco.infinitevideo.api.HttpQueryHelper;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.commonlib.players.IPlayerFactory;
import com.cisco.infinitevideo.commonlib.players.ImplExoPlayer;
import com.cisco.infinitevideo.commonlib.players.subtitles.ClosedCaptionSettings;
import com.cisco.infinitevideo.commonlib.players.subtitles.MobileClosedCaptionSettings;
import com.cisco.infinitevideo.commonlib.players.subtitles.SubtitleController;
import com.evtato.lucasoiltv.android.App;
import com.evtato.lucasoiltv.android.R;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class AndroidEpgTuneSession extends TvInputService.Session
{
    private static final String TAG = "[" + AndroidEpgTuneSession.class.getName() +  "]";
    /**
     * Set by onSetSurface and passed to the player only when a tuned stream's path is set.
     */
    private Surface surface;
    private Context context;
    ImplExoPlayer player;
    MovieClip channel;

    /**
     * Root of the inflated overlay; the subtitle controller draws into it.
     */
    View closedCaption;
    /**
     * Last caption state from the framework, applied when a controller is created later.
     */
    boolean ccEnabled;
    SubtitleController subtitleController;

    public AndroidEpgTuneSession(Context context)
    {
        super(context);
        this.context = context;

        // One player per session, requested with a 1080p preference; the cast throws
        // ClassCastException if the factory returns a different player type for eExo.
        player = (ImplExoPlayer)IPlayerFactory.createPlayer(
                IPlayerFactory.ePlayerType.eExo,
                context,
                null,
                false,
                MovieClip.URL_PREFERENCE.RES_1080p,
                App.useNewTvLayout(context));

        player.init(new PlayerMonitor());
        // Enabling the overlay makes the framework call onCreateOverlayView, which supplies the
        // caption view.
        setOverlayViewEnabled(true);
    }

    @Override
    public boolean onTune(final Uri channelUri)
    {
        // parseId reads the trailing numeric segment, e.g. a channel URI ending in /42 gives 42;
        // the long is narrowed to int.
        final int channelId = (int) ContentUris.parseId(channelUri);
        Log.d(TAG, "OnTune(): " + channelUri);
        // Tuning stays reported as in progress until a player callback reports playback or an
        // error.
        notifyVideoUnavailable(TvInputManager.VIDEO_UNAVAILABLE_REASON_TUNING);

        new AsyncTask<Void, Void, MovieClip>() {
            @Override
            protected MovieClip doInBackground(Void... params) {
                MovieClip clip = new HttpQueryHelper().getStreamsURL(channelId,context);
                return clip;
            }

            @Override
            protected void onPostExecute(MovieClip clip) {

                if (OmsObj.isApiSuccess(clip))
                {
                    MovieClip.MovieDetail detail = clip.getMovieDetail();
                    // Status values 401 and 402 both end in an unavailable notice; any other value
                    // goes on to playback.
                    if(detail.isValid() == 402 || detail.isValid() == 401)
                    {
                        Log.e(TAG,"onTune not authorized():" + detail.isValid());
                        // TODO:  Display to user
                        // we are not subscribed, report the channel as unavailable
                        notifyVideoUnavailable(TvInputManager.VIDEO_UNAVAILABLE_REASON_UNKNOWN);
                    }
                    else
                    {
                        // The player is null after onRelease, so a fetch finishing after release
                        // does nothing.
                        if(player != null) {
                            channel = clip;
                            // The previous channel's controller is dropped so onLoad can build one
                            // for the new clip.
                            if(subtitleController != null)
                            {
                                subtitleController.exit();
                                subtitleController = null;
                            }
                            // A null URL means the clip has no stream in a type this player
                            // supports.
                            String url = clip.getUrl(MovieClip.URL_PREFERENCE.RES_1080p,player.getSupportedStreamTypes());
                            Log.d(TAG,"Setting video path : " + url);
                            if(url != null)
                            {
                                player.setSurface(surface);
                                player.setVideoPath(url, 0, clip);
                            }
                            else
                            {
                                // no streams available
                                notifyVideoUnavailable(TvInputManager.VIDEO_UNAVAILABLE_REASON_UNKNOWN);
                            }
                        }
                    }
                }
                else
                {
                    Log.e(TAG,"onTune Failed");
                    notifyVideoUnavailable(TvInputManager.VIDEO_UNAVAILABLE_REASON_UNKNOWN);
                }
            }
        }.execute();

        // Returns at once; success or failure is reported later through the notify calls in
        // onPostExecute and the player callbacks.
        return true;
    }

    @Override
    public View onCreateOverlayView()
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.android_live_epg_overlay, null);
        closedCaption = view;
        setupClosedCaptions();

        return view;
    }

    @Override
    public void onSetStreamVolume(float volume)
    {
    }

    @Override
    public boolean onSetSurface(Surface surface)
    {
        Log.d(TAG,"onSetSurface(): ");
        this.surface = surface;
        return true;
    }

    /**
     * Fields are nulled after teardown so a late tune result or callback finds no player and stops
     * at its null checks.
     */
    @Override
    public void onRelease()
    {
        if (player != null)
        {
            player.destroy();
        }

        if(subtitleController != null)
        {
            subtitleController.exit();
            subtitleController = null;
        }

        player = null;
        surface = null;
        context = null;

        Log.d(TAG,"onRelease(): ");
    }

    @Override
    public void onSetCaptionEnabled(boolean enabled)
    {
        ccEnabled = enabled;
        Log.d(TAG,"onSetCaptionEnabled(): enabled = " + enabled);
        // Enabling tries to create the controller first, so a caption switch that comes before it
        // can still take effect.
        if(enabled) {
            // set up the captions if we can
            setupClosedCaptions();
        }

        if(subtitleController != null)
        {
            // Caption settings are rebuilt from the context on every toggle, and then the new on
            // or off state is applied.
            ClosedCaptionSettings settings = new MobileClosedCaptionSettings();
            settings.init(context);
            subtitleController.setCloseCaptionSettings(settings,context);
            subtitleController.enableCC(enabled);
        }
    }

    private void setupClosedCaptions()
    {
        Log.d(TAG, "setupClosedCaptions(): subtitleController:" + subtitleController + " channel =" + channel + " closedCaption= " + closedCaption + " player =" + player);
        // first check to make sure we are ready
        if(subtitleController == null && channel != null && closedCaption != null && player != null)
        {
            subtitleController = new SubtitleController(closedCaption,channel);
            subtitleController.startTickle(player);
            subtitleController.enableCC(ccEnabled);
        }
    }

    private class PlayerMonitor implements IPlayerFactory.PlayerCallback
    {
        @Override
        public void onLoad()
        {
            Log.d(TAG,"onLoad(): ");

            // The channel is set by now, so captions can attach before playback starts.
            setupClosedCaptions();
            player.play();
        }

        @Override
        public void onPlay()
        {
            Log.d(TAG,"onPlay(): ");
            // onPlay, onResume and onBufferingEnd all mark video available; buffering start and
            // errors mark it unavailable.
            notifyVideoAvailable();
        }

        @Override
        public void onResume()
        {
            Log.d(TAG,"onResume(): ");
            notifyVideoAvailable();
        }

        @Override
        public void onError(int what, int extra, String message)
        {
            Log.d(TAG,"onError(): what: " + what + " extra: " + extra + " : " + message);
            notifyVideoUnavailable(TvInputManager.VIDEO_UNAVAILABLE_REASON_UNKNOWN);
        }

        @Override
        public void onBufferingStart()
        {
            Log.d(TAG,"onBufferingStart()");
            notifyVideoUnavailable(TvInputManager.VIDEO_UNAVAILABLE_REASON_BUFFERING);
        }

        @Override
        public void onBufferingEnd()
        {
            Log.d(TAG,"onBufferingEnd()");
            notifyVideoAvailable();
        }

        /**
         * The remaining callbacks change no session state.
         */
        @Override
        public void onPause() { }

        @Override
        public void onCompleted() { }

        @Override
        public void onStop(int lastPosition) { }

        @Override
        public void onSeek(int prev, int now) {}

        @Override
        public void onText(String text, boolean hideIfEmpty) {}

        @Override
        public void playNext(boolean next) {}

        @Override
        public void onAdStop() {}

        @Override
        public void onAdStart() {}

        @Override
        public void onSendBitrateInfo(int bitrate) {
        }
    }
}
