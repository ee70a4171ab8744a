/*
 * Wires a RelativesFragment to its layout: bind looks up the relatives list view and assigns it to
 * the fragment's list field, then routes clicks on the add-relative view to onClick, and unbind
 * clears the list field again.
 */
package com.ixtatia.dialcoapp.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixtatia.dialcoapp.R;

public class RelativesFragment$$ViewBinder<T extends RelativesFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.relatives_list, "field 'mListRelatives'");
    target.mListRelatives = finder.castView(view, R.id.relatives_list, "field 'mListRelatives'");
    view = finder.findRequiredView(source, R.id.relatives_add_relative, "method 'onClick'");
    // The debounced listener drops repeat taps that arrive before the first one is handled, so one
    // tap gives one onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mListRelatives = null;
  }
}
