/*
 * Shows captions for a video clip over the player view. The constructor picks a decoder from the
 * clip's caption type; startTickle then runs a timer once a second that reads the player position,
 * finds the matching cue through the decoder and posts the text to the UI thread through the
 * handler. Text from the player's own caption callbacks is shown only while no external file is
 * loaded. setText, enableCC and the closedCatpionAvailable flag together decide whether the root
 * view is visible, and exit stops the timer and removes the listener.
 */
package com.cisco.infinitevideo.commonlib.players.subtitles;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.commonlib.R;
import com.cisco.infinitevideo.commonlib.players.IPlayerFactory;
import com.cisco.infinitevideo.commonlib.players.ImplNexStreamingPlayer;
import com.cisco.infinitevideo.commonlib.players.LanguageTrack;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class SubtitleController {
    private static final String TAG = SubtitleController.class.getName();
    /**
     * User toggle; the timer pushes decoded text only while this is true.
     */
    protected boolean mEnabled = false;
    protected IPlayerFactory.IPlayer mPlayer;
    protected MovieClip clip;
    /**
     * Cursor into the decoder's entries, kept between ticks so each lookup scans from where the
     * last one stopped; reset to 0 whenever a new file is loaded.
     */
    private int mCurrentEntry = 0;
    /**
     * Created on the constructing thread, so posted runnables run on that thread's looper rather
     * than on the timer thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Null means not started; startTickle uses this as its guard and exit sets it back to null so
     * the controller can be started again.
     */
    private Timer mTickleTimer = null;
    private SubtitlePlayerMonitor playerMonitor = new SubtitlePlayerMonitor();
    private View mRoot;
    private TextView mTextView;
    private SubtitleDecoder mDecoder;
    /**
     * Base size in pixels read once from the layout, used as the unscaled reference for every
     * later settings change.
     */
    private float fontSize;
    public enum STATUS
    {
        EXTNERAL_CC_AVAILABLE,
        STREAM_CC_AVALABLE,
        NOT_AVAILABLE
    }

    /**
     * Set when non-empty text reaches setText and cleared when text is hidden or captions are
     * disabled; getStatus uses it to report stream captions.
     */
    private boolean closedCatpionAvailable;

    /**
     * If root is null, no view lookup happens and the root is never shown. The root starts gone
     * and the text invisible. A caption type with no matching decoder leaves mDecoder null, so
     * only captions rendered by the player can appear.
     */
    public SubtitleController(View root, MovieClip clip) {
        mRoot = root;

        if (mRoot != null) {
            mRoot.setVisibility(View.GONE);

            mTextView = (TextView) root.findViewById(R.id.subtitleRender);
            mTextView.setVisibility(View.INVISIBLE);

            fontSize = mTextView.getTextSize();

        }

        this.clip = clip;

        //initialize decoder
        switch (clip.getMovieDetail().getClosedCaptionType()) {
            case srt: mDecoder = new SrtDecoder(); break;
            case vtt: mDecoder = new WebVTTDecoder(); break;
            case ttml: mDecoder = new TtmlDecoder(); break;
            default: mDecoder = null; break;
        }
    }

    /**
     * Builds one track per caption language listed by the clip, using the language as both fields.
     * Only when the clip lists none and a player is attached does it return the player's own
     * caption tracks.
     */
    public List<LanguageTrack> getLanguages() {
        List<String> ccLaunguages = clip.getMovieDetail().getCaptionLanguages();
        List<LanguageTrack> tracks = new ArrayList<LanguageTrack>();

        for (String language : ccLaunguages)
        {
            LanguageTrack track = new LanguageTrack(language, language);
            tracks.add(track);
        }

        //assume that the stream has closed caption
        if (tracks.isEmpty() && mPlayer != null)
        {
            tracks.addAll(mPlayer.getClosedCaptionTracks());
        }

        return  tracks;
    }



    /**
     * External captions count only once the decoder reports a loaded file; a decoder whose load
     * has not finished falls through to the stream flag.
     */
    public STATUS getStatus() {
        if (mDecoder == null) {
            // No external CC is available
            return closedCatpionAvailable ? STATUS.STREAM_CC_AVALABLE : STATUS.NOT_AVAILABLE;
        } else {
            //   External CC is available
            return mDecoder.isLoaded() ?
                    STATUS.EXTNERAL_CC_AVAILABLE : (closedCatpionAvailable? STATUS.STREAM_CC_AVALABLE : STATUS.NOT_AVAILABLE);
        }
    }


    /**
     * Clears any text before the first tick, then schedules the task with no initial delay and a
     * 1000 ms period. The listener is registered after scheduling, so the first tick may run
     * before the monitor receives callbacks.
     */
    public void startTickle(IPlayerFactory.IPlayer player) {
        if (mTickleTimer != null) {
            //skip if already started
            return;
        }
        Log.d(TAG, "CC: subtitle controller started");

        //default is disabled
        setText(null, true);

        mPlayer = player;

        mTickleTimer = new Timer();
        mTickleTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (mPlayer.isPlaying()
                        && mDecoder != null
                        && isClosedCaptionAvaliable()
                        && mEnabled)
                {
                    // Integer division truncates to whole seconds, so 2999 ms becomes 2, matching
                    // the decoder's second-based begin and end values.
                    final int atSeconds = mPlayer.getCurrentPosition()/1000;
                    final String text = getCurrentText(atSeconds);

                    // The timer runs on its own thread, so the view update is handed to the
                    // handler's thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setText(text, true);
                        }
                    });
                }

            }
        }, 0, 1000);

        mPlayer.addListener(playerMonitor);
    }

    public void enableCC (boolean enableCC) {
        Log.d(TAG, "CC: subtitle enabled = " + enableCC);
        mEnabled = enableCC;

        // Turning captions off also clears closedCatpionAvailable, so getStatus reports no stream
        // captions until new text arrives.
        if (isClosedCaptionAvaliable() && mEnabled) {
            if(mRoot != null){
                mRoot.setVisibility(View.VISIBLE);
            }
        } else {
            closedCatpionAvailable = false;
            if(mRoot != null){
                mRoot.setVisibility(View.GONE);
            }
        }
    }

    public void setCloseCaptionSettings (ClosedCaptionSettings closeCaptionSettings, Context context) {
        setCloseCaptionSettings(closeCaptionSettings, context, 1f);
    }

    /**
     * zoomScale multiplies the user's font scale. getTextSize gives pixels but setTextSize(float)
     * takes scaled pixels, hence the division: with a product of 1 and scaledDensity 3, 48 px
     * becomes 16 sp, which renders back at 48 px.
     */
    public void setCloseCaptionSettings (ClosedCaptionSettings closeCaptionSettings, Context context, float zoomScale) {
        //Closed Caption Settings
        int color = closeCaptionSettings.getFont_color().getValue();
        color = closeCaptionSettings.getFont_opacity().applyToColor(color);
        mTextView.setTextColor(color);

        color = closeCaptionSettings.getBackground_color().getValue();
        color = closeCaptionSettings.getBackground_opacity().applyToColor(color);
        mTextView.setBackgroundColor(color);

        mTextView.setTypeface(closeCaptionSettings.getFont_family().getValue());


        float newSize = fontSize * closeCaptionSettings.getFont_scale_percentage().getValue() * zoomScale;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        newSize = newSize/metrics.scaledDensity;
        mTextView.setTextSize(newSize);

        // Shadow arguments are radius, dx, dy; an edge type not listed here leaves the previous
        // shadow in place.
        if(closeCaptionSettings.getFont_edge_type() == ClosedCaptionSettings.FONT_EDGE_TYPE.DEPRESSED){
            mTextView.setShadowLayer(1.5f, 3f, 0f, TEXT_SHADOW_DARK);
        }else if(closeCaptionSettings.getFont_edge_type() == ClosedCaptionSettings.FONT_EDGE_TYPE.UNIFORM){
            mTextView.setShadowLayer(6.0f, 0, 0, TEXT_SHADOW_DARK);
        }else if(closeCaptionSettings.getFont_edge_type() == ClosedCaptionSettings.FONT_EDGE_TYPE.RAISED){
            mTextView.setShadowLayer(1.5f, -3f, -3f, TEXT_SHADOW_DARK);
        }else if(closeCaptionSettings.getFont_edge_type() == ClosedCaptionSettings.FONT_EDGE_TYPE.DROP_SHADOW){
            mTextView.setShadowLayer(1.5f, 3f, 3f, TEXT_SHADOW_DARK);
        }else if(closeCaptionSettings.getFont_edge_type() == ClosedCaptionSettings.FONT_EDGE_TYPE.NONE){
            mTextView.setShadowLayer(0f, 0f, 0f, TEXT_SHADOW_DARK);
        }

        // The player is given the same settings so captions it renders itself match the styled
        // view.
        if (this.mPlayer instanceof ImplNexStreamingPlayer){
            ((ImplNexStreamingPlayer) this.mPlayer).setCloseCaptionSettings(closeCaptionSettings);
        }

        // The language is applied last, so a newly loaded file is shown with the styling already
        // set.
        setLanguage(closeCaptionSettings.getCaptionTrack());
    }

    /**
     * Cancels the timer, removes the listener and clears the text; nulling the timer lets a later
     * startTickle start again.
     */
    public void exit() {
        Log.d(TAG, "CC: subtitle controller exited");

        //stop timer
        if (mTickleTimer != null) mTickleTimer.cancel();

        //unregister listener
        if (mPlayer != null) mPlayer.removeListener(playerMonitor);

        setText(null, true);
        mTickleTimer = null;
    }

    /**
     * Matches the track's language case-insensitively against the clip's map of languages to URLs.
     * If nothing matches and the language is "enabled", the first value the map iterates is used,
     * and Hashtable order is not defined. With a URL and a decoder, the file is loaded and the
     * player's own rendering goes back to default; otherwise the track, possibly null, goes to the
     * player.
     */
    private void setLanguage(LanguageTrack track) {
        Log.d(TAG, "CC: subtitle set language to " + track);

        //find URL for given language
        Hashtable<String, String> langMap = clip.getMovieDetail().getClosedCaption();
        String url = null;
        String language = track != null? track.getLanguage() : null;

        if (language != null && langMap != null && !langMap.isEmpty()) {
            for (String lang : langMap.keySet()) {
                if (lang.equalsIgnoreCase(language)) {
                    url = langMap.get(lang);
                    break;
                }
            }
            if (url == null) {
                // Fallback to first available caption
                if ("enabled".equalsIgnoreCase(track.getLanguage())) {
                    url = langMap.values().iterator().next();
                }
            }
        }
        Log.d(TAG, "CC: subtitle url =  " + url);

        if (url != null && !url.isEmpty() && mDecoder != null) {
            //load via decoder
            mCurrentEntry = 0;
            mDecoder.load(url);
            //change player CC rendering back to default
            if (this.mPlayer instanceof ImplNexStreamingPlayer) {
                ((ImplNexStreamingPlayer) this.mPlayer).setCloseCaptionSettings(null);
            }
        }
        else {
            //set CC track to player
            if (mPlayer != null) mPlayer.setClosedCaptionTrack(track);
        }
    }

    /**
     * Returns the index whose entry covers atSecond, with begin and end both inclusive, or -1,
     * moving the cursor from its last position. With entries 0–2, 5–8 and 10–12 and the cursor at
     * 0, second 6 scans forward to entry 1 and returns 1. Second 9 then moves the cursor to entry
     * 2 but returns -1 because 10 is greater than 9.
     */
    private int getCurrentIndex(final int atSecond) {

        int newIndex = -1;

        if (mDecoder.isLoaded()) {
            int begin = mDecoder.getBegin(mCurrentEntry);

            // The cursor is ahead of the position, for example after a seek back. It settles on
            // the latest earlier entry that has begun and returns it only if it has not yet ended.
            if (begin > atSecond) {
                //go back
                for (int i = mCurrentEntry-1; i >= 0; i--) {
                    int newBegin = mDecoder.getBegin(i);
                    if (newBegin <= atSecond) {
                        mCurrentEntry = i;
                        int end = mDecoder.getEnd(mCurrentEntry);
                        if (end >= atSecond) newIndex = mCurrentEntry;
                        return newIndex;
                    }
                }
                //not found, set index =0, start from scratch
                mCurrentEntry = 0;

            } else {
                //go next
                int end = mDecoder.getEnd(mCurrentEntry);

                if (end < atSecond) {
                    //go forward
                    for (int i = mCurrentEntry+1; i < mDecoder.getCount(); i++) {
                        int newEnd = mDecoder.getEnd(i);
                        if (newEnd >= atSecond) {
                            mCurrentEntry = i;
                            int newBegin = mDecoder.getBegin(mCurrentEntry);
                            if (newBegin <= atSecond) newIndex = mCurrentEntry;
                            return newIndex;
                        }
                    }
                    //not found, go to the last entry
                    mCurrentEntry = mDecoder.getCount()-1;
                } else {
                    //do nothing, return current entry
                    newIndex = mCurrentEntry;
                }
            }
        }

        return newIndex;
    }

    /**
     * From the covering entry it walks forward while later entries have also begun, keeping the
     * last text, so among overlapping cues the one that starts latest wins. It returns null when
     * no entry covers the second.
     */
    protected String getCurrentText(final int atSecond) {
        int textIndex = getCurrentIndex(atSecond);

        if (textIndex != -1)  {
            String text = "";
            int currentIndex = textIndex;
            while (currentIndex < mDecoder.getCount()) {
                int begin = mDecoder.getBegin(currentIndex);

                if (begin > atSecond) {
                    break;
                } else {
                    text = mDecoder.getText(currentIndex);
                    currentIndex++;
                }
            }

            // Splits the second count for the log line, for example 3725 becomes hr 1, min 2, sec
            // 5, printed as 01:02:05.
            int hr = atSecond/3600;
            int min = (atSecond - hr*3600)/60;
            int sec = (atSecond - hr*3600 - min*60);
            String timeString = String.format(Locale.getDefault(), "%02d:%02d:%02d", hr, min, sec);

            Log.d(TAG, String.format("CC: at %s (%d) %s", timeString, atSecond, text));
            return text;
        }

        return null;
    }

    /**
     * Forwards text rendered by the player unless an external file is loaded, and clears captions
     * on ad start and end, on completion and on stop.
     */
    private class SubtitlePlayerMonitor implements IPlayerFactory.PlayerCallback {

        public void onText(final String text, boolean show) {
            //if thre are external CC available, skip
            if (getStatus() != STATUS.EXTNERAL_CC_AVAILABLE)
                setText(text, show);            // show the text returned from player
        }

        public void onAdStart() {
            setText(null, true);        // Hide any subtitles
        }
        public void onAdStop() {
            setText(null, true);        // Hide any subtitles
        }

        public void onLoad() {
        }

        public void onPlay() {
        }

        public void onResume() {
        }

        public void onPause() {
        }

        public void onCompleted() {
            setText(null, true);        // Hide any subtitles
        }

        public void onError(final int errorCode, final int extra, final String message) {
        }

        public void onStop(final int currentPosition) {
            setText(null, true);    // Hide any subtitles
        }

        public void onSeek(final int currentPos, final int newPos) {
        }

        public void playNext(final boolean restart) {
        }

        @Override
        public void onBufferingEnd() {
        }

        @Override
        public void onBufferingStart() {
        }
        @Override
        public void onSendBitrateInfo(final int bitrate) {
        }
    }



    /**
     * Begin and end are whole seconds compared against the playback second, and indices run from 0
     * to getCount() - 1. The cursor search in getCurrentIndex expects entries ordered by time.
     */
    public interface SubtitleDecoder {
        void load(String src);
        boolean isLoaded();
        int getCount();
        int getBegin(int atIndex);
        int getEnd(int atIndex);
        String getText(int atIndex);
    }

    /**
     * Non-empty text shows the text view and marks captions available, and the root appears only
     * if captions are also available and enabled. Null or empty text hides everything only when
     * show is true; with show false nothing changes.
     */
    public void setText(String text, boolean show) {

        if (text != null && !text.isEmpty()) {
            mTextView.setVisibility(View.VISIBLE);
            mTextView.setText(text);

            if (!closedCatpionAvailable) {
                closedCatpionAvailable = true;
            }
            if (isClosedCaptionAvaliable() && mEnabled) {
                mRoot.setVisibility(View.VISIBLE);
            }
        } else if (show && mRoot != null) {
            closedCatpionAvailable = false;
            mTextView.setVisibility(View.INVISIBLE);
            mRoot.setVisibility(View.GONE);
        }
    }

    /**
     * ARGB value: black at about half alpha.
     */
    private final static int TEXT_SHADOW_DARK = 0x7F000000;

    /**
     * True when the clip or player offers any language, when a decoder exists even if nothing is
     * loaded yet, or when the player reports embedded captions.
     */
    public boolean isClosedCaptionAvaliable() {

        //in case no external CC available, but if internal get it
        return getLanguages().isEmpty() == false ||
                mDecoder != null ||
                (mPlayer instanceof ImplNexStreamingPlayer && ((ImplNexStreamingPlayer) mPlayer).hasClosedCaptions());

    }
}
