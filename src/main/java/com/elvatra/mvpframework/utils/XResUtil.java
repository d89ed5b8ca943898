package com.elvatra.mvpframework.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;


/**
 * 资源工具类
 */
public class XResUtil {

	/**
	 * 获取颜色
	 * @param context
	 * @param resId
	 * @return
	 */
	public static final int getColor(Context context, int resId) {
		return context.getResources().getColor(resId);
	}

	/**
	 * 获取属性颜色
	 * @param context
	 * @param attrResId
	 * @return
	 */
	public static final int getAttrColor(Context context, int attrResId) {
		TypedValue typedValue = new TypedValue();
		int[] attribute = new int[] { attrResId };
		// The styled array must be recycled after reading, so the value is copied out first.
		TypedArray array = context.obtainStyledAttributes(
				typedValue.resourceId, attribute);
		// Returns -1 when the attribute holds no colour. As an ARGB int that equals opaque white,
		// so the two cannot be told apart.
		int color = array.getColor(0, -1);
		array.recycle();
		return color;
	}

	/**
	 * 获取dimens类
	 * @param context
	 * @param resId
	 * @return
	 */
	public static final float getDimension(Context context, int resId){
		return context.getResources().getDimension(resId);
	}

	/**
	 * dimens 转为int px
	 * @param context
	 * @param resId
	 * @return
	 */
	public static int getDimensionDp(Context context, int resId){
		float dimension = getDimension(context, resId);
		// The int cast truncates toward zero.
		return (int) dimension;
	}

}
