/*
 * Draws a row of rounded-square boxes for a fixed number of digits and acts as its own text
 * editor. It reports itself as an editor, opens a numeric soft keyboard on touch, and takes digit
 * and delete keys through dispatchKeyEvent. Each digit is stored as a one-character string in
 * mPasswords, and every change triggers a redraw. When the list reaches mPwdLength, the keyboard
 * is hidden and OnInputFinished receives the joined digits. setIsErr switches to the error colors
 * only while all boxes are filled, and the next touch clears both the digits and the flag.
 */
package com.ralmeren.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.InputType;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import com.ralmeren.R;

import java.util.ArrayList;

/**
 * 验证码输入框
 */
public class VCodeInput extends View {
    private static final String TAG = VCodeInput.class.getSimpleName();
    /**
     * 默认的密码长度
     */
    private static final int DEFAULT_PWD_LENGTH = 4;

    /**
     * Number of boxes, and also the maximum number of digits accepted; it comes from the
     * attributes or defaults to 4.
     */
    private int mPwdLength;

    /**
     * Content size in px, computed once in the constructor. onMeasure adds padding to these values
     * and ignores the parent's constraints.
     */
    int width, height;

    /**
     * item背景色
     */
    private int color_item_bg_solid = 0xFFF5F6F7;
    /**
     * item边框色
     */
    private int color_item_bg_stroke_ok = 0xFF7ED321;
    /**
     * Error colors are applied by onDraw only when isErr is set and every box is filled.
     */
    private int color_item_bg_stroke_err = 0xFFF54671;
    /**
     * item文字颜色
     */
    private int color_item_text_ok = 0xFF7ED321;
    private int color_item_text_err = 0xFFF54671;

    /**
     * 每一个item的宽度
     */
    private int itemWidth;
    /**
     * 每一个item的高度
     */
    private int itemHeight;

    private float textSize;

    private float roundRectRaidus;

    private Paint mPaint_bg_solid;
    private Paint mPaint_bg_stroke;
    private TextPaint mTextPaint;

    private float mStrokeWidth;

    /**
     * Digits in input order, one per element. dispatchKeyEvent checks the size before adding, so
     * the list never grows past mPwdLength.
     */
    private ArrayList<String> mPasswords;

    private RectF mRectF;
    private Rect textRect;

    private InputMethodManager inputMethodManager;

    public void setOnInputFinished(OnInputFinished onInputFinished) {
        this.onInputFinished = onInputFinished;
    }

    /**
     * Affects only the colors; showInput resets it to false.
     */
    private boolean isErr;

    public void setIsErr(boolean isErr) {
        this.isErr = isErr;
        // postInvalidate, unlike invalidate, may be called from a thread other than the UI thread.
        postInvalidate();
    }


    public interface OnInputFinished {
        void onFinished(String password);
    }

    private OnInputFinished onInputFinished;

    public VCodeInput(Context context) {
        this(context, null);
    }

    public VCodeInput(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VCodeInput(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //属性获取
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VCodeInput);
        //密码长度
        mPwdLength = typedArray.getInteger(1, DEFAULT_PWD_LENGTH);
        //文字大小
        textSize = typedArray.getDimension(4, dp2px(30));
        //圆角半径
        roundRectRaidus = typedArray.getDimension(3, dp2px(17));
        //边框
        mStrokeWidth = typedArray.getDimension(2, dp2px(2));
        //每一个item的高度
        height = (int) typedArray.getDimension(0, dp2px(50));
        typedArray.recycle();

        //设置宽高
        width = (int) (mPwdLength * height + dp2px(20) * (mPwdLength - 1));
        itemHeight = height;
        // Boxes are square, with each side equal to the height.
        itemWidth = itemHeight;

        init();
    }

