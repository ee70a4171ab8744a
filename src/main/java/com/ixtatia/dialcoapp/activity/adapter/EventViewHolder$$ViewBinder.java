/*
 * Connects an EventViewHolder to its row layout. Four required text views are looked up and cast
 * into the date, type, receiver and patient fields. Clicks on the item layout container go to
 * onClick through a debouncing listener that drops a rapid repeat tap. A missing id makes
 * findRequiredView throw during bind, and unbind nulls the four text fields.
 */
package com.ixtatia.dialcoapp.activity.adapter;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixtatia.dialcoapp.R;

public class EventViewHolder$$ViewBinder<T extends com.ixtatia.dialcoapp.activity.adapter.EventViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.event_txt_date, "field 'txtDate'");
    target.txtDate = finder.castView(view, R.id.event_txt_date, "field 'txtDate'");
    view = finder.findRequiredView(source, R.id.event_type, "field 'txtType'");
    target.txtType = finder.castView(view, R.id.event_type, "field 'txtType'");
    view = finder.findRequiredView(source, R.id.event_txt_receiver, "field 'txtReceiver'");
    target.txtReceiver = finder.castView(view, R.id.event_txt_receiver, "field 'txtReceiver'");
    view = finder.findRequiredView(source, R.id.event_patient, "field 'txtPatient'");
    target.txtPatient = finder.castView(view, R.id.event_patient, "field 'txtPatient'");
    view = finder.findRequiredView(source, R.id.item_event_layout, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.txtDate = null;
    target.txtType = null;
    target.txtReceiver = null;
    target.txtPatient = null;
  }
}
