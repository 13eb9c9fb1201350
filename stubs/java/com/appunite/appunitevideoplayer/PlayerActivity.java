// Stand-in for the appunite video player's PlayerActivity (not served by any registry): plays the
// extra "video_url_extra" (a local path or a URL) with the platform's MediaPlayer on a surface,
// titled by "title_text_extra"; a source that can't be played shows a message instead.
package com.appunite.appunitevideoplayer;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.appunite.appunitevideoplayer.player.DemoPlayer;

public class PlayerActivity extends Activity implements SurfaceHolder.Callback, DemoPlayer.Listener {
    public static final String VIDEO_URL_EXTRA = "video_url_extra";
    public static final String TITLE_TEXT_EXTRA = "title_text_extra";

    private MediaPlayer mPlayer;
    private TextView mTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        SurfaceView surfaceView = new SurfaceView(this);
        root.addView(surfaceView);
        mTextView = new TextView(this);
        mTextView.setTextColor(Color.WHITE);
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setText(getIntent().getStringExtra(TITLE_TEXT_EXTRA));
        root.addView(mTextView);
        setContentView(root);
        surfaceView.getHolder().addCallback(this);

        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                PlayerActivity.this.onError(new Exception("error " + what + "/" + extra));
                return true;
            }
        });
        try {
            mPlayer.setDataSource(getIntent().getStringExtra(VIDEO_URL_EXTRA));
            mPlayer.prepareAsync();
        } catch (Exception e) {
            onError(e);
        }
    }

    @Override
    public void onError(Exception e) {
        mTextView.setText("This media can't be played.");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mPlayer != null) {
            mPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mPlayer != null) {
            mPlayer.setDisplay(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPlayer.release();
        mPlayer = null;
    }
}
