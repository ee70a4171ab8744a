/*
 * Connects a PasswordForgottenFragment to its layout. The username box becomes a field, and two
 * buttons get debounced listeners calling btnSendClick and btnGoCodeClick. Only the text box is
 * kept, so unbind clears just that field.
 */
package com.ixtatia.dialcoapp.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixtatia.dialcoapp.R;

public class PasswordForgottenFragment$$ViewBinder<T extends com.ixtatia.dialcoapp.activity.PasswordForgottenFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.forgotten_passord_txtUsername, "field 'txtUsername'");
    target.txtUsername = finder.castView(view, R.id.forgotten_passord_txtUsername, "field 'txtUsername'");
    // This button is looked up only to attach its listener, so no field is assigned and the
    // description names only the method.
    view = finder.findRequiredView(source, R.id.forgotten_btn_send, "method 'btnSendClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.btnSendClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.forgotten_btn_enter_code, "method 'btnGoCodeClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.btnGoCodeClick(clicked);
      }
    });
  }

  @Override public void unbind(T target) {
    target.txtUsername = null;
  }
}
