/*
 * Keeps the app's chosen display language, stored under the preference key setting_app_language,
 * with a fallback derived from the device locale. The singleton is built lazily: construction
 * records the locale in effect at that moment, then syncLanguage loads the saved choice,
 * defaulting to the locale-derived language, and applies it. Each setCurrentLanguage call updates
 * the field, asks FrameworksApplication to resync, and writes the name back to preferences.
 * getCurrentLanguageAbbreviation turns the current value into a short tag for the languages it
 * knows.
 */
package com.melsatra.insta360.frameworks.model.manager;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.Language;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class LanguageManager {

    private static final Logger sLogger = Logger.getLogger(LanguageManager.class);
    private static LanguageManager sInstance;

    /**
     * Captured once in the constructor and never updated afterwards.
     */
    private Locale mSystemOriginalLocale;
    private Language mCurrentLanguage;

    private LanguageManager() {
        mSystemOriginalLocale = FrameworksApplication.getInstance().getResources().getConfiguration().locale;
    }

    /**
     * syncLanguage calls getInstance again; that nested call returns at once because sInstance is
     * already set and the lock is reentrant.
     */
    public static synchronized LanguageManager getInstance() {
        if (sInstance == null) {
            sInstance = new LanguageManager();
            sInstance.syncLanguage();
        }
        return sInstance;
    }

    /**
     * A stored string that is not a Language constant name makes valueOf throw
     * IllegalArgumentException. Both branches end in setCurrentLanguage, so every sync also
     * rewrites the preference and triggers the application resync.
     */
    public void syncLanguage() {
        mCurrentLanguage = Language.valueOf(SharedPreferenceUtils.getString("setting_app_language",
                getInstance().getDefaultLanguage().name()));
        Language defaultLanguage = getDefaultLanguage();
        if (mCurrentLanguage != null && !mCurrentLanguage.equals(defaultLanguage)) {
            setCurrentLanguage(mCurrentLanguage);
        } else {
            setCurrentLanguage(defaultLanguage);
        }
    }

    /**
     * Matches on the locale's language code. For example, zh with country TW or HK gives
     * TRADITIONAL_CHINESE, while zh with CN or no country gives SIMPLIFIED_CHINESE. Unlisted codes
     * such as ko fall back to ENGLISH even though KOREAN is in the supported list.
     */
    private Language getDefaultLanguage() {
        Locale defaultLocale = FrameworksApplication.getInstance().getResources().getConfiguration().locale;
        String language = defaultLocale.getLanguage();
        String country = defaultLocale.getCountry();
        sLogger.d("default local : " + defaultLocale);
        if (language.equals("en")) {
            return Language.ENGLISH;
        } else if (language.equals("zh")) {
            if (country.equals("TW") || country.equals("HK")) {
                return Language.TRADITIONAL_CHINESE;
            }
            return Language.SIMPLIFIED_CHINESE;
        } else if (language.equals("ja")) {
            return Language.JAPANESE;
        } else if (language.equals("de")) {
            return Language.GERMAN;
        } else if (language.equals("fr")) {
            return Language.FRENCH;
        } else if (language.equals("ru")) {
            return Language.RUSSIAN;
        }
        return Language.ENGLISH;
    }

    /**
     * Builds a new fixed-size list in the same order on every call; Arrays.asList means callers
     * cannot add or remove items.
     */
    public List<Language> getSupportedLanguages() {
        return Arrays.asList(
                Language.SIMPLIFIED_CHINESE,
                Language.TRADITIONAL_CHINESE,
                Language.ENGLISH,
                Language.GERMAN,
                Language.FRENCH,
                Language.INDONESIA,
                Language.JAPANESE,
                Language.KOREAN,
                Language.SPANISH,
                Language.ITALIAN,
                Language.PORTUGUESE,
                Language.RUSSIAN);
    }

    public Locale getSystemOriginalLocale() {
        return mSystemOriginalLocale;
    }

    public boolean isCurrentLanguage(Language language) {
        return mCurrentLanguage.equals(language);
    }

    public Language getCurrentLanguage() {
        return mCurrentLanguage;
    }

    /**
     * The field is updated first, then the application resync runs, then the value is persisted,
     * so the saved value matches the language last applied.
     */
    public void setCurrentLanguage(Language language) {
        sLogger.d("set language : " + language);
        mCurrentLanguage = language;
        FrameworksApplication.getInstance().syncLanguage();
        SharedPreferenceUtils.setString("setting_app_language", mCurrentLanguage.name());
    }

    /**
     * @return current language abbreviation, or null if it has none
     */
    public String getCurrentLanguageAbbreviation() {
        // Languages without a case here, such as KOREAN or SPANISH, reach default and return null.
        switch (mCurrentLanguage) {
            case ENGLISH:
                return "en"; // ISO 639-1
            case SIMPLIFIED_CHINESE:
                return "zh-CN"; // ISO 3166
            case TRADITIONAL_CHINESE:
                return "zh-HK"; // ISO 3166
            case JAPANESE:
                return "ja"; // ISO 639-1
            case GERMAN:
                return "de"; // ISO 639-1
            case FRENCH:
                return "fr"; // ISO 639-1
            case RUSSIAN:
                return "ru"; // ISO 639-1
            default:
                return null;
        }
    }

}
