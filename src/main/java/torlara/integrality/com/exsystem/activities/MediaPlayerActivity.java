/*
 * Plays media through the PlayerActivity base class and reports how long it was shown. Each
 * onResume marks a start time, and each onPause adds the elapsed span to mPlayedTime and sets it
 * as a RESULT_OK result under Constants.IP_PLAYED_LTIME. MainActivity adds that value to its own
 * total.
 */
package torlara.integrality.com.exsystem.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.SurfaceHolder;

import torlara.integrality.com.exsystem.application.Constants;
import torlara.integrality.com.exsystem.utils.TimeHelper;

import com.appunite.appunitevideoplayer.PlayerActivity;
import com.appunite.appunitevideoplayer.player.DemoPlayer;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;

public class MediaPlayerActivity extends PlayerActivity implements SurfaceHolder.Callback, DemoPlayer.Listener,
        DemoPlayer.CaptionListener, DemoPlayer.Id3MetadataListener,
        AudioCapabilitiesReceiver.Listener {

    private long mPlayStartTime = 0;
    private long mPlayedTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setBackgroundColor(Color.BLACK);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        mPlayStartTime = TimeHelper.getCurTime();
    }

    @Override
    public void onPause()
    {
        // Spans add up over pause and resume cycles, e.g. resumed at 1000 and paused at 4000 adds
        // 3000, in TimeHelper.getCurTime units.
        if (mPlayStartTime > 0) {
            mPlayedTime += TimeHelper.getCurTime() - mPlayStartTime;
            Intent resultIntent = new Intent();
            resultIntent.putExtra(Constants.IP_PLAYED_LTIME, mPlayedTime);
            setResult(Activity.RESULT_OK, resultIntent);
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Puts the URL under "video_url_extra" and an empty "title_text_extra", and launches in a new
     * task as single-top.
     */
    public static Intent getVideoPlayerIntent(Context context, String videoUrl, String title) {
        return new Intent(context, MediaPlayerActivity.class)
                .putExtra("video_url_extra", videoUrl)
                .putExtra("title_text_extra", "")
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }
    @Override
    public void onBackPressed()
    {
        // Includes the span still running and sets the result before finish(), because the result
        // is taken when finish() is called.
        long playTime = mPlayedTime + TimeHelper.getCurTime() - mPlayStartTime;
        Intent resultIntent = new Intent();
        resultIntent.putExtra(Constants.IP_PLAYED_LTIME, playTime);
        setResult(Activity.RESULT_OK, resultIntent);

        finish();
        super.onBackPressed();
    }
}
