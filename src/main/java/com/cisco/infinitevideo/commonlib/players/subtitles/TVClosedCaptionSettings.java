package com.cisco.infinitevideo.commonlib.players.subtitles;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.accessibility.CaptioningManager;

import com.cisco.infinitevideo.commonlib.players.LanguageTrack;

import java.util.Locale;

public class TVClosedCaptionSettings extends ClosedCaptionSettings
{
	private static final String SHAREDPREF_KEY = "welrino_closedCaptionSettings";
	private static final String SHAREDPREF_CC_STATUS = "cc-status";
	private static final String SHAREDPREF_CC_LANGUAGE = "cc-language";
    private static final String SHAREDPREF_CC_TRACK_ID = "cc-id";
	private static final String SHAREDPREF_FONT_COLOR = "font-color";
	private static final String SHAREDPREF_FONT_OPACITY = "font-opacity";
	private static final String SHAREDPREF_FONT_FAMILY = "font-family";
	private static final String SHAREDPREF_FONT_SIZE = "font-size";
	private static final String SHAREDPREF_FONT_EDGE = "font-edge";
	private static final String SHAREDPREF_BKGND_COLOR = "bkgnd-color";
	private static final String SHAREDPREF_BKGND_OPACITY = "bkgnd-opacity";

	private STATUS status;
    private LanguageTrack track;
	private COLOR font_color;
	private FONT_FAMILY font_family;
	private FONT_SCALE font_scale_percentage;
	private OPACITY font_opacity;
	private FONT_EDGE_TYPE font_edge_type;
	private COLOR background_color;
	private OPACITY background_opacity;

	SharedPreferences preferences;

	@Override
	public void init(Context context)
	{
		int default_status = STATUS.DISABLED.ordinal();
		String default_language = null;
		int default_font_color = COLOR.WHITE.ordinal();
        int default_font_family = FONT_FAMILY.DEFAULT.ordinal();
        int default_font_scale_percentage = FONT_SCALE.ONE_HUNDRED_PERCENT.ordinal();
		int default_font_opacity = OPACITY.OPAQUE.ordinal();
		int default_font_edge_type = FONT_EDGE_TYPE.NONE.ordinal();
		int default_background_color = COLOR.BLACK.ordinal();
        int default_background_opacity = OPACITY.SEMI_TRANSPARENT.ordinal();


		if (Build.VERSION.SDK_INT >= 19)
		{
			CaptioningManager captioningManager = (CaptioningManager)context.getSystemService(Context.CAPTIONING_SERVICE);
			if (captioningManager.isEnabled()) default_status = STATUS.ENABLED.ordinal();
			else default_status = STATUS.DISABLED.ordinal();
			Locale locale = captioningManager.getLocale();
            
            String lang = locale != null? locale.getDisplayLanguage() : null;
            // only fall back to the device language when the captioning service gives none
            if (lang == null) default_language = Locale.getDefault() != null? Locale.getDefault().getDisplayLanguage() : null;

			default_font_color = translateColor(captioningManager.getUserStyle().foregroundColor).ordinal(); 
			default_font_family = translateTypeFace(captioningManager.getUserStyle().getTypeface()).ordinal();
			default_font_scale_percentage = translateFontScale(captioningManager.getFontScale()).ordinal();
			default_font_opacity = extractOpacity(captioningManager.getUserStyle().foregroundColor).ordinal();
			default_font_edge_type = translateEdgeType(captioningManager.getUserStyle().edgeType).ordinal();
			default_background_color = translateColor(captioningManager.getUserStyle().backgroundColor).ordinal();
			default_background_opacity = extractOpacity(captioningManager.getUserStyle().backgroundColor).ordinal();
		}

		//Closed Caption Settings
		preferences = context.getSharedPreferences(SHAREDPREF_KEY, Context.MODE_PRIVATE);
        status = STATUS.values()[preferences.getInt(SHAREDPREF_CC_STATUS, default_status)];
		String language = preferences.getString(SHAREDPREF_CC_LANGUAGE, default_language);
        String track_id = preferences.getString(SHAREDPREF_CC_TRACK_ID, language);
        track = new LanguageTrack(language, track_id);
		font_color =  COLOR.values()[preferences.getInt(SHAREDPREF_FONT_COLOR, default_font_color)]; 
		font_family =   FONT_FAMILY.values()[preferences.getInt(SHAREDPREF_FONT_FAMILY, default_font_family)]; 
		font_scale_percentage =  FONT_SCALE.values()[preferences.getInt(SHAREDPREF_FONT_SIZE, default_font_scale_percentage)]; 
		font_opacity =  OPACITY.values()[preferences.getInt(SHAREDPREF_FONT_OPACITY, default_font_opacity)]; 
		font_edge_type =  FONT_EDGE_TYPE.values()[preferences.getInt(SHAREDPREF_FONT_EDGE, default_font_edge_type)]; 
		background_color =  COLOR.values()[preferences.getInt(SHAREDPREF_BKGND_COLOR, default_background_color)];
		background_opacity =  OPACITY.values()[preferences.getInt(SHAREDPREF_BKGND_OPACITY, default_background_opacity)];
	}

