/*
 * Serializable record for one event with its start and end strings, venue, description, thumbnail
 * and a list of attractions.
 */
package torlara.integrality.com.exsystem.models;

import java.io.Serializable;
import java.util.ArrayList;

public class EventInfo implements Serializable {

    public int id;
    public String name;
    public int user_id;
    public String starttime;
    public String endtime;
    public String venue;
    public String description;
    public String thumb;
    public String real;
    
    /**
     * No constructor sets this list; it starts empty and changes only through direct assignment or
     * add calls.
     */
    public ArrayList<AttractionInfo> attractionsInfoArr = new ArrayList<AttractionInfo>();

    public EventInfo() {}

    public EventInfo(int id, String name, int user_id, String starttime, String endtime, String venue, String description, String thumb, String real) {
        this.id = id;
        this.name = name;
        this.user_id = user_id;
        this.starttime = starttime;
        this.endtime = endtime;
        this.venue = venue;
        this.description = description;
        this.thumb = thumb;
        this.real = real;
    }

    /**
     * Short form that sets only id, real and name, leaving every other field at its default.
     */
    public EventInfo(int id, String real, String name) {
        this.id = id;
        this.name = name;
        this.real = real;
    }

}
