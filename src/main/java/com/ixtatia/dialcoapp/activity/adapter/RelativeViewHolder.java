/*
 * Holds one relative's name and birth date and reports which button was pressed. Both handlers
 * send the fixed button id rather than the clicked view's id, so the listener can tell update from
 * delete by comparing viewId with R.id.relative_btn_update or R.id.relative_btn_delete.
 */
package com.ixtatia.dialcoapp.activity.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixtatia.dialcoapp.R;

public class RelativeViewHolder extends RecyclerView.ViewHolder {
    public interface HolderClickListener{
        void onItemClick(RelativeViewHolder holder, int position, int viewId);
    }

    @Bind(R.id.relative_txt_name) TextView txtName;
    @Bind(R.id.relative_txt_birthdate) TextView txtBirthDate;

    private HolderClickListener mListener;

    public RelativeViewHolder(View itemView, HolderClickListener listener) {
        super(itemView);
        mListener = listener;
        ButterKnife.bind(this, itemView);
    }

    @OnClick(R.id.relative_btn_update)
    public void onUpdateClick(View v){
        if(mListener != null)
            mListener.onItemClick(this, getAdapterPosition(), R.id.relative_btn_update);
    }

    @OnClick(R.id.relative_btn_delete)
    public void onDeleteClick(View v){
        if(mListener != null)
            mListener.onItemClick(this, getAdapterPosition(), R.id.relative_btn_delete);
    }

    /**
     * Replaces the listener given to the constructor; passing null silences both buttons.
     */
    public void setOnClickListener(HolderClickListener listener){
        mListener = listener;
    }

}
