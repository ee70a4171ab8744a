/*
 * Connects the index action fragment's fields and click handlers to its inflated layout. bind
 * looks up each view by resource id, casts it into the matching fragment field, and gives the
 * appointment, message and call views debounced listeners that call the fragment's handlers.
 * unbind clears the same seven fields, so bind has to run before the fragment reads any of them.
 */
package com.ixtatia.dialcoapp.activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixtatia.dialcoapp.R;

public class IndexActionFragment$$ViewBinder<T extends IndexActionFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is missing from the layout,
    // so a layout without one of these views breaks binding instead of leaving a null field.
    view = finder.findRequiredView(source, R.id.index_btn_appointment, "field 'btnAppointment' and method 'onAppointmentClick'");
    target.btnAppointment = finder.castView(view, R.id.index_btn_appointment, "field 'btnAppointment'");
    // The debouncing listener ignores rapid repeated taps, so a double tap does not open two
    // appointment screens.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onAppointmentClick();
      }
    });
    view = finder.findRequiredView(source, R.id.index_btn_message, "field 'btnMessage' and method 'onMessageClick'");
    target.btnMessage = finder.castView(view, R.id.index_btn_message, "field 'btnMessage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onMessageClick();
      }
    });
    // The call target is a LinearLayout, not a Button, so the whole row is clickable.
    view = finder.findRequiredView(source, R.id.index_layout_call, "field 'btnCall' and method 'onCallClick'");
    target.btnCall = finder.castView(view, R.id.index_layout_call, "field 'btnCall'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onCallClick();
      }
    });
    // The remaining four views only get fields and no listeners.
    view = finder.findRequiredView(source, R.id.index_txt_contact_name, "field 'txtContactName'");
    target.txtContactName = finder.castView(view, R.id.index_txt_contact_name, "field 'txtContactName'");
    view = finder.findRequiredView(source, R.id.index_txt_call, "field 'txtCallName'");
    target.txtCallName = finder.castView(view, R.id.index_txt_call, "field 'txtCallName'");
    view = finder.findRequiredView(source, R.id.index_view_layout_message, "field 'viewMessage'");
    target.viewMessage = finder.castView(view, R.id.index_view_layout_message, "field 'viewMessage'");
    view = finder.findRequiredView(source, R.id.index_txt_message, "field 'txtMessage'");
    target.txtMessage = finder.castView(view, R.id.index_txt_message, "field 'txtMessage'");
  }

  @Override
  public void unbind(T target) {
    // Clearing every field releases the views so the fragment no longer holds them after its view
    // is gone.
    target.btnAppointment = null;
    target.btnMessage = null;
    target.btnCall = null;
    target.txtContactName = null;
    target.txtCallName = null;
    target.viewMessage = null;
    target.txtMessage = null;
  }
}
