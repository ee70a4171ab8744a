/*
 * Lists patients for multi-selection under a bold header row taken from the select_patient string.
 * Row 0 is the header and row n shows items[n-1], so getItemCount adds one and every lookup
 * subtracts one. The chosen patients live in the selected list handed in by the caller.
 * onBindViewHolder reads that list to show each row's state, and onItemClick adds or removes
 * patients in the same list, so the caller sees the choices without a callback. Entries of type
 * ADD_RELATIVE are drawn bold with a top border.
 */
package com.ixtatia.dialcoapp.activity.adapter;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtatia.dialcoapp.R;
import com.ixtatia.dialcoapp.activity.events.NewEventMessageEvent;
import com.ixtatia.dialcoapp.bdd.Patient;
import com.ixtatia.dialcoapp.helper.PrefsHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SelectPatientAdapter extends RecyclerView.Adapter<SelectPatientViewHolder> implements SelectPatientViewHolder.HolderClickListener {

    private List<Patient> items;

    SimpleDateFormat sdf;
    private RecyclerView mRecyclerView;
    private Context context;
    PrefsHelper prefs;
    AlertDialog dialog;
    /**
     * Kept by reference from the caller. Membership is tested with List.contains, which relies on
     * Patient.equals.
     */
    ArrayList<Patient> selected;

    public SelectPatientAdapter(Context context, RecyclerView recyclerView, ArrayList<Patient> items, ArrayList<Patient> selected){
        this.prefs = PrefsHelper.init(context);
        this.context = context;
        mRecyclerView = recyclerView;
        this.items = items;
        this.selected = selected;
        sdf = new SimpleDateFormat("dd/MM/yyyy");
    }

    public void setItems(List<Patient> items){
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public SelectPatientViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View eventView = inflater.inflate(R.layout.simple_selectable_item, parent, false);

        SelectPatientViewHolder viewHolder = new SelectPatientViewHolder(eventView, this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(SelectPatientViewHolder holder, int position) {
        // The header row is never shown as selected.
        if(position == 0){
            holder.txtPatient.setText(Html.fromHtml("<b>"+context.getString(R.string.select_patient)+"</b>"));
            holder.setSelected(false);
        }else {
            Patient p = items.get(position - 1);
            String name = p.getName();
            // The background is set in both branches so that a recycled view does not keep the
            // other style.
            if (p.getType() == Patient.PatientType.ADD_RELATIVE) {
                holder.txtPatient.setText(Html.fromHtml("<b>" + name + "</b>"));
                holder.txtPatient.setBackgroundResource(R.drawable.border_top);
            }else{
                holder.txtPatient.setText(name);
                holder.txtPatient.setBackgroundResource(R.drawable.bg_selector_list);
            }

            // Sets the row's selected state from the shared list on every bind, which overwrites
            // whatever state a recycled holder had before.
            if(selected.contains(p)){
                holder.setSelected(true);
            }else{
                holder.setSelected(false);
            }
        }
    }

    @Override
    public int getItemCount() {
        // For example, three patients give four rows: the header plus rows 1 to 3.
        return items.size()+1;
    }

    public void setDialog(AlertDialog d){
        dialog = d;
    }

    public void clearViews() {
        mRecyclerView.getRecycledViewPool().clear();
    }

    /**
     * Clicks on the header are ignored. A patient with a negative id closes the dialog and posts
     * EDIT_RELATIVES instead of toggling, so setDialog must be called first.
     */
    @Override
    public void onItemClick(SelectPatientViewHolder holder, int position, int viewId) {
        if(position > 0){
            final Patient p = items.get(position-1);
            if(p.getId() < 0){
                dialog.dismiss();
                EventBus.getDefault().post(new NewEventMessageEvent(NewEventMessageEvent.EDIT_RELATIVES));
            }else {
                // The holder's flag, set by the last bind or click, decides the toggle. The list
                // and the flag are changed together so they stay in step.
                if(holder.isSelected()){
                    selected.remove(p);
                    holder.setSelected(false);
                }else {
                    selected.add(p);
                    holder.setSelected(true);
                }
            }
        }
    }
}