	@Override
	public STATUS getStatus() 
	{
		return status;
	}

	public void setLanguage (STATUS value, LanguageTrack newLanguage) 
	{
		status = value;
        track = newLanguage;

		preferences.edit().putInt(SHAREDPREF_CC_STATUS, value.ordinal()).commit();

        if (newLanguage != null)
        {
            preferences.edit().putString(SHAREDPREF_CC_LANGUAGE, newLanguage.getLanguage()).commit();
            preferences.edit().putString(SHAREDPREF_CC_TRACK_ID, newLanguage.getId()).commit();
        }
        else {
            preferences.edit().putString(SHAREDPREF_CC_LANGUAGE, null).commit();
            preferences.edit().putString(SHAREDPREF_CC_TRACK_ID, null).commit();
        }
	}

    @Override
    public LanguageTrack getCaptionTrack() {
        return track;
    }

    @Override
	public COLOR getFont_color() 
	{
		return font_color;
	}

	public void setFont_color (COLOR value) 
	{
		font_color = value;

		preferences.edit().putInt(SHAREDPREF_FONT_COLOR, value.ordinal()).commit();
	}

    @Override
	public FONT_FAMILY getFont_family() 
	{
		return font_family;
	}

	public void setFont_family (FONT_FAMILY value) 
	{
		font_family = value;

		preferences.edit().putInt(SHAREDPREF_FONT_FAMILY, value.ordinal()).commit();
	}

    @Override
	public FONT_SCALE getFont_scale_percentage() 
	{
		return font_scale_percentage;
	}

	public void setFont_scale_percentage (FONT_SCALE value) 
	{
		font_scale_percentage = value;

		preferences.edit().putInt(SHAREDPREF_FONT_SIZE, value.ordinal()).commit();
	}

    @Override
	public OPACITY getFont_opacity() 
	{
		return font_opacity;
	}

	public void setFont_opacity (OPACITY value) 
	{
		font_opacity = value;

		preferences.edit().putInt(SHAREDPREF_FONT_OPACITY, value.ordinal()).commit();
	}

    @Override
	public FONT_EDGE_TYPE getFont_edge_type() 
	{
		return font_edge_type;
	}

	public void setFont_edge_type (FONT_EDGE_TYPE value) 
	{
		font_edge_type = value;

		preferences.edit().putInt(SHAREDPREF_FONT_EDGE, value.ordinal()).commit();
	}

    @Override
	public COLOR getBackground_color() 
	{
		return background_color;
	}

	public void setBackground_color (COLOR value) 
	{
		background_color = value;

		preferences.edit().putInt(SHAREDPREF_BKGND_COLOR, value.ordinal()).commit();
	}

    @Override
	public OPACITY getBackground_opacity() 
	{
		return background_opacity;
	}

	public void setBackground_opacity (OPACITY value) 
	{
		background_opacity = value;

		preferences.edit().putInt(SHAREDPREF_BKGND_OPACITY, value.ordinal()).commit();
	}
}
