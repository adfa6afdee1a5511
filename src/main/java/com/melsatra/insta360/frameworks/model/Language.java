package com.melsatra.insta360.frameworks.model;

import java.util.Locale;

/**
 * The app's languages: the locale applied to resources, the short code sent to the server, the
 * name shown in the language list (in its own language) and the file prefix of local pages.
 */
public enum Language {

    SIMPLIFIED_CHINESE(Locale.SIMPLIFIED_CHINESE, "zh_cn", "简体中文", "zh_cn"),
    TRADITIONAL_CHINESE(Locale.TRADITIONAL_CHINESE, "zh_tw", "繁體中文", "zh_tw"),
    ENGLISH(Locale.ENGLISH, "en_us", "English", "en"),
    GERMAN(Locale.GERMAN, "de_de", "Deutsch", "de"),
    FRENCH(Locale.FRENCH, "fr_fr", "Français", "fr"),
    INDONESIA(new Locale("in", "ID"), "id_id", "Bahasa Indonesia", "id"),
    JAPANESE(Locale.JAPANESE, "ja_jp", "日本語", "ja"),
    KOREAN(Locale.KOREAN, "ko_kr", "한국어", "ko"),
    SPANISH(new Locale("es", "ES"), "es_es", "Español", "es"),
    ITALIAN(Locale.ITALIAN, "it_it", "Italiano", "it"),
    PORTUGUESE(new Locale("pt", "PT"), "pt_pt", "Português", "pt"),
    RUSSIAN(new Locale("ru", "RU"), "ru_ru", "Русский", "ru");

    private final Locale mLocale;
    private final String mAbbreviation;
    private final String mLanguageText;
    private final String mFilePreName;

    Language(Locale locale, String abbreviation, String languageText, String filePreName) {
        mLocale = locale;
        mAbbreviation = abbreviation;
        mLanguageText = languageText;
        mFilePreName = filePreName;
    }

    public Locale getLocale() {
        return mLocale;
    }

    public String getAbbreviation() {
        return mAbbreviation;
    }

    public String getLanguageText() {
        return mLanguageText;
    }

    public String getFilePreName() {
        return mFilePreName;
    }
}
