/*
 * Holds the four text views of one event row and reports taps on the row layout to a listener. The
 * adapter supplies that listener after construction, and each tap passes the row's adapter
 * position and the tapped view's id.
 */
package com.ixtatia.dialcoapp.activity.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixtatia.dialcoapp.R;

public class EventViewHolder extends RecyclerView.ViewHolder{
    public interface HolderClickListener{
        void onItemClick(EventViewHolder holder, int position, int viewId);
    }

    @Bind(R.id.event_txt_date) TextView txtDate;
    @Bind(R.id.event_type) TextView txtType;
    @Bind(R.id.event_txt_receiver) TextView txtReceiver;
    @Bind(R.id.event_patient) TextView txtPatient;

    /**
     * Null until setClickListener is called; taps made before then are ignored.
     */
    private HolderClickListener listener;

    public EventViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @OnClick(R.id.item_event_layout)
    void onClick(View v) {
        if(listener != null)
            listener.onItemClick(this, getAdapterPosition(), v.getId());
    }

    public void setClickListener(HolderClickListener listener){
        this.listener = listener;
    }
}
