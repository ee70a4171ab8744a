/*
 * Shows the names of the chosen patients, or a prompt when none are chosen, and on a click opens a
 * dialog listing every item through a SelectPatientAdapter. Whenever that dialog closes, the text
 * is rebuilt and the listener receives the selection list. Until setItems is called the list is
 * empty and there is no listener.
 */
package com.ixtatia.dialcoapp.view;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.ixtatia.dialcoapp.R;
import com.ixtatia.dialcoapp.activity.adapter.SelectPatientAdapter;
import com.ixtatia.dialcoapp.bdd.Patient;

import java.util.ArrayList;
import java.util.List;

/**
 * Patient picker of the booking screen: shows the chosen names, opens the list in a dialog where
 * several patients can be ticked, and reports the selection when the dialog closes.
 */
public class MultiSpinner extends AppCompatTextView {

    public interface MultiSpinnerListener {
        void onItemsSelected(ArrayList<Patient> selected);
    }

    private List<Patient> items = new ArrayList<>();
    /**
     * The very list passed to setItems; it is handed to the adapter and later to the listener
     * without a copy, so the caller and this view share one list object.
     */
    private ArrayList<Patient> selected = new ArrayList<>();
    private MultiSpinnerListener listener;

    public MultiSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showList();
            }
        });
        showSelection();
    }

    public void setItems(List<Patient> items, ArrayList<Patient> selected, MultiSpinnerListener listener) {
        this.items = items;
        this.selected = selected;
        this.listener = listener;
        showSelection();
    }

    private void showList() {
        RecyclerView list = new RecyclerView(getContext());
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // The items are copied into a new list for the adapter, while the selection list is passed
        // as it is.
        SelectPatientAdapter adapter = new SelectPatientAdapter(getContext(), list, new ArrayList<>(items), selected);
        list.setAdapter(adapter);

        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setView(list)
                .setPositiveButton(R.string.ok, null)
                .create();
        // Runs on every close of the dialog, whether by OK, back or a touch outside, so the
        // listener is called even when the selection did not change.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                showSelection();
                if (listener != null) {
                    listener.onItemsSelected(selected);
                }
            }
        });
        adapter.setDialog(dialog);
        dialog.show();
    }

    /**
     * Joins names with ", ", so two patients A and B read "A, B"; with nothing selected the
     * select_patient string is shown instead.
     */
    private void showSelection() {
        String names = "";
        for (Patient p : selected) {
            names += (names.isEmpty() ? "" : ", ") + p.getName();
        }
        setText(names.isEmpty() ? getContext().getString(R.string.select_patient) : names);
    }
}
