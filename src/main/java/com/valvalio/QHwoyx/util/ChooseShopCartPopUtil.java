/*
 * Manages one shared full-screen popup with two action buttons and a cancel button, all kept in
 * static fields. init inflates the layout and binds the buttons, and the show methods create the
 * popup on demand. showPopAtBotoom also sets the texts and one click listener, and hidPop
 * dismisses the popup. Because the state is static, every caller shares the same popup and
 * listener.
 */
package com.valvalio.QHwoyx.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.valvalio.QHwoyx.R;

/**
 * 选择加入购物车popdialuo
 * 
 */
public class ChooseShopCartPopUtil {
	private static Context context;
	private static PopupWindow popup;

	private static Button add2jyh;

	private static Button add2nomal;

	private static Button addcancel;

	private static void init(Context context) {
		ChooseShopCartPopUtil.context = context;
		View mPopView = LayoutInflater.from(context).inflate(
				R.layout.choose_cast_pop_layout, null);

		add2jyh = (Button) mPopView.findViewById(R.id.add_jyh);

		add2nomal = (Button) mPopView.findViewById(R.id.add_nomal);

		addcancel = (Button) mPopView.findViewById(R.id.add_cancel);

		popup = new PopupWindow(mPopView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popup.setFocusable(false);
		popup.setOutsideTouchable(false);
		popup.setAnimationStyle(R.style.PopupAnimation);
	}

	/**
	 * Does nothing until one of the other show methods has created the popup.
	 */
	public static void showPop(View anchor, int xoff, int yoff) {
		if (popup != null)
			popup.showAsDropDown(anchor, xoff, yoff);
	}

	/**
	 * Re-creates the popup only when none exists. showPopAtBotoom, by contrast, also rebuilds it
	 * for a different Context.
	 */
	public static void showPop(View anchor, int xoff, int yoff, Context context) {
		if (popup == null) {
			init(context);
		}
		popup.showAsDropDown(anchor, xoff, yoff);
	}

	/**
	 * 在底部弹出选择框，设置按钮文字和点击监听
	 */
	public static void showPopAtBotoom(Context context, View parent,
			String leftText, String rightText, View.OnClickListener onClickListener) {
		// Context is compared by reference, so a new Activity instance always gets a freshly
		// inflated popup.
		if (popup == null || ChooseShopCartPopUtil.context != context) {
			init(context);
		}
		setText(leftText, rightText, onClickListener);
		// If the popup is already visible, only the texts and listener are updated.
		if (!isShow()) {
			popup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		}
	}

	private static void setText(String leftText, String rightText,
			View.OnClickListener onClickListener) {
		if (rightText != null)
			add2nomal.setText(rightText);
		if (leftText != null)
			add2jyh.setText(leftText);
		// One listener serves all three buttons, so it must tell them apart by view id: add_jyh,
		// add_nomal and add_cancel.
		if (onClickListener != null) {
			add2jyh.setOnClickListener(onClickListener);
			add2nomal.setOnClickListener(onClickListener);
			addcancel.setOnClickListener(onClickListener);
		}
	}

	public static boolean isShow() {
		if (popup != null)
			return popup.isShowing();
		else
			return false;
	}

	public static void hidPop() {
		if (isShow())
			try {
				popup.dismiss();
			} catch (Exception e) {
			}
	}
}
