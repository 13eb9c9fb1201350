/*
 * Feeds a media grid in which each cell's height is one third of the grid's width. A cell shows a
 * fixed icon for audio and video. An image type loads a thumbnail whose address is the item url
 * plus "-thumb". Any other type loads the placeholder drawable. A tap forwards the bound MediaInfo
 * to the context, which must implement the media-grid listener.
 */
package torlara.integrality.com.exsystem.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import torlara.integrality.com.exsystem.R;
import torlara.integrality.com.exsystem.application.Constants;
import torlara.integrality.com.exsystem.application.RResourceManager;
import torlara.integrality.com.exsystem.interfaces.OnMediaGridInteractionListener;
import torlara.integrality.com.exsystem.models.MediaInfo;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MediaGridAdapter extends RecyclerView.Adapter<MediaGridAdapter.ViewHolder> {
    final String TAG = getClass().getSimpleName();
    private OnMediaGridInteractionListener mListener = null;
    private ArrayList<MediaInfo> mValues;
    private Context mContext;

    public MediaGridAdapter(ArrayList<MediaInfo> items, Context context) {
        // The cast throws ClassCastException if the context is not an
        // OnMediaGridInteractionListener.
        mListener = (OnMediaGridInteractionListener)context;
        mValues = items;
        mContext = context;
    }

    @Override
    public MediaGridAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.gridtem_media, parent, false);
        // Resize the height for the grid item, one third of the parent width
        ViewGroup.LayoutParams params = v.getLayoutParams();
        // For example a parent 1080 pixels wide gives cells 360 pixels tall. A parent that is not
        // yet laid out has width 0, which gives zero-height cells.
        params.height = parent.getWidth()/3;

        v.setLayoutParams(params);
        return new MediaGridAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each bind installs a new click listener that captures this item, so a recycled cell
        // reports only its latest item.
        MediaInfo item = mValues.get(position);

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Notify the active listener the media(image, video, audio) being clicked
                if (null != mListener) {
                    mListener.onMediaGridInteraction(item);
                }

            }
        });

        // For example url "photo1" gives "photo1-thumb". getUri receives the derived name, not the
        // raw url.
        String thumb_url = item.url + "-thumb";
        int error_url_id = R.drawable.img_pholder;

        // Audio and video show only a static icon and load nothing; a load still pending for
        // this recycled row is cancelled first.
        Picasso.with(mContext).cancelRequest(holder.ivwThumb);
        if (item.type == Constants.MEDIATYPE_AUDIO) {
            holder.ivwThumb.setImageResource(R.drawable.ic_audio);
        }
        else if (item.type == Constants.MEDIATYPE_VIDEO) {
            holder.ivwThumb.setImageResource(R.drawable.ic_video);

        }
        else if (item.type == Constants.MEDIATYPE_IMAGE) {
            // The image icon is set before the thumbnail request, which then targets the same
            // view.
            holder.ivwThumb.setImageResource(R.drawable.ic_image);
            RResourceManager resManager = new RResourceManager(mContext);
            Uri uri = resManager.getUri(thumb_url);

            if (uri != null) {
                Picasso.with(mContext)
                        .load(uri)
                        .fit()
                        .centerCrop()
                        .into(holder.ivwThumb);
            } else {
                Picasso.with(mContext)
                        .load(thumb_url)
                        .fit()
                        .centerCrop()
                        .into(holder.ivwThumb);

            }
        }
        else {

            // An unknown media type loads the placeholder drawable by resource id, sized to the
            // cell by fit.
            Picasso.with(mContext)
                    .load(error_url_id)
                    .placeholder(R.drawable.img_pholder)
                    .fit()
                    .into(holder.ivwThumb);
        }

    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public ImageView    ivwThumb;
        /**
         * Looked up once with the thumbnail, but no bind step uses it.
         */
        public RelativeLayout rltContainer;

        public ViewHolder(View item) {
            super(item);
            mView = item;
            ivwThumb = (ImageView)item.findViewById(R.id.ivw_thumb);
            rltContainer = (RelativeLayout)item.findViewById(R.id.rlt_container);
        }
    }
}
