/*
 * Routes caption payloads from the player to one of four renderer views chosen by caption type
 * code, and pushes user style settings to those views. createRenderView must run first: it finds
 * the views in a layout and sets up the CEA708 byte-stream structure, and almost every other
 * method dereferences those views. renderClosedCaption records the type in m_currentCaptionType
 * and posts the drawing work to the shared static Handler. clearCaptionString later uses that
 * recorded type to pick which view to blank. Settings flow from setCaptionSettings through
 * applyCaptionSettings to one change method per style aspect, and each of those switches on the
 * type code to reach the matching view.
 */
package com.cisco.infinitevideo.commonlib.players.nexstream;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.cisco.infinitevideo.commonlib.R;
import com.nexstreaming.nexplayerengine.NexCaptionRenderer;
import com.nexstreaming.nexplayerengine.NexCaptionRendererForTimedText;
import com.nexstreaming.nexplayerengine.NexCaptionRendererForWebVTT;
import com.nexstreaming.nexplayerengine.NexClosedCaption;
import com.nexstreaming.nexplayerengine.NexEIA708CaptionView;
import com.nexstreaming.nexplayerengine.NexEIA708Struct;

import java.io.UnsupportedEncodingException;

/**
 *
 * Commons functionality to render the caption. This could be used in an embedded as well as chromeless player
 *
 * Caption type codes handled here: 20 and 21 (CEA608), 17 (CEA708), 32 (3GPP timed text), 5 and 37 (TTML),
 * 48 (WebVTT). Any other type is rendered as plain text in the subtitle view.
 */
public class CaptionRenderer {

  /**
   * Before the first setCaptionSettings call, getCaptionSettings returns this default-constructed
   * instance.
   */
  CaptionSettings               mUserCaptionSettings     = new CaptionSettings();
  /*
   * Renderer to render the caption. For cc types (CEA608 and CEA708), the player sends byte stream which needs to
   * be properly analyzed. For 3gptt and TTML (xml) sdk decodes the captions and sends the complete data in its
   * raw format.
   */
  public NexCaptionRendererForTimedText mCaptionRendererFor3GPP = null; /* Render 3gptt and TTML caption */
  public NexCaptionRenderer     mCEA608Renderer          = null; /* Render CEA608 caption */
  public NexCaptionRendererForWebVTT mCaptionRendererForWebVTT = null; /* Render WebVTT caption */

  private NexEIA708CaptionView  mCEA708Renderer          = null; /* Render CEA708 caption */
  /**
   * The structure handed to the CEA708 view through setEIA708CC; render708 feeds incoming bytes
   * into it, and resetWithEIA708CC replaces it.
   */
  private NexEIA708Struct       mEIA708CC               = null;

  /**
   * Set true on the handler's thread after each CEA608 payload is handed to its view; nothing in
   * this class sets it back to false.
   */
  public boolean                mNoti608Channel;
  public int                    mCEA608CaptionChannel    = 1;
  /**
   * This flag and the two below become true the first time a caption of their format arrives; this
   * class never resets them.
   */
  public boolean                isUse3GPPTT             = false;
  public boolean                isUseTTML               = false;
  public boolean                isUseWebVTT               = false;

  private IListener           mListener                  = null;

  Context                       mCtx;

  private static final String   LOG_TAG                 = "CaptionRenderer";

  /**
   * Stays -1 until the first caption that is not ignored; -1 matches no case, so
   * clearCaptionString does nothing until then.
   */
  private int                   m_currentCaptionType     = -1;

  /**
   * Static and built with no Looper argument, so it binds to the Looper of the thread that first
   * initializes this class, and that thread must have one. Every instance posts its view updates
   * to that thread.
   */
  private static final Handler  mHandler                 = new Handler();

  ///////////// Interfaces ////////////////
  public interface IListener {
    /**
     * Receives the current scale mode and a region: the 3GPP text box coordinates for type 32, or
     * null for TTML when the timed-text view's scale ratio reads -1.
     */
    public void onVideoOutputPositionChange(int scaleMode, int[] region);
  }
  public void setListener(IListener listener) {
    mListener = listener;
  }

  public CaptionRenderer(Context ctx) {
    mCtx = ctx;
  }

