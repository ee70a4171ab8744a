/*
 * Connects an UpdateProfileFragment to its layout: bind assigns the first name, last name, email
 * and phone fields and routes debounced clicks on the update button to onClick with the clicked
 * view. unbind clears the four field references.
 */
package com.ixtatia.dialcoapp.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixtatia.dialcoapp.R;

public class UpdateProfileFragment$$ViewBinder<T extends UpdateProfileFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.update_txtFirstname, "field 'txtFirstname'");
    target.txtFirstname = finder.castView(view, R.id.update_txtFirstname, "field 'txtFirstname'");
    view = finder.findRequiredView(source, R.id.update_txtLastname, "field 'txtLastname'");
    target.txtLastname = finder.castView(view, R.id.update_txtLastname, "field 'txtLastname'");
    view = finder.findRequiredView(source, R.id.update_txtEmail, "field 'txtEmail'");
    target.txtEmail = finder.castView(view, R.id.update_txtEmail, "field 'txtEmail'");
    view = finder.findRequiredView(source, R.id.update_txtPhone, "field 'txtPhone'");
    target.txtPhone = finder.castView(view, R.id.update_txtPhone, "field 'txtPhone'");
    // The button is looked up only to attach the listener; the fragment keeps no field for it, so
    // unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.update_btnUpdate, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.txtFirstname = null;
    target.txtLastname = null;
    target.txtEmail = null;
    target.txtPhone = null;
  }
}
