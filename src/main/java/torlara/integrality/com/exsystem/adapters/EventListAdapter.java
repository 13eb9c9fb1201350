/*
 * Binds EventInfo items to RecyclerView rows with a name and a thumbnail. Taps are forwarded to
 * the context, which must implement the event-list listener. Thumbnails resolved by
 * RResourceManager load as a Uri, and other non-empty strings load as a path or URL. An empty
 * thumbnail clears the image. No placeholder is used, unlike the other adapters.
 */
package torlara.integrality.com.exsystem.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import torlara.integrality.com.exsystem.R;
import torlara.integrality.com.exsystem.application.RResourceManager;
import torlara.integrality.com.exsystem.interfaces.OnEventListInteractionListener;
import torlara.integrality.com.exsystem.models.EventInfo;

import com.squareup.picasso.Picasso;

import java.util.List;

public class EventListAdapter extends RecyclerView.Adapter<EventListAdapter.ViewHolder> {
    final String TAG = getClass().getSimpleName();
    private OnEventListInteractionListener mListener = null;
    private List<EventInfo> mValues;
    private Context mContext;

    public EventListAdapter(List<EventInfo> items, Context context) {
        // The cast throws ClassCastException if the context is not an
        // OnEventListInteractionListener.
        mListener = (OnEventListInteractionListener)context;
        mValues = items;
        mContext = context;
    }

    @Override
    public EventListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_events, parent, false);
        return new EventListAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Stored on the holder because the click listener reads it at tap time, after the row may
        // have been rebound.
        holder.mItem = mValues.get(position);
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    // Notify the active listener of the event being clicked
                    mListener.onEventListInteraction(holder.mItem);
                }
            }
        });

        EventInfo item = mValues.get(position);
        holder.mNameTextView.setText(item.name);

        RResourceManager resManager = new RResourceManager(mContext);
        // item.thumb must not be null, since it is passed to getUri and then compared with equals.
        Uri thumb_uri = resManager.getUri(item.thumb);
        if (thumb_uri != null) {
            Picasso.with(mContext)
                    .load(thumb_uri)
                    .fit()
                    .centerCrop()
                    .into(holder.mThumbImageView);

        } else {
            // Picasso rejects an empty path string. When thumb is empty, nothing is loaded and
            // the image that an earlier bind left or is still loading is cleared.
            if (!item.thumb.equals("")) {
                Picasso.with(mContext)
                        .load(item.thumb)
                        .fit()
                        .centerCrop()
                        .into(holder.mThumbImageView);
            } else {
                Picasso.with(mContext).cancelRequest(holder.mThumbImageView);
                holder.mThumbImageView.setImageDrawable(null);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public ImageView    mThumbImageView;
        public TextView     mNameTextView;
        public EventInfo   mItem;
        /**
         * The holder has its own tag string, separate from the adapter's.
         */
        final String TAG = getClass().getSimpleName();

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mThumbImageView = (ImageView)view.findViewById(R.id.ivw_thumb);
            mNameTextView = (TextView)view.findViewById(R.id.tvw_name);
        }
    }
}
