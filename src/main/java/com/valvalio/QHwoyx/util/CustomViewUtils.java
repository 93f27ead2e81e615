/*
 * Static helpers that fill a row layout through fixed child ids under the given view: a left
 * title, a right text whose value or hint can be set, and a right icon. Each call does its own
 * findViewById, so the view must hold that id with the cast widget type, or the call fails.
 */
package com.valvalio.QHwoyx.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvalio.QHwoyx.R;

public class CustomViewUtils {
	
	/**
	 * 设置左标题
	 * @param view
	 * @param resId
	 */
	public static void setLeftText(View view,int resId){
		// The int overload treats resId as a string resource id, not as a number to print.
		TextView tv = (TextView) view.findViewById(R.id.left_text);
		tv.setText(resId);
	}
	
	/**
	 * 设置左标题
	 * @param view
	 * @param text
	 */
	public static void setLeftText(View view,String text){
		TextView tv = (TextView) view.findViewById(R.id.left_text);
		tv.setText(text);
	}
	
	/**
	 * 设置右侧内容文字
	 * @param view
	 * @param resId
	 */
	public static void setRightText(View view,int resId){
		TextView tv = (TextView) view.findViewById(R.id.right_text);
		tv.setText(resId);
	}
	
	/**
	 * 设置右侧内容文字
	 * @param view
	 * @param text
	 */
	public static void setRightText(View view,String text){
		TextView tv = (TextView) view.findViewById(R.id.right_text);
		tv.setText(text);
	}
	
	/**
	 * 设置右侧hint内容文字
	 * @param view
	 * @param resId
	 */
	public static void setRightHintText(View view,int resId){
		TextView tv = (TextView) view.findViewById(R.id.right_text);
		// The hint shows only while the right text is empty.
		tv.setHint(resId);
	}
	
	/**
	 * 设置右侧hint内容文字
	 * @param view
	 * @param text
	 */
	public static void setRightHintText(View view,String text){
		TextView tv = (TextView) view.findViewById(R.id.right_text);
		tv.setHint(text);
	}
	
	/**
	 *  设置右侧ICON
	 * @param view
	 * @param resId
	 */
	public static void setRightIcon(View view,int resId){
		ImageView iv = (ImageView) view.findViewById(R.id.right_icon);
		iv.setImageResource(resId);
	}
}
