/*
 * Connects MainActivity to its main layout. bind finds each required view by id and stores the
 * drawer, three menu entries, the toolbar menu button and two settings labels in the activity's
 * fields. It gives the clickable views debouncing listeners that call the activity's navigation
 * methods. Four views are both stored and clickable, four others only get a listener, and unbind
 * nulls the seven stored fields and leaves every listener attached.
 */
package com.ixtatia.dialcoapp.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixtatia.dialcoapp.R;

public class MainActivity$$ViewBinder<T extends com.ixtatia.dialcoapp.activity.MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The drawer is required here, so MainActivity's null checks on mDrawerLayout only matter
    // after unbind.
    view = finder.findRequiredView(source, R.id.drawer_layout, "field 'mDrawerLayout'");
    target.mDrawerLayout = finder.castView(view, R.id.drawer_layout, "field 'mDrawerLayout'");
    // One lookup serves both the field and the listener. The description names both uses, so a
    // missing id reports both in the error.
    view = finder.findRequiredView(source, R.id.menu_profile, "field 'mMenuProfile' and method 'showProfile'");
    target.mMenuProfile = finder.castView(view, R.id.menu_profile, "field 'mMenuProfile'");
    // The listener drops the clicked view p0 and calls the no-argument showProfile, because the
    // activity's handlers take no view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.showProfile();
      }
    });
    view = finder.findRequiredView(source, R.id.menu_events, "field 'mMenuEvents' and method 'showEvents'");
    target.mMenuEvents = finder.castView(view, R.id.menu_events, "field 'mMenuEvents'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.showEvents();
      }
    });
    view = finder.findRequiredView(source, R.id.menu_relative, "field 'mMenuRelatives' and method 'showRelatives'");
    target.mMenuRelatives = finder.castView(view, R.id.menu_relative, "field 'mMenuRelatives'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.showRelatives();
      }
    });
    // The toolbar button toggles the drawer through menuPress, which checks and opens only the
    // left drawer.
    view = finder.findRequiredView(source, R.id.toolbar_menu, "field 'mMenu' and method 'menuPress'");
    target.mMenu = finder.castView(view, R.id.toolbar_menu, "field 'mMenu'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.menuPress();
      }
    });
    // These two labels are filled by MainActivity.init with the version name and the last update
    // time saved after a login.
    view = finder.findRequiredView(source, R.id.menu_settings_txt_last_update, "field 'txtLastUpdate'");
    target.txtLastUpdate = finder.castView(view, R.id.menu_settings_txt_last_update, "field 'txtLastUpdate'");
    view = finder.findRequiredView(source, R.id.menu_settings_txt_version, "field 'txtAppVersion'");
    target.txtAppVersion = finder.castView(view, R.id.menu_settings_txt_version, "field 'txtAppVersion'");
    // The advice, settings, disconnect and new-event entries are never stored in fields; each only
    // gets a listener.
    view = finder.findRequiredView(source, R.id.menu_advice, "method 'showAdvice'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.showAdvice();
      }
    });
    view = finder.findRequiredView(source, R.id.menu_settings, "method 'showSettings'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.showSettings();
      }
    });
    // disconnect clears the registered flag and moves to the login activity, closing this one.
    view = finder.findRequiredView(source, R.id.menu_disconnect, "method 'disconnect'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.disconnect();
      }
    });
    view = finder.findRequiredView(source, R.id.menu_new_event, "method 'showNewEvent'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.showNewEvent();
      }
    });
  }

  /**
   * Only the stored fields are cleared. The views keep their listeners, which still point at the
   * target activity.
   */
  @Override public void unbind(T target) {
    target.mDrawerLayout = null;
    target.mMenuProfile = null;
    target.mMenuEvents = null;
    target.mMenuRelatives = null;
    target.mMenu = null;
    target.txtLastUpdate = null;
    target.txtAppVersion = null;
  }
}
