/*
 * Lists events for one tab in a vertical RecyclerView. onCreateView sets up the RecyclerView, and
 * each onResume attaches a fresh EventListAdapter over the list passed to the constructor, so the
 * list is rebound every time the tab resumes. onAttach requires the host context to implement
 * OnEventListInteractionListener and keeps it as mListener until onDetach.
 */
package torlara.integrality.com.exsystem.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import torlara.integrality.com.exsystem.R;
import torlara.integrality.com.exsystem.adapters.EventListAdapter;
import torlara.integrality.com.exsystem.interfaces.OnEventListInteractionListener;
import torlara.integrality.com.exsystem.models.EventInfo;

import java.util.ArrayList;

public class EventsTabFragment extends Fragment {

    /**
     * Integer codes for the three event groups: upcoming is 0, ongoing is 1, past is 2.
     */
    public static final int EVENTTYPE_UPCOMING  = 0;
    public static final int EVENTTYPE_ONGOING   = 1;
    public static final int EVENTTYPE_PAST      = 2;

    final String TAG = this.getClass().getSimpleName();

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    /**
     * Set only by the list constructor; with the no-argument constructor it stays null, and no
     * adapter is ever attached.
     */
    ArrayList<EventInfo> mListItems = null;

    OnEventListInteractionListener mListener = null;

    public EventsTabFragment() {

    }

    public EventsTabFragment(ArrayList<EventInfo> lstItems) {
        mListItems = lstItems;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // onCreateView runs before onResume, so mRecyclerView is already set when this runs.
        if(mListItems != null) {
            // specify an adapter
            RecyclerView.Adapter<EventListAdapter.ViewHolder> adapter = new EventListAdapter(mListItems, getActivity());
            mRecyclerView.setAdapter(adapter);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_events_tab, container, false);

        Context context = view.getContext();

        mRecyclerView = (RecyclerView) view.findViewById(R.id.rvw_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Tells RecyclerView that its own size does not depend on the adapter's content, so item
        // changes do not re-measure the list view itself.
        mRecyclerView.setHasFixedSize(true);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener makes attaching fail at once with a
        // RuntimeException.
        if (context instanceof OnEventListInteractionListener) {
            mListener = (OnEventListInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnEventListInteractionListener");
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

}
