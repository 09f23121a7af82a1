package hk.drarenix.ckc.ckcpinyinsearch;

/**
 * Setting for the App (Inner Usage)
 */
class AppSetting {

    /**
     * Held only in a static field, not in preferences, so it is true again each time the process
     * starts. Nothing sets it back to true once disableFirstTimeRun has run.
     */
    private static boolean FIRST_TIME_RUN = true; // True for first time running app

    // Connection Web URL for other platform
    private static final String MARKET_URL = "market://details";
    private static final String PLAY_STORE_URL = "https://play.google.com/store/apps/details";
    /**
     * Null until setPlayStoreAppUrl is called, and getPlayStoreAppUrl returns that null.
     */
    private static String PLAY_STORE_APP_URL;

    // Scheme and host of the web service, from the JVM property ckc.service
    private static final String SERVICE_HOST = System.getProperty("ckc.service", "https://service.example");

    // Connection URL for the web service
    private static final String SEARCH_RESULT_CONN_URL = SERVICE_HOST + "/apps/pinyin-serach-connect.php";
    private static final String ADVANCED_SEARCH_CONN_URL = SERVICE_HOST + "/apps/pinyin-advanced-serach.php";
    /**
     * This URL already carries a query string, so callers must add further parameters with "&",
     * not "?".
     */
    private static final String WORD_DETAIL_CONN_URL = SERVICE_HOST + "/apps/pinyin-word-detail.php?lshk=1";
    private static final String RADICAL_CONN_URL = SERVICE_HOST + "/apps/radical.php";
    /**
     * Already carries the app and device parameters, so extra parameters must start with "&".
     */
    private static final String APP_VERSION_CONN_URL = SERVICE_HOST + "/apps/app_versions/getappversions.php?app=pinyinsearch&device=android";
    private static final String RADICAL_IMAGE_URL = SERVICE_HOST + "/media/image/";

    private static final String AUD_PATHNAME = SERVICE_HOST + "/media/";
    // Audio Path for Character
    private static final String CANT_PATHNAME = "audio/can/mp3/";
    private static final String MAND_PATHNAME = "audio/mand/mp3/";
    /**
     * The English character folder is a prefix of WORD_ENG_PATHNAME, so word audio sits in a
     * sub-folder of it.
     */
    private static final String ENG_PATHNAME = "audio/eng/";
    private static final String LSHK_PATHNAME = "audio/lshk/";
    // Audio Path for Word
    private static final String WORD_CANT_PATHNAME = "audio/can/words/";
    private static final String WORD_MAND_PATHNAME = "audio/mand/words/";
    private static final String WORD_ENG_PATHNAME = "audio/eng/words/";

    // Extension for Audio File
    private static final String AUD_EXTENSION = ".mp3";

    // Connection URL for the web service - Audio
    private static final String SOUND_EXIST_CONN_URL = SERVICE_HOST + "/apps/pinyin-word-checksound.php";

    // Debug
    private static final boolean DebugMode = false;

    /**
     * Get URL for getting Search Result
     * @return  String
     */
    static String getSearchResultConnUrl() {
        return SEARCH_RESULT_CONN_URL;
    }

    /**
     * Get URL for getting Advanced Search Result
     * @return String
     */
    static String getAdvancedSearchConnUrl() {
        return ADVANCED_SEARCH_CONN_URL;
    }

    /**
     * Get URL for getting Word Detail
     * @return String
     */
    static String getWordDetailConnUrl() {
        return WORD_DETAIL_CONN_URL;
    }

    /**
     * Get URL for getting Radical List
     * @return String
     */
    static String getRadicalConnUrl() {
        return RADICAL_CONN_URL;
    }

    /**
     * Get URL for getting App Version List
     * @return String
     */
    static String getAppVersionConnUrl() {
        return APP_VERSION_CONN_URL;
    }

    /**
     * Get URL Save the Radical Image
     * @return String
     */
    static String getRadicalImageUrl() {
        return RADICAL_IMAGE_URL;
    }

    /**
     * Get Path for Cantonese Audio
     * @return String
     */
    static String getCantPath() {
        return AUD_PATHNAME + CANT_PATHNAME;
    }

    /**
     * Get Path for Mandarin Audio
     * @return String
     */
    static String getMandPath() {
        return AUD_PATHNAME + MAND_PATHNAME;
    }

    /**
     * Get Path for Cantonese Word Audio
     * @return String
     */
    static String getWordCantPath() {
        return AUD_PATHNAME + WORD_CANT_PATHNAME;
    }

    /**
     * Get URL for Mandarin Word Audio
     * @return String
     */
    static String getWordMandPath() {
        return AUD_PATHNAME + WORD_MAND_PATHNAME;
    }

    /**
     * Get URL for English Audio
     * @return String
     */
    static String getEngPath() {
        return AUD_PATHNAME + ENG_PATHNAME;
    }

    /**
     * Get URL for English Word Audio
     * @return String
     */
    static String getWordEngPath() {
        return AUD_PATHNAME + WORD_ENG_PATHNAME;
    }

    /**
     * Get URL for LSHK Audio
     * @return String
     */
    static String getLSHKPath() {
        return AUD_PATHNAME + LSHK_PATHNAME;
    }

    /**
     * Get Extension for Audio File
     * @return String
     */
    static String getAudExtension() {
        return AUD_EXTENSION;
    }

    /**
     * Get URL for checking whether a sound exists
     * @return String
     */
    static String getCheckSoundExistConnUrl() {
        return  SOUND_EXIST_CONN_URL;
    }

    /**
     * Get Google Play Store URL
     */
    static String getPlayStoreUrl() {
        return PLAY_STORE_URL;
    }

    /**
     * Get Google Play Store URL - Market Mode
     */
    static String getMarketUrl() {
        return MARKET_URL;
    }

    /**
     * Get App URL On Google Play Store
     * @return String
     */
    static String getPlayStoreAppUrl() {
        return PLAY_STORE_APP_URL;
    }

    /**
     * Set App URL On Google Play Store
     * @param playstoreAppUrl String
     */
    static void setPlayStoreAppUrl(String playstoreAppUrl) {
        PLAY_STORE_APP_URL = playstoreAppUrl;
    }

    /**
     * Check First Time Run or Not
     * @return Boolean
     */
    static Boolean isFirstTimeRun() {
        // Boxes a primitive field, so the result is never null.
        return FIRST_TIME_RUN;
    }

    /**
     * Disable the First Time Run Mode
     */
    static void disableFirstTimeRun() {
        FIRST_TIME_RUN = false;
    }

    /**
     * Get Debug Mode is Enable or not
     * @return Boolean
     */
    static boolean getDebugMode() {
        return  DebugMode;
    }
}
