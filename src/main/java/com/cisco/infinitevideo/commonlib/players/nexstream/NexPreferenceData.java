/*
 * Holds NexPlayer option values in public fields with defaults and refreshes them from the app's
 * default SharedPreferences under fixed keys. Each read passes the field's current value as its
 * default, so a key that was never stored keeps whatever the field holds, either the initial value
 * or one the caller set before loading. Call loadPreferenceData() before reading the fields; until
 * then they hold only the defaults.
 */
package com.cisco.infinitevideo.commonlib.players.nexstream;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * NexPlayer options kept in the default shared preferences; {@link #loadPreferenceData()} reads them,
 * falling back to the defaults below when a value was never set.
 */
public class NexPreferenceData {

  /**
   * Keys the values are stored under; renaming one makes values already saved under it be ignored.
   */
  private static final String KEY_CEA608_RENDER_MODE   = "nex_cea608_render_mode";
  private static final String KEY_CAPTION_MODE         = "nex_caption_mode";
  private static final String KEY_CODEC_MODE           = "nex_codec_mode";
  private static final String KEY_LOG_LEVEL            = "nex_log_level";
  private static final String KEY_TEXT_ENCODING_PRESET = "nex_text_encoding_preset";
  private static final String KEY_USE_UDP              = "nex_use_udp";

  public int     mCEA608RenderMode   = 0;
  public int     mCaptionMode        = 0;
  public int     mCodecMode          = 0;
  public int     mLogLevel           = -1;
  public String  mTextEncodingPreset = "UTF-8";
  public boolean mUseUDP             = false;

  private final Context mCtx;

  public NexPreferenceData(Context ctx) {
    mCtx = ctx;
  }

  public void loadPreferenceData() {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mCtx);
    // getInt, getString and getBoolean throw ClassCastException if a value of another type is
    // stored under the key.
    mCEA608RenderMode = prefs.getInt(KEY_CEA608_RENDER_MODE, mCEA608RenderMode);
    mCaptionMode = prefs.getInt(KEY_CAPTION_MODE, mCaptionMode);
    mCodecMode = prefs.getInt(KEY_CODEC_MODE, mCodecMode);
    mLogLevel = prefs.getInt(KEY_LOG_LEVEL, mLogLevel);
    mTextEncodingPreset = prefs.getString(KEY_TEXT_ENCODING_PRESET, mTextEncodingPreset);
    mUseUDP = prefs.getBoolean(KEY_USE_UDP, mUseUDP);
  }
}
