/*
 * Binds the events screen's list and its empty-state text into an EventsFragment's mListEvents and
 * txtNoEvent, and fails at bind time if either id is missing or of the wrong type; unbind nulls
 * both, and no click handlers are attached.
 */
package com.ixtatia.dialcoapp.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixtatia.dialcoapp.R;

public class EventsFragment$$ViewBinder<T extends EventsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.mListEvents = finder.castView((View) finder.findRequiredView(source, R.id.events_list, "field 'mListEvents'"), R.id.events_list, "field 'mListEvents'");
    target.txtNoEvent = finder.castView((View) finder.findRequiredView(source, R.id.no_event, "field 'txtNoEvent'"), R.id.no_event, "field 'txtNoEvent'");
  }

  @Override public void unbind(T target) {
    target.mListEvents = null;
    target.txtNoEvent = null;
  }
}
