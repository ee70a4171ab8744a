/*
 * Connects LoginFragment to its layout. bind looks up each required view in source by id, puts the
 * username, password and version views into the target's fields, and gives the register,
 * forgot-password and login views click listeners that call the matching fragment methods. unbind
 * clears only the three fields and leaves the listeners on the views.
 */
package com.ixtatia.dialcoapp.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixtatia.dialcoapp.R;

public class LoginFragment$$ViewBinder<T extends com.ixtatia.dialcoapp.activity.LoginFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is missing from the layout, and the quoted description
    // names the field or method that needed it in the error message.
    view = finder.findRequiredView(source, R.id.login_txtUsername, "field 'txtUsername'");
    target.txtUsername = finder.castView(view, R.id.login_txtUsername, "field 'txtUsername'");
    view = finder.findRequiredView(source, R.id.login_txtPassword, "field 'txtPassword'");
    target.txtPassword = finder.castView(view, R.id.login_txtPassword, "field 'txtPassword'");
    view = finder.findRequiredView(source, R.id.login_txtVersion, "field 'txtVersion'");
    target.txtVersion = finder.castView(view, R.id.login_txtVersion, "field 'txtVersion'");
    view = finder.findRequiredView(source, R.id.login_txtRegister, "method 'btnRegisterClick'");
    // DebouncingOnClickListener drops a click that follows right on another, so a double tap runs
    // btnRegisterClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.btnRegisterClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.login_txtForgotPassword, "method 'btnForgotPasswordClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.btnForgotPasswordClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.login_btnLogin, "method 'btnLoginClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.btnLoginClick(p0);
      }
    });
  }

  /**
   * Only the fields are nulled, so any use of txtUsername, txtPassword or txtVersion after unbind
   * fails with a NullPointerException.
   */
  @Override public void unbind(T target) {
    target.txtUsername = null;
    target.txtPassword = null;
    target.txtVersion = null;
  }
}