  /**
   * The casts assume each id maps to the expected view class. initRenderView then dereferences the
   * CEA608 and CEA708 views, so a layout without those ids fails there with a
   * NullPointerException.
   */
  public void createRenderView(View root) {
    mCEA608Renderer = (NexCaptionRenderer) (root.findViewById(R.id.basic_renderview));
    mCEA708Renderer = (NexEIA708CaptionView) root.findViewById(R.id.basic_renderview_seven);
    mCaptionRendererFor3GPP = (NexCaptionRendererForTimedText) root.findViewById(R.id.renderview_timed);
    mCaptionRendererForWebVTT = (NexCaptionRendererForWebVTT) (root.findViewById(R.id.renderview_webtt));

    initRenderView();
  }

  /**
   * Sets a border of 10 on both axes for the CEA608 view and gives the CEA708 view a new EIA708
   * structure, replacing any earlier one.
   */
  void initRenderView() {
    mCEA608Renderer.setM_border_X(10);
    mCEA608Renderer.setM_border_Y(10);

    mEIA708CC = new NexEIA708Struct();
    mCEA708Renderer.setEIA708CC(mEIA708CC);
  }

  /**
   * Allows customization of the caption display by specifying the settings.
   *
   * @param captionSettings
   *          requested caption custom settings
   */
  public void setCaptionSettings(CaptionSettings captionSettings) {
    // Stores the caller's object itself, so later edits to it show up in getCaptionSettings but
    // only reach the views on the next apply.
    mUserCaptionSettings = captionSettings;
    applyCaptionSettings(mUserCaptionSettings);
  }

  /**
   * Returns the current settings applied to the caption view.
   *
   * @return Caption Settings.
   */
  public CaptionSettings getCaptionSettings() {
    return mUserCaptionSettings;
  }

  /**
   * Uses one code per view: 20 for CEA608, 17 for CEA708, 37 for the timed-text view that also
   * serves 5 and 32, and 48 for WebVTT. Because each change method groups the codes that share a
   * view, each of the four views is styled exactly once.
   */
  public void applyCaptionSettings(CaptionSettings captionSettings) {
    setCaptionSettingsForType(20, captionSettings);
    setCaptionSettingsForType(17, captionSettings);
    setCaptionSettingsForType(37, captionSettings);
    setCaptionSettingsForType(48, captionSettings);
  }

  /**
   * The first and third calls both set foreground colour and text opacity. Edge style comes before
   * the font family, and background and window colours come last.
   */
  private void setCaptionSettingsForType(int type, CaptionSettings settingValue) {
    changeFontColorOrOpacity(type, settingValue);
    changeFontSize(type, settingValue);
    changeFontColorOpacity(type, settingValue);
    changeFontEdgeStyle(type, settingValue);
    changeFontFamily(type, settingValue);

    changeBackGroundColorOrOpacity(type, settingValue);
    changeWindowColorOrOpacity(type, settingValue);
  }

