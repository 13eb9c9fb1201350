/*
 * Shows AgroupInfo entries as one text row each, inside a dialog that the caller owns. Clicking a
 * row hands that row's item to the listener taken from the constructor's context, then dismisses
 * the dialog, so choosing an entry both reports it and closes the list. Rows are read from the
 * list by position at bind time.
 */
package torlara.integrality.com.exsystem.adapters;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import torlara.integrality.com.exsystem.R;
import torlara.integrality.com.exsystem.models.AgroupInfo;

import java.util.List;

public class AgroupListAdapter extends RecyclerView.Adapter<AgroupListAdapter.ViewHolder> {
    /**
     * A null context casts to null here, and clicks then only close the dialog.
     */
    private OnAgroupListInteractionListener mListener = null;
    private List<AgroupInfo> mValues;
    private Dialog mDialog;

    public interface OnAgroupListInteractionListener {
        void onAgroupListInteraction(AgroupInfo item);
    }

    /**
     * The context must implement OnAgroupListInteractionListener, or this cast throws
     * ClassCastException. A click tells the listener and closes the dialog.
     */
    public AgroupListAdapter(List<AgroupInfo> items, Context context, Dialog dialog) {
        mListener = (OnAgroupListInteractionListener)context;
        mValues = items;
        mDialog = dialog;
    }

    @Override
    public AgroupListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_agroup, parent, false);
        return new AgroupListAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        // Holders are reused for other positions, so a listener is set on each bind. It reads
        // holder.mItem when clicked, so it reports the item last bound to that row.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onAgroupListInteraction(holder.mItem);
                }
                // This runs whether or not there is a listener, so any click closes the dialog.
                mDialog.dismiss();
            }
        });
        holder.mTextView.setText(holder.mItem.text);
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public TextView mTextView;
        public AgroupInfo mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mTextView = (TextView)view.findViewById(R.id.tvw_name);
        }
    }
}
