/*
 * Defines the fixed caption style choices (opacity, font scale, family, color, edge type, status)
 * as enums that pair a display name with a platform value. It also declares the abstract getters a
 * settings source must supply. Package-private helpers map raw platform caption values, such as
 * ARGB ints, scale floats, edge codes and Typefaces, onto those enums. Any value without an exact
 * match falls back to a fixed default.
 */
package com.cisco.infinitevideo.commonlib.players.subtitles;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.cisco.infinitevideo.commonlib.players.LanguageTrack;

public abstract class ClosedCaptionSettings {

	public enum OPACITY {
		OPAQUE("Opaque", 255), SEMI_TRANSPARENT("Semi Transparent", 0x90);

		private int value;

		private OPACITY(String name, int i) {
			this.name = name;
			this.value = i;
		}

		private String name;

		public int getValue() {
			return value;
		}

		/**
		 * Keeps the low 24 RGB bits and replaces the alpha byte with this opacity, e.g. 0xffffffff
		 * under SEMI_TRANSPARENT becomes 0x90ffffff.
		 */
		public int applyToColor(int color) {
			return (color & 0xffFFff) | ((value << 24));
		}

		@Override
		public String toString() {
			return name;
		}

	};

	public enum FONT_SCALE {
		FIFTY_PERCENT("50%", 0.5f), ONE_HUNDRED_PERCENT("100%", 1.0f), ONE_HUNDRED_FIFTY_PERCENT(
				"150%", 1.5f), TWO_HUNDRED_PERCENT("200%", 2.0f);

		private FONT_SCALE(String name, float value) {
			this.name = name;
			this.value = value;
		}

		private String name;
		private float value;

		@Override
		public String toString() {
			return name;
		};

		public float getValue() {
			return value;
		}
	};

	public enum FONT_FAMILY {
		DEFAULT("Default", Typeface.DEFAULT), SANS_SERIF("sans serif",
				Typeface.SANS_SERIF), SERIF("serif", Typeface.SERIF), MONOSPACE(
				"monospace", Typeface.MONOSPACE);

		private FONT_FAMILY(String name, Typeface typeface) {
			this.name = name;
			this.value = typeface;
		}

		private String name;
		private Typeface value;

		@Override
		public String toString() {
			return name;
		}

		public Typeface getValue() {
			return value;
		}
	}

	public enum COLOR {
		WHITE("White", 0xffffffff), BLACK("Black", 0xff000000), RED("Red",
				0xffff0000), GREEN("Green", 0xff00ff00), CYAN("Cyan",
				0xff00ffff), YELLOW("Yellow", 0xffffff00), BLUE("Blue",
				0xff0000ff), MAGENTA("Magenta", 0xffff00ff);

		private COLOR(String name, int value) {
			this.name = name;
			this.value = value;
		}

		private String name;
		private int value;

		public int getValue() {
			return value;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	public enum FONT_EDGE_TYPE {
		NONE("No Edge"), RAISED("Raised Edge"), DEPRESSED("Depressed Edge"), UNIFORM(
				"Uniform Edge"), DROP_SHADOW("Drop Shadow Edge");

		private String name;

		private FONT_EDGE_TYPE(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	public enum STATUS {
		DISABLED("Disabled"), ENABLED("Enabled");

		private String name;

		@Override
		public String toString() {
			return name;
		}

		private STATUS(String name) {
			this.name = name;
		}
	}

	public abstract void init(Context context);

	public abstract STATUS getStatus();

	public abstract LanguageTrack getCaptionTrack();

	public abstract COLOR getFont_color();

	public abstract FONT_FAMILY getFont_family();

	public abstract FONT_SCALE getFont_scale_percentage();

	public abstract OPACITY getFont_opacity();

	public abstract FONT_EDGE_TYPE getFont_edge_type();

	public abstract COLOR getBackground_color();

	public abstract OPACITY getBackground_opacity();

	FONT_SCALE translateFontScale(float original) {

		// Values that match no branch keep this default, e.g. 1.25 becomes 125 and yields 100%,
		// and anything above 200 also yields 100%.
		FONT_SCALE retval = FONT_SCALE.ONE_HUNDRED_PERCENT;
		// The cast truncates, so 0.3 gives 30, which falls into the 50% branch.
		int origInt = (int) (100 * original);
		if (origInt <= 50) {
			retval = FONT_SCALE.FIFTY_PERCENT;
		} else if (origInt == 100) {
			retval = FONT_SCALE.ONE_HUNDRED_PERCENT;
		} else if (origInt == 150) {
			retval = FONT_SCALE.ONE_HUNDRED_FIFTY_PERCENT;
		} else if (origInt == 200) {
			retval = FONT_SCALE.TWO_HUNDRED_PERCENT;
		}
		return retval;
	}

	COLOR translateColor(int original) {
		// Forces alpha to 0xff so only RGB is compared against the opaque Color constants, e.g.
		// 0x80ff0000 becomes 0xffff0000 and maps to RED; any other RGB maps to BLACK.
		original = original | 0xff000000;

		COLOR retVal = COLOR.BLACK;
		if (original == Color.WHITE) {
			retVal = COLOR.WHITE;
		} else if (original == Color.BLACK) {
			retVal = COLOR.BLACK;
		} else if (original == Color.RED) {
			retVal = COLOR.RED;
		} else if (original == Color.GREEN) {
			retVal = COLOR.GREEN;
		} else if (original == Color.CYAN) {
			retVal = COLOR.CYAN;
		} else if (original == Color.YELLOW) {
			retVal = COLOR.YELLOW;
		} else if (original == Color.BLUE) {
			retVal = COLOR.BLUE;
		} else if (original == Color.MAGENTA) {
			retVal = COLOR.MAGENTA;
		}
		return retVal;
	}

	FONT_EDGE_TYPE translateEdgeType(int original) {
		FONT_EDGE_TYPE retVal = FONT_EDGE_TYPE.NONE;

		// values of the system caption style edge type
		switch (original) {
		case -1: {
			retVal = FONT_EDGE_TYPE.NONE;
		}
			;
			break;

		case 1: {
			retVal = FONT_EDGE_TYPE.UNIFORM;
		}
			;
			break;

		case 2: {
			retVal = FONT_EDGE_TYPE.DROP_SHADOW;
		}
			;
			break;

		case 3: {
			retVal = FONT_EDGE_TYPE.RAISED;
		}
			;
			break;
		case 4: {
			retVal = FONT_EDGE_TYPE.DEPRESSED;
		}
			;
			break;
		}
		return retVal;
	}

	OPACITY extractOpacity(int original) {
		OPACITY retVal = OPACITY.OPAQUE;

		// The unsigned shift gives 0 to 255. For example 0x90 (144) is SEMI_TRANSPARENT, while
		// alpha 0 and 154 to 255 stay OPAQUE.
		int alpha = (original & 0xff000000) >>> 24;

		if (alpha > 0 && alpha <= 153) {
			retVal = OPACITY.SEMI_TRANSPARENT;
		}
		return retVal;
	}

	FONT_FAMILY translateTypeFace(Typeface original) {
		FONT_FAMILY retVal = FONT_FAMILY.DEFAULT;

		// The constants are the receivers, so a null or unknown Typeface safely ends as DEFAULT.
		if (Typeface.MONOSPACE.equals(original)) {
			retVal = FONT_FAMILY.MONOSPACE;
		} else if (Typeface.SANS_SERIF.equals(original)) {
			retVal = FONT_FAMILY.SANS_SERIF;
		} else if (Typeface.SERIF.equals(original)) {
			retVal = FONT_FAMILY.SERIF;
		}
		return retVal;
	}

}
