/*
 * Serializable record for one attraction of an event, with title, description, thumbnail and media
 * list.
 */
package torlara.integrality.com.exsystem.models;

import java.io.Serializable;
import java.util.ArrayList;

public class AttractionInfo implements Serializable {

    public int id;
    public int event_id;
    public String title;
    public String description;
    public String real;
    public String thumb;
    public ArrayList<MediaInfo> mMedias = new ArrayList<MediaInfo>();

    public AttractionInfo() {}

    /**
     * The name argument is stored in title; mMedias takes the passed list in place of the default
     * empty one.
     */
    public AttractionInfo(int id, String name, int event_id, String description, String real, String thumb, ArrayList<MediaInfo> mMedias) {
        this.id = id;
        this.title = name;
        this.event_id = event_id;
        this.description = description;
        this.real = real;
        this.thumb = thumb;
        this.mMedias = mMedias;
    }

    /**
     * Leaves event_id, description and thumb unset and mMedias as the empty default list.
     */
    public AttractionInfo(int id, String real, String name) {
        this.id = id;
        this.real = real;
        this.title = name;
    }
}
