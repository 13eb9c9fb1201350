/*
 * Plain serializable holder pairing an integer id with a text string.
 */
package torlara.integrality.com.exsystem.models;

import java.io.Serializable;

public class AgroupInfo implements Serializable {
    public int id;
    public String text;

    public AgroupInfo(int id, String text) {
        this.id = id;
        this.text = text;
    }
}
