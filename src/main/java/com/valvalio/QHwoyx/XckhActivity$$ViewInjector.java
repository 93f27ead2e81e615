/*
 * Connects an XckhActivity instance to its layout. inject looks up eight views by id in the given
 * source through the ButterKnife finder, casts each to the type of its matching field and stores
 * it on the target. It then gives the reset, search and audit views click listeners that forward
 * to the target's onClick. reset sets the same eight fields back to null and leaves the click
 * listeners on the views.
 */
package com.valvalio.QHwoyx;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import butterknife.ButterKnife;

import com.valvalio.QHwoyx.view.CustomerListView;
import com.valvalio.QHwoyx.view.CustomerPullToRefreshScrollView;

public class XckhActivity$$ViewInjector {
    /**
     * Each cast assumes the layout declares a view of that type under the id. A view of another
     * type fails here with ClassCastException, before the activity uses the field.
     */
    public static void inject(ButterKnife.Finder finder, final com.valvalio.QHwoyx.XckhActivity target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.scrollview, "field 'mScrollView'");
        target.mScrollView = (CustomerPullToRefreshScrollView) view;
        view = finder.findRequiredView(source, R.id.order_id, "field 'mOrderEdit'");
        target.mOrderEdit = (EditText) view;
        view = finder.findRequiredView(source, R.id.phone_number, "field 'mPhoneEdit'");
        target.mPhoneEdit = (EditText) view;
        view = finder.findRequiredView(source, R.id.net_id, "field 'mNetIdEdit'");
        target.mNetIdEdit = (EditText) view;
        view = finder.findRequiredView(source, R.id.yunxiao_id, "field 'myunxiaoEdit'");
        target.myunxiaoEdit = (EditText) view;
        view = finder.findRequiredView(source, R.id.status_rg, "field 'mOpenStatusRg'");
        target.mOpenStatusRg = (RadioGroup) view;
        view = finder.findRequiredView(source, R.id.order_rg, "field 'mOrderTypeRg'");
        target.mOrderTypeRg = (RadioGroup) view;
        view = finder.findRequiredView(source, R.id.order_list, "field 'mOrderListView'");
        target.mOrderListView = (CustomerListView) view;

        // The three buttons share one onClick on the target, which tells them apart by view id.
        // The debouncing wrapper lets a quick double tap through only once.
        view = finder.findRequiredView(source, R.id.reset, "method 'onClick'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(android.view.View p0) {
                target.onClick(p0);
            }
        });

        view = finder.findRequiredView(source, R.id.search, "method 'onClick'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(android.view.View p0) {
                target.onClick(p0);
            }
        });

        view = finder.findRequiredView(source, R.id.audit, "method 'onClick'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(android.view.View p0) {
                target.onClick(p0);
            }
        });
    }

    /**
     * Only the field references are dropped; the views themselves and their listeners are left as
     * they are.
     */
    public static void reset(com.valvalio.QHwoyx.XckhActivity target) {
        target.mScrollView = null;
        target.mOrderEdit = null;
        target.mPhoneEdit = null;
        target.mNetIdEdit = null;
        target.myunxiaoEdit = null;
        target.mOpenStatusRg = null;
        target.mOrderTypeRg = null;
        target.mOrderListView = null;
    }
}
