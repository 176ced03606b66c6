package com.cisco.infinitevideo.commonlib.players.nexstream;

import com.nexstreaming.nexplayerengine.NexClosedCaption;

/**
 * User styling of the NexPlayer caption views, applied by {@link CaptionRenderer#setCaptionSettings}.
 * Opacities are 0 (transparent) to 255 (opaque); font size is a percentage of the default size;
 * font style is the edge type: 0 none, 1 drop shadow, 2 raised, 3 depressed, 4 uniform.
 */
public class CaptionSettings {

  /**
   * Defaults are white text on a black background.
   */
  public NexClosedCaption.CaptionColor mFontColor        = NexClosedCaption.CaptionColor.WHITE;
  public NexClosedCaption.CaptionColor mBackGroundColor  = NexClosedCaption.CaptionColor.BLACK;
  public NexClosedCaption.CaptionColor mFontShadowColor  = NexClosedCaption.CaptionColor.BLACK;
  public NexClosedCaption.CaptionColor mWindowColor      = NexClosedCaption.CaptionColor.BLACK;

  public int                           mCaptionTextOpacity       = 255;
  public int                           mBackGroundOpacity        = 255;
  public int                           mCaptionBackGroundOpacity = 255;
  public int                           mFontShadowOpacity        = 255;
  /**
   * 0 makes the window fully transparent by default, while every other opacity starts opaque.
   */
  public int                           mWindowOpacity            = 0;

  /**
   * 100 is the default size; for example 150 draws text one and a half times as large.
   */
  public int                           mNCaptionFontSize         = 100;
  /**
   * 0 means no edge effect.
   */
  public int                           mNCaptionFontStyle        = 0;
  public int                           mNCaptionBackGround       = 0;

  public String                        mFontFamily               = null;
}
