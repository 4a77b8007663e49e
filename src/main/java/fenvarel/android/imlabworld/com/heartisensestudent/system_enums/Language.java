/*
 * Maps each interface language to a label in its own script, a language tag and an integer code
 * from 0 to 11, and parses tags and integers back. Both parsers fall back to English for anything
 * they do not recognise, so neither returns null. Each writer and its parser must stay in step,
 * because a value that no longer matches is silently read as English.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.system_enums;

public enum Language {
	English,
	Korean,
	Deutsch,
	Español,
	Français,
	Chinese,
	English_US,
	Portugal,
	Japan,
	Turkey,
	Russia,
	Nederlands;

	/**
	 * Returns each language's name as written in that language, which for most constants differs
	 * from name(). Use getPostfix or getRawIntValue for values that are parsed back.
	 */
	public String toString(){
		if ( this== English) {
			return "English";
		} else if (this== Korean) {
			return "한국어";
		} else if(this== Deutsch) {
			return "Deutsch";
		} else if(this== Español) {
			return "Español";
		} else if(this== Français) {
			return "Français";
		} else if(this== Chinese) {
			return "中文";
		} else if(this== English_US) {
			return "English(US)";
		} else if(this== Portugal) {
			return "português";
		} else if(this== Japan) {
			return "日本語";
		} else if(this== Russia) {
 			return "русский";
		} else if(this== Turkey) {
			return "Türk";
        } else if(this== Nederlands) {
            return "Nederlands";
        } else { return null; }
	}

	/**
	 * Returns lower-case language tags. English_US is the only one with a region part, "en-US".
	 */
	public String getPostfix(){
		if ( this== English) {
			return "en";
		} else if(this== Korean) {
			return "ko";
		} else if(this== Deutsch) {
			return "de";
		} else if(this== Español) {
			return "es";
		} else if(this== Français) {
			return "fr";
		} else if(this== Chinese) {
			return "zh";
		} else if(this== English_US) {
			return "en-US";
		} else if(this== Portugal) {
			return "pt";
		} else if(this== Japan) {
			return "ja";
		} else if(this== Russia) {
			return "ru";
		} else if(this== Turkey) {
			return "tr";
        } else if(this== Nederlands) {
            return "nl";
        } else { return null; }
	}

	/**
	 * Calls equals on the literal, so a null postfix matches nothing and gives English instead of
	 * throwing. Matching is case-sensitive, so "EN" or "en_US" also give English.
	 */
	public static Language getLanguageFromPostFix(String postfix) {
		if("en".equals(postfix)) {
			return English;
		} else if("ko".equals(postfix)) {
			return Korean;
		} else if("de".equals(postfix)) {
			return Deutsch;
		} else if("es".equals(postfix)) {
			return Español;
		} else if("fr".equals(postfix)) {
			return Français;
		} else if("zh".equals(postfix)) {
			return Chinese;
		} else if("en-US".equals(postfix)) {
			return English_US;
		} else if("pt".equals(postfix)) {
			return Portugal;
		} else if("ja".equals(postfix)) {
			return Japan;
		} else if("ru".equals(postfix)) {
			return Russia;
		} else if("tr".equals(postfix)) {
			return Turkey;
        } else if("nl".equals(postfix)) {
            return Nederlands;
        } else {
			return English;
		}
	}
	
	/**
	 * These numbers differ from ordinal(): Russia is 9 and Turkey is 10 here, while declaration
	 * order puts Turkey at 9 and Russia at 10. Replacing this with ordinal() would swap those two
	 * when codes are read back.
	 */
	public int getRawIntValue() {
		if ( this== English) {
			return 0;
		} else if(this== Korean) {
			return 1;
		} else if(this== Deutsch) {
			return 2;
		} else if(this== Español) {
			return 3;
		} else if(this== Français) {
			return 4;
		} else if(this== Chinese) {
			return 5;
		} else if(this== English_US) {
			return 6;
		} else if(this== Portugal) {
			return 7;
		} else if(this== Japan) {
			return 8;
		} else if(this== Russia) {
			return 9;
		} else if(this== Turkey) {
			return 10;
        } else if(this== Nederlands) {
            return 11;
        } else {
			return 0;
		}
	}
	
	/**
	 * The inverse of getRawIntValue. A negative value or one above 11 returns English, the same as
	 * 0, so an out-of-range value cannot be told apart from a stored English.
	 */
	public static Language getLanguageFromRawInt(int postfix) {
		if(postfix == 0) {
			return English;
		} else if(postfix == 1) {
			return Korean;
		} else if(postfix == 2) {
			return Deutsch;
		} else if(postfix == 3) {
			return Español;
		} else if(postfix == 4) {
			return Français;
		} else if(postfix == 5) {
			return Chinese;
		} else if(postfix == 6) {
			return English_US;
		} else if(postfix == 7) {
			return Portugal;
		} else if(postfix == 8) {
			return Japan;
		} else if(postfix == 9) {
			return Russia;
		} else if(postfix == 10) {
			return Turkey;
        } else if(postfix == 11) {
            return Nederlands;
        } else {
			return English;
		}
	}
}