  /**
   * To render Closed caption on the subtitle or renderer
   *
   * @param subtitleView
   *          View on which caption needs to be rendered. For CEA608/708 captions this is not used (internal views used).
   * @param textInfo
   *          Caption data (encoded or raw)
   * @param captionMode
   *          the caption mode; 1 prefers 708 captions and ignores 608 data
   * @param textEncodingPreset
   *          if subtitle view will be used to render the subtitle this would correspond to how to render the subtitle
   * @param scaleMode
   *          current video scale mode (used to change video coordinates based on 3gptt caption view)
   */
  public void renderClosedCaption(final TextView subtitleView,
                                  final NexClosedCaption textInfo,
                                  final int captionMode,
                                  String textEncodingPreset,
                                  int scaleMode) {

    int captionType = textInfo.getTextType();

    // When captionMode is 1, types 20 and 21 are dropped before m_currentCaptionType is updated,
    // so clearCaptionString keeps acting on the previous type. For example, mode 1 with type 20 is
    // only logged, while mode 1 with type 17 still renders.
    final boolean ignore = captionMode == 1 &&
                           (captionType == 20 || captionType == 21);

    if (!ignore) {
      m_currentCaptionType = captionType;

      if (m_currentCaptionType == 20
          || m_currentCaptionType == 21) {
        // Data is handed over and the view invalidated inside the Runnable, so both run on the
        // handler's thread rather than the caller's.
        mHandler.post(new Runnable() {
          @Override public void run() {
            Log.d(LOG_TAG, " mCaptionMode " + captionMode);
            mCEA608Renderer.SetData(textInfo);
            mCEA608Renderer.invalidate();
            mNoti608Channel = true;
          }
        });

      } else if (m_currentCaptionType == 17) {
        // CEA708 decoding is also deferred to the handler's thread; see postRender708 for how
        // captionMode controls redrawing.
        postRender708(textInfo, captionMode);
      } else if ((m_currentCaptionType == 32)) {
        final NexClosedCaption data3GPPTT = textInfo;
        mHandler.post(new Runnable() {
          @Override public void run() {
            mCaptionRendererFor3GPP.setData(data3GPPTT);
            mCaptionRendererFor3GPP.invalidate();
          }
        });

        if (!isUse3GPPTT) {
          isUse3GPPTT = true;
        }

        // The text box coordinates are read and the listener is called on the calling thread,
        // possibly before the posted draw above has run.
        int[] timedTextRegion = textInfo.getTextboxCoordinatesFor3GPPTT();
        if (mListener != null) {
          mListener.onVideoOutputPositionChange(scaleMode, timedTextRegion);
        }
      } else if ((m_currentCaptionType == 37)
                 || (m_currentCaptionType == 5)) {
        final NexClosedCaption dataTTML = textInfo;

        if (!isUseTTML) {
          isUseTTML = true;
        }
        // The cast truncates toward zero, so any ratio in (-2, -1] matches. For example, -1.0 and
        // -1.7 both become -1, but -0.9 becomes 0 and the listener is not called.
        if ((int) mCaptionRendererFor3GPP.getScaleRatio() == -1) {
          if (mListener != null) {
            mListener.onVideoOutputPositionChange(scaleMode, null);
          }
        }
        mHandler.post(new Runnable() {
          @Override public void run() {
            mCaptionRendererFor3GPP.setData(dataTTML);
            mCaptionRendererFor3GPP.invalidate();
          }
        });
      } else if (m_currentCaptionType == 48) {
        final NexClosedCaption dataWebVTT = textInfo;
        // Unlike the other branches, the WebVTT data is set on the calling thread; only the
        // invalidate is posted.
        mCaptionRendererForWebVTT.setData(dataWebVTT);
        mHandler.post(new Runnable() {
          @Override public void run() {
            mCaptionRendererForWebVTT.invalidate();
          }
        });
        if (!isUseWebVTT) {
          isUseWebVTT = true;
        }
      } else {
        // Every type code not matched above, including unknown ones, ends up as plain text in
        // subtitleView, so that view must be non-null for such types.
        renderSubtitle(textInfo, subtitleView, textEncodingPreset);
      }
    } else {
      Log.v(LOG_TAG,
            " Ignoring 608 caption data due to preference set to 708, captionMode:" + captionMode + ", captionType:" + captionType);
    }
  }

  /**
   * Null text data posts an empty string, which blanks the view. Otherwise the bytes are decoded
   * with textEncodingPreset as the charset name, whatever getEncodingType returns.
   */
  private void renderSubtitle(NexClosedCaption textInfo, TextView subtitleView, String textEncodingPreset) {
    String strText = null;

    if (textInfo.getTextData() == null) {
      strText = "";
    } else {
      try {
        if (textInfo.getEncodingType() == 0) {

          strText = new String(textInfo.getTextData(), 0, textInfo.getTextData().length, textEncodingPreset);
          Log.d(LOG_TAG, "SMI : encoding :" + textInfo.getEncodingType() + "cap:" + strText);

        } else {

          strText = new String(textInfo.getTextData(), 0, textInfo.getTextData().length, textEncodingPreset);

          Log.d(LOG_TAG, "SMI : encoding :" + textInfo.getEncodingType() + "cap:" + strText);
        }

      } catch (UnsupportedEncodingException e) {
        Log.d(LOG_TAG, "SMI : UnsupportedEncodingException", e);
      }
    }
    // A final copy is needed so the anonymous Runnable can capture the decoded text.
    final String subtitleText = strText;
    mHandler.post(new Runnable() {
      @Override public void run() {
        subtitleView.setText(subtitleText);
      }
    });
  }

