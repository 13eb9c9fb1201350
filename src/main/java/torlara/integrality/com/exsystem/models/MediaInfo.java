/*
 * Serializable media entry linking an artwork id to a url, with an integer type.
 */
package torlara.integrality.com.exsystem.models;

import java.io.Serializable;

public class MediaInfo implements Serializable {
    public int artwork_id;
    public int type;
    public String url;

    public MediaInfo(int artwork_id, int type, String url) {
        this.artwork_id = artwork_id;
        this.type = type;
        this.url = url;
    }
}
