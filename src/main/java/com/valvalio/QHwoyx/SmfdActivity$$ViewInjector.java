/*
 * Binds SmfdActivity's layout views to its fields and sets up click handling for it. inject looks
 * up each id, casts the view to the field's widget type and stores it on the target. reset sets
 * those fields back to null.
 */
package com.valvalio.QHwoyx;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class SmfdActivity$$ViewInjector
{
	public static void inject(ButterKnife.Finder finder, final SmfdActivity target, Object source)
	{
		View view;
		// Each lookup is required: findRequiredView fails, quoting this description, when the id
		// is missing from source, rather than returning null.
		view = finder.findRequiredView(source, R.id.number_value, "field 'mPhoneEdit'");
		target.mPhoneEdit = (EditText) view;
		view = finder.findRequiredView(source, R.id.identity_btn, "field 'mIdentityButton' and method 'onClick'");
		target.mIdentityButton = (Button) view;
		// The debouncing listener forwards clicks on the identity button to target.onClick, which
		// tells the two bound views apart by id.
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.onClick(p0);
			}
		});
		view = finder.findRequiredView(source, R.id.name_value, "field 'mNameText'");
		target.mNameText = (TextView) view;
		view = finder.findRequiredView(source, R.id.id_value, "field 'mIdText'");
		target.mIdText = (TextView) view;
		view = finder.findRequiredView(source, R.id.address_value, "field 'mAddressText'");
		target.mAddressText = (TextView) view;
		view = finder.findRequiredView(source, R.id.photo, "field 'mPhotoView'");
		target.mPhotoView = (ImageView) view;
		view = finder.findRequiredView(source, R.id.comment, "field 'mCommentText'");
		target.mCommentText = (TextView) view;
		view = finder.findRequiredView(source, R.id.connect_status, "field 'mConnectStatusText'");
		target.mConnectStatusText = (TextView) view;
		// The submit view only gets a click listener and no field holds it, so reset has nothing
		// of it to clear.
		view = finder.findRequiredView(source, R.id.submit, "method 'onClick'");
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.onClick(p0);
			}
		});
	}

	/**
	 * Only the eight field references are cleared; listeners set on the views stay in place.
	 */
	public static void reset(SmfdActivity target)
	{
		target.mPhoneEdit = null;
		target.mIdentityButton = null;
		target.mNameText = null;
		target.mIdText = null;
		target.mAddressText = null;
		target.mPhotoView = null;
		target.mCommentText = null;
		target.mConnectStatusText = null;
	}
}
