/*
 * Connects a MessagesFragment to its inflated layout. bind finds the message text box and send
 * button by id, stores them in the fragment's fields, and routes debounced clicks on the button to
 * onSendClick. unbind clears both fields.
 */
package com.ixtatia.dialcoapp.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixtatia.dialcoapp.R;

public class MessagesFragment$$ViewBinder<T extends com.ixtatia.dialcoapp.activity.MessagesFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.messages_new_text, "field 'txtMessage'");
    target.txtMessage = finder.castView(view, R.id.messages_new_text, "field 'txtMessage'");
    // One lookup serves both the button field and its click listener, so the description names
    // both.
    view = finder.findRequiredView(source, R.id.messages_send_new, "field 'btnSend' and method 'onSendClick'");
    target.btnSend = finder.castView(view, R.id.messages_send_new, "field 'btnSend'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onSendClick(clicked);
      }
    });
  }

  @Override public void unbind(T target) {
    target.txtMessage = null;
    target.btnSend = null;
  }
}
