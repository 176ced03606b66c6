/*
 * Shared string constants: a registration key, lowercase playback command values, and key and
 * directive names spelled as in Alexa's JSON.
 */
package com.cisco.infinitevideo.commonlib;

public class AlexaConstants {

  final static public String ENDPOINT_ID = "com.cisco.infinitevideo.commonlib.registration_id";

  // media/playback events from Alexa
  final static public String REWIND = "rewind";
  /**
   * Command values are lowercase with no separators, such as "fastforward" rather than
   * "fastForward", so any string compared against them must use this exact spelling.
   */
  final static public String FAST_FORWARD = "fastforward";
  final static public String STOP = "stop";
  final static public String PREVIOUS = "previous";
  final static public String NEXT = "next";
  final static public String START_OVER = "startover";
  final static public String PAUSE = "pause";
  final static public String PLAY = "play";

  /**
   * Key names, unlike the command values above.
   */
  final static public String NAMESPACE = "namespace";
  final static public String COMMAND = "command";
  final static public String TYPE = "type";

  // Alexa's JSON constants
  final static public String ADJUST_SEEK_POSITION = "adjustseekposition";
  /**
   * Unlike the values above, this one is camel case, and JSON keys match case-sensitively.
   */
  final static public String DELTA_POSITION_MILLISECONDS = "deltaPositionMilliseconds";

  /**
   * These two keep capitalised directive spellings.
   */
  final static public String SEARCH_AND_DISPLAY = "SearchAndDisplayResults";
  final static public String SEARCH_AND_PLAY = "SearchAndPlay";
  final static public String ENTITIES = "entities";
  final static public String VALUE = "value";
  final static public String EXTERNAL_ID = "externalId";
  final static public String FRANCHISE = "franchise";

}
