/*
 * Replaces the support toolbar's own title with a bold, single-line, end-ellipsized TextView
 * placed in the middle of the bar. init builds that view once the super constructor has returned,
 * taking title and titleTextColor from XML when attributes are given. The title setters write to
 * that view instead of the base class, so the built-in title stays empty.
 */
package com.elvatra.mvpframework.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.elvatra.mvpframework.R;

public class Toolbar extends androidx.appcompat.widget.Toolbar {

    private Context mContext;

    private TextView mTitleTextView;

    /**
     * Opaque ARGB default, used when XML gives no titleTextColor or the view is built from code.
     */
    private int mTitleTextColor = 0xff333333;

    /**
     * Size last passed to setTitleSize, in scaled pixels; 0 means none has been set.
     */
    private float titleSize = 0;

    public Toolbar(Context context) {
        super(context);
        init(null);
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public Toolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        mContext = getContext();

        mTitleTextView = new TextView(mContext);
        // Gravity.CENTER on Toolbar.LayoutParams asks the bar to center this child, and the zero
        // side margins keep it from being offset.
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = 0;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.rightMargin = 0;
        mTitleTextView.setLayoutParams(layoutParams);
        mTitleTextView.setLines(1);
        mTitleTextView.setGravity(Gravity.CENTER);
        mTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
        // 22 is in scaled pixels, the unit TextView.setTextSize(float) uses.
        mTitleTextView.setTextSize(22);
        mTitleTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        // Attributes are null only with the code-only constructor, which gets the default color
        // and no title.
        if (null != attrs) {
            final TypedArray attributes = mContext.obtainStyledAttributes(attrs,
                    R.styleable.Toolbar);

            mTitleTextView.setTextColor(
                    attributes.getColor(R.styleable.Toolbar_titleTextColor, mTitleTextColor)
            );

            mTitleTextView.setText(
                    attributes.getString(R.styleable.Toolbar_title)
            );
            // A TypedArray must be recycled once its values have been read.
            attributes.recycle();

        } else {
            mTitleTextView.setTextColor(mTitleTextColor);
        }

        if (titleSize != 0) {
            mTitleTextView.setTextSize(titleSize);
        }

        addView(mTitleTextView, layoutParams);
    }

    public void setBack(final Activity activity) {
        setNavigationIcon(R.drawable.ic_back);
        setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity passed in decides which screen the back icon closes.
                activity.finish();
            }
        });
    }

    /**
     * 设置标题大小
     */
    public void setTitleSize(float titleSize) {
        if (mTitleTextView != null) {
            mTitleTextView.setTextSize(titleSize);
        }
        // Kept so the last requested size is remembered.
        this.titleSize = titleSize;
    }

    @Override
    public void setTitle(CharSequence title) {
        // The super constructor applies app:title before init() has created the title view.
        if (mTitleTextView != null) {
            mTitleTextView.setText(title);
        }
    }

    @Override
    public void setTitleTextColor(int color) {
        mTitleTextColor = color;
        // The null check covers calls the super constructor makes before init has created the
        // title view.
        if (mTitleTextView != null) {
            mTitleTextView.setTextColor(color);
        }
    }

    @Override
    public void setTitleTextAppearance(Context context, int resId) {
        if (mTitleTextView != null) {
            mTitleTextView.setTextAppearance(context, resId);
        }
    }

    /**
     * 设置标题摆放方式
     */
    public void setTitleGravity(int gravity) {
        // Needs init to have run. The new gravity replaces Gravity.CENTER; for example,
        // Gravity.START moves the title to the leading side.
        LayoutParams layoutParams = (LayoutParams) mTitleTextView.getLayoutParams();
        layoutParams.gravity = gravity;
        mTitleTextView.setLayoutParams(layoutParams);
    }
}
