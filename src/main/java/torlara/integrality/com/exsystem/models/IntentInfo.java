/*
 * Serializable bundle of the main data, the logged-in user id, an event id, an artwork id and an
 * offline flag.
 */
package torlara.integrality.com.exsystem.models;

import java.io.Serializable;

public class IntentInfo implements Serializable {
    public MainDataInfo mMainDataInfo;
    public int mLoggedVuserId;
    public int mEventId;
    public int mArtworkId;
    public boolean mIsOfflineMode;


    /**
     * Leaves mArtworkId at 0 and mIsOfflineMode false.
     */
    public IntentInfo(MainDataInfo main_data_info, int logged_vuserId, int event_id) {
        this.mMainDataInfo = main_data_info;
        this.mLoggedVuserId = logged_vuserId;
        this.mEventId = event_id;
    }

    public IntentInfo() {}
}
