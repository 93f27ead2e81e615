/*
 * Binds WoSchoolActivity's views and clicks through ButterKnife. inject looks up each id in the
 * source, stores the view in the matching field of the target, and gives clickable ids a
 * DebouncingOnClickListener that forwards to target.onClick. reset nulls the same fields again.
 * inject needs the layout to be in place in the source first, and reset belongs after the views
 * are no longer wanted, so the activity stops holding them.
 */
package com.valvalio.QHwoyx;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

/**
 * Static helper with no state; every call works only on the target and source passed in.
 */
public class WoSchoolActivity$$ViewInjector {
  /**
   * One local view is reused for every lookup. findRequiredView fails when an id is absent, and
   * its description string names the field or method that needed it, so a layout missing any of
   * these ids stops the whole injection. Each cast assumes the layout's widget type, and a
   * mismatch throws ClassCastException.
   */
  public static void inject(ButterKnife.Finder finder, final WoSchoolActivity target, Object source) {
    View view;
    // This view both fills a field and gets a listener. Every listener here calls the one onClick,
    // which tells the buttons apart by the view's id.
    view = finder.findRequiredView(source, R.id.check_type_sms, "field 'mCheckTypeTextSms' and method 'onClick'");
    target.mCheckTypeTextSms = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        // p0 is the clicked view, passed on unchanged so onClick can switch on its id.
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.check_type_identity, "field 'mCheckTypeTextIdentity' and method 'onClick'");
    target.mCheckTypeTextIdentity = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.check_sms_layout, "field 'mCheckSmsLayout'");
    target.mCheckSmsLayout = view;
    view = finder.findRequiredView(source, R.id.check_identity_layout, "field 'mCheckIdentityLayout'");
    target.mCheckIdentityLayout = view;
    view = finder.findRequiredView(source, R.id.edit_phone_number, "field 'mPhoneEdit'");
    target.mPhoneEdit = (EditText) view;
    view = finder.findRequiredView(source, R.id.verify_code_edit, "field 'mCodeEdit'");
    target.mCodeEdit = (EditText) view;
    view = finder.findRequiredView(source, R.id.mp_get_code, "field 'mGetCodeBtn' and method 'onClick'");
    target.mGetCodeBtn = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_verify_code, "field 'mVerifyCodeBtn' and method 'onClick'");
    // No cast is needed because the field is declared as a plain View.
    target.mVerifyCodeBtn = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.verify_code_layout, "field 'mVerifyCodeLayout'");
    target.mVerifyCodeLayout = view;
    view = finder.findRequiredView(source, R.id.city_value, "field 'mCityText'");
    target.mCityText = (TextView) view;
    view = finder.findRequiredView(source, R.id.area_address, "field 'mAddressEdit'");
    target.mAddressEdit = (AutoCompleteTextView) view;
    view = finder.findRequiredView(source, R.id.package_value, "field 'mPackageTextView'");
    target.mPackageTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.identity_btn, "field 'mIdentityBtn' and method 'onClick'");
    target.mIdentityBtn = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.name_value, "field 'mNameEdit'");
    target.mNameEdit = (EditText) view;
    view = finder.findRequiredView(source, R.id.identity_value, "field 'mIdentityEdit'");
    target.mIdentityEdit = (EditText) view;
    view = finder.findRequiredView(source, R.id.address_detail_value, "field 'mAddressDetailEdit'");
    target.mAddressDetailEdit = (EditText) view;
    view = finder.findRequiredView(source, R.id.contact_phone, "field 'mContactPhoneEdit'");
    target.mContactPhoneEdit = (EditText) view;
    view = finder.findRequiredView(source, R.id.order_remark, "field 'mRemarkEdit'");
    target.mRemarkEdit = (EditText) view;
    view = finder.findRequiredView(source, R.id.verify_code_ok, "field 'mVerifyCodeOkView'");
    target.mVerifyCodeOkView = view;
    view = finder.findRequiredView(source, R.id.connect_status, "field 'mConnectStatusText'");
    target.mConnectStatusText = (TextView) view;
    // submit and package_layout get only a listener and no field, since the activity needs only
    // their clicks.
    view = finder.findRequiredView(source, R.id.submit, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.package_layout, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Clears only the fields that inject assigned; the click listeners stay on the views themselves.
   */
  public static void reset(WoSchoolActivity target) {
    target.mCheckTypeTextSms = null;
    target.mCheckTypeTextIdentity = null;
    target.mCheckSmsLayout = null;
    target.mCheckIdentityLayout = null;
    target.mPhoneEdit = null;
    target.mCodeEdit = null;
    target.mGetCodeBtn = null;
    target.mVerifyCodeBtn = null;
    target.mVerifyCodeLayout = null;
    target.mCityText = null;
    target.mAddressEdit = null;
    target.mPackageTextView = null;
    target.mIdentityBtn = null;
    target.mNameEdit = null;
    target.mIdentityEdit = null;
    target.mAddressDetailEdit = null;
    target.mContactPhoneEdit = null;
    target.mRemarkEdit = null;
    target.mVerifyCodeOkView = null;
    target.mConnectStatusText = null;
  }
}
