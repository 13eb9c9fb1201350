/*
 * Loads a poll for one visitor, votes and then moves the vote, then loads the same poll for a
 * second visitor to check the stored count. row() reads option rows from the shared options field,
 * which the test repoints at the second screen.
 */
package torlara.integrality.com.exsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import torlara.integrality.com.exsystem.activities.PollActivity;

public class PollTest extends AppTest {

    /**
     * Option rows of the poll screen that row() currently reads.
     */
    private LinearLayout options;

    /**
     * Condenses a row to "name count bar", plus " mine" when its radio button is checked; a hidden
     * count shows as "-". For example, Hall A with a shown count of +3, a bar of 60 and no check
     * gives "Hall A +3 60".
     */
    private String row(int index) {
        View row = options.getChildAt(index);
        String count = ((TextView) row.findViewById(R.id.total_count)).getText().toString();
        boolean shown = row.findViewById(R.id.count_Parent).getVisibility() == View.VISIBLE;
        return ((TextView) row.findViewById(R.id.name)).getText() + " " + (shown ? count : "-")
                + " " + ((ProgressBar) row.findViewById(R.id.progress_bar)).getProgress()
                + (((RadioButton) row.findViewById(R.id.radioButton)).isChecked() ? " mine" : "");
    }

    @Test
    public void pollShowsCountsAndBarsAndAVoteIsCountedAndMoved() {
        startBeaconService(41);
        Intent intent = new Intent(app, PollActivity.class).putExtra("id", 41).putExtra("poll_id", "1");
        PollActivity poll = Robolectric.buildActivity(PollActivity.class, intent).setup().get();
        options = poll.findViewById(R.id.polling_option);
        waitFor(() -> options.getChildCount() == 3);
        assertEquals("Visitors' poll", ((TextView) poll.findViewById(R.id.question_title_txt)).getText().toString());
        assertEquals("Question: Which hall did you like best?", ((TextView) poll.findViewById(R.id.question_name_txt)).getText().toString());
        // Bars scale to the largest count: 3 of 5 gives 60 and 5 gives 100. An option with no
        // votes hides its count and has a bar of 0.
        assertEquals("Hall A +3 60", row(0));
        assertEquals("Hall B +5 100", row(1));
        assertEquals("Hall C - 0", row(2));

        // A vote for Hall C makes it 1 of 5, so its bar is 20 and it is marked mine.
        options.getChildAt(2).findViewById(R.id.radioButton).performClick();
        waitFor(() -> row(2).equals("Hall C +1 20 mine"));
        assertEquals("Hall B +5 100", row(1));

        // Moving the vote to Hall A raises it to 4 with a bar of 80. Hall C goes back to no votes
        // and is unchecked.
        options.getChildAt(0).findViewById(R.id.radioButton).performClick();
        waitFor(() -> row(0).equals("Hall A +4 80 mine"));
        assertEquals("Hall C - 0", row(2));
        assertFalse(((RadioButton) options.getChildAt(2).findViewById(R.id.radioButton)).isChecked());

        // Visitor 43 sees Hall A at 4, so the server kept the moved vote.
        Intent other = new Intent(app, PollActivity.class).putExtra("id", 43).putExtra("poll_id", "1");
        options = Robolectric.buildActivity(PollActivity.class, other).setup().get().findViewById(R.id.polling_option);
        waitFor(() -> options.getChildCount() == 3);
        assertEquals("Hall A +4 80", row(0));
    }
}