  /**
   * Turns the mode into the render flag. With mode 1 the bytes are decoded and the view redrawn.
   * With any other mode the bytes still go into the EIA708 structure, but the view is not
   * invalidated.
   */
  private void postRender708(final NexClosedCaption textInfo, final int captionMode) {
    mHandler.post(new Runnable() {
      @Override public void run() {
        render708(textInfo, captionMode == 1);
      }
    });
  }

  /**
   * Drops the view references but keeps mEIA708CC. Afterwards render708 only logs an error, while
   * the clear, settings and setter methods that use these views throw NullPointerException.
   */
  void reset() {
    mCaptionRendererFor3GPP = null;
    mCaptionRendererForWebVTT = null;
    mCEA608Renderer = null;
    mCEA708Renderer = null;
    mCaptionRendererFor3GPP = null;
  }
  /**
   * clear caption string
   */
  public void clearCaptionString() {

    Log.d(LOG_TAG, " clear Caption string : " + m_currentCaptionType);

    // Runs directly on the calling thread, not through mHandler. Types 5, 32 and 37 share the
    // timed-text view, so clearing any of them blanks the same view.
    switch (m_currentCaptionType) {
    case 5:
    case 32:
    case 37:
      mCaptionRendererFor3GPP.clear();
      mCaptionRendererFor3GPP.invalidate();
      break;
    case 17:
      clear708CaptionString();
      break;
    case 20:
    case 21:
      Log.d(LOG_TAG, "mCEA608Renderer.makeBlankData()");
      mCEA608Renderer.makeBlankData();
      mCEA608Renderer.invalidate();
      break;
    case 48:
      mCaptionRendererForWebVTT.clear();
      mCaptionRendererForWebVTT.invalidate();
      break;
    default:
      break;
    }
  }

  /**
   * Despite its name, the first parameter is a caption type code. Style 0 removes edge effects, 1
   * adds a drop shadow, 2 raised, 3 depressed and 4 a uniform stroke; any other value leaves the
   * current effect. For example, style 2 with type 48 calls setRaisedWithColor on the WebVTT view.
   */
  void changeFontEdgeStyle(int captionMode, CaptionSettings settings) {
    Log.d(LOG_TAG, " changeFontStyle () is called.. ");
    switch (settings.mNCaptionFontStyle) {
    case 0:
      resetFontStyle(captionMode);
      break;
    case 1:
      setDropShadowStyle(captionMode, settings);
      break;
    case 2:
      setRaisedStyle(captionMode, settings);
      break;
    case 3:
      setDepressedStyle(captionMode, settings);
      break;
    case 4:
      setUniformStyle(captionMode, settings);
      break;
    default:
      break;
    }
  }

  /**
   * Sends font colour and text opacity to the view for the given type code; codes outside 5, 17,
   * 20, 21, 32, 37 and 48 change nothing.
   */
  void changeFontColorOpacity(int captionMode, CaptionSettings settings) {
    Log.d(LOG_TAG, " changeFontColorOpacity () is called..  mode : " + captionMode + " color : " + settings.mFontColor);
    switch (captionMode) {
    case 5:
    case 32:
    case 37:
      mCaptionRendererFor3GPP.setFGCaptionColor(settings.mFontColor, settings.mCaptionTextOpacity);
      break;
    case 17:
      mCEA708Renderer.setFGCaptionColor(settings.mFontColor, settings.mCaptionTextOpacity);
      break;
    case 20:
    case 21:
      mCEA608Renderer.setFGCaptionColor(settings.mFontColor, settings.mCaptionTextOpacity);
      break;
    case 48:
      mCaptionRendererForWebVTT.setFGCaptionColor(settings.mFontColor, settings.mCaptionTextOpacity);
      break;
    default:
      break;
    }
  }

