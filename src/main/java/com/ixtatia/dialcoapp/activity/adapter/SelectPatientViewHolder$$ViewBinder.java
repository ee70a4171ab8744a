/*
 * Connects a SelectPatientViewHolder to its layout. The item text view is required, cast into
 * txtPatient and given a debouncing click listener that calls onSelectPatientClick, dropping a
 * rapid second tap. unbind nulls txtPatient.
 */
package com.ixtatia.dialcoapp.activity.adapter;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixtatia.dialcoapp.R;

public class SelectPatientViewHolder$$ViewBinder<T extends com.ixtatia.dialcoapp.activity.adapter.SelectPatientViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.simple_selectable_item_text, "field 'txtPatient' and method 'onSelectPatientClick'");
    target.txtPatient = finder.castView(view, R.id.simple_selectable_item_text, "field 'txtPatient'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onSelectPatientClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.txtPatient = null;
  }
}
