/*
 * Connects a SettingsFragment to its layout: bind assigns the last-update and version text views
 * and the deactivate checkbox, forwards each checked-state change of that checkbox to onChecked
 * with the new value, and sends debounced clicks on the send-logs button to onClick. unbind nulls
 * the three view fields.
 */
package com.ixtatia.dialcoapp.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixtatia.dialcoapp.R;

public class SettingsFragment$$ViewBinder<T extends SettingsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.settings_txt_last_update, "field 'txtLastUpdate'");
    target.txtLastUpdate = finder.castView(view, R.id.settings_txt_last_update, "field 'txtLastUpdate'");
    view = finder.findRequiredView(source, R.id.settings_txt_version, "field 'txtAppVersion'");
    target.txtAppVersion = finder.castView(view, R.id.settings_txt_version, "field 'txtAppVersion'");
    view = finder.findRequiredView(source, R.id.setting_chk_desactivate, "field 'chkDesactivate' and method 'onChecked'");
    target.chkDesactivate = finder.castView(view, R.id.setting_chk_desactivate, "field 'chkDesactivate'");
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onChecked(p1);
      }
    });
    view = finder.findRequiredView(source, R.id.settings_btn_send_logs, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.txtLastUpdate = null;
    target.txtAppVersion = null;
    target.chkDesactivate = null;
  }
}