  /**
   * A null family leaves every font unchanged. The names default, sans_serif, serif and monospace
   * map to built-in typefaces, ignoring case; the chosen face fills only the first of the four
   * font slots, and the rest are passed as null.
   */
  void changeFontFamily(int captionMode, CaptionSettings settings) {
    Log.d(LOG_TAG, " changeFontFamily () is called.. color : " + settings.mFontFamily);
    if (settings.mFontFamily != null) {

      Typeface face;
      if (settings.mFontFamily.equalsIgnoreCase("default")) {
        face = Typeface.DEFAULT;
      } else if (settings.mFontFamily.equalsIgnoreCase("sans_serif")) {
        face = Typeface.SANS_SERIF;
      } else if (settings.mFontFamily.equalsIgnoreCase("serif")) {
        face = Typeface.SERIF;
      } else if (settings.mFontFamily.equalsIgnoreCase("monospace")) {
        face = Typeface.MONOSPACE;
      } else {
        // Any other name is loaded as an asset file with .ttf appended, so "Roboto" loads
        // "Roboto.ttf". Typeface.createFromAsset throws a RuntimeException when the asset is
        // missing, and nothing here catches it.
        face = Typeface.createFromAsset(mCtx.getAssets(), settings.mFontFamily + ".ttf");
      }

      switch (captionMode) {
      case 5:
      case 32:
      case 37:
        mCaptionRendererFor3GPP.setFonts(face, null, null, null);
        break;
      case 17:
        mCEA708Renderer.setFonts(face, null, null, null);
        break;
      case 20:
      case 21:
        mCEA608Renderer.setFonts(face, null, null, null);
        break;
      case 48:
        mCaptionRendererForWebVTT.setFonts(face, null, null, null);
        break;
      default:
        break;
      }
    }
  }

  /**
   * Turns the shadow on, using the shadow colour and opacity from the settings, for the view
   * matching the type code.
   */
  void setDropShadowStyle(int captionMode, CaptionSettings settings) {
    switch (captionMode) {
    case 5:
    case 32:
    case 37:
      mCaptionRendererFor3GPP.setShadowWithColor(true, settings.mFontShadowColor, settings.mFontShadowOpacity);
      break;
    case 17:
      mCEA708Renderer.setShadowWithColor(true, settings.mFontShadowColor, settings.mFontShadowOpacity);
      break;
    case 20:
    case 21:
      mCEA608Renderer.setShadowWithColor(true, settings.mFontShadowColor, settings.mFontShadowOpacity);
      break;
    case 48:
      mCaptionRendererForWebVTT.setShadowWithColor(true, settings.mFontShadowColor, settings.mFontShadowOpacity);
      break;
    default:
      break;
    }
  }

  /**
   * The same shadow colour and opacity are used for the raised edge; the WebVTT view names its
   * setter setRaisedWithColor.
   */
  void setRaisedStyle(int captionMode, CaptionSettings settings) {
    switch (captionMode) {
    case 5:
    case 32:
    case 37:
      mCaptionRendererFor3GPP.setRaiseWithColor(true, settings.mFontShadowColor, settings.mFontShadowOpacity);
      break;
    case 17:
      mCEA708Renderer.setRaiseWithColor(true, settings.mFontShadowColor, settings.mFontShadowOpacity);
      break;
    case 20:
    case 21:
      mCEA608Renderer.setRaiseWithColor(true, settings.mFontShadowColor, settings.mFontShadowOpacity);
      break;
    case 48:
      mCaptionRendererForWebVTT.setRaisedWithColor(true, settings.mFontShadowColor, settings.mFontShadowOpacity);
      break;
    default:
      break;
    }
  }

  /**
   * The stroke width is 1.0 for every view. The CEA708 and CEA608 setters take no opacity, so
   * mFontShadowOpacity reaches only the timed-text and WebVTT views.
   */
  void setUniformStyle(int captionMode, CaptionSettings settings) {
    switch (captionMode) {
    case 5:
    case 32:
    case 37:
      mCaptionRendererFor3GPP.setCaptionStroke(settings.mFontShadowColor, settings.mFontShadowOpacity, 1.0f);
      break;
    case 17:
      mCEA708Renderer.setCaptionStroke(settings.mFontShadowColor, 1.0f);
      break;
    case 20:
    case 21:
      mCEA608Renderer.setCaptionStroke(settings.mFontShadowColor, 1.0f);
      break;
    case 48:
      mCaptionRendererForWebVTT.setCaptionStroke(settings.mFontShadowColor, settings.mFontShadowOpacity, 1.0f);
      break;
    default:
      break;
    }
  }