    /**
     * 初始化
     */
    private void init() {
        //设置View可以得到焦点
        setFocusable(true);
        setFocusableInTouchMode(true);
        //能够在手机触屏状态中进行焦点获取
        requestFocus();

        //输入法管理
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        mPaint_bg_solid = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint_bg_solid.setColor(color_item_bg_solid);
        mPaint_bg_solid.setStyle(Paint.Style.FILL_AND_STROKE);
        // FILL_AND_STROKE with the same stroke width makes the fill cover the same area as the
        // outline drawn over it.
        mPaint_bg_solid.setStrokeWidth(mStrokeWidth);

        mPaint_bg_stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint_bg_stroke.setColor(color_item_bg_stroke_ok);
        mPaint_bg_stroke.setStyle(Paint.Style.STROKE);
        mPaint_bg_stroke.setStrokeWidth(mStrokeWidth);

        //关闭硬件加速
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        mPasswords = new ArrayList<>();

        mRectF = new RectF();

        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextSize(textSize);
        mTextPaint.setColor(color_item_text_ok);

        textRect = new Rect();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The parent's measure specs are ignored, so wrap or match constraints have no effect on
        // the size.
        setMeasuredDimension(width + getPaddingLeft() + getPaddingRight(),
                height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.d(TAG, "onDraw: ");
        // True only when every box holds a digit. Because the error colors need both this and
        // isErr, a partial entry always draws in the normal colors.
        boolean err = mPasswords.size() == mPwdLength;
        if (err && isErr) {
            //密码位数正确，但是密码不正确
            mPaint_bg_stroke.setColor(color_item_bg_stroke_err);
            mTextPaint.setColor(color_item_text_err);
        } else {
            mPaint_bg_stroke.setColor(color_item_bg_stroke_ok);
            mTextPaint.setColor(color_item_text_ok);
        }
        for (int i = 0; i < mPwdLength; i++) {
            //平移到需要开始绘制的位置
            mRectF.left = i * (itemWidth + dp2px(20)) + getPaddingLeft() + mStrokeWidth / 2;
            mRectF.top = getPaddingTop() + mStrokeWidth / 2;
            mRectF.right = mRectF.left + itemWidth - mStrokeWidth;
            mRectF.bottom = mRectF.top + itemHeight - mStrokeWidth;
            //画方块
            canvas.drawRoundRect(mRectF, roundRectRaidus, roundRectRaidus, mPaint_bg_solid);
            // Only filled boxes get the colored outline; empty boxes show the solid fill alone.
            if (i < mPasswords.size()) {
                canvas.drawRoundRect(mRectF, roundRectRaidus, roundRectRaidus, mPaint_bg_stroke);
            }
        }
        for (int i = 0; i < mPasswords.size(); i++) {
            String password = mPasswords.get(i);
            // Cleared before measuring, so each digit's bounds come only from its own glyph.
            textRect.setEmpty();
            mTextPaint.getTextBounds(password, 0, password.length(), textRect);

            //按数字调整水平偏移，使数字看上去居中
            int offsetNum = 0;
            // Per-glyph horizontal nudge: "1" moves left by half its bound width, "2" is not
            // moved, and other digits move left by a sixth of their width.
            if (TextUtils.equals("1", password)) {
                offsetNum = textRect.width() / 2;
            } else if (TextUtils.equals("2", password)) {
                offsetNum = 0;
            } else {
                offsetNum = textRect.width() / 6;
            }

            // x is box start + (itemWidth - textWidth)/2 - offset. The y baseline sits at
            // (itemHeight + textHeight)/2 below the top padding; for example, itemHeight 150 and
            // text height 60 put it at 105.
            float textCenterX = getPaddingLeft() + i * (itemWidth + dp2px(20))
                    + ((itemWidth - textRect.width()) / 2f) - offsetNum;
            float textCenterY = getPaddingTop() + (itemHeight + textRect.height()) / 2f;
            canvas.drawText(password, textCenterX, textCenterY, mTextPaint);
        }
    }

    private float dp2px(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.d(TAG, "onTouchEvent: ");
                showInput();
                break;
        }

        // Only ACTION_DOWN is acted on; the event is still passed to the default handling.
        return super.onTouchEvent(event);
    }

    /**
     * Each call focuses the view, forces the keyboard open, and discards the digits and the error
     * state, so every tap starts a fresh entry.
     */
    public void showInput() {
        requestFocus();
        //显示输入法
        inputMethodManager.showSoftInput(this, InputMethodManager.SHOW_FORCED);
        //清空
        mPasswords.clear();
        isErr = false;
        invalidate();
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        //设置输出类型（这里设置为数字类型）
        outAttrs.inputType = InputType.TYPE_CLASS_NUMBER;
        //输入法右下角按钮设置为完成
        outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE;
        // fullEditor is false, so the connection keeps no editable text of its own; typed keys
        // arrive as key events in dispatchKeyEvent.
        return new BaseInputConnection(this, false);
    }

    //自定义的软键盘事件监听
    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        int keyCode = event.getKeyCode();

        // Key-up events and shifted keys return false without being handled, so each key acts
        // once, on key-down.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        } else if (event.isShiftPressed()) {
            return false;
        }
        //这里的0-9，建议直接使用封装好的常量，否者api有变化的话可能对不上
        if ((keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9)) {//数字0-9
            if (this.mPasswords.size() < mPwdLength) {//这里是控制输入的位数
                Log.d(TAG, "onKey: add");
                // KEYCODE_0 is 7, and KEYCODE_0 to KEYCODE_9 are consecutive, so keyCode - 7 gives
                // the digit: KEYCODE_5 (12) becomes "5". confirmFinshed runs right after the add,
                // so the callback fires on the keystroke that fills the last box. Digits typed
                // after that are consumed but ignored.
                this.mPasswords.add(String.valueOf(keyCode - 7));//keyCode减7得到对应的数字
                confirmFinshed();
                invalidate();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DEL) {//削除键
            if (this.mPasswords.size() > 0) {
                Log.d(TAG, "onKey: delete");
                // Removes the last digit; on an empty list the key is still consumed and nothing
                // changes.
                this.mPasswords.remove(this.mPasswords.size() - 1);
                invalidate();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_ENTER) {//回车键

            // Fires the completion only when all boxes are filled, and fires it again for the same
            // digits on each further Enter.
            confirmFinshed();
            return true;
        }
        // Other keys fall through to the default dispatch.
        return super.dispatchKeyEvent(event);
    }

    /**
     * 获取最终输入的值
     *
     * @return 输入的值
     */
    private String getPwd() {
        // Joins the digits in input order, for example ["1","2","3","4"] becomes "1234".
        StringBuilder sb = new StringBuilder();
        for (String password : mPasswords) {
            sb.append(password);
        }
        return sb.toString();
    }

    /**
     * 判断是否已经输入完毕，输入完毕时隐藏输入法并回调
     */
    private void confirmFinshed() {
        if (mPasswords.size() == mPwdLength) {
            // The keyboard is hidden before the callback runs, so the callback sees it already
            // closed.
            inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
            if (onInputFinished != null) {
                onInputFinished.onFinished(getPwd());
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        //View移除时隐藏输入法
        inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
    }
}
