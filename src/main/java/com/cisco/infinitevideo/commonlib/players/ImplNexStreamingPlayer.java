/*
 * Embeds the NexPlayer engine as one implementation of the app's IPlayer interface, handling view
 * setup, the engine's lifecycle, caption styling and layout, and forwarding of engine events. init
 * inflates the player layout, loads preferences, builds the caption renderer, preloads native
 * libraries once, then creates and configures the engine and video renderer. setVideoPath opens
 * content on the shared Handler, and engine callbacks (open, start and stop completion, buffering,
 * errors, end of content) are posted to that Handler and fanned out to every registered
 * PlayerCallback. Caption layout is recomputed from the video size and the canvas whenever the
 * video view or caption renderer reports a change. stopPlayback and destroy stop and release the
 * engine, so a fresh init is needed before reuse.
 */
package com.cisco.infinitevideo.commonlib.players;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.commonlib.R;
import com.cisco.infinitevideo.commonlib.players.nexstream.CaptionRenderer;
import com.cisco.infinitevideo.commonlib.players.nexstream.CaptionSettings;
import com.cisco.infinitevideo.commonlib.players.nexstream.NexListenerObject;
import com.cisco.infinitevideo.commonlib.players.nexstream.NexPreferenceData;
import com.cisco.infinitevideo.commonlib.players.nexstream.PlayerEnginePreLoader;
import com.cisco.infinitevideo.commonlib.players.subtitles.ClosedCaptionSettings;
import com.nexstreaming.nexplayerengine.NexALFactory;
import com.nexstreaming.nexplayerengine.NexClosedCaption;
import com.nexstreaming.nexplayerengine.NexID3TagText;
import com.nexstreaming.nexplayerengine.NexPlayer;
import com.nexstreaming.nexplayerengine.NexVideoRenderer;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.IOUtils;

public class ImplNexStreamingPlayer  implements IPlayerFactory.IPlayer {
    private static final String LOG_TAG = "NxStrmPlayer";
    private NexPlayer mNexPlayer;
    private NexALFactory mNexALFactory;
    private boolean mIsLive;
    /**
     * Gates the automatic start that follows a successful open; while false, content opens but is
     * not started.
     */
    private boolean mForeground = true;

    /**
     * Set by the first caption render callback after an open and reset by startPlay, so it
     * reflects caption data seen for the current content only.
     */
    private boolean ccAvailable = false;

    private ViewGroup mPlayerRootView;
    private NexVideoRenderer mVideoView;
    private TextView mSubtitleView;
    /**
     * Filled in place by the video renderer on a size change; stays (0,0) until the renderer
     * reports a size, which makes setPlayerOutputPosition use the whole canvas.
     */
    private Point mVideoSize;

    private CaptionRenderer mCaptionRenderer;

    /**
     * Controls whether incoming caption data is drawn and whether play, seek, stop and destroy
     * clear the caption views first.
     */
    private boolean ccEnabled;
    private ClosedCaptionSettings closedCaptionSettings;

    private NexPreferenceData mPrefData;
    Context mCtx;
    private View loadingBar;

    private String mContentPath;

    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that first
     * loads this class, and it is shared by every instance; engine callbacks use it to reach
     * listeners on that thread.
     */
    private static final Handler mHandler = new Handler();

    private String cookie;
    /**
     * Holds the first request line containing "Cookie:" from a request that already carried a
     * supercast cookie; empty until one such request is seen.
     */
    String cookieSupercast = "";

    /**
     * Offset in milliseconds passed to start once an open completes; set together with
     * mContentPath in setVideoPath.
     */
    private int mStartPosition = 0;

    /**
     * A HashSet, so adding the same callback twice keeps one entry and notification order is
     * unspecified.
     */
    private Set<IPlayerFactory.PlayerCallback> mListeners = new HashSet<IPlayerFactory.PlayerCallback>();

    public ImplNexStreamingPlayer(Context ctx) {
        mCtx = ctx;
    }


