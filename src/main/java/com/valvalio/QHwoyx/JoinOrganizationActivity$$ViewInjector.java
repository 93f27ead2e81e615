/*
 * Binds the join-organization screen's views to the activity's fields and clears them again.
 * inject looks up each required view by id in source through the finder, casts it to the field's
 * widget type and stores it on target. It also wires the submit button to target.onClick. reset
 * nulls the same six fields. inject must run after the layout is set, because every lookup is
 * required and fails if its view is absent.
 */
package com.valvalio.QHwoyx;

import android.view.View;

import butterknife.ButterKnife;

public class JoinOrganizationActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.valvalio.QHwoyx.JoinOrganizationActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.org_layout, "field 'mRootView'");
    target.mRootView = view;
    view = finder.findRequiredView(source, R.id.edit_layout, "field 'mEditLayout'");
    target.mEditLayout = view;
    view = finder.findRequiredView(source, R.id.org_code, "field 'mOrgCode'");
    target.mOrgCode = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.org_code_editor, "field 'mCodeEditor'");
    target.mCodeEditor = (android.widget.EditText) view;
    view = finder.findRequiredView(source, R.id.submit, "field 'mSubmitBtn' and method 'onClick'");
    target.mSubmitBtn = (android.widget.Button) view;
    // The debouncing listener means a burst of quick taps triggers onClick once rather than once
    // per tap.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick();
        }
      });
    view = finder.findRequiredView(source, R.id.notice, "field 'mNoticeTextView'");
    target.mNoticeTextView = (android.widget.TextView) view;
  }

  public static void reset(com.valvalio.QHwoyx.JoinOrganizationActivity target) {
    target.mRootView = null;
    target.mEditLayout = null;
    target.mOrgCode = null;
    target.mCodeEditor = null;
    target.mSubmitBtn = null;
    target.mNoticeTextView = null;
  }
}
