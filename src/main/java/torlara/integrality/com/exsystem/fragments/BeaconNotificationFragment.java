/*
 * Presents one artwork, its thumbnail and name, with yes and no buttons, in a fragment built
 * through newInstance. onCreateView reads the artwork from the arguments Bundle and casts the host
 * activity to both listener interfaces. Each button first reports the artwork to its matching
 * listener. It then restarts beacon searching through BeaconMonitoringService's static instance
 * when that instance is set, so the search resumes whichever answer is given.
 */
package torlara.integrality.com.exsystem.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import torlara.integrality.com.exsystem.R;
import torlara.integrality.com.exsystem.application.RResourceManager;
import torlara.integrality.com.exsystem.models.ArtworkInfo;
import torlara.integrality.com.exsystem.services.BeaconMonitoringService;

import com.squareup.picasso.Picasso;

public class BeaconNotificationFragment extends Fragment {

    private ArtworkInfo mArtworkInfo = null;
    /**
     * Both listeners are the host activity and are assigned in onCreateView, so they stay null
     * until the view is created.
     */
    private OnYesButtonClickListener mYesButtonListener = null;
    private OnNoButtonClickListener  mNoButtonListener  = null;

    /**
     * Called with the shown artwork when yes is tapped, before the beacon search restarts.
     */
    public interface OnYesButtonClickListener {
        void onYesButtonClick(ArtworkInfo artwork);
    }

    public interface OnNoButtonClickListener {
        void onNoButtonClick(ArtworkInfo artwork);
    }


    public BeaconNotificationFragment() {
        // Required empty public constructor
    }

    /**
     * The artwork travels in the arguments Bundle, which is kept when the fragment is recreated.
     * So ArtworkInfo must be Serializable. context is not used: the host activity, which must
     * implement both listeners, is taken as the listener in onCreateView.
     */
    public static BeaconNotificationFragment newInstance(Context context, ArtworkInfo info) {
        BeaconNotificationFragment myFragment = new BeaconNotificationFragment();

        Bundle args = new Bundle();
        args.putSerializable("artWork", info);
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_beacon_notification, container, false);


        ImageView ivwArtwork = (ImageView) rootView.findViewById(R.id.ivw_artwork);
        // These casts throw ClassCastException when the host activity lacks either interface, so
        // only an activity that implements both can host this fragment.
        mYesButtonListener = (OnYesButtonClickListener) getActivity();
        mNoButtonListener = (OnNoButtonClickListener) getActivity();

        // Expects the "artWork" key that newInstance writes; a fragment made with the bare
        // constructor has no arguments, and getArguments returns null here.
        mArtworkInfo = (ArtworkInfo) getArguments().getSerializable("artWork");

        RResourceManager   resManager = new RResourceManager(getActivity());
        // A null uri means the thumb string was not resolved, so Picasso loads it unchanged
        // unless it is empty, which Picasso rejects.
        Uri uri = resManager.getUri(mArtworkInfo.thumb);

        if(uri != null) {
            Picasso.with(getActivity()).load(uri).fit().centerCrop().placeholder(R.drawable.ic_loading).into(ivwArtwork);
        } else if (!mArtworkInfo.thumb.equals("")) {
            Picasso.with(getActivity()).load(mArtworkInfo.thumb).fit().centerCrop().placeholder(R.drawable.ic_loading).into(ivwArtwork);
        }

        TextView tvwArtworkName = (TextView) rootView.findViewById(R.id.tvw_artwork_name);
        tvwArtworkName.setText(mArtworkInfo.name);

        rootView.findViewById(R.id.rlt_no_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNoButtonListener.onNoButtonClick(mArtworkInfo);

                // When _instance is null, only the listener is notified and no search is started.
                if(BeaconMonitoringService._instance != null) {
                    BeaconMonitoringService._instance.startBeaconSearch();
                }
            }
        });

        rootView.findViewById(R.id.rlt_yes_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mYesButtonListener.onYesButtonClick(mArtworkInfo);

                if(BeaconMonitoringService._instance != null) {
                    BeaconMonitoringService._instance.startBeaconSearch();
                }

            }
        });

        return rootView;
    }

}