  /**
   * Uses the shadow colour and opacity for a depressed edge on the view matching the type code.
   */
  void setDepressedStyle(int captionMode, CaptionSettings settings) {
    switch (captionMode) {
    case 5:
    case 32:
    case 37:
      mCaptionRendererFor3GPP.setDepressedWithColor(true, settings.mFontShadowColor, settings.mFontShadowOpacity);
      break;
    case 17:
      mCEA708Renderer.setDepressedWithColor(true, settings.mFontShadowColor, settings.mFontShadowOpacity);
      break;
    case 20:
    case 21:
      mCEA608Renderer.setDepressedWithColor(true, settings.mFontShadowColor, settings.mFontShadowOpacity);
      break;
    case 48:
      mCaptionRendererForWebVTT.setDepressedWithColor(true, settings.mFontShadowColor, settings.mFontShadowOpacity);
      break;
    default:
      break;
    }
  }

  /**
   * Called for edge style 0 to remove whatever shadow, raised, depressed or stroke effect the
   * matching view has.
   */
  void resetFontStyle(int captionMode) {
    switch (captionMode) {
    case 5:
    case 32:
    case 37:
      mCaptionRendererFor3GPP.resetEdgeEffect();
      break;
    case 17:
      mCEA708Renderer.resetEdgeEffect();
      break;
    case 20:
    case 21:
      mCEA608Renderer.resetEdgeEffect();
      break;
    case 48:
      mCaptionRendererForWebVTT.resetEdgeEffect();
      break;
    default:
      break;
    }
  }

  /**
   * Same dispatch as changeFontColorOpacity: font colour and text opacity go to the view matching
   * the type code.
   */
  void changeFontColorOrOpacity(int captionMode, CaptionSettings settings) {
    switch (captionMode) {
    case 5:
    case 32:
    case 37:
      mCaptionRendererFor3GPP.setFGCaptionColor(settings.mFontColor, settings.mCaptionTextOpacity);
      break;
    case 17:
      mCEA708Renderer.setFGCaptionColor(settings.mFontColor, settings.mCaptionTextOpacity);
      break;
    case 20:
    case 21:
      mCEA608Renderer.setFGCaptionColor(settings.mFontColor, settings.mCaptionTextOpacity);
      break;
    case 48:
      mCaptionRendererForWebVTT.setFGCaptionColor(settings.mFontColor, settings.mCaptionTextOpacity);
      break;
    default:
      break;
    }
  }

  /**
   * Passes the same mNCaptionFontSize value to four differently named setters; each view decides
   * how to interpret the number.
   */
  void changeFontSize(int captionMode, CaptionSettings settings) {
    switch (captionMode) {
    case 5:
    case 32:
    case 37:
      mCaptionRendererFor3GPP.setFontSize(settings.mNCaptionFontSize);
      break;
    case 17:
      mCEA708Renderer.changeFontSize(settings.mNCaptionFontSize);
      break;
    case 20:
    case 21:
      Log.d(LOG_TAG, " finalSize : " + settings.mNCaptionFontSize);
      mCEA608Renderer.changeTextSize(settings.mNCaptionFontSize);
      break;
    case 48:
      mCaptionRendererForWebVTT.setTextSize(settings.mNCaptionFontSize);
      break;
    default:
      break;
    }
  }
  /**
   * Sends window colour and opacity; the CEA608 view's setter is named setWindowColor, while the
   * others use setCaptionWindowColor.
   */
  void changeWindowColorOrOpacity(int captionMode, CaptionSettings captionSettings) {
    switch (captionMode) {
    case 5:
    case 32:
    case 37:
      mCaptionRendererFor3GPP.setCaptionWindowColor(captionSettings.mWindowColor, captionSettings.mWindowOpacity);
      break;
    case 17:
      mCEA708Renderer.setCaptionWindowColor(captionSettings.mWindowColor, captionSettings.mWindowOpacity);
      break;
    case 20:
    case 21:
      mCEA608Renderer.setWindowColor(captionSettings.mWindowColor, captionSettings.mWindowOpacity);
      break;
    case 48:
      mCaptionRendererForWebVTT.setCaptionWindowColor(captionSettings.mWindowColor, captionSettings.mWindowOpacity);
      break;
    default:
      break;
    }
  }

