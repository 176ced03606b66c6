/*
 * Builds phone caption settings in three layers. Fixed defaults come first. On API 19 and up, the
 * system CaptioningManager's enabled flag, locale and user style are then translated through the
 * base class helpers. Finally, values saved in a private SharedPreferences file override both.
 * setStatus writes status and track back to that file so a later init restores them. init must run
 * before setStatus, because it opens the preferences, and the getters return null until init has
 * run.
 */
package com.cisco.infinitevideo.commonlib.players.subtitles;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import android.view.accessibility.CaptioningManager;

import com.cisco.infinitevideo.commonlib.players.LanguageTrack;

import java.util.Locale;

public class MobileClosedCaptionSettings extends ClosedCaptionSettings {

	private static final String SHAREDPREF_CC_LANGUAGE = "cc-language";
	private static final String SHAREDPREF_CC_STATUS = "cc-status";
	private static final String SHAREDPREF_CC_TRACK_ID = "cc-id";
	private static final String SHAREDPREF_KEY = "welrino_closedCaptionSettings";
	private static final String TAG = MobileClosedCaptionSettings.class
			.getName();

	// Android captioned Settings
	private STATUS status;
	private COLOR font_color;
	private FONT_FAMILY font_family;
	private FONT_SCALE font_scale_percentage;
	private OPACITY font_opacity;
	private FONT_EDGE_TYPE font_edge_type;
	private COLOR background_color;
	private OPACITY background_opacity;
	
	private LanguageTrack track;

	/**
	 * Assigned only in init; setStatus dereferences it.
	 */
	SharedPreferences preferences;

	@Override
	@TargetApi(19)
	public void init(Context context) {
		// Equivalent to STATUS.ENABLED.
		status = STATUS.values()[STATUS.ENABLED.ordinal()];
		font_color = COLOR.WHITE;
		font_family = FONT_FAMILY.DEFAULT;
		font_scale_percentage = FONT_SCALE.ONE_HUNDRED_PERCENT;
		font_opacity = OPACITY.OPAQUE;
		font_edge_type = FONT_EDGE_TYPE.NONE;
		background_color = COLOR.BLACK;
		background_opacity = OPACITY.OPAQUE;

		preferences = context.getSharedPreferences(SHAREDPREF_KEY,
				Context.MODE_PRIVATE);

		if (Build.VERSION.SDK_INT >= 19) {
			CaptioningManager captioningManager = (CaptioningManager) context
					.getSystemService(Context.CAPTIONING_SERVICE);

			// get the android values
			status = captioningManager.isEnabled() ? STATUS.ENABLED
					: STATUS.DISABLED;
			Locale locale = captioningManager.getLocale();
			// The system display name of the language serves as both language and id of the track.
			// When no caption locale is set, the default locale's name is used instead.
			String language = locale != null ? locale.getDisplayLanguage()
					: null;
			if (language == null) {
				language = (Locale.getDefault() != null) ? Locale.getDefault()
						.getDisplayLanguage() : null;
			}

			// If no name is found, track keeps whatever value it already had.
			if (language != null) {
				this.track = new LanguageTrack(language, language);
			}

			// Color and opacity come from the same ARGB int, e.g. a foreground of 0x90ffff00 gives
			// YELLOW and SEMI_TRANSPARENT.
			font_color = translateColor(captioningManager.getUserStyle().foregroundColor);
			font_family = translateTypeFace(captioningManager.getUserStyle()
					.getTypeface());
			font_scale_percentage = translateFontScale(captioningManager
					.getFontScale());
			font_opacity = extractOpacity(captioningManager.getUserStyle().foregroundColor);
			font_edge_type = translateEdgeType(captioningManager.getUserStyle().edgeType);
			background_color = translateColor(captioningManager.getUserStyle().backgroundColor);
			background_opacity = extractOpacity(captioningManager
					.getUserStyle().backgroundColor);
			
			Log.d(TAG, "status  = " + this.status + " original ="
					+ captioningManager.isEnabled());
			Log.d(TAG, "language  = " + language);
			Log.d(TAG, "font_color  = " + font_color + " original ="
					+ captioningManager.getUserStyle().foregroundColor);
			Log.d(TAG, "font_family  = " + font_family + " original ="
					+ captioningManager.getUserStyle().getTypeface());
			Log.d(TAG, "font_scale_percentage  = " + font_scale_percentage
					+ " original =" + captioningManager.getFontScale());
			Log.d(TAG, "font_opacity  = " + font_opacity + " original ="
					+ captioningManager.getUserStyle().foregroundColor);
			// This line prints font_color under the edge type label; only the original value shown
			// is the edge code.
			Log.d(TAG, "font_edge_type  = " + font_color + " original ="
					+ captioningManager.getUserStyle().edgeType);
			Log.d(TAG, "background_color  = " + background_color + " original ="
					+ captioningManager.getUserStyle().backgroundColor);
			Log.d(TAG, "background_opacity  = " + background_opacity
					+ " original ="
					+ captioningManager.getUserStyle().backgroundColor);
		} else {
			Log.d(TAG, "Device is < API 19.  use defaults");
		}

		// get stored values
		int preferenceEnabledValue = preferences.getInt(SHAREDPREF_CC_STATUS,
				-1);
		if (preferenceEnabledValue != -1) {
			Log.d(TAG, "Shared preferences status :"
					+ STATUS.values()[preferenceEnabledValue]);
			this.status = STATUS.values()[preferenceEnabledValue];
		}

		String sharedPreferenceLanguageValue = preferences.getString(
				SHAREDPREF_CC_LANGUAGE, null);
		
		// The id falls back to the saved language, so storing only "English" yields a track with
		// "English" as both values.
		String sharedPreferenceIdValue = preferences.getString(
				SHAREDPREF_CC_TRACK_ID, sharedPreferenceLanguageValue);

		// A saved language replaces the track built from the system locale.
		if (sharedPreferenceLanguageValue != null) {
			Log.d(TAG, "Shared preferences Language: "
					+ sharedPreferenceLanguageValue);
			this.track = new LanguageTrack(sharedPreferenceLanguageValue, sharedPreferenceIdValue);
		}
	}

