/*
 * Shows one poll for the user id and poll id passed in by MainActivity. onCreate fetches the poll,
 * the reply becomes one PollQuestionInfo per option in optionList, and loadLayout draws a row for
 * each with label, count, bar and radio button. Tapping a button checks it alone and sends a vote;
 * the reply carries the updated poll and is parsed and drawn the same way. Both requests share one
 * client, timeout and progress dialog field pd, and totalVotes holds the largest option count for
 * scaling bars. Closing the screen restarts beacon search.
 */
package torlara.integrality.com.exsystem.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import torlara.integrality.com.exsystem.R;
import torlara.integrality.com.exsystem.models.PollQuestionInfo;
import torlara.integrality.com.exsystem.services.BeaconMonitoringService;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PollActivity extends AppCompatActivity {


    LinearLayout pollingOptionParent ;

    TextView questionNameTxt ;
    TextView questionTitleTxt ;

    /**
     * One radio button per option row, in optionList order; each button's tag is its index, which
     * setRadioButton compares against.
     */
    ArrayList<RadioButton> radioBtnList = new ArrayList<>();

    JSONObject jsonObject;

    /**
     * Timeout in milliseconds, applied to the client before each request.
     */
    int getCallTimeout = 50000;
    /**
     * Client using port 80 for HTTP and 443 for HTTPS.
     */
    AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

    ArrayList<PollQuestionInfo> optionList = new ArrayList<>();
    /**
     * Largest single option count, not the sum, so bars are scaled against the leading option.
     */
    float totalVotes = 0;
    String pollId;

    ProgressDialog pd;

    /**
     * User id sent with both requests; stays 0 when the extra is missing.
     */
    int id = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poll);

        init();

        // Extras are read after init() and before getCall(), which builds its URL from id and
        // pollId; a missing poll_id leaves pollId null and the URL carries the text "null".
        if (getIntent().hasExtra("id"))
        {
            id = getIntent().getIntExtra("id", 0);
        }
        if (getIntent().hasExtra("poll_id"))
        {
            pollId = getIntent().getStringExtra("poll_id");
        }

        getCall();
    }

    @Override
    protected void onDestroy() {
        // Restarts beacon scanning as the poll closes, since MainActivity starts this screen
        // without waiting for a result.
        BeaconMonitoringService._instance.startBeaconSearch();
        super.onDestroy();
    }

    public void init() {
        pollingOptionParent = (LinearLayout) findViewById(R.id.polling_option);


        questionNameTxt = (TextView) findViewById(R.id.question_name_txt);
        questionTitleTxt = (TextView) findViewById(R.id.question_title_txt);

        findViewById(R.id.rlt_backbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    /**
     * Clears old rows and buttons first, so calls after a vote don't stack rows. Each bar shows
     * count divided by totalVotes as a rounded percentage: counts 3 and 6 give totalVotes 6 and
     * bars of 50 and 100. With totalVotes 0 every bar is 0.
     */
    public void loadLayout() {
        pollingOptionParent.removeAllViews();
        radioBtnList.clear();

        for (int i = 0; i < optionList.size(); i++) {
            View view = LayoutInflater.from(PollActivity.this).inflate(R.layout.custom_polling_layout, null);

            final PollQuestionInfo model = optionList.get(i);

            final TextView name = (TextView) view.findViewById(R.id.name);
            final TextView count = (TextView) view.findViewById(R.id.total_count);
            LinearLayout countParent =  (LinearLayout) view.findViewById(R.id.count_Parent);
            final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            final RadioButton radioBtn = (RadioButton) view.findViewById(R.id.radioButton);
            radioBtn.setTag(i);
            radioBtnList.add(radioBtn);

            final int tag = i;
            radioBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The button is checked before the vote goes out, so the choice shows even if
                    // the request then fails.
                    setRadioButton(tag);
                    voteCall(tag);
                }
            });

            name.setText(model.label);



            // A zero count hides its count area, and other counts get a leading '+'. The test
            // compares text, so only exactly "0" is hidden.
            if (model.dataCount.equals("0") ) {
                countParent.setVisibility(View.INVISIBLE);
                count.setText(model.dataCount);
            } else {
                count.setText("+" + model.dataCount);
            }

            // Title and question are rewritten for every row; all options carry the same poll
            // values, so the last write is what shows.
            questionTitleTxt.setText(model.pollTitle);
            questionNameTxt.setText("Question: " + model.pollQuestion);

            if (totalVotes > 0) {
                float percent = Float.parseFloat(model.dataCount) / totalVotes * 100;
                int percentage = Math.round(percent);
                progressBar.setProgress(percentage);
            } else {
                progressBar.setProgress(0);
            }
            // The option whose id equals the user's recorded vote starts checked.
            if (model.id.equals(model.myVote))
                radioBtn.setChecked(true);

            pollingOptionParent.addView(view);
        }
    }

    /**
     * Each button sits in its own inflated row inside a LinearLayout, so checking one leaves the
     * others checked; this loop checks only the button tagged _id and unchecks the rest.
     */
    void setRadioButton(int _id) {
        for (int i = 0; i < optionList.size(); i++) {
            int tag = (int) radioBtnList.get(i).getTag();
            if (tag == _id)
                radioBtnList.get(i).setChecked(true);
            else
                radioBtnList.get(i).setChecked(false);
        }
    }

    public void getCall() {
        totalVotes = 0;
        // Reset because totalVotes is built up as a running maximum while parsing.
        pd = ProgressDialog.show(this, "", "Loading...");
        String postUrl = "http://poll-service.example/api/Service/get_votingpoll?id=" + id + "&poll_id=" +  pollId;
        client.setTimeout(getCallTimeout);
        client.get(getApplicationContext(), postUrl, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                pd.dismiss();
                String response = new String(responseBody);
                try {
                    // Expects response.data holding id_list, label_list, data_list, a poll object
                    // and myvote; optJSONObject and optJSONArray give null for an absent key.
                    // Options come from id_list, then labels and counts are filled by index, so
                    // label_list and data_list must not be longer than id_list.
                    jsonObject = new JSONObject(response);
                    JSONObject mainObj = jsonObject.optJSONObject("response");
                    JSONObject obj = mainObj.optJSONObject("data");

                    JSONArray id_list = obj.optJSONArray("id_list");
                    JSONArray label_list = obj.optJSONArray("label_list");
                    JSONArray data_list = obj.optJSONArray("data_list");

                    for (int i = 0; i < id_list.length(); i++) {
                        PollQuestionInfo model = new PollQuestionInfo();
                        model.pollQuesId = obj.optJSONObject("poll").optString("id");
                        model.pollTitle = obj.optJSONObject("poll").optString("poll_title");
                        model.pollQuestion = obj.optJSONObject("poll").optString("poll_question");
                        model.myVote = obj.optString("myvote");

                        model.id = id_list.getString(i);
                        optionList.add(model);
                    }
                    for (int i = 0; i < label_list.length(); i++) {
                        PollQuestionInfo model = optionList.get(i);
                        model.label = label_list.getString(i);
                        optionList.set(i, model);
                    }

                    for (int i = 0; i < data_list.length(); i++) {
                        PollQuestionInfo model = optionList.get(i);
                        model.dataCount = data_list.getString(i);
                        optionList.set(i, model);
                        // Counts must be numeric text for Float.valueOf; the running maximum
                        // becomes totalVotes, e.g. counts "2", "7" and "4" leave 7.
                        float toVotes = Float.valueOf(model.dataCount);
                        if(toVotes > totalVotes)
                            totalVotes = toVotes;
                    }

                    loadLayout();

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(PollActivity.this, "Error occurs", Toast.LENGTH_LONG).show();
                    return;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                pd.dismiss();
                Toast.makeText(PollActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Sends the vote for the option at position tag, identified by its id, together with the user
     * and poll ids.
     */
    public void voteCall(int tag) {
        PollQuestionInfo model = optionList.get(tag);
        pd = ProgressDialog.show(this, "", "Loading...");
        String postUrl = "http://poll-service.example/api/Service/set_pollvote?id=" + id + "&opid=" + model.id + "&poll_id=" + pollId;
        client.setTimeout(getCallTimeout);
        client.get(getApplicationContext(), postUrl, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The old options are cleared here because optionList still holds the previous
                // load, and parsing appends.
                totalVotes = 0;
                optionList.clear();
                pd.dismiss();
                String response = new String(responseBody);
                try {
                    jsonObject = new JSONObject(response);
                    JSONObject mainObj = jsonObject.optJSONObject("response");
                    JSONObject obj = mainObj.optJSONObject("data");

                    JSONArray id_list = obj.optJSONArray("id_list");
                    JSONArray label_list = obj.optJSONArray("label_list");
                    JSONArray data_list = obj.optJSONArray("data_list");

                    for (int i = 0; i < id_list.length(); i++) {
                        PollQuestionInfo model = new PollQuestionInfo();
                        model.pollQuesId = obj.optJSONObject("poll").optString("id");
                        model.pollTitle = obj.optJSONObject("poll").optString("poll_title");
                        model.pollQuestion = obj.optJSONObject("poll").optString("poll_question");
                        model.myVote = obj.optString("myvote");
                        model.id = id_list.getString(i);
                        optionList.add(model);
                    }
                    for (int i = 0; i < label_list.length(); i++) {
                        PollQuestionInfo model = optionList.get(i);
                        model.label = label_list.getString(i);
                        optionList.set(i, model);
                    }

                    for (int i = 0; i < data_list.length(); i++) {
                        PollQuestionInfo model = optionList.get(i);
                        model.dataCount = data_list.getString(i);
                        optionList.set(i, model);
                        float toVotes = Float.valueOf(model.dataCount);
                        if(toVotes > totalVotes)
                            totalVotes = toVotes;
                    }


                    loadLayout();

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(PollActivity.this, "Error occurs", Toast.LENGTH_LONG).show();
                    return;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure, the options and rows stay as they were, and the tapped button stays
                // checked.
                pd.dismiss();
                Toast.makeText(PollActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }


}
