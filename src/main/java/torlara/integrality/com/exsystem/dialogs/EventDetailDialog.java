/*
 * Shows one event from the shared intent data in an untitled dialog with a transparent window: its
 * image, name, time span, venue and HTML description. The constructor only stores the context,
 * index and data; onCreate sets up the window and inflates the layout, then initialize fills every
 * view from the chosen event and wires the close control to cancel.
 */
package torlara.integrality.com.exsystem.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import torlara.integrality.com.exsystem.R;
import torlara.integrality.com.exsystem.application.RResourceManager;
import torlara.integrality.com.exsystem.models.EventInfo;
import torlara.integrality.com.exsystem.models.IntentInfo;
import torlara.integrality.com.exsystem.utils.TimeHelper;

import com.squareup.picasso.Picasso;

public class EventDetailDialog extends Dialog{

    private Context mContext = null;
    /**
     * Position in mIntentInfo.mMainDataInfo.mEvents; the constructor overwrites the -1 default,
     * and the value must be a valid index by the time initialize runs.
     */
    private int mEventIndex = -1;
    private IntentInfo mIntentInfo = null;

    public EventDetailDialog(Context context, int event_index, IntentInfo intent_info) {
        super(context);
        mContext = context;
        mEventIndex = event_index;
        mIntentInfo = intent_info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because Android refuses new window features once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        setContentView(R.layout.dialog_event_detail);

        // Runs after setContentView so that findViewById finds the inflated views instead of
        // returning null.
        initialize();
    }

    @Override
    public void onBackPressed() {
        // Cancels even when the dialog was made non-cancelable, since the base handler checks that
        // flag and this override does not.
        cancel();
    }

    private void initialize() {
        // event
        EventInfo info = mIntentInfo.mMainDataInfo.mEvents.get(mEventIndex);
        ImageView ivwEvent = (ImageView) findViewById(R.id.ivw_event);

        RResourceManager resManager = new RResourceManager(mContext);
        // When getUri gives a Uri, Picasso loads that; otherwise the real string itself goes to
        // Picasso. fit waits until the ImageView is measured, and ic_loading shows until the image
        // arrives.
        Uri uri = resManager.getUri(info.real);

        if(uri != null) {
            Picasso.with(mContext).load(uri).fit().centerCrop().placeholder(R.drawable.ic_loading).into(ivwEvent);
        } else {
            Picasso.with(mContext).load(info.real).fit().centerCrop().placeholder(R.drawable.ic_loading).into(ivwEvent);
        }

        // event name
        TextView tvwEventName = (TextView) findViewById(R.id.tvw_event_name);
        tvwEventName.setText(info.name);

        // time
        TextView tvwEventDuration = (TextView) findViewById(R.id.tvw_event_duration);
        String start_time = TimeHelper.getTime(info.starttime);
        String end_time = TimeHelper.getTime(info.endtime);
        // Both times go through TimeHelper and are joined with a tilde, so a start A and an end B
        // display as "A ~ B".
        tvwEventDuration.setText(String.format("%s ~ %s", start_time, end_time));

        // location
        TextView tvwEventVenue = (TextView) findViewById(R.id.tvw_event_venue);
        tvwEventVenue.setText(info.venue);

        // Web View
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setVisibility(View.VISIBLE);
        webView.loadData(info.description, "text/html; charset=UTF-8", null);

        // close button
        RelativeLayout rltCloseButton = (RelativeLayout) findViewById(R.id.rlt_close_button);
        rltCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }
}
