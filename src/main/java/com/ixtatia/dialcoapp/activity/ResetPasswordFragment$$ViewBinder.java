/*
 * Connects a ResetPasswordFragment to its layout: bind assigns the password and confirmation
 * fields and sends debounced clicks on the reset button to btnSendClick with the clicked view.
 * unbind clears both field references, so the fragment holds no views after unbinding.
 */
package com.ixtatia.dialcoapp.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixtatia.dialcoapp.R;

public class ResetPasswordFragment$$ViewBinder<T extends ResetPasswordFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.reset_password_txtPassword, "field 'txtPassword'");
    target.txtPassword = finder.castView(view, R.id.reset_password_txtPassword, "field 'txtPassword'");
    view = finder.findRequiredView(source, R.id.reset_password_txtPasswordConfirm, "field 'txtPasswordConfirm'");
    target.txtPasswordConfirm = finder.castView(view, R.id.reset_password_txtPasswordConfirm, "field 'txtPasswordConfirm'");
    // The button is looked up only to attach the listener; the fragment keeps no field for it, so
    // unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.reset_password_btnResetPassword, "method 'btnSendClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.btnSendClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.txtPassword = null;
    target.txtPasswordConfirm = null;
  }
}
