/*
 * Holds one availability row. It forwards taps on its text to the adapter with the row's adapter
 * position and the tapped view's id, and keeps a selected flag in step with the row view's
 * selected state.
 */
package com.ixtatia.dialcoapp.activity.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixtatia.dialcoapp.R;

public class AvailabilityViewHolder extends RecyclerView.ViewHolder {

    public interface HolderClickListener{
        void onItemClick(AvailabilityViewHolder holder, int position, int viewId);
    }

    private HolderClickListener mListener;
    /**
     * Matches itemView's selected state only when that state is changed through setSelected.
     */
    private boolean selected;
    @Bind(R.id.list_item_availability_text) TextView txtAvailability;

    public AvailabilityViewHolder(View itemView, HolderClickListener listener) {
        super(itemView);
        mListener = listener;
        selected = false;
        ButterKnife.bind(this, itemView);
    }

    @OnClick(R.id.list_item_availability_text)
    public void onAvailabilityClick(View v){
        // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while an adapter update is
        // pending; it is passed on unchanged.
        if(mListener != null)
            mListener.onItemClick(this, getAdapterPosition(), v.getId());
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        itemView.setSelected(selected);
        this.selected = selected;
    }
}
