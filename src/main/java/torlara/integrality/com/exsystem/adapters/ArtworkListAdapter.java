/*
 * Binds a list of ArtworkInfo to RecyclerView rows that show a name and a thumbnail. A tap on a
 * row hands its item to the listener, which is the context passed in. The list is kept by
 * reference, so getItemCount and binding always reflect its current contents.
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
import torlara.integrality.com.exsystem.interfaces.OnArtworkListInteractionListener;
import torlara.integrality.com.exsystem.models.ArtworkInfo;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link ArtworkInfo} and makes a call to the
 * specified {@link OnArtworkListInteractionListener}.
 */
public class ArtworkListAdapter extends RecyclerView.Adapter<ArtworkListAdapter.ViewHolder> {
    final String TAG = getClass().getSimpleName();
    private OnArtworkListInteractionListener mListener = null;
    private List<ArtworkInfo> mValues;
    private Context mContext;

    public ArtworkListAdapter(List<ArtworkInfo> items, Context context) {
        // The context must implement OnArtworkListInteractionListener, or this cast throws
        // ClassCastException.
        mListener = (OnArtworkListInteractionListener)context;
        mValues = items;
        mContext = context;
    }

    @Override
    public ArtworkListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. Parent layout params
        // still apply.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_eventdetail, parent, false);
        return new ArtworkListAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The click listener reads holder.mItem when a tap happens, so updating it on every bind
        // keeps recycled rows reporting their current item.
        holder.mItem = mValues.get(position);
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    // Notify the active listener of the artwork being clicked
                    mListener.onArtworkListInteraction(holder.mItem);
                }
            }
        });

        ArtworkInfo item = mValues.get(position);
        holder.tvwName.setText(item.name);

        // When getUri returns a Uri it is loaded; otherwise a non-empty item.thumb is handed to
        // Picasso unchanged as a path or URL (Picasso rejects an empty one).
        RResourceManager resManager = new RResourceManager(mContext);
        // A thumbnail that getUri resolves is loaded as a Uri, and anything else is tried as a
        // plain string.
        Uri uri = resManager.getUri(item.thumb);
        if (uri != null) {
            Picasso.with(mContext)
                    .load(uri)
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.img_pholder)
                    .into(holder.ivwThumb);
        } else if (!"".equals(item.thumb)) {
            Picasso.with(mContext)
                    .load(item.thumb)
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.img_pholder)
                    .into(holder.ivwThumb);
        }

        // The item is also stored as the row view's tag so code holding only the view can recover
        // it.
        holder.itemView.setTag(item);
    }

    @Override
    public int getItemCount() {return mValues.size();}

    /**
     * Looks up the thumbnail and name views once per row, so rebinding does not search the layout
     * again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public ImageView ivwThumb;
        public TextView tvwName;
        public ArtworkInfo  mItem;

        public ViewHolder(View item) {
            super(item);
            mView = item;
            ivwThumb = (ImageView)item.findViewById(R.id.ivw_thumb);
            tvwName = (TextView)item.findViewById(R.id.tvw_name);
        }
    }
}
