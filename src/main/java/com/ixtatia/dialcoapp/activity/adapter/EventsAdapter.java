/*
 * Lists events with their start date, purpose, patient and receiver, looking up the receiver's
 * name in the local SQLite helper on every bind. One HolderClickListener is created in the
 * constructor and attached to each holder as it is bound. It turns the holder's position into the
 * Event passed to the ItemClickListener.
 */
package com.ixtatia.dialcoapp.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtatia.dialcoapp.R;
import com.ixtatia.dialcoapp.bdd.Event;
import com.ixtatia.dialcoapp.bdd.MySQLiteHelper;
import com.ixtatia.dialcoapp.bdd.Receiver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class EventsAdapter extends RecyclerView.Adapter<EventViewHolder> {

    private List<Event> items;

    private ItemClickListener mListener;
    SimpleDateFormat sdf;
    private RecyclerView mRecyclerView;
    EventViewHolder.HolderClickListener clickListener;
    /**
     * Queried once for each bound row that has a receiver id, so scrolling repeats these lookups.
     */
    private MySQLiteHelper db;

    public interface ItemClickListener{
        void onItemClick(Event e, int position);
    }

    public EventsAdapter(Context context, RecyclerView recyclerView){
        mRecyclerView = recyclerView;
        items = new ArrayList<>();
        sdf = new SimpleDateFormat("dd/MM/yyyy");
        db = new MySQLiteHelper(context);
        // One holder listener is shared by all rows. It passes the row's position as the second
        // argument of ItemClickListener.onItemClick.
        clickListener = new EventViewHolder.HolderClickListener() {
            @Override
            public void onItemClick(EventViewHolder holder, int position, int viewId) {
                if(mListener != null){
                    mListener.onItemClick(items.get(position), position);
                }
            }
        };
    }

    public void setItemClickListener(ItemClickListener listener){
        mListener = listener;
    }

    public void setItems(List<Event> items){
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View eventView = inflater.inflate(R.layout.list_item_event, parent, false);

        EventViewHolder viewHolder = new EventViewHolder(eventView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(EventViewHolder holder, int position) {

        Event e = items.get(position);
        // Shown as year-month-day followed by 24-hour hours:minutes.
        holder.txtDate.setText(e.getStartDate().toString("yyyy-MM-dd HH:mm"));

        // A receiver id of 0 or less shows "Inconnu", whatever the replacement id is.
        if(e.getReceiverId() > 0) {
            Receiver r = db.getReceiverById(e.getReceiverId());
            String tmp = r.getName();
            // A positive replacement id replaces the receiver's name: a replacement named N shows
            // "N (remplaçant)".
            if (e.getRemplacantId() > 0)
                tmp = e.getRemplacantName() + " (remplaçant)";
            holder.txtReceiver.setText(tmp);
        }else {
            holder.txtReceiver.setText("Inconnu");
        }

        holder.txtType.setText(e.getPurposeName());
        holder.txtPatient.setText(e.getPatientName());
        // Set on every bind because holders are created without a listener.
        holder.setClickListener(clickListener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Empties the recycled view pool so later rows are inflated again.
     */
    public void clearViews() {
        mRecyclerView.getRecycledViewPool().clear();
    }
}
