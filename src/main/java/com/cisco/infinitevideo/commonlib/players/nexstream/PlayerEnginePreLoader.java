package com.cisco.infinitevideo.commonlib.players.nexstream;

import android.content.Context;
import android.util.Log;

/**
 * Loads NexPlayer's native libraries (engine and adaptation-layer factory) once per process from the
 * application's lib directory. If a library is missing the engine stays unloaded and the next player tries again.
 */
public class PlayerEnginePreLoader {

  private static final String   LOG_TAG     = "PlayerEnginePreLoader";

  private static final String[] ENGINE_LIBS = { "libnexplayerengine.so", "libnexalfactory.so" };

  private static boolean        sLoaded     = false;

  public static boolean isLoaded() {
    return sLoaded;
  }

  /**
   * synchronized together with the sLoaded check, so concurrent callers load only once. codecMode
   * is only logged.
   */
  public static synchronized void Load(String libDir, Context ctx, int codecMode) {
    if (sLoaded) {
      return;
    }
    Log.d(LOG_TAG, "Load() from " + libDir + " codecMode " + codecMode);
    try {
      for (String lib : ENGINE_LIBS) {
        // "lib/" is appended directly, so libDir must end with a separator. Libraries load in
        // array order.
        System.load(libDir + "lib/" + lib);
      }
      // Set only after every library loaded, so a failure leaves the next call to retry.
      sLoaded = true;
    } catch (UnsatisfiedLinkError | SecurityException e) {
      Log.e(LOG_TAG, "Load() failed", e);
    }
  }
}
