/*
 * Wraps the platform AlertDialog.Builder: each setter passes straight through to it and returns
 * this builder for chaining. create then turns the kept cancelable flag into the built dialog's
 * close-on-outside-touch setting.
 */
package com.valvalio.QHwoyx.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The app's dialogs: a title with a message, or with a list of items to pick from. A cancelable
 * one is also closed by a touch outside it.
 */
public class CustomDialog {

	/**
	 * Protected and empty, so the class is reached only through its nested Builder.
	 */
	protected CustomDialog() {
	}

	public static class Builder {
		private final AlertDialog.Builder mBuilder;
		/**
		 * Starts true, like the platform builder's own default, so a dialog built without
		 * setCancelable also closes on an outside touch.
		 */
		private boolean mCancelable = true;

		public Builder(Context context) {
			mBuilder = new AlertDialog.Builder(context);
		}

		public Builder setTitle(CharSequence title) {
			mBuilder.setTitle(title);
			return this;
		}

		public Builder setMessage(CharSequence message) {
			mBuilder.setMessage(message);
			return this;
		}

		/** The items as a list; a click tells the listener the item's index. */
		public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
			mBuilder.setItems(items, listener);
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			mCancelable = cancelable;
			// Kept here as well, because create must apply the same flag to the dialog's
			// outside-touch setting, which the builder's own flag does not cover.
			mBuilder.setCancelable(cancelable);
			return this;
		}

		public Dialog create() {
			AlertDialog dialog = mBuilder.create();
			// Set after create because it is a setting on the Dialog itself, not on the builder.
			dialog.setCanceledOnTouchOutside(mCancelable);
			return dialog;
		}
	}
}
