/*
 * Builds SpannableStringBuilder text in which occurrences of a target substring get a style, an
 * opaque color or a click handler, plus small TextView helpers. The add variants style a given
 * builder while the set variants start from the text alone; both route through addSpan, which
 * picks the first, last or every occurrence by Range. Match positions are taken from text, so a
 * builder passed in must hold the same characters. Click spans use MyClickableSpan, which draws in
 * its own color without an underline.
 */
package com.renvaren.base.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TextViewUtils {
	/**
	 * START takes the first match at or after rangeStart, END the last match at or before it, ALL
	 * every match from it on.
	 */
	public enum Range {
		START, END, ALL
	}

	public static SpannableStringBuilder addSpan(SpannableStringBuilder spannable, CharacterStyle what, String text,
			String target, Range range, int rangeStart) {
		if (text == null) {
			text = "";
		}
		if (spannable == null) {
			spannable = new SpannableStringBuilder(text);
		}
		if (target == null) {
			target = "";
		}
		if (range == Range.START) {
			int startIndex = text.indexOf(target, rangeStart);
			if (startIndex != -1) {
				int endIndex = startIndex + target.length();
				spannable.setSpan(what, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		} else if (range == Range.END) {
			// lastIndexOf searches backward from rangeStart.
			int startIndex = text.lastIndexOf(target, rangeStart);
			if (startIndex != -1) {
				int endIndex = startIndex + target.length();
				spannable.setSpan(what, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		} else if (range == Range.ALL) {
			// Starting one below rangeStart makes the first search begin at rangeStart; each later
			// search starts one past the previous match start, so overlapping matches all get
			// styled ("aaa" with "aa" matches at 0 and 1).
			int startIndex = rangeStart - 1;
			for (;;) {
				startIndex = text.indexOf(target, startIndex + 1);
				// an empty target would keep matching at the end of the text
				if (startIndex == -1 || target.isEmpty()) {
					break;
				} else {
					int endIndex = startIndex + target.length();
					spannable.setSpan(what, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					// setSpan with an object already attached only moves it, so each further match
					// needs a new span object.
					what = copySpan(what);
				}
			}
		}
		return spannable;
	}

	private static CharacterStyle copySpan(CharacterStyle what) {
		// A CharacterStyle.wrap copy is not a ClickableSpan, so click spans are rebuilt directly
		// to keep later matches clickable.
		if (what instanceof MyClickableSpan) {
			MyClickableSpan span = (MyClickableSpan) what;
			return new MyClickableSpan(span.color, span.onClickListener);
		}
		return CharacterStyle.wrap(what);
	}

	public static SpannableStringBuilder addSpanStart(SpannableStringBuilder spannable, CharacterStyle what,
			String text, String target) {
		return addSpan(spannable, what, text, target, Range.START, 0);
	}

	public static SpannableStringBuilder addSpanEnd(SpannableStringBuilder spannable, CharacterStyle what, String text,
			String target) {
		// Starting at length-1 lets lastIndexOf cover the whole text; empty or null text uses 0.
		return addSpan(spannable, what, text, target, Range.END, TextUtils.isEmpty(text) ? 0 : text.length() - 1);
	}

	public static SpannableStringBuilder addSpan(SpannableStringBuilder spannable, CharacterStyle what, String text,
			String target) {
		return addSpan(spannable, what, text, target, Range.ALL, 0);
	}

	public static SpannableStringBuilder setSpanStart(CharacterStyle what, String text, String target) {
		return addSpanStart(null, what, text, target);
	}

	public static SpannableStringBuilder setSpanEnd(CharacterStyle what, String text, String target) {
		return addSpanEnd(null, what, text, target);
	}

	public static SpannableStringBuilder setSpan(CharacterStyle what, String text, String target) {
		return addSpan(null, what, text, target);
	}

	public static SpannableStringBuilder addColor(SpannableStringBuilder spannable, int color, String text,
			String target, Range range, int rangeStart) {
		// ORing in 0xff000000 forces full alpha: 0x00FF00 becomes 0xFF00FF00.
		return addSpan(spannable, new ForegroundColorSpan(color | 0xff000000), text, target, range, rangeStart);
	}

	public static SpannableStringBuilder addColorStart(SpannableStringBuilder spannable, int color, String text,
			String target) {
		return addColor(spannable, color, text, target, Range.START, 0);
	}

	public static SpannableStringBuilder addColorEnd(SpannableStringBuilder spannable, int color, String text,
			String target) {
		return addColor(spannable, color, text, target, Range.END, TextUtils.isEmpty(text) ? 0 : text.length() - 1);
	}

	public static SpannableStringBuilder addColor(SpannableStringBuilder spannable, int color, String text,
			String target) {
		return addColor(spannable, color, text, target, Range.ALL, 0);
	}

	public static SpannableStringBuilder setColor(int color, String text, String target) {
		return addColor(null, color, text, target);
	}

	public static SpannableStringBuilder setColorStart(int color, String text, String target) {
		return addColorStart(null, color, text, target);
	}

	public static SpannableStringBuilder setColorEnd(int color, String text, String target) {
		return addColorEnd(null, color, text, target);
	}

	/**
	 * Click span that calls an optional listener and draws in a fixed color with no underline.
	 */
	private static class MyClickableSpan extends ClickableSpan {
		private int color;
		private View.OnClickListener onClickListener;

		public MyClickableSpan(int color, View.OnClickListener onClickListener) {
			this.color = color;
			this.onClickListener = onClickListener;
		}

		@Override
		public void onClick(View widget) {
			if (onClickListener != null) {
				onClickListener.onClick(widget);
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// super applies the default link color and underline, so the two lines after it must
			// follow to override them.
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
			ds.setColor(color);
		}

	}

	public static SpannableStringBuilder addColor(SpannableStringBuilder spannable, int color, String text,
			String target, Range range, int rangeStart, View.OnClickListener onClickListener) {
		return addSpan(spannable, new MyClickableSpan(color | 0xff000000, onClickListener), text, target, range,
				rangeStart);
	}

	public static SpannableStringBuilder setColor(int color, String text, String target,
			View.OnClickListener listener) {
		return addColor(null, color, text, target, Range.ALL, 0, listener);
	}

	/**
	 * The first occurrence of target gets color and onClickListener; the text before and after it
	 * gets banggingColor, used as given without alpha forcing, and the other listener. Nothing is
	 * set when target is absent.
	 */
	public static SpannableStringBuilder addColor(SpannableStringBuilder spannable, int color, String text,
			String target, View.OnClickListener onClickListener, int banggingColor,
			View.OnClickListener baogingOnClickListener) {
		if (text == null) {
			text = "";
		}
		if (spannable == null) {
			spannable = new SpannableStringBuilder(text);
		}
		if (target == null) {
			target = "";
		}
		color = color | 0xff000000;
		int startIndex = text.indexOf(target);
		if (startIndex != -1) {
			int endIndex = startIndex + target.length();
			spannable.setSpan(new MyClickableSpan(color, onClickListener), startIndex, endIndex,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannable.setSpan(new MyClickableSpan(banggingColor, baogingOnClickListener), 0, startIndex,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannable.setSpan(new MyClickableSpan(banggingColor, baogingOnClickListener), endIndex,
					text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}

	/**
	 * The marquee scrolls only on a single line in the selected state; a repeat limit of -1
	 * repeats it indefinitely.
	 */
	public static void setPlay(TextView textView) {
		textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		textView.setSingleLine();
		textView.setMaxLines(1);
		textView.setMarqueeRepeatLimit(-1);
		textView.setFocusable(true);
		textView.setSelected(true);
	}

	public static void setTextViewGravityByLinearLayout(TextView textView, boolean isCenter) {
		LinearLayout.LayoutParams linearLayoutParams = ViewSizeUtils.getLayoutParamsByLinearLayout(textView);
		if (isCenter) {
			linearLayoutParams.gravity = Gravity.CENTER;
			textView.setGravity(Gravity.CENTER);
		} else {
			// LEFT | CENTER resolves to left and vertically centered, because LEFT's bits already
			// include the horizontal-center bit.
			linearLayoutParams.gravity = Gravity.LEFT | Gravity.CENTER;
			textView.setGravity(Gravity.LEFT | Gravity.CENTER);
		}
		// Reassigning the params applies the changed layout gravity.
		textView.setLayoutParams(linearLayoutParams);
	}

	public static void setTextViewText(TextView textView, CharSequence text) {
		// Null or empty text hides the view and leaves its previous text in place.
		if (TextUtils.isEmpty(text)) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setText(text);
			textView.setVisibility(View.VISIBLE);
		}
	}

	public static void setTextColor(TextView textView, int colorId) {
		// Ids of 0 or below are skipped, leaving the current color.
		if (colorId > 0) {
			textView.setTextColor(textView.getResources().getColor(colorId));
		}
	}
}
