/*
 * Connects the advice screen's layout to an AdviceFragment. The message input is stored in
 * txtMessage, and the send button's debounced click calls onSendClick with the clicked view;
 * unbind clears only txtMessage.
 */
package com.ixtatia.dialcoapp.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixtatia.dialcoapp.R;

public class AdviceFragment$$ViewBinder<T extends AdviceFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // A missing id or a view of the wrong type fails at bind time with an error naming txtMessage.
    target.txtMessage = finder.castView((View) finder.findRequiredView(source, R.id.advice_new_text, "field 'txtMessage'"), R.id.advice_new_text, "field 'txtMessage'");
    View view;
    view = (View) finder.findRequiredView(source, R.id.advice_send_message, "method 'onSendClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onSendClick(view);
      }
    });
  }

  @Override public void unbind(T target) {
    target.txtMessage = null;
  }
}