    @Override
    public void init(View vroot, MovieClip movieClip, IPlayerFactory.PlayerCallback pCallback) {
        // The inflated layout is attached to the caller's playerHolder, which must be a
        // LinearLayout; the cast fails otherwise.
        LayoutInflater li = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mPlayerRootView = (ViewGroup) li.inflate(R.layout.nexstreamingplayer, null);
        LinearLayout ll = (LinearLayout) vroot.findViewById(R.id.playerHolder);
        ll.addView(mPlayerRootView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // A null clip is treated as not live.
        mIsLive = movieClip != null && movieClip.isLive();
        addListener(pCallback);
        mPrefData = new NexPreferenceData(mCtx);
        mPrefData.loadPreferenceData();

        mVideoSize = new Point();

        mCaptionRenderer = new CaptionRenderer(mCtx);
        mCaptionRenderer.createRenderView(mPlayerRootView);
        mCaptionRenderer.setCEA608RenderMode(mPrefData.mCEA608RenderMode);

        // When the caption renderer reports a new timed-text region, the layout is recomputed with
        // that region against the last known video size.
        mCaptionRenderer.setListener(new CaptionRenderer.IListener() {
            @Override
            public void onVideoOutputPositionChange(int scaleMode, int[] timedTextRegion) {
                setPlayerOutputPosition(mVideoSize, timedTextRegion);
            }
        });

        // Order matters: preloading reads the codec mode from mPrefData, and setupUIComponents
        // needs mNexPlayer to exist because the video renderer is initialised with it.
        preloadLibs();
        setupPlayerAndALFactory();
        setupUIComponents();
    }

    @Override
    public List<MovieClip.eStreamType> getSupportedStreamTypes() {
        List<MovieClip.eStreamType> list = new ArrayList<>();
        list.add(MovieClip.eStreamType.hls_4k);
        list.add(MovieClip.eStreamType.hls);
        list.add(MovieClip.eStreamType.hls_hdr);
        list.add(MovieClip.eStreamType.mp4);
        list.add(MovieClip.eStreamType.mp4_4k);
        list.add(MovieClip.eStreamType.mp4_hdr);
        return list;
    }

    private void preloadLibs(){
        // The static flag makes this a once-per-process load; later instances skip it, even with a
        // different codec preference.
        if(PlayerEnginePreLoader.isLoaded() == false) {
            String libPath = mCtx.getApplicationInfo().dataDir + "/";
            PlayerEnginePreLoader.Load(libPath, mCtx, mPrefData.mCodecMode);
        }
    }

    /**
     * Guards stopPlayback so stop is issued at most once per engine instance; cleared whenever a
     * new engine is set up.
     */
    boolean stopped=false;

    private void setupPlayerAndALFactory(){
        mNexPlayer = new NexPlayer();
        mNexALFactory = new NexALFactory();
        System.gc();
        int debugLogLevel = mPrefData.mLogLevel;

        stopped=false;
        mNexALFactory.init(mCtx, Build.MODEL, "Auto", -1,1);

        // The license is looked up by resource name, so a missing resource yields id 0 and is
        // skipped; a read failure is logged and setup continues without a license buffer.
        int nex_license_id = mCtx.getResources().getIdentifier("nex_license", "raw", mCtx.getPackageName());
        if(nex_license_id > 0) {
            try {
                InputStream inStream = mCtx.getResources().openRawResource(nex_license_id);
                StringWriter strWrite = new StringWriter();
                IOUtils.copy(inStream, strWrite, "UTF-8");
                String strBuffer = strWrite.toString();
                mNexPlayer.setLicenseBuffer(strBuffer);
            } catch (IOException e) {
                Log.e(LOG_TAG, "setupPlayerAndALFactory()", e);
            }
        }
        // The AL factory and license are handed to the engine before init, and properties, headers
        // and the listener are applied after it.
        mNexPlayer.setNexALFactory(mNexALFactory);
        mNexPlayer.init(mCtx, -1);
        mNexPlayer.setProperty(NexPlayer.NexProperty.PREFER_BANDWIDTH, 100);
        mNexPlayer.setProperty(NexPlayer.NexProperty.PREFER_AV, 1);
        mNexPlayer.setProperty(NexPlayer.NexProperty.ENABLE_CEA708, 1);

        // The cookie field is read only here at setup; a cookie set later is added as a header by
        // setCookie instead.
        if (cookie != null && !cookie.isEmpty()) {
            Log.d(LOG_TAG, "Cookie applied");
            mNexPlayer.addHTTPHeaderFields("Cookie: " + cookie);
            mNexPlayer.setUserCookie(cookie);
            mNexPlayer.setProperty(NexPlayer.NexProperty.ENABLE_MODIFY_HTTP_REQUEST, 1);
        }

        String version = mNexPlayer.getVersion(0)+"."+mNexPlayer.getVersion(1)+"."+mNexPlayer.getVersion(2)+"."+mNexPlayer.getVersion(3);
        Log.d(LOG_TAG, "Player version: " + version);
        mNexPlayer.setListener(new NexListenerObject() {
            @Override
            public void onTextRenderRender(NexPlayer mp,int rendertype, NexClosedCaption ccinfo) {
                // Marked even while captions are disabled, so hasClosedCaptions can report
                // captions once any caption data has arrived.
                ccAvailable = true;
                if (ccEnabled) {
                    mCaptionRenderer.renderClosedCaption(mSubtitleView, ccinfo, -mPrefData.mCaptionMode, mPrefData.mTextEncodingPreset, 0);
                }
            }

            @Override
            public void onError(NexPlayer mp,final NexPlayer.NexErrorCode errorcode){
                super.onError(mp,errorcode);
                Log.d(LOG_TAG, " onError : " + errorcode);
                // The category is passed as its enum ordinal along with the integer code and
                // description.
                mHandler.post(new Runnable() { // call on handler thread
                    @Override
                    public void run() {
                        for (IPlayerFactory.PlayerCallback l: mListeners) {
                        l.onError(errorcode.getCategory().ordinal(), errorcode.getIntegerCode(), errorcode.getDesc());
                    }}
                });
            }

            @Override
            public void onBufferingBegin(NexPlayer mp){
                mHandler.post(new Runnable() { // call on handler thread
                    @Override
                    public void run() {
                        for (IPlayerFactory.PlayerCallback l: mListeners) {
                            l.onBufferingStart();
                        }}
                });
            }

            @Override
            public void onBufferingEnd(NexPlayer mp){
                mHandler.post(new Runnable() { // call on handler thread
                    @Override
                    public void run() {
                        for (IPlayerFactory.PlayerCallback l: mListeners) {
                            l.onBufferingEnd();
                        }}
                });
            }

            @Override
            public void onAsyncCmdComplete(NexPlayer mp, int cmd, final int result, int data1, int data2) {
                Log.d(LOG_TAG, " onAsyncCmdComplete : " + cmd + " result : " + result);
                // Only the open, start and stop completions are handled; any other command falls
                // through to the superclass call below.
                switch(cmd) {
                    // open commands
                    case 1:
                    case 2:
                        // A zero result means success: listeners get onLoad, then playback starts
                        // at the stored position.
                        if (result == 0)
                            mHandler.post(new Runnable() { // call on handler thread
                                @Override
                                public void run() {
                                    for (IPlayerFactory.PlayerCallback l: mListeners) {
                                        l.onLoad();
                                    }
                                    if (mForeground) mNexPlayer.start(mStartPosition);
                                }
                            });
                        else onError(mp, NexPlayer.NexErrorCode.fromIntegerValue(result));
                        break;

                    // start commands
                    case 5:
                    case 6:
                        if (result == 0)
                            mHandler.post(new Runnable() { // call on handler thread
                                @Override
                                public void run() {
                                    // The caption track is re-applied after start because
                                    // setClosedCaptionTrack only acts once the engine reports
                                    // state 3.
                                    if (closedCaptionSettings != null) {
                                        setClosedCaptionTrack(closedCaptionSettings.getCaptionTrack());
                                    }
                                    for (IPlayerFactory.PlayerCallback l: mListeners) {
                                        l.onPlay();
                                    }
                                }
                            });
                        else onError(mp, NexPlayer.NexErrorCode.fromIntegerValue(result));
                        break;

                    // stop command
                    case 8:
                        // Read on the engine callback thread when the stop completes, before the
                        // posted runnable runs, so listeners get the position at that moment.
                        final int position = getCurrentPosition();
                        mHandler.post(new Runnable() { // call on handler thread
                            @Override
                            public void run() {
                                for (IPlayerFactory.PlayerCallback l: mListeners) {
                                    l.onStop(position);
                                }
                                clearCaptionString();
                            }
                        });
                        break;
                }
                super.onAsyncCmdComplete(mp,cmd,result,data1,data2);
            }

            @Override
            public void onEndOfContent(NexPlayer mp) {
                // The listener set is copied now, so callbacks added or removed before the
                // runnable runs are not reflected, and onCompleted may change mListeners while the
                // copy is iterated.
                final List<IPlayerFactory.PlayerCallback> callbacks = new ArrayList<>(mListeners);
                mHandler.post(new Runnable() { // call on handler thread
                    @Override
                    public void run() {
                        // The engine is stopped before listeners hear onCompleted, which in turn
                        // triggers the stop-complete branch above and an onStop notification.
                        mNexPlayer.stop();
                        for (IPlayerFactory.PlayerCallback l: callbacks) {
                            l.onCompleted();
                        }
                    }
                });
                super.onEndOfContent(mp);
            }

            @Override
            public String onModifyHttpRequest(NexPlayer mp, int requestType, Object requestData) {
                String strData="";
                try {
                    // When user has set the cookie value, to do cookie handling.
                    if (cookie != null && !cookie.isEmpty()) {
                        strData = (String) requestData;

                        // If not contains supercast cookie, to add supercast cookie
                        if (!strData.contains("supercast=")) {
                            if (!cookieSupercast.isEmpty()) {
                                // With a saved line "Cookie: supercast=abc" and a request
                                // containing "Cookie: x=1", the replace yields "Cookie:
                                // supercast=abc x=1".
                                strData = strData.replace("Cookie:", cookieSupercast);
                            }
                        } else {
                            if (cookieSupercast.isEmpty()) {
                                // Requests are CRLF-separated lines; the first line containing
                                // "Cookie:" is kept and later requests no longer enter this
                                // branch.
                                String[] params = strData.split("\r\n");

                                for ( String s : params ) {
                                    if ( s.indexOf("Cookie:") != -1 ) {
                                        cookieSupercast = s;
                                        break;
                                    }
                                }

                            }

                        }

                    } else {
                        // if user has not set the cookie value
                        strData = (String) requestData;
                    }

                } catch (Exception e) {
                    // If requestData is not a String the cast throws here and an empty string is
                    // returned.
                    Log.e(LOG_TAG,"onModifyHttpRequest()",e);
                }

                return strData;
            }
        });
    }

    /**
     * Copies the app-level caption style into the renderer's CaptionSettings, then enables or
     * disables caption drawing from the settings' status.
     */
    public void setCloseCaptionSettings(ClosedCaptionSettings closedCaptionSettings) {
        if(closedCaptionSettings != null) {
            this.closedCaptionSettings = closedCaptionSettings;
            CaptionSettings captionSettings = mCaptionRenderer.getCaptionSettings();

            captionSettings.mFontColor = getNexCaptionColor(closedCaptionSettings.getFont_color());
            captionSettings.mCaptionTextOpacity = closedCaptionSettings.getFont_opacity().getValue();
            captionSettings.mBackGroundColor = getNexCaptionColor(closedCaptionSettings.getBackground_color());
            captionSettings.mBackGroundOpacity = closedCaptionSettings.getBackground_opacity().getValue();
            // Spaces in the family name become underscores, so a family printed as "A B" is stored
            // as "A_B".
            captionSettings.mFontFamily = closedCaptionSettings.getFont_family().toString().replace(" ", "_");
            captionSettings.mNCaptionFontStyle = getNexCaptionFontEdge(closedCaptionSettings.getFont_edge_type());
            // The scale is multiplied by 100 and truncated, so 1.5 becomes 150 and 0.755 becomes
            // 75.
            captionSettings.mNCaptionFontSize = (int) (closedCaptionSettings.getFont_scale_percentage().getValue() * 100);

            mCaptionRenderer.setCaptionSettings(captionSettings);

            // Disabling clears any text already drawn; enabling re-selects the caption track,
            // which only takes effect while playing.
            if(closedCaptionSettings.getStatus() == ClosedCaptionSettings.STATUS.DISABLED) {
                mCaptionRenderer.clearCaptionString();
                ccEnabled = false;
            } else {
                ccEnabled = true;
                setClosedCaptionTrack(closedCaptionSettings.getCaptionTrack());
            }

        } else {
            // A null argument disables captions but keeps the previously stored settings object.
            ccEnabled = false;
        }
    }

    public boolean hasClosedCaptions() {
        // getClosedCaptionTracks returns a new empty list here, so the result depends only on
        // ccAvailable.
        return !getClosedCaptionTracks().isEmpty() || ccAvailable;
    }

    static private NexClosedCaption.CaptionColor getNexCaptionColor(ClosedCaptionSettings.COLOR color) {
        NexClosedCaption.CaptionColor nexCaptionColor;
        // A null color throws NullPointerException at the enum switch.
        switch (color) {
            case BLACK:
                nexCaptionColor = NexClosedCaption.CaptionColor.BLACK;
                break;

            case WHITE:
                nexCaptionColor = NexClosedCaption.CaptionColor.WHITE;
                break;

            case RED:
                nexCaptionColor = NexClosedCaption.CaptionColor.RED;
                break;

            case GREEN:
                nexCaptionColor = NexClosedCaption.CaptionColor.GREEN;
                break;

            case BLUE:
                nexCaptionColor = NexClosedCaption.CaptionColor.BLUE;
                break;

            case CYAN:
                nexCaptionColor = NexClosedCaption.CaptionColor.CYAN;
                break;

            case YELLOW:
                nexCaptionColor = NexClosedCaption.CaptionColor.YELLOW;
                break;

            case MAGENTA:
                nexCaptionColor = NexClosedCaption.CaptionColor.MAGENTA;
                break;

            // Any color not listed above falls back to white.
            default:
                nexCaptionColor = NexClosedCaption.CaptionColor.WHITE;
                break;
        }

        return nexCaptionColor;
    }

    int getNexCaptionFontEdge(ClosedCaptionSettings.FONT_EDGE_TYPE font_edge_type) {
        int nexCaptionEdge;
        // Maps each edge type to the integer style the caption settings take; a null type throws
        // at the switch.
        switch (font_edge_type) {
            case DROP_SHADOW:
                nexCaptionEdge = 1;
                break;

            case RAISED:
                nexCaptionEdge = 2;
                break;

            case DEPRESSED:
                nexCaptionEdge = 3;
                break;

            case UNIFORM:
                nexCaptionEdge = 4;
                break;

            // Any edge type not listed, including none, maps to 0.
            default:
                nexCaptionEdge = 0;
        }

        return nexCaptionEdge;
    }

    private void setupUIComponents() {
        // The video view is set up first; it registers size listeners that drive
        // setPlayerOutputPosition.
        setupVideoView();

        mSubtitleView = (TextView) mPlayerRootView.findViewById(R.id.subtitle_view);
    }


    private void startPlay(){
        // close the current content before opening the new one
        if(mNexPlayer.getState()==2){
            mHandler.post(new Runnable() { // call on handler thread
                @Override
                public void run() {
                    mNexPlayer.close();
                }
            });
        }
        mHandler.post(new Runnable() { // call on handler thread
            @Override
            public void run() {
                // Reset on the Handler thread just before opening, so caption data from earlier
                // content does not count toward hasClosedCaptions.
                ccAvailable = false;
                // The last argument is 1 when the UDP preference is set and 0 otherwise.
                mNexPlayer.open(mContentPath,null, null, 1, mPrefData.mUseUDP ? 1 : 0);
            }
        });
    }

    private void setupVideoView() {
        mVideoView = (NexVideoRenderer) mPlayerRootView.findViewById(R.id.video_renderer);

        mVideoView.setListener(new NexVideoRenderer.IListener() {
            @Override
            public void onDisplayedRectChanged() {}

            @Override
            public void onVideoSizeChanged() {
                // Writes the new size into the shared mVideoSize point instead of replacing it, so
                // later layout passes read the updated values.
                mVideoView.getVideoSize(mVideoSize);
            }

            @Override
            public void onSizeChanged() {
                // A view resize or first render recomputes layout with no timed-text region.
                setPlayerOutputPosition(mVideoSize, null);
            }

            @Override
            public void onFirstVideoRenderCreate() {
                setPlayerOutputPosition(mVideoSize, null);
            }
        });
        mVideoView.init(mNexPlayer);
        mVideoView.setVisibility(View.VISIBLE);
    }

    private void clearCaptionString() {
        mSubtitleView.setText("");
        mCaptionRenderer.clearCaptionString();
    }

    /**
     * Computes where video and captions are drawn on the canvas: the video is letterboxed to fit,
     * and the same rectangle is handed to the CEA-608, CEA-708, 3GPP/TTML and WebVTT renderers and
     * to the video view.
     */
    private void setPlayerOutputPosition(Point videoSize, int[] timedTextRegion){
        int text_left = 0;
        int text_top = 0;
        int text_width = 0;
        int text_height = 0;
        int output_left = 0;
        int output_top = 0;
        int output_width = 0;
        int output_height = 0;
        int canvasWidth        = mVideoView.getWidth();
        int canvasHeihgt    = mVideoView.getHeight();
        boolean isExistTextbox = false;
        float rendererScaleX = 0;
        float rendererScaleY = 0;
        float rendererScale = 0;

        // The region array is read as left, width, top, height; width and height are clamped to
        // the video size, so a width of 2000 on a 1920-wide video becomes 1920.
        if(timedTextRegion != null)
        {
            text_left        = timedTextRegion[0];
            text_width        = timedTextRegion[1] > videoSize.x ? videoSize.x : timedTextRegion[1];
            text_top        = timedTextRegion[2];
            text_height        = timedTextRegion[3] > videoSize.y ? videoSize.y : timedTextRegion[3];
        }

        // A text box is used only when both clamped dimensions are non-zero.
        isExistTextbox = (text_width==0 || text_height==0) ? false : true;

        // video size is known
        if (videoSize.x != 0 && videoSize.y != 0) {
            // The smaller of the two ratios keeps the aspect ratio: a 1920x1200 canvas and
            // 1920x1080 video give scale 1.0, output 1920x1080, top (1200-1080)/2 = 60 and left 0.
            float scale = Math.min((float) canvasWidth / (float) (videoSize.x), (float) canvasHeihgt / (float) (videoSize.y));
            rendererScale = scale;
            output_width  = (int) (videoSize.x * scale);
            output_height = (int) (videoSize.y * scale);
            output_top    = (canvasHeihgt - output_height) / 2;
            output_left    = (canvasWidth - output_width) / 2;

            if(mCaptionRenderer.isUseTTML)
                mCaptionRenderer.mCaptionRendererFor3GPP.setScaleRatio(scale);

            // For 3GPP timed text the scale also covers a region reaching past the video, so the
            // box stays on screen.
            if(mCaptionRenderer.isUse3GPPTT) {
                if(isExistTextbox) {
                    rendererScaleX = (float) (canvasWidth) / (float) (Math.max(text_width + text_left, videoSize.x));
                    rendererScaleY = (float) (canvasHeihgt) / (float) (Math.max(text_height + text_top, videoSize.y));
                    rendererScale = Math.min(rendererScaleX, rendererScaleY);

                    Rect textBox = new Rect();

                    textBox.left = output_left + (int) (rendererScale * (float) (text_left));
                    // The box is shifted right by half the space between the output width and the
                    // scaled box width, centring it horizontally within the video.
                    textBox.left += ((output_width) - (int) ((rendererScale * (float) (text_width)))) / 2;
                    textBox.top = output_top + (int) (rendererScale * (float) (text_top));

                    textBox.right = textBox.left + (int) (rendererScale * (float) (text_width));
                    textBox.bottom = textBox.top + (int) (rendererScale * (float) (text_height));

                    mCaptionRenderer.mCaptionRendererFor3GPP.setTextBoxOnLayout(textBox);
                }
                mCaptionRenderer.mCaptionRendererFor3GPP.setScaleRatio(rendererScale);
            }
        }
        else
        {
            // With an unknown video size the output falls back to the whole canvas with zero
            // offset.
            rendererScaleX = 0;
            rendererScaleY = 0;

            if(mCaptionRenderer.isUse3GPPTT) {
                if(videoSize.x != 0 && videoSize.y != 0) {
                    if(isExistTextbox) {
                        rendererScaleX = (float) (canvasWidth) / (float) (Math.max(text_width + text_left, videoSize.x));
                        rendererScaleY = (float) (canvasHeihgt) / (float) (Math.max(text_height + text_top, videoSize.y));
                    }
                    else{
                        rendererScaleX = (float) (canvasWidth) / (float) videoSize.x;
                        rendererScaleY = (float) (canvasHeihgt) / (float) videoSize.y;
                    }
                    mCaptionRenderer.mCaptionRendererFor3GPP.setScaleRatio(Math.min(rendererScaleX, rendererScaleY));
                }

                // textbox exist
                if(isExistTextbox) {
                    Rect textBox = new Rect();
                    // With no video size at all the box is placed at its unscaled region
                    // coordinates.
                    if(videoSize.x == 0 && videoSize.y == 0)
                    {
                        textBox.left = output_left + text_left;
                        textBox.top = output_top + text_top;

                        textBox.right = textBox.left + text_width;
                        textBox.bottom = textBox.top + text_height;
                    }
                    else {
                        textBox.left = output_left + (int) (rendererScaleX * (float) (text_left));
                        textBox.top = output_top + (int) (rendererScaleY * (float) (text_top));

                        textBox.right = textBox.left + (int) (rendererScaleX * (float) (text_width));
                        textBox.bottom = textBox.top + (int) (rendererScaleY * (float) (text_height));
                    }
                    mCaptionRenderer.mCaptionRendererFor3GPP.setTextBoxOnLayout(textBox);
                }
            }

            // ttml scaling ratio
            output_width = canvasWidth;
            output_height = canvasHeihgt;
            if(mCaptionRenderer.isUseTTML && videoSize.x != 0 && videoSize.y != 0) {
                rendererScaleX = (float) (canvasWidth) / (float) videoSize.x;
                rendererScaleY = (float) (canvasHeihgt) / (float) videoSize.y;

                mCaptionRenderer.mCaptionRendererFor3GPP.setScaleRatio(Math.min(rendererScaleX, rendererScaleY));
            }
        }

        // Skips the CEA-708 area while the canvas has no size, such as before the first layout
        // pass.
        if (output_width > 0 && output_height > 0) {
            mCaptionRenderer.set708DisplayArea(output_left, output_top, output_width, output_height);
            mHandler.post(new Runnable() { // call on handler thread
                @Override
                public void run() {
                    mCaptionRenderer.getCEA708Renderer().invalidate();
                }
            });
        }

        // Set caption output size
        mCaptionRenderer.mCEA608Renderer.setRenderArea(output_left, output_top, output_width, output_height); // rendering output size and position
        // The 3GPP and WebVTT renderers receive the output rectangle and the full canvas size, so
        // they can place text relative to either.
        mCaptionRenderer.mCaptionRendererFor3GPP.setVideoSizeInformation(output_width, output_height, canvasWidth, canvasHeihgt, output_left, output_top);
        mCaptionRenderer.mCaptionRendererForWebVTT.setVideoSizeInformation(output_width, output_height, canvasWidth, canvasHeihgt, output_left, output_top);
        // The invalidate is posted to the Handler instead of run directly, as this method can be
        // called from renderer callbacks.
        mHandler.post(new Runnable() { // call on handler thread
            @Override
            public void run() {
                mCaptionRenderer.mCEA608Renderer.invalidate();
            }
        });

        // The video view gets the same rectangle as the captions, keeping them aligned.
        mVideoView.setOutputPos(output_left, output_top, output_width, output_height);
    }


    @Override
    public int getCurrentPosition() {
        // Returns 0 once no engine exists, so it can be called before init.
        return (mNexPlayer == null) ? 0 : mNexPlayer.getCurrentPosition();
    }

    @Override
    public void pause() {
        // Listeners hear onPause whatever state the engine was in.
        mNexPlayer.pause();
        for (IPlayerFactory.PlayerCallback l: mListeners) {
            l.onPause();
        }
    }

    @Override
    public void seekTo(int msec) {
        // Caption text is cleared before seeking so lines from the old position do not linger.
        if(ccEnabled) {
            clearCaptionString();
        }
        mNexPlayer.seek(msec);
        for (IPlayerFactory.PlayerCallback l: mListeners) {
            // Listeners get the position read right after the seek is issued, together with the
            // requested target.
            l.onSeek(getCurrentPosition(),msec);
        }
    }

    @Override
    public void setVideoPath(String path, int position, MovieClip movieClip) {
        // Without an initialised engine the path is not stored and every listener gets onError(1,
        // 1, null); the movieClip argument is not read.
        if(mNexPlayer.isInitialized()) {
            mContentPath = path;
            mStartPosition = position;
            startPlay();
        } else {
            for (IPlayerFactory.PlayerCallback l: mListeners) {
                l.onError(1, 1, null);
            }
        }
    }

    @Override
    public void setPlayreadyLAUrl(String url) {
        // n/a for Nexplayer.. so far.
    }


    @Override
    public void setCookie(String cookie) {
        // The cookie is stored even when the engine does not exist yet, so the next engine setup
        // applies it.
        this.cookie = cookie;
        if (mNexPlayer != null && cookie != null && !cookie.isEmpty()) {
            Log.d(LOG_TAG, "setCookie");
            mNexPlayer.addHTTPHeaderFields("Cookie: " + cookie);
        }
    }

    @Override
    public void play() {
        if(ccEnabled) {
            clearCaptionString();
        }
        // Resume is issued only in state 4, the state isPaused reports as paused; a live stream
        // first jumps to the current live position.
        if (mNexPlayer.getState() == 4) {
            if(isLive()) {
                mNexPlayer.gotoCurrentLivePosition(false);
            }
            mNexPlayer.resume();
        }
        for (IPlayerFactory.PlayerCallback l: mListeners) {
            l.onResume();
        }
    }

    @Override
    public void stopPlayback(){
        if(ccEnabled) {
            clearCaptionString();
        }
        // The stopped flag skips a second stop on the same engine; a state of 2 or lower is left
        // for close.
        if(mNexPlayer != null && mNexPlayer.getState() > 2 && stopped==false){
            mNexPlayer.stop();
            // Blocks the calling thread, polling every 100 ms, until the engine reports state 2 or
            // lower.
            while(mNexPlayer.getState() > 2){
                try {
                    Thread.sleep(100);
                }catch (InterruptedException e){
                    Log.e(LOG_TAG,"stopPlayback() InterruptedException",e);
                    // The interrupt flag is set again so callers can still see the interruption.
                    Thread.currentThread().interrupt();
                }
            }
            stopped=true;
        }
        // Release runs whether or not a stop was issued, so after stopPlayback this instance needs
        // a new init before playing again.
        releasePlayerAndALFactory();
    }

    @Override
    public int getDuration() {
        return mNexPlayer.getContentInfoInt(1);
    }


    private MediaControllerTV mTVController = null;

    @Override
    public void enableMediaController(boolean enable) {
        // Does nothing until a controller has been attached with setMediaController2.
        if (mTVController!=null){
            mTVController.showMediaController(enable);
        }
    }

    @Override
    public boolean isPlaying() {
        return mNexPlayer != null && mNexPlayer.getState() == 3;
    }

    @Override
    public boolean isPaused() {
        return mNexPlayer != null && mNexPlayer.getState() == 4;
    }

    @Override
    public boolean isLive() {
        return mIsLive;
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returns false when no controller is attached, letting the key event pass to other
        // handlers.
        return mTVController != null ? mTVController.handleKeyEvent(event) : false;
    }

    @Override
    public void setMediaController2(MediaControllerTV mediaController) {
        mTVController = mediaController;
        // A newly attached controller starts hidden.
        enableMediaController(false);
    }



    @Override
    public void destroy() {
        // stopPlayback already releases the engine; captions are cleared afterwards when enabled.
        stopPlayback();
        releasePlayerAndALFactory();
        if(ccEnabled) {
            clearCaptionString();
        }
    }

    @Override
    public IPlayerFactory.PlayerCallback setCallback(IPlayerFactory.PlayerCallback pCallback) {
        // The set is unordered, so with several listeners the returned one is whichever the
        // iterator yields first; null when there were none.
        IPlayerFactory.PlayerCallback old = mListeners.isEmpty() ? null : mListeners.iterator().next();
        mListeners.clear();
        addListener(pCallback);
        return old;
    }

    @Override
    public void addListener(IPlayerFactory.PlayerCallback listener) {
        // Adding a listener already present has no effect.
        mListeners.add(listener);
    }

    @Override
    public void removeListener(IPlayerFactory.PlayerCallback listener){
        mListeners.remove(listener);
    }

    private void releasePlayerAndALFactory(){
        try{
            if(mNexPlayer != null ){
                // Close is issued only above state 1, then the engine is released before its AL
                // factory.
                if(mNexPlayer.getState() > 1){
                    mNexPlayer.close();
                }

                mNexPlayer.release();
                mNexALFactory.release();
            }
        }catch(Exception e){
            // Any failure during release is logged and not rethrown, so callers like destroy
            // continue.
            Log.e(LOG_TAG, "Exception - releasePlayer() : " + e.getMessage(), e);
        }
    }

    @Override
    public List<LanguageTrack> getClosedCaptionTracks() {
        // Returns a new empty list on each call.
        List<LanguageTrack> ccTracks = new ArrayList<>();
        return ccTracks;
    }

    @Override
    public Object getPlayer() {
        return mNexPlayer;
    }

    @Override
    public void setClosedCaptionTrack(LanguageTrack languageTrack) {
        Log.v(LOG_TAG, "setClosedCaptionTrack()  =  " + languageTrack);
        // Acts only in state 3; the content info is queried and the stream selection reset with -1
        // values, while the track argument is only logged.
        if(mNexPlayer.getState() == 3) {
            mNexPlayer.getContentInfo();
            mNexPlayer.setMediaStream(-1, -1, -1, -1);
        }
    }

    private String getCaptionLanguage(NexID3TagText ccInfo) {
        String lang = null;

        // The tag's bytes are decoded with the charset name the tag reports; an unsupported
        // charset is logged and leaves lang null.
        if (ccInfo != null) {
            String charsetName = ccInfo.getEncodingTypeName();
            try {
                lang = new String(ccInfo.getTextData(), charsetName);
            } catch (UnsupportedEncodingException e) {
                Log.e(LOG_TAG, "getCaptionLanguage() + Error ", e);
            }

        }
        // A null tag or a failed decode falls back to the localised unknown-track string.
        if (lang == null) lang = mCtx.getString(R.string.unknown_cc_track);
        return lang;
    }


    @Override
    public List<LanguageTrack> getAudioTracks() {
        // Returns a new empty list on each call, and setAudioTrack below does nothing.
        List<LanguageTrack> audioTracks = new ArrayList<>();
        return audioTracks;
    }

    @Override
    public void setAudioTrack(LanguageTrack languageTrack) {
    }
}
