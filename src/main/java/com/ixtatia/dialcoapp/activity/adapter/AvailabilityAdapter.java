/*
 * Shows availability slots as a list of spanned time labels and tracks one selected row.
 * onBindViewHolder builds each label from the slot's time, adding a superscript R plus a code for
 * "remplacant" slots and a superscript S for "sans rdv" slots, each with its own background
 * colour. Holder clicks come back through onItemClick, which moves the selection and forwards the
 * slot to the ItemClickListener. setItems resets the selection because positions from the old list
 * no longer apply.
 */
package com.ixtatia.dialcoapp.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtatia.dialcoapp.R;
import com.ixtatia.dialcoapp.bdd.Availability;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class AvailabilityAdapter extends RecyclerView.Adapter<AvailabilityViewHolder> implements AvailabilityViewHolder.HolderClickListener {

    private List<Availability> items;

    private ItemClickListener mListener;
    SimpleDateFormat sdf;
    /**
     * Position of the selected row, or -1 when none. onBindViewHolder compares each position
     * against it so that recycled views show the right state.
     */
    private int selected;
    private RecyclerView mRecyclerView;
    /**
     * Holder last marked selected; it is cleared when another row is picked.
     */
    AvailabilityViewHolder selectedItem;

    public interface ItemClickListener{
        void onItemClick(Availability a, int viewId);
    }

    public AvailabilityAdapter(Context context, RecyclerView recyclerView){
        mRecyclerView = recyclerView;
        items = new ArrayList<>();
        sdf = new SimpleDateFormat("dd/MM/yyyy");
        selected = -1;
    }

    public void setItemClickListener(ItemClickListener listener){
        mListener = listener;
    }

    @Override
    public void onItemClick(AvailabilityViewHolder holder, int position, int viewId) {
        Availability a = items.get(position);
        // Only slots with a non-empty time and a type not containing "sans rdv" (case-insensitive)
        // become selected. A "sans rdv" slot still reaches the listener below but leaves the
        // selection as it was.
        if(!a.getTime().equalsIgnoreCase("") && !a.getType().toLowerCase().contains("sans rdv")){
            if(selectedItem != null)
                selectedItem.setSelected(false);
            selectedItem = holder;
            selectedItem.itemView.setSelected(true);
            selected = position;
        }

        // A row with an empty time does nothing: it is not selected and no callback is made.
        if(!a.getTime().equalsIgnoreCase("") && mListener != null)
            mListener.onItemClick(items.get(position), viewId);
    }


    public void setItems(List<Availability> items){
        this.items = items;
        selected = -1;
        notifyDataSetChanged();
    }

    @Override
    public AvailabilityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View availabilityView = inflater.inflate(R.layout.list_item_availability, parent, false);
        AvailabilityViewHolder viewHolder = new AvailabilityViewHolder(availabilityView, this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(AvailabilityViewHolder holder, int position) {
        Availability a = items.get(position);
        String time = a.getTime();
        SpannableStringBuilder tmp = new SpannableStringBuilder(time);
        // The type is read as "|"-separated fields, and the third field is the code shown after R.
        // A type with fewer than four fields makes nextToken throw NoSuchElementException.
        if(a.getType().toLowerCase().contains("remplacant")){
            StringTokenizer st = new StringTokenizer(a.getType(), "|");
            st.nextToken();
            st.nextToken();
            String code = st.nextToken();
            st.nextToken();
            tmp.append("R"+code);
            // The background covers the whole label, time included. With time "09:30" and code "2"
            // the text is "09:30R2", and the superscript and 0.75 size spans cover the last two
            // characters, "R2".
            tmp.setSpan(new BackgroundColorSpan(holder.txtAvailability.getResources().getColor(R.color.bck_remplacant)), 0, tmp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tmp.setSpan(new SuperscriptSpan(), tmp.length()-2, tmp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tmp.setSpan(new RelativeSizeSpan(0.75f), tmp.length()-2, tmp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // This check is separate from the one above, so a type matching both gets both suffixes;
        // here only the appended S gets the colour and size spans.
        if(a.getType().toLowerCase().contains("sans rdv")){
            tmp.append("S");
            tmp.setSpan(new BackgroundColorSpan(holder.txtAvailability.getResources().getColor(R.color.bck_sans_rdv)), tmp.length()-1, tmp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tmp.setSpan(new SuperscriptSpan(), tmp.length()-1, tmp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tmp.setSpan(new RelativeSizeSpan(0.75f), tmp.length()-1, tmp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        holder.txtAvailability.setText(tmp, TextView.BufferType.SPANNABLE);
        // Both branches are needed because a recycled view may still carry the selected state of
        // its previous row.
        if(position == selected){
            holder.itemView.setSelected(true);
        }else{
            holder.itemView.setSelected(false);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Drops the views cached in the pool, so later rows are inflated fresh.
     */
    public void clearViews() {
        mRecyclerView.getRecycledViewPool().clear();
    }
}
