/*
 * Connects the code-entry layout to an EnterCodeFragment. The code input goes to txtCode and the
 * send button's debounced click calls onCodeSend; unbind only nulls txtCode and leaves the
 * listener on the button.
 */
package com.ixtatia.dialcoapp.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixtatia.dialcoapp.R;

public class EnterCodeFragment$$ViewBinder<T extends EnterCodeFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.txtCode = finder.castView((View) finder.findRequiredView(source, R.id.enter_code_txtCode, "field 'txtCode'"), R.id.enter_code_txtCode, "field 'txtCode'");
    View view;
    view = (View) finder.findRequiredView(source, R.id.enter_code_btn_send, "method 'onCodeSend'");
    // Taps that arrive before the listener re-enables itself are ignored, so a double tap issues
    // one code check.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onCodeSend();
      }
    });
  }

  @Override public void unbind(T target) {
    target.txtCode = null;
  }
}