  /**
   * The opacity is copied to a local so the option-8 override does not change the settings object.
   * For example, option 8 with an opacity of 200 sends 0, while any other option sends 200.
   */
  void changeBackGroundColorOrOpacity(int captionMode, CaptionSettings settingValue) {
    int opactiy = settingValue.mCaptionBackGroundOpacity;
    // background option 8 forces a fully transparent background
    if (settingValue.mNCaptionBackGround == 8) {
      opactiy = 0;
    }
    switch (captionMode) {
    case 5:
    case 32:
    case 37:
      mCaptionRendererFor3GPP.setBGCaptionColor(settingValue.mBackGroundColor, opactiy);
      break;
    case 17:
      mCEA708Renderer.setBGCaptionColor(settingValue.mBackGroundColor, opactiy);
      break;
    case 20:
    case 21:
      mCEA608Renderer.setBGCaptionColor(settingValue.mBackGroundColor, opactiy);
      break;
    case 48:
      mCaptionRendererForWebVTT.setBGCaptionColor(settingValue.mBackGroundColor, opactiy);
      break;
    default:
      break;
    }
  }

  /**
   * Sets CEA608 caption rendering mode.
   * @param renderMode rendering mode passed to the CEA608 renderer
   */
  public void setCEA608RenderMode(int renderMode) {
    // Called directly on the calling thread; createRenderView must have run first, or this throws
    // NullPointerException.
    mCEA608Renderer.setMode(renderMode);
  }

  /**
   * Replaces the EIA708 structure used by the CEA708 renderer.
   * @param struct EIA708 structure to use
   */
  public void resetWithEIA708CC(NexEIA708Struct struct) {
    // Keeps the field and the view on the same structure; render708 re-attaches mEIA708CC to the
    // view before every feed, so the field must hold the structure the view should use.
    mEIA708CC = struct;
    mCEA708Renderer.setEIA708CC(struct);
  }

  /**
   * Sets CEA708 EIA caption rendering region.
   * @param left, top, width, height
   */
  public void set708DisplayArea(int left, int top, int width, int height) {
    // Passes the region straight to the CEA708 view; it needs createRenderView to have run first.
    mCEA708Renderer.setDisplayArea(left, top, width, height);
  }

  /**
   * Returns null before createRenderView and after reset.
   */
  public NexEIA708CaptionView getCEA708Renderer() {
    return mCEA708Renderer;
  }

  /**
   * Runs only when the caption, the view and the structure are all non-null; otherwise it logs
   * them and returns. The view is redrawn only when SetSourceByteStream returns true and the
   * render flag is set. With the flag off, bytes are still fed in, so the CEA708 decoding state
   * keeps up with the stream.
   */
  private void render708(NexClosedCaption textInfo, boolean render) {
    if (textInfo != null && mCEA708Renderer != null && mEIA708CC != null) {
      /**
       * CEA708 Embedded
       */
      byte[] byteData = textInfo.mCEA708Data;
      // Service number and data length come from the caption object; the length is passed
      // separately from the byte array.
      int ServiceNO = textInfo.mCEA708ServiceNO;
      int DataLen = textInfo.mCEA708Len;
      mCEA708Renderer.setEIA708CC(mEIA708CC);
      if (mEIA708CC.SetSourceByteStream(ServiceNO, byteData, DataLen)) {
        if (render) {
          Log.d(LOG_TAG, "CEA708:JAVA invalidate()");
          mCEA708Renderer.invalidate();
          mCEA708Renderer.setValidateUpdate(true);
        }
      }
    } else {
      Log.e(LOG_TAG, " Not able to render 708 captions due to missing information: textInfo(): " + textInfo + "  mCEA708Renderer: "
                     + mCEA708Renderer + "  mEIA708CC: " + mEIA708CC);
    }
  }

  /**
   * Clears the 708 EIA caption text and redraws the CEA708 view.
   */
  public void clear708CaptionString() {
    // Runs on the calling thread without checking for a null view. It clears the text, marks an
    // update as pending and then invalidates, so the next draw shows the blank state.
    mCEA708Renderer.clearCaptionString();
    mCEA708Renderer.setValidateUpdate(true);
    mCEA708Renderer.invalidate();
  }
}
