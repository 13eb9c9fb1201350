/*
 * Serializable artwork record with its beacon link, likes, description, thumbnail and media; the
 * beacon service matches artworks by id and sends one as an intent extra.
 */
package torlara.integrality.com.exsystem.models;

import java.io.Serializable;
import java.util.ArrayList;

public class ArtworkInfo implements Serializable {

    public int id;
    public String name;
    public int beacon_id;
    public int likes;
    public String description;
    public String thumb;
    public String fileType;
    /**
     * Starts empty, so objects built by the no-arg and two-arg constructors have a list; the full
     * constructor replaces it with the passed list.
     */
    public ArrayList<MediaInfo> mMedias = new ArrayList<MediaInfo>();
    public String pollId;
    public int isFile;
    public ArtworkInfo(){}

    public ArtworkInfo(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public ArtworkInfo(int id, String name, int beacon_id, int likes, String description, String thumb, ArrayList<MediaInfo> mMedias, String pollId) {
        this.id = id;
        this.name = name;
        this.beacon_id = beacon_id;
        this.likes = likes;
        this.description = description;
        this.thumb = thumb;
        this.mMedias = mMedias;
        this.pollId = pollId;
    }
}
