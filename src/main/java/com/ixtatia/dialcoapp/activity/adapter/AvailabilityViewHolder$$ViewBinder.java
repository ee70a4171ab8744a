/*
 * Connects an AvailabilityViewHolder to its layout. It binds the text view to txtAvailability and
 * routes that view's clicks to onAvailabilityClick through a debouncing listener, so a quick
 * second tap is dropped. findRequiredView throws if the layout lacks the id, and unbind clears the
 * field so the holder no longer keeps the view.
 */
package com.ixtatia.dialcoapp.activity.adapter;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixtatia.dialcoapp.R;

public class AvailabilityViewHolder$$ViewBinder<T extends com.ixtatia.dialcoapp.activity.adapter.AvailabilityViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list_item_availability_text, "field 'txtAvailability' and method 'onAvailabilityClick'");
    target.txtAvailability = finder.castView(view, R.id.list_item_availability_text, "field 'txtAvailability'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onAvailabilityClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.txtAvailability = null;
  }
}
