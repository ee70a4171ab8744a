/*
 * Connects a ProfileFragment to its layout. bind stores four text boxes and the
 * email-not-validated banner in the fragment's fields. It gives three buttons debounced listeners
 * that call onUpdateUserClick, onChangeUserClick and onSendValidationEmailClick. The buttons are
 * never kept as fields, so unbind only nulls the five view fields and leaves the listeners
 * attached to the views.
 */
package com.ixtatia.dialcoapp.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixtatia.dialcoapp.R;

public class ProfileFragment$$ViewBinder<T extends com.ixtatia.dialcoapp.activity.ProfileFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.profile_txtFirstname, "field 'txtFirstname'");
    target.txtFirstname = finder.castView(view, R.id.profile_txtFirstname, "field 'txtFirstname'");
    view = finder.findRequiredView(source, R.id.profile_txtLastname, "field 'txtLastname'");
    target.txtLastname = finder.castView(view, R.id.profile_txtLastname, "field 'txtLastname'");
    view = finder.findRequiredView(source, R.id.profile_txtEmail, "field 'txtEmail'");
    target.txtEmail = finder.castView(view, R.id.profile_txtEmail, "field 'txtEmail'");
    view = finder.findRequiredView(source, R.id.profile_txtPhone, "field 'txtPhone'");
    target.txtPhone = finder.castView(view, R.id.profile_txtPhone, "field 'txtPhone'");
    // castView returns the type of the receiving field, here LinearLayout, so the view with this
    // id must be a LinearLayout.
    view = finder.findRequiredView(source, R.id.profile_viewEmailNotValidated, "field 'viewEmailNotValidated'");
    target.viewEmailNotValidated = finder.castView(view, R.id.profile_viewEmailNotValidated, "field 'viewEmailNotValidated'");
    // Descriptions starting with "method" name the handler that needs the view, for the error
    // raised when the id is absent.
    view = finder.findRequiredView(source, R.id.profile_btnUpdateUser, "method 'onUpdateUserClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onUpdateUserClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.profile_btnChangeUser, "method 'onChangeUserClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onChangeUserClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.profile_btnSendValidationEmail, "method 'onSendValidationEmailClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onSendValidationEmailClick(clicked);
      }
    });
  }

  /**
   * Fields are nulled in the same order they were bound. The fragment must not touch them after
   * this point.
   */
  @Override public void unbind(T target) {
    target.txtFirstname = null;
    target.txtLastname = null;
    target.txtEmail = null;
    target.txtPhone = null;
    target.viewEmailNotValidated = null;
  }
}
