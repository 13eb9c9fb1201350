/*
 * Supplies attraction rows to an AdapterView. Each row shows a thumbnail and a title taken from
 * the list passed in. Every call to getView inflates a new row and ignores the recycled view.
 * getItem returns null and every id is 0, so callers can rely only on positions.
 */
package torlara.integrality.com.exsystem.adapters;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import torlara.integrality.com.exsystem.R;
import torlara.integrality.com.exsystem.application.RResourceManager;
import torlara.integrality.com.exsystem.models.AttractionInfo;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/*
Context to tell the adapter which activity to talk to
Make a list of attraction structure
 */

public class AttractionAdapter extends BaseAdapter {

    // Attraction Information structure array list
    ArrayList<AttractionInfo> attractionInfoList = new ArrayList<AttractionInfo>();
    /**
     * The activity provides the layout inflater and the Picasso context.
     */
    Activity context;

    public AttractionAdapter(Activity c, ArrayList<AttractionInfo> attractionInfoList) {
        this.context = c;
        // Replaces the default empty list with the caller's list, kept by reference.
        this.attractionInfoList = attractionInfoList;
    }

    @Override
    public int getCount() {
        return attractionInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        // Always null, so code that asks the adapter for an item gets nothing back.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0L;
    }

    // Same as RecyclerView.Adapter.onBindViewHolder
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // The recycled view argument is not reused, so each call builds a fresh row.
        View child = inflater.inflate(R.layout.listitem_events, viewGroup, false);

        // Get the attraction
        AttractionInfo item = attractionInfoList.get(i);

        // Processing the attraction thumbnail
        ImageView ivwThumb = (ImageView)child.findViewById(R.id.ivw_thumb);
        RResourceManager resManager = new RResourceManager(context);
        Uri uri = resManager.getUri(item.thumb);

        if (uri != null) {
            Picasso.with(context)
                    .load(uri)
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.img_pholder)
                    .into(ivwThumb);

        } else {
            // thumb must not be null here. When it is empty nothing is loaded and the new image
            // view stays empty.
            if (!item.thumb.equals("")) {

                Picasso.with(context)
                        .load(item.thumb)
                        .fit()
                        .centerCrop()
                        .placeholder(R.drawable.img_pholder)
                        .into(ivwThumb);
            }
        }

        // Assign the name to the name textview
        TextView textView = (TextView)child.findViewById(R.id.tvw_name);
        textView.setText(item.title);
        return child;
    }
}
