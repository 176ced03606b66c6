/*
 * Gives each NexPlayer.IListener callback here a default that only logs or does nothing, so a
 * subclass overrides just the events it handles. It keeps no state.
 */
package com.cisco.infinitevideo.commonlib.players.nexstream;

import android.util.Log;

import com.nexstreaming.nexplayerengine.NexClosedCaption;
import com.nexstreaming.nexplayerengine.NexPlayer;

/**
 * Default NexPlayer listener: logs every engine event and leaves the HTTP requests unchanged.
 * Players extend it and override the events they handle.
 */
public class NexListenerObject implements NexPlayer.IListener {

  private static final String LOG_TAG = "NexListenerObject";

  @Override
  public void onEndOfContent(NexPlayer mp) {
    Log.d(LOG_TAG, "onEndOfContent");
  }

  @Override
  public void onError(NexPlayer mp, NexPlayer.NexErrorCode errorcode) {
    // A null error code is logged as "null" instead of being dereferenced.
    Log.e(LOG_TAG, "onError : " + (errorcode == null ? null : errorcode.getIntegerCode() + " " + errorcode.getDesc()));
  }

  @Override
  public void onAsyncCmdComplete(NexPlayer mp, int command, int result, int param1, int param2) {
    // Only the command and the result are logged; param1 and param2 are ignored.
    Log.d(LOG_TAG, "onAsyncCmdComplete : " + command + " result : " + result);
  }

  @Override
  public void onBufferingBegin(NexPlayer mp) {
    Log.d(LOG_TAG, "onBufferingBegin");
  }

  @Override
  public void onBufferingEnd(NexPlayer mp) {
    Log.d(LOG_TAG, "onBufferingEnd");
  }

  /**
   * Caption text is dropped here; drawing it needs an override.
   */
  @Override
  public void onTextRenderRender(NexPlayer mp, int trackIndex, NexClosedCaption textInfo) {
  }

  /**
   * Returns null for every request; a subclass overrides this to change a request.
   */
  @Override
  public String onModifyHttpRequest(NexPlayer mp, int param1, Object param2) {
    return null;
  }
}
