/*
 * Binds the views and click handlers of XckhOpenCardActivity. inject looks up each required view
 * in source through the Finder, casts it to its field's type and stores it in the target, and
 * sends clicks on submit and identity_btn to target.onClick. reset nulls the bound fields again.
 */
package com.valvalio.QHwoyx;

import android.view.View;

import butterknife.ButterKnife;

public class XckhOpenCardActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.valvalio.QHwoyx.XckhOpenCardActivity target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is missing, so a layout
    // without any one of these views stops binding here.
    view = finder.findRequiredView(source, R.id.check_identity_layout, "field 'mCheckIdentityLayout'");
    target.mCheckIdentityLayout = view;
    view = finder.findRequiredView(source, R.id.name_value, "field 'mNameText'");
    target.mNameText = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.id_value, "field 'mIdText'");
    target.mIdText = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.address_value, "field 'mAddressText'");
    target.mAddressText = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.connect_status, "field 'mConnectStatusText'");
    target.mConnectStatusText = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.submit, "field 'mSubmitBtn' and method 'onClick'");
    target.mSubmitBtn = (android.widget.Button) view;
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    // identity_btn has no field, so only its listener is set.
    view = finder.findRequiredView(source, R.id.identity_btn, "method 'onClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Only the fields are cleared; the click listeners set in inject stay on the views.
   */
  public static void reset(com.valvalio.QHwoyx.XckhOpenCardActivity target) {
    target.mCheckIdentityLayout = null;
    target.mNameText = null;
    target.mIdText = null;
    target.mAddressText = null;
    target.mConnectStatusText = null;
    target.mSubmitBtn = null;
  }
}
