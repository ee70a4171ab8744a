/*
 * Binds each Relative's name and birth date into rows whose holders report back to this adapter,
 * with the date formatted by JSONHelper.frenchDateFormat. onItemClick maps the holder's position
 * to the Relative and hands it, together with the button id, to the ItemClickListener. While no
 * listener is set, clicks are dropped.
 */
package com.ixtatia.dialcoapp.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtatia.dialcoapp.R;
import com.ixtatia.dialcoapp.bdd.Relative;
import com.ixtatia.dialcoapp.helper.JSONHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists relatives and relays update or delete clicks from each row, passing the clicked button's
 * id as viewId.
 */
public class RelativesAdapter extends RecyclerView.Adapter<RelativeViewHolder> implements RelativeViewHolder.HolderClickListener {

    /**
     * Replaced as a whole by setItems. The list passed in is stored by reference, so later outside
     * changes appear only after another notify call.
     */
    private List<Relative> items;

    private ItemClickListener mListener;
    private RecyclerView mRecyclerView;

    public interface ItemClickListener{
        void onItemClick(Relative a, int viewId);
    }

    public RelativesAdapter(Context context, RecyclerView recyclerView){
        mRecyclerView = recyclerView;
        items = new ArrayList<>();
    }

    public void setItemClickListener(ItemClickListener listener){
        mListener = listener;
    }

    @Override
    public void onItemClick(RelativeViewHolder holder, int position, int viewId) {
        // The position is used as given, so it must be a valid index into items when the click
        // arrives.
        Relative r = items.get(position);
        if(mListener != null)
            mListener.onItemClick(r, viewId);
    }

    public void setItems(List<Relative> items){
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public RelativeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View relativeView = inflater.inflate(R.layout.list_item_relative, parent, false);
        RelativeViewHolder viewHolder = new RelativeViewHolder(relativeView, this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RelativeViewHolder holder, int position) {
        Relative r = items.get(position);
        holder.txtName.setText(r.getName());
        holder.txtBirthDate.setText(JSONHelper.frenchDateFormat.format(r.getBirthDate()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void clearViews() {
        mRecyclerView.getRecycledViewPool().clear();
    }

}
