/*
 * Holds one row of the patient picker and forwards taps on its text to the adapter with the
 * adapter position and the text view's id. It keeps its own selected flag, which setSelected
 * changes together with the row view's selected state. The adapter reads this flag to decide
 * whether a tap adds or removes the patient.
 */
package com.ixtatia.dialcoapp.activity.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixtatia.dialcoapp.R;

public class SelectPatientViewHolder extends RecyclerView.ViewHolder {
    @Bind(R.id.simple_selectable_item_text) TextView txtPatient;
    private HolderClickListener mListener;
    private boolean selected;

    public interface HolderClickListener{
        void onItemClick(SelectPatientViewHolder holder, int position, int viewId);
    }

    public SelectPatientViewHolder(View itemView, HolderClickListener listener) {
        super(itemView);
        mListener = listener;
        selected = false;
        ButterKnife.bind(this, itemView);
    }

    @OnClick(R.id.simple_selectable_item_text)
    public void onSelectPatientClick(View v){
        // The header row arrives here as position 0, like any other row.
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
