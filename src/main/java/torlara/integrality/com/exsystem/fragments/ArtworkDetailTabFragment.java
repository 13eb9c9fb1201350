/*
 * Shows a list of MediaInfo items in a three-column grid. onCreateView builds the grid and its
 * layout manager. onResume runs after it and puts a fresh MediaGridAdapter over the same list each
 * time the fragment comes back to the front.
 */
package torlara.integrality.com.exsystem.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import torlara.integrality.com.exsystem.R;
import torlara.integrality.com.exsystem.adapters.MediaGridAdapter;
import torlara.integrality.com.exsystem.models.MediaInfo;

import java.util.ArrayList;

/**
 * One media tab of ArtworkDetailActivity: its items in a three-column grid. The host activity is
 * the grid's listener.
 */
public class ArtworkDetailTabFragment extends Fragment {

    private RecyclerView mRecyclerView;
    ArrayList<MediaInfo> mListItems = null;

    public ArtworkDetailTabFragment() {

    }

    public ArtworkDetailTabFragment(ArrayList<MediaInfo> lstItems) {
        mListItems = lstItems;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A fragment built with the empty constructor has no list, and its grid stays without an
        // adapter.
        if(mListItems != null) {
            mRecyclerView.setAdapter(new MediaGridAdapter(mListItems, getActivity()));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_artwork_detail_tab, container, false);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.rvw_list);
        mRecyclerView.setLayoutManager(new GridLayoutManager(view.getContext(), 3));

        return view;
    }
}
