/*
 * Wires the activation screen's views to an ActivateFragment. bind looks up the code input and the
 * info text by id and stores them in the fragment's package-level fields. It then attaches click
 * handlers to four buttons, which call the fragment's activate, send-code, update-profile and
 * change-user methods. unbind clears only the two stored fields, and the click listeners stay on
 * the views.
 */
package com.ixtatia.dialcoapp.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixtatia.dialcoapp.R;

public class ActivateFragment$$ViewBinder<T extends ActivateFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView fails with an error naming the field when the id is absent from the layout,
    // and castView fails the same way if the view is not of the field's type.
    target.txtCode = finder.castView((View) finder.findRequiredView(source, R.id.activate_txtCode, "field 'txtCode'"), R.id.activate_txtCode, "field 'txtCode'");
    target.txtInfo = finder.castView((View) finder.findRequiredView(source, R.id.activate_txt_info, "field 'txtInfo'"), R.id.activate_txt_info, "field 'txtInfo'");
    View view;
    view = (View) finder.findRequiredView(source, R.id.activate_btn_activate, "method 'onActivate'");
    // The debouncing listener ignores further clicks until it re-enables itself on the view, so
    // one quick double tap sends one activation request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onActivate();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.activate_btn_send_code, "method 'onSendCode'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onSendCode();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.activate_btn_user_update, "method 'onUpdateUser'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onUpdateUser();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.activate_btn_change_user, "method 'onChangeUser'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onChangeUser();
      }
    });
  }

  @Override public void unbind(T target) {
    target.txtCode = null;
    target.txtInfo = null;
  }
}
