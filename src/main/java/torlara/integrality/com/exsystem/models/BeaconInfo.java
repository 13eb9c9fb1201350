/*
 * Serializable record for one beacon; the beacon service matches scans on major and minor and
 * follows artwork_id to an artwork, without comparing uuid.
 */
package torlara.integrality.com.exsystem.models;

import java.io.Serializable;

public class BeaconInfo implements Serializable {

    public int id;
    public String name;
    public String uuid;
    public int major;
    public int minor;
    public int artwork_id;

    public BeaconInfo() {}

    public BeaconInfo(int id, String name, int artwork_id, String uuid, int major, int minor) {
        this.id = id;
        this.name = name;
        this.artwork_id = artwork_id;
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
    }

}
