/*
 * Serializable holder pairing a url with a long size.
 */
package torlara.integrality.com.exsystem.models;

import java.io.Serializable;

public class DownloadUrlInfo implements Serializable {
    public String url;
    public long size;

    public DownloadUrlInfo(String url, long size) {
        this.url = url;
        this.size = size;
    }
}