	/**
	 * Updates memory and persists at once, with each commit written synchronously. A null track
	 * writes null strings, which removes both keys, so the next init falls back to the system
	 * locale track.
	 */
	public void setStatus(STATUS status, LanguageTrack track) {
		this.status = status;
		this.track = track;

		this.preferences.edit().putInt(SHAREDPREF_CC_STATUS, status.ordinal())
				.commit();

		if (track != null) {
			this.preferences.edit()
					.putString(SHAREDPREF_CC_LANGUAGE, track.getLanguage())
					.commit();
			this.preferences.edit()
			.putString(SHAREDPREF_CC_TRACK_ID, track.getId())
			.commit();
		} else {
			this.preferences.edit().putString(SHAREDPREF_CC_LANGUAGE, null)
					.commit();
			this.preferences.edit().putString(SHAREDPREF_CC_TRACK_ID, null)
			.commit();
		}
	}

	@Override
	public STATUS getStatus() {
		return status;
	}

	@Override
	public LanguageTrack getCaptionTrack() {
		return track;
	}

	@Override
	public COLOR getFont_color() {
		return font_color;
	}

	@Override
	public FONT_FAMILY getFont_family() {
		return font_family;
	}

	@Override
	public FONT_SCALE getFont_scale_percentage() {
		return font_scale_percentage;
	}

	@Override
	public OPACITY getFont_opacity() {
		return font_opacity;
	}

	@Override
	public FONT_EDGE_TYPE getFont_edge_type() {
		return font_edge_type;
	}

	@Override
	public COLOR getBackground_color() {
		return background_color;
	}

	@Override
	public OPACITY getBackground_opacity() {
		return background_opacity;
	}
}
