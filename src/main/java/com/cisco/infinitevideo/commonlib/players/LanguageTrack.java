package com.cisco.infinitevideo.commonlib.players;

import java.util.Locale;

/**
 * An audio or closed caption track: its language (code or name) and the player's track id
 */
public class LanguageTrack {
    private final String language;
    private final String id;

    public LanguageTrack(String language, String id) {
        this.language = language;
        this.id = id;
    }

    public String getLanguage() {
        return language;
    }

    public String getId() {
        return id;
    }

    /**
     * Name of the language shown to the user, e.g. "English" for "en"
     */
    @Override
    public String toString() {
        // Named in the language of the default locale. A code Locale doesn't know is shown as the
        // code itself.
        return language == null ? "" : new Locale(language).getDisplayLanguage();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LanguageTrack)) return false;

        LanguageTrack track = (LanguageTrack) o;
        // Languages compare ignoring case, and ids compare exactly.
        return (language == null ? track.language == null : language.equalsIgnoreCase(track.language))
                && (id == null ? track.id == null : id.equals(track.id));
    }

    @Override
    public int hashCode() {
        // Hashes only the lower-cased language, so tracks whose languages differ only in case
        // share a hash. Leaving the id out keeps the hash consistent with equals().
        return language == null ? 0 : language.toLowerCase(Locale.ROOT).hashCode();
    }
}
