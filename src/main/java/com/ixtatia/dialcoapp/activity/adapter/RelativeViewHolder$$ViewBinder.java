/*
 * Connects a RelativeViewHolder to its row layout. The name and birth date text views are
 * required, looked up and cast into their fields. The update and delete buttons each get a
 * debouncing click listener, calling onUpdateClick or onDeleteClick, so a quick double tap counts
 * once. The buttons are looked up only to attach listeners and are not stored, and unbind nulls
 * the two text fields.
 */
package com.ixtatia.dialcoapp.activity.adapter;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixtatia.dialcoapp.R;

public class RelativeViewHolder$$ViewBinder<T extends com.ixtatia.dialcoapp.activity.adapter.RelativeViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.relative_txt_name, "field 'txtName'");
    target.txtName = finder.castView(view, R.id.relative_txt_name, "field 'txtName'");
    view = finder.findRequiredView(source, R.id.relative_txt_birthdate, "field 'txtBirthDate'");
    target.txtBirthDate = finder.castView(view, R.id.relative_txt_birthdate, "field 'txtBirthDate'");
    view = finder.findRequiredView(source, R.id.relative_btn_update, "method 'onUpdateClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onUpdateClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.relative_btn_delete, "method 'onDeleteClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onDeleteClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.txtName = null;
    target.txtBirthDate = null;
  }
}
