/*
 * Shared constants for the app: preference keys, intent extra keys, user-facing error and status
 * messages, and the integer codes that tag each parsed media item by kind.
 */
package torlara.integrality.com.exsystem.application;

public class Constants {
    public static final String PREF_LOGGED_VUSERID = "pref_logged_vuserid";
    public static final String PREF_MAIN_DATA = "pref_main_data";

    public static final String ERROR_EMPTY_EMAIL = "It needs e-mail address to login.";
    public static final String ERROR_INTERNET_CONNECTION = "Internet connection error";
    public static final String ERROR_INVALID_EMAIL = "Invalid email";
    public static final String ERROR_EMAIL_EXIST = "Email already exist";
    public static final String MSG_CONFIRM_EXIT = "Please click BACK again to exit";

    /**
     * Keys for extras passed between screens in intents; the sender and the receiver must use the
     * same constant, or the lookup finds nothing.
     */
    public static final String IP_LOGGED_VUSERID = "intent_logged_vuserid";
    public static final String IP_MAIN_DATA = "intent_main_data";
    public static final String IP_ARTWORK_ID = "intent_artwork_id";
    public static final String IP_INFO = "intent_info";
    public static final String IP_IMAGE_URL = "intent_media_url";
    public static final String IP_DETECT_ARTWORKS = "intent_detect_artworks";
    public static final String IP_NEEDEDDOWNLOAD_LIST = "intent_needed_download_list";
    public static final String IP_EVENT_INDEX = "intent_event_index";
    public static final String IP_ATTRACTION_INDEX = "intent_attraction_index";
    public static final String IP_PLAYED_LTIME = "intent_played_ltime";

    public static final String MSG_SERVICE_STARTED = "Service started";
    public static final String MSG_SERVICE_FAILED = "Service failed";
    public static final String ERROR_BLUETOOTH_NOT_SUPPORTED = "You can not use beacon notification service.";

    public static final String ERROR_INVALID_SERVERDATA = "Invalid server data";
    public static final String ERROR_INVALID_PASSWORD = "Invalid password";


    /**
     * Media kind codes stored in each MediaInfo. ExApplication.parseMainDataJson tags image, audio
     * and video URL lists with 1, 2 and 3, so any change here must match the code that reads the
     * kind back.
     */
    public static final int MEDIATYPE_IMAGE = 1;
    public static final int MEDIATYPE_AUDIO = 2;
    public static final int MEDIATYPE_VIDEO = 3;
    public static final int MEDIATYPE_POLL = 4;

}
