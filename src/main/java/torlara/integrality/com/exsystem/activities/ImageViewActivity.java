/*
 * Displays one image with pinch zoom, loading it from a local URI when the resource manager
 * resolves one and otherwise from the URL string, with a progress HUD shown while loading. On
 * back, the time since the most recent onResume is returned to the caller with RESULT_OK under the
 * played-time extra.
 */
package torlara.integrality.com.exsystem.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import torlara.integrality.com.exsystem.R;
import torlara.integrality.com.exsystem.application.Constants;
import torlara.integrality.com.exsystem.application.RResourceManager;
import torlara.integrality.com.exsystem.utils.TimeHelper;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageViewActivity extends BaseActivity {

    KProgressHUD mHud;
    private ImageView mImageView = null;
    PhotoViewAttacher mImageAttacher = null;
    Picasso mPicasso = null;
    String mImageUrl = null;

    /**
     * Reset on each onResume, so the reported duration counts only from the latest resume.
     */
    private long mPlayStartTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);

        mImageUrl = getIntent().getStringExtra(Constants.IP_IMAGE_URL);      // image

        // Defers loading with a 10 ms post to the main-thread Handler, so it runs after onCreate
        // has returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showImage();
            }
        }, 10);
    }

    @Override
    protected void onResume() {
        super.onResume();

        mPlayStartTime = TimeHelper.getCurTime();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mHud != null){
            mHud.dismiss();
            mHud = null;
        }
        // Only the custom-built Picasso instance is shut down; the shared one from Picasso.with is
        // left running.
        if(mPicasso != null)
            mPicasso.shutdown();
    }

    private void showImage() {
        mImageView = (ImageView)findViewById(R.id.ivw_image);

        mHud = KProgressHUD.create(this).show();
        RResourceManager resManager = new RResourceManager(this);
        Uri uri = resManager.getUri(mImageUrl);
        if(uri != null){
            // A dedicated instance is built so its failure listener can dismiss the HUD when
            // loading the local URI fails.
            mPicasso = new Picasso.Builder(this).listener(new Picasso.Listener() {
                @Override
                public void onImageLoadFailed(Picasso picasso, Uri uri, Exception e) {
                    if(mHud != null){
                        mHud.dismiss();
                        mHud = null;
                    }
                }
            }).build();

            mPicasso.load(uri).fit().centerInside().into(mImageView, imageLoadedCallback);
        }else{
            Picasso.with(this).load(mImageUrl).fit().centerInside().into(mImageView, imageLoadedCallback);
        }
    }

    Callback imageLoadedCallback = new Callback() {
        @Override
        public void onSuccess() {
            // The zoom attacher is created on the first successful load; later successes call
            // update() so it picks up the new drawable.
            if(mImageAttacher != null) {
                mImageAttacher.update();
            } else {
                mImageAttacher = new PhotoViewAttacher(mImageView);
            }

            if(mHud != null){
                mHud.dismiss();
                mHud = null;
            }
        }

        @Override
        public void onError() {
            if(mHud != null){
                mHud.dismiss();
                mHud = null;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // The result is set before finish() so the caller's onActivityResult receives the
        // duration.
        long playDuration = TimeHelper.getCurTime() - mPlayStartTime;
        Intent intent = new Intent();
        intent.putExtra(Constants.IP_PLAYED_LTIME, playDuration);
        setResult(RESULT_OK, intent);
        finish();
        super.onBackPressed();
    }
}
