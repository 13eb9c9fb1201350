/*
 * Serializable poll question record; every field, dataCount included, is a String and starts null
 * because no constructor sets them.
 */
package torlara.integrality.com.exsystem.models;

import java.io.Serializable;

public class PollQuestionInfo implements Serializable {
    public String id;
    public String dataCount;
    public String pollTitle;
    public String pollQuesId;
    public String pollQuestion;
    public String myVote;
    public String label;
}
