package com.cisco.infinitevideo.commonlib.players.audio;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;

import com.cisco.infinitevideo.commonlib.players.IPlayerFactory;
import com.cisco.infinitevideo.commonlib.players.LanguageTrack;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Audio track controller
 * Keeps the preferred audio track, stores it in the shared prefs and passes it to the player
 */
public class AudioController {
    private static final String TAG = AudioController.class.getSimpleName();
    private static final String SHAREDPREF_KEY = AudioController.class.getSimpleName()+"_prefs";
    private static final String SHAREDPREF_AUDIO_LANGUAGE_PREFERENCE = "audio_pref";
    private static final String SHAREDPREF_AUDIO_ID_PREFERENCE = "audio_id_pref";

    private IPlayerFactory.IPlayer player;

    private LanguageTrack preferredTrack;

    /**
     * CTOR
     * Creates the default we would pre-select for the user
     {@param context} The context used for the locale and the shared prefs
     {@param player} The player
     */
    public AudioController(Context context, IPlayerFactory.IPlayer player){
        this.player = player;

        Resources res = context.getResources();
        Configuration conf = res.getConfiguration();
        // getDisplayLanguage gives a localized name such as "English", not an ISO code. That name
        // is used as both the language and the id of the default track.
        String defLang = conf.locale!=null?conf.locale.getDisplayLanguage():null;

        if(defLang!=null) {
            preferredTrack = new LanguageTrack(defLang, defLang);
        }

        //Now try to load from SharedPrefs
        SharedPreferences prefs = context.getSharedPreferences(SHAREDPREF_KEY, Context.MODE_PRIVATE);
        String pref = prefs.getString(SHAREDPREF_AUDIO_LANGUAGE_PREFERENCE, null);
        // When only the language was stored, the id falls back to the locale display name. With no
        // locale, both may be null.
        String id = prefs.getString(SHAREDPREF_AUDIO_ID_PREFERENCE, defLang);
        // A stored language always overrides the locale default. preferredTrack stays null when
        // there is neither.
        if(pref!=null){
            Log.d(TAG, "Shared preferences Language: " +pref + " id: " +id);
            preferredTrack = new LanguageTrack(pref, id);
        }

        //Now notify the player of our selection!
        player.setAudioTrack(preferredTrack);
    }

    /**
     * Call this method to set the prefered audioTrack
     * In addition to setting the track with the player, it stores the current language in the sharedprefs
     */
    public void setPreferedTrack(Context context, LanguageTrack track) {
        this.preferredTrack = track;

        SharedPreferences prefs = context.getSharedPreferences(SHAREDPREF_KEY, Context.MODE_PRIVATE);
        // These are two separate synchronous commits. A null language or id removes that key, so
        // the next construction falls back to the locale for it.
        prefs.edit().putString(SHAREDPREF_AUDIO_LANGUAGE_PREFERENCE, track.getLanguage()).commit();
        prefs.edit().putString(SHAREDPREF_AUDIO_ID_PREFERENCE, track.getId()).commit();

        if(player!=null) {
            player.setAudioTrack(track);
        }
    }

    /**
     * Returns all the audiotracks
     */
    public List<LanguageTrack> getAudioTracks() {
        return player!=null?player.getAudioTracks():new ArrayList<>();
    }

    /**
     * Returns the player's track matching the preferred audiotrack, or null if there is none
     */
    public LanguageTrack getActiveLanguageTrack(){
        LanguageTrack activeTrack = null;

        if(player!=null && !player.getAudioTracks().isEmpty()) {
            // This relies on LanguageTrack.equals. A miss falls through to the string comparison
            // below.
            if (player.getAudioTracks().contains(this.preferredTrack)) {
                activeTrack = this.preferredTrack;
            }

            //Otherwise compare the string forms of the tracks
            if (activeTrack == null) {
                // There is no break, so if several tracks match by string, the last one in the
                // player's list wins.
                for (LanguageTrack track : player.getAudioTracks()) {
                    if (track.toString().equalsIgnoreCase(preferredTrack.toString())) {
                        activeTrack = track;
                    }
                }
            }
        }

        // Null when there is no player, the player has no tracks, or nothing matches.
        return activeTrack;
    }
}
