/*
 * Serializable holder pairing a url with a long size, listed in MainDataInfo.
 */
package torlara.integrality.com.exsystem.models;

import java.io.Serializable;

public class UrlInfo implements Serializable {
    public String url;
    public long size;

    public UrlInfo(String url, long size) {
        this.url = url;
        this.size = size;
    }
}
