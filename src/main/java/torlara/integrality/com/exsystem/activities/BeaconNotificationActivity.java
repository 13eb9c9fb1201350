/*
 * Full-screen popup listing beacon-detected artworks, one swipeable page per entry of the map
 * passed in the launch intent, with a sound played on open. Yes on a page opens
 * ArtworkDetailActivity for that artwork. Close, No and back only finish the screen, and back also
 * restarts beacon searching.
 */
package torlara.integrality.com.exsystem.activities;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import torlara.integrality.com.exsystem.R;
import torlara.integrality.com.exsystem.application.Constants;
import torlara.integrality.com.exsystem.application.GlobalUtils;
import torlara.integrality.com.exsystem.fragments.BeaconNotificationFragment;
import torlara.integrality.com.exsystem.models.ArtworkInfo;
import torlara.integrality.com.exsystem.models.IntentInfo;
import torlara.integrality.com.exsystem.models.MainDataInfo;
import torlara.integrality.com.exsystem.services.BeaconMonitoringService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class BeaconNotificationActivity extends BaseActivity
        implements BeaconNotificationFragment.OnYesButtonClickListener,
        BeaconNotificationFragment.OnNoButtonClickListener
{
    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;

    private MainDataInfo mMainDataInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title feature must be requested before setContentView; Android throws if the content
        // is already set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_beacon_pop);

        HashMap<Integer, ArtworkInfo> mapArtworks = (HashMap<Integer, ArtworkInfo>)getIntent().getSerializableExtra(Constants.IP_DETECT_ARTWORKS);
        mMainDataInfo = (MainDataInfo)getIntent().getSerializableExtra(Constants.IP_INFO);

        mPager = (ViewPager)findViewById(R.id.pager);
        List<BeaconNotificationFragment> lstFragments = new ArrayList<>();
        // Builds one fragment per map entry in the HashMap's key-set iteration order, which
        // follows hashing, not insertion order.
        for(Iterator<Integer> iter = mapArtworks.keySet().iterator(); iter.hasNext();){
            int key = iter.next();
            ArtworkInfo artwork_info = mapArtworks.get(key);
            lstFragments.add(BeaconNotificationFragment.newInstance(this, artwork_info));
        }
        // With no artworks there is nothing to show, so beacon searching restarts and the screen
        // finishes.
        if(lstFragments.isEmpty()){
            BeaconMonitoringService._instance.startBeaconSearch();
            finish();
        }
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager(), lstFragments);
        mPager.setAdapter(mPagerAdapter);

        findViewById(R.id.rlt_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The popup sound plays once, and its MediaPlayer releases itself when playback completes.
        MediaPlayer mp = MediaPlayer.create(this, R.raw.mc_popup);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                player.release();
            }
        });
        mp.start();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity. The added step restarts beacon
        // searching, which close and No do not do.
        super.onBackPressed();

        BeaconMonitoringService._instance.startBeaconSearch();
        finish();
    }

    @Override
    public void onNoButtonClick(ArtworkInfo info) {
        finish();
    }

    @Override
    public void onYesButtonClick(ArtworkInfo info) {
        // Builds a new IntentInfo from the shared data, the preference user id (0 if unset) and
        // the artwork's beacon_id, and resets the static media tab to image. The artwork id goes
        // to ArtworkDetailActivity as IP_ARTWORK_ID, then this screen finishes with a leftward
        // slide.
        int loggedVuserId = GlobalUtils.readPrefInt(this, Constants.PREF_LOGGED_VUSERID, 0);
        IntentInfo intentInfo = new IntentInfo(mMainDataInfo, loggedVuserId, info.beacon_id);

        ArtworkDetailActivity._selMediaType = Constants.MEDIATYPE_IMAGE;

        Intent intent = new Intent(BeaconNotificationActivity.this, ArtworkDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(Constants.IP_INFO, intentInfo);
        intent.putExtra(Constants.IP_ARTWORK_ID, info.id);
        startActivity(intent);
        overridePendingTransition(R.anim.move_in_left, R.anim.move_out_left);
        finish();
    }

    /**
     * Pages through the fragments built in onCreate. getItem returns the prebuilt instance at each
     * position, and getCount is the list size.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter{
        private List<BeaconNotificationFragment> mFragments = null;

        public ScreenSlidePagerAdapter(FragmentManager manager, List<BeaconNotificationFragment> lstFragments) {
            super(manager);

            mFragments = lstFragments;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
    }
}
