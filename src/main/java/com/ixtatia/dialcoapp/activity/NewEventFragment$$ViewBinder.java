/*
 * Connects a NewEventFragment to the views of its inflated layout and routes taps on some of those
 * views to its handler methods. bind looks each view up by id through the supplied finder, casts
 * it to the type of the field it fills and stores it on the target; some views also get a
 * debouncing click listener that calls one handler. unbind sets the same fields back to null. bind
 * must run before the fragment touches any of these fields, and unbind after it stops using them.
 */
package com.ixtatia.dialcoapp.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixtatia.dialcoapp.R;

/**
 * Declared over T extends NewEventFragment so the same binder also fills subclasses, whose
 * inherited package-visible fields it assigns directly.
 */
public class NewEventFragment$$ViewBinder<T extends NewEventFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Target is final because the anonymous click listeners capture it. Source is the object the
   * finder searches, such as the fragment's root view. Every lookup uses findRequiredView, so a
   * missing id stops binding at that point with an error carrying the descriptive string.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.new_event_mastergoup, "field 'mSpinMasterGroup'");
    // castView converts the found View to the field's declared type, inferred from the assignment;
    // a view of the wrong type fails with the id and the same description.
    target.mSpinMasterGroup = finder.castView(view, R.id.new_event_mastergoup, "field 'mSpinMasterGroup'");
    view = finder.findRequiredView(source, R.id.new_event_businessunit, "field 'mSpinBusinessUnit'");
    target.mSpinBusinessUnit = finder.castView(view, R.id.new_event_businessunit, "field 'mSpinBusinessUnit'");
    view = finder.findRequiredView(source, R.id.new_event_receiver, "field 'mSpinReceiver'");
    target.mSpinReceiver = finder.castView(view, R.id.new_event_receiver, "field 'mSpinReceiver'");
    view = finder.findRequiredView(source, R.id.new_event_purpose, "field 'mSpinPurpose'");
    target.mSpinPurpose = finder.castView(view, R.id.new_event_purpose, "field 'mSpinPurpose'");
    view = finder.findRequiredView(source, R.id.new_event_patient, "field 'mSpinPatient'");
    target.mSpinPatient = finder.castView(view, R.id.new_event_patient, "field 'mSpinPatient'");
    // These layout containers are stored as plain View, so no cast is needed.
    view = finder.findRequiredView(source, R.id.new_event_layout_mastergroup, "field 'mViewMasterGroup'");
    target.mViewMasterGroup = view;
    view = finder.findRequiredView(source, R.id.new_event_layout_businessunit, "field 'mViewBusinessUnit'");
    target.mViewBusinessUnit = view;
    view = finder.findRequiredView(source, R.id.new_event_layout_receiver, "field 'mViewReceiver'");
    target.mViewReceiver = view;
    view = finder.findRequiredView(source, R.id.new_event_layout_purpose, "field 'mViewPurpose'");
    target.mViewPurpose = view;
    // The description names both the field and the handler because this one lookup serves the
    // field and the click binding.
    view = finder.findRequiredView(source, R.id.new_event_btn_save, "field 'mBtnSave' and method 'onClickBtnSave'");
    target.mBtnSave = finder.castView(view, R.id.new_event_btn_save, "field 'mBtnSave'");
    // ButterKnife's debouncing listener ignores a tap that arrives before the previous debounced
    // click has finished, so a quick double tap on save issues one onClickBtnSave.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickBtnSave();
      }
    });
    view = finder.findRequiredView(source, R.id.new_event_list_date, "field 'mListDate'");
    target.mListDate = finder.castView(view, R.id.new_event_list_date, "field 'mListDate'");
    view = finder.findRequiredView(source, R.id.new_event_txt_date1, "field 'mTxtDate1'");
    target.mTxtDate1 = finder.castView(view, R.id.new_event_txt_date1, "field 'mTxtDate1'");
    view = finder.findRequiredView(source, R.id.new_event_txt_date2, "field 'mTxtDate2'");
    target.mTxtDate2 = finder.castView(view, R.id.new_event_txt_date2, "field 'mTxtDate2'");
    view = finder.findRequiredView(source, R.id.new_event_txt_date3, "field 'mTxtDate3'");
    target.mTxtDate3 = finder.castView(view, R.id.new_event_txt_date3, "field 'mTxtDate3'");
    view = finder.findRequiredView(source, R.id.new_event_txt_date, "field 'mTxtDate' and method 'onClickTxtDate'");
    target.mTxtDate = finder.castView(view, R.id.new_event_txt_date, "field 'mTxtDate'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickTxtDate();
      }
    });
    // The footer text is both stored and clickable; tapping it calls onClickFootertxt.
    view = finder.findRequiredView(source, R.id.footer_txt_receiver, "field 'mTxtReceiver' and method 'onClickFootertxt'");
    target.mTxtReceiver = finder.castView(view, R.id.footer_txt_receiver, "field 'mTxtReceiver'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickFootertxt();
      }
    });
    view = finder.findRequiredView(source, R.id.layout_footer, "field 'footer'");
    target.footer = finder.castView(view, R.id.layout_footer, "field 'footer'");
    view = finder.findRequiredView(source, R.id.new_event_background_day1, "field 'backgroundDay1'");
    target.backgroundDay1 = finder.castView(view, R.id.new_event_background_day1, "field 'backgroundDay1'");
    view = finder.findRequiredView(source, R.id.new_event_background_day2, "field 'backgroundDay2'");
    target.backgroundDay2 = finder.castView(view, R.id.new_event_background_day2, "field 'backgroundDay2'");
    view = finder.findRequiredView(source, R.id.new_event_background_day3, "field 'backgroundDay3'");
    target.backgroundDay3 = finder.castView(view, R.id.new_event_background_day3, "field 'backgroundDay3'");
    view = finder.findRequiredView(source, R.id.new_event_no_avail0, "field 'mTxtNoAvail0'");
    target.mTxtNoAvail0 = finder.castView(view, R.id.new_event_no_avail0, "field 'mTxtNoAvail0'");
    view = finder.findRequiredView(source, R.id.new_event_no_avail1, "field 'mTxtNoAvail1'");
    target.mTxtNoAvail1 = finder.castView(view, R.id.new_event_no_avail1, "field 'mTxtNoAvail1'");
    view = finder.findRequiredView(source, R.id.new_event_no_avail2, "field 'mTxtNoAvail2'");
    target.mTxtNoAvail2 = finder.castView(view, R.id.new_event_no_avail2, "field 'mTxtNoAvail2'");
    view = finder.findRequiredView(source, R.id.new_event_day_closed0, "field 'mTxtDayClosed0'");
    target.mTxtDayClosed0 = finder.castView(view, R.id.new_event_day_closed0, "field 'mTxtDayClosed0'");
    view = finder.findRequiredView(source, R.id.new_event_day_closed1, "field 'mTxtDayClosed1'");
    target.mTxtDayClosed1 = finder.castView(view, R.id.new_event_day_closed1, "field 'mTxtDayClosed1'");
    view = finder.findRequiredView(source, R.id.new_event_day_closed2, "field 'mTxtDayClosed2'");
    target.mTxtDayClosed2 = finder.castView(view, R.id.new_event_day_closed2, "field 'mTxtDayClosed2'");
    view = finder.findRequiredView(source, R.id.new_event_scrollview, "field 'mScrollView'");
    target.mScrollView = finder.castView(view, R.id.new_event_scrollview, "field 'mScrollView'");
    view = finder.findRequiredView(source, R.id.new_event_layout_date, "field 'mLayoutDate'");
    target.mLayoutDate = finder.castView(view, R.id.new_event_layout_date, "field 'mLayoutDate'");
    view = finder.findRequiredView(source, R.id.new_event_txt_summarize, "field 'mTxtSummarize'");
    target.mTxtSummarize = finder.castView(view, R.id.new_event_txt_summarize, "field 'mTxtSummarize'");
    view = finder.findRequiredView(source, R.id.new_event_txt_remplacant0, "field 'mTxtRemplacant0'");
    target.mTxtRemplacant0 = finder.castView(view, R.id.new_event_txt_remplacant0, "field 'mTxtRemplacant0'");
    view = finder.findRequiredView(source, R.id.new_event_txt_remplacant1, "field 'mTxtRemplacant1'");
    target.mTxtRemplacant1 = finder.castView(view, R.id.new_event_txt_remplacant1, "field 'mTxtRemplacant1'");
    view = finder.findRequiredView(source, R.id.new_event_txt_remplacant2, "field 'mTxtRemplacant2'");
    target.mTxtRemplacant2 = finder.castView(view, R.id.new_event_txt_remplacant2, "field 'mTxtRemplacant2'");
    view = finder.findRequiredView(source, R.id.new_event_txt_sansRDV, "field 'mTxtSansRDV'");
    target.mTxtSansRDV = finder.castView(view, R.id.new_event_txt_sansRDV, "field 'mTxtSansRDV'");
    view = finder.findRequiredView(source, R.id.new_event_txt_message, "field 'mTxtMessage'");
    target.mTxtMessage = finder.castView(view, R.id.new_event_txt_message, "field 'mTxtMessage'");
    view = finder.findRequiredView(source, R.id.new_event_layout_message, "field 'viewMessage'");
    target.viewMessage = finder.castView(view, R.id.new_event_layout_message, "field 'viewMessage'");
    // Method-only binding: the arrow images are not stored on the target, only wired to their
    // handlers.
    view = finder.findRequiredView(source, R.id.new_event_img_left, "method 'onClickBtnLeft'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickBtnLeft();
      }
    });
    view = finder.findRequiredView(source, R.id.new_event_img_right, "method 'onClickBtnRight'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickBtnRight();
      }
    });
    // The footer phone image gets onClickFooter, the second call handler besides the footer text.
    view = finder.findRequiredView(source, R.id.footer_img_phone, "method 'onClickFooter'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickFooter();
      }
    });
  }

  /**
   * Clears only the fields bind assigned. The click listeners stay attached to the views and keep
   * their reference to the target.
   */
  @Override public void unbind(T target) {
    target.mSpinMasterGroup = null;
    target.mSpinBusinessUnit = null;
    target.mSpinReceiver = null;
    target.mSpinPurpose = null;
    target.mSpinPatient = null;
    target.mViewMasterGroup = null;
    target.mViewBusinessUnit = null;
    target.mViewReceiver = null;
    target.mViewPurpose = null;
    target.mBtnSave = null;
    target.mListDate = null;
    target.mTxtDate1 = null;
    target.mTxtDate2 = null;
    target.mTxtDate3 = null;
    target.mTxtDate = null;
    target.mTxtReceiver = null;
    target.footer = null;
    target.backgroundDay1 = null;
    target.backgroundDay2 = null;
    target.backgroundDay3 = null;
    target.mTxtNoAvail0 = null;
    target.mTxtNoAvail1 = null;
    target.mTxtNoAvail2 = null;
    target.mTxtDayClosed0 = null;
    target.mTxtDayClosed1 = null;
    target.mTxtDayClosed2 = null;
    target.mScrollView = null;
    target.mLayoutDate = null;
    target.mTxtSummarize = null;
    target.mTxtRemplacant0 = null;
    target.mTxtRemplacant1 = null;
    target.mTxtRemplacant2 = null;
    target.mTxtSansRDV = null;
    target.mTxtMessage = null;
    target.viewMessage = null;
  }
}
