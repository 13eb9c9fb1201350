/*
 * Serializable root of the loaded main data; every list starts empty rather than null, and the
 * beacon service searches mBeacons and mArtworks to map scanned beacons to artworks.
 */
package torlara.integrality.com.exsystem.models;

import java.io.Serializable;
import java.util.ArrayList;

public class MainDataInfo implements Serializable {
    public String mUUID = "";
    public ArrayList<BeaconInfo> mBeacons = new ArrayList<BeaconInfo>();
    public ArrayList<EventInfo> mEvents = new ArrayList<EventInfo>();
    public ArrayList<ArtworkInfo> mArtworks = new ArrayList<ArtworkInfo>();
    public ArrayList<String> mSlideUrls = new ArrayList<String>();
    public ArrayList<UrlInfo> mUrls = new ArrayList<UrlInfo>();
}
