/*
 * Builds a date-and-time picker from five NumberPicker wheels inflated from a layout, seeds them
 * with the current time, and keeps a cached integer per wheel that getSelectTime packs into a
 * DataTimeEntity with epoch millis. Each constructor runs initView before initData, because
 * initData configures the pickers that initView looks up. initData ends by attaching listeners
 * that keep the day wheel's range matched to the chosen year and month. setType hides wheels by a
 * numeric mode, and setRemind fills the unit labels, blanking the hour and minute labels for modes
 * 2 to 4. The programmatic setters read values back from the wheels, so the caches hold any
 * clamped value.
 */
package com.renvaren.base.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.elvatra.mvpframework.R;

import java.lang.reflect.Field;
import java.util.Calendar;

/**
 * 描述：时间选择器
 */
public class TimeSelectView extends LinearLayout {
    private View rootView;//显示view
    private NumberPicker year;//选择年份值
    private NumberPicker monty;//选择月份值
    private NumberPicker day;//选择天
    private NumberPicker hour;//选择时
    private NumberPicker minute;//选择分
    private LinearLayout yearLayout;
    private LinearLayout montyLayout;
    private LinearLayout day_layout;
    private LinearLayout hour_layout;
    private LinearLayout minute_layout;
    private TextView text_year;
    private TextView text_monty;
    private TextView text_day;
    private TextView text_hour;
    private TextView text_minute;
    /**
     * Year wheel bounds, applied by initData and changed later by setMinYear and setMaxYear; a
     * current year outside them is clamped by NumberPicker.setValue.
     */
    private int minYear = 1900;
    private int maxYear = 3000;
    private int type = 1;//1 年月日时分    2年月日时   3 年月日    4年月      5 时分
    private Context mContext;

    /**
     * Cached picker values, 1-based month, read by getSelectTime; the value-change listeners and
     * the setters update them.
     */
    private int yearInt;
    private int montyInt;
    private int dayInt;
    private int hourInt;
    private int minuteInt;

    public TimeSelectView(Context context) {
        super(context);
        // initView must run first: initData sets ranges on the pickers that initView looks up, and
        // would hit null fields otherwise.
        initView();
        initData();
    }

    public TimeSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        initData();
    }

    public TimeSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        initData();
    }

    private void initView() {
        mContext = getContext();
        // Inflating with this view as root attaches the layout's views as children of this
        // LinearLayout, so the findViewById calls below search that inflated tree.
        rootView = inflate(mContext, R.layout.time_select_layout2, this);
        year = rootView.findViewById(R.id.year);
        monty = rootView.findViewById(R.id.monty);
        day = rootView.findViewById(R.id.day);
        hour = rootView.findViewById(R.id.hour);
        minute = rootView.findViewById(R.id.minute);
        text_year = rootView.findViewById(R.id.text_year);
        text_monty = rootView.findViewById(R.id.text_monty);
        text_day = rootView.findViewById(R.id.text_day);
        text_hour = rootView.findViewById(R.id.text_hour);
        text_minute = rootView.findViewById(R.id.text_minute);

        yearLayout = rootView.findViewById(R.id.year_layout);
        montyLayout = rootView.findViewById(R.id.monty_layout);
        day_layout = rootView.findViewById(R.id.day_layout);
        hour_layout = rootView.findViewById(R.id.hour_layout);
        minute_layout = rootView.findViewById(R.id.minute_layout);
        // Hides each wheel's divider and recolors its numbers, once per picker at construction.
        setNumberPickerDividerColor(mContext, year);
        setNumberPickerDividerColor(mContext, monty);
        setNumberPickerDividerColor(mContext, day);
        setNumberPickerDividerColor(mContext, hour);
        setNumberPickerDividerColor(mContext, minute);
    }

    /**
     * 初始化年月日时分
     */
    private void initData() {
        Calendar calendar = Calendar.getInstance();
        yearInt = calendar.get(Calendar.YEAR);
        // Calendar months are 0-based, so one is added to keep the month cache and the month wheel
        // 1-based, e.g. MONTH 0 becomes 1 for January.
        montyInt = calendar.get(Calendar.MONTH) + 1;
        dayInt = calendar.get(Calendar.DAY_OF_MONTH);
        hourInt = calendar.get(Calendar.HOUR_OF_DAY);
        minuteInt = calendar.get(Calendar.MINUTE);

        year.setMinValue(minYear);
        year.setMaxValue(maxYear);
        year.setValue(yearInt);

        monty.setMinValue(1);
        monty.setMaxValue(12);
        monty.setValue(montyInt);

        day.setMinValue(1);
        // The day maximum is set before setValue because NumberPicker clamps setValue to its
        // current range, so today's day might otherwise not fit.
        day.setMaxValue(getDay(yearInt, montyInt));
        day.setValue(dayInt);


        hour.setMinValue(0);
        hour.setMaxValue(23);
        hour.setValue(hourInt);

        minute.setMinValue(0);
        minute.setMaxValue(59);
        minute.setValue(minuteInt);
        // setValue does not fire OnValueChangeListener, so the caches above were filled directly
        // and the listeners only track later user scrolling.
        setTime();
    }

    private void setTime() {
        // Year and month listeners both recompute the day maximum, since February's length depends
        // on the year; e.g. moving from 2024 to 2023 with Feb 29 selected lowers the maximum to 28
        // and the selected day to 28.
        year.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                yearInt = newVal;
                day.setMaxValue(getDay(yearInt, montyInt));
                // 最大天数变小时，选中的天会被截断
                dayInt = day.getValue();
            }
        });

        monty.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                montyInt = newVal;
                day.setMaxValue(getDay(yearInt, montyInt));
                // 最大天数变小时，选中的天会被截断
                dayInt = day.getValue();
            }
        });

        // Day, hour and minute listeners only mirror the wheel value into their cache; they affect
        // no other wheel.
        day.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                dayInt = newVal;
            }
        });

        hour.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                hourInt = newVal;
            }
        });

        minute.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                minuteInt = newVal;
            }
        });
    }

    /**
     * 通过反射隐藏分割线并修改字体颜色
     */
    private void setNumberPickerDividerColor(Context context, NumberPicker numberPicker) {
        NumberPicker picker = numberPicker;
        // Fields are looked up by name among NumberPicker's own declared fields; if no name
        // matches, the loop ends without any change.
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    //设置分割线的颜色值
                    ColorDrawable colorDrawable = new ColorDrawable(context.getResources().getColor(android.R.color.transparent));
                    // Replacing the private divider drawable with a transparent one hides the
                    // selection lines; any failure is only printed.
                    pf.set(picker, colorDrawable);
                } catch (IllegalArgumentException e) {

                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {

                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }

        Field[] pickerFields1 = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields1) {
            // The divider height field is written as the int 1; any failure is only printed and
            // the loop stops at the first match.
            if (pf.getName().equals("mSelectionDividerHeight")) {
                pf.setAccessible(true);
                try {
                    //设置分割线的高度
                    pf.set(picker, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }

        }
        int count = picker.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = picker.getChildAt(i);
            // Only the EditText child, the wheel's centre input, gets its text recolored, while
            // the selector paint colors the other numbers drawn on the wheel, so both are changed
            // for a uniform color.
            if (child instanceof EditText) {
                try {
                    // A missing or inaccessible mSelectorWheelPaint field throws here and is
                    // swallowed by the empty catch below, leaving both colors unchanged.
                    Field selectorWheelPaintField = picker.getClass().getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    try {
                        ((Paint) selectorWheelPaintField.get(picker)).setColor(getResources().getColor(R.color.color_33));// 修改滚轮字体颜色
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    ((EditText) child).setTextColor(getResources().getColor(R.color.color_33));// 修改字体颜色
                    picker.invalidate();//刷新界面
                } catch (Exception e) {

                }
            }
        }


    }

    /**
     * Returns the day count for a 1-based month: 31 for the seven long months, 28 or 29 for
     * February, and 30 for every other value, including out-of-range months such as 0 or 13; e.g.
     * getDay(2023, 4) gives 30.
     */
    public int getDay(int year, int monty) {
        int day = 30;
        if (monty == 1 || monty == 3 || monty == 5 || monty == 7 || monty == 8 || monty == 10 || monty == 12) {
            day = 31;
        } else {
            if (monty == 2) {
                day = 28;
                // February gets 29 in leap years, e.g. 2024 gives 29 while 2023 and 1900 give 28.
                if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
                    day = 29;
                }
            }
        }
        return day;
    }

    /**
     * 设置最小数值
     *
     * @param minYear
     */
    public void setMinYear(int minYear) {
        this.minYear = minYear;
        // Raising the minimum can clamp the selected year upward, so the year cache is re-read and
        // the day range recomputed for the possibly new year.
        year.setMinValue(minYear);
        yearInt = year.getValue();
        day.setMaxValue(getDay(yearInt, montyInt));
        dayInt = day.getValue();
    }

    /**
     * 设置最大年限
     *
     * @param maxYear
     */
    public void setMaxYear(int maxYear) {
        this.maxYear = maxYear;
        year.setMaxValue(maxYear);
    }

    /**
     * 设置显示类型
     *
     * @param type
     */
    public void setType(int type) {
        this.type = type;
        // Visibility follows the new type at once; setRemind reads the same field, so calling it
        // after setType keeps the labels in step with the hidden wheels.
        getShow();
    }

    /**
     * 根据类型设置显示
     */
    private void getShow() {
        // Type codes follow the type field: 2 hides the minute wheel, 3 also hides the hour group,
        // 4 also hides the day group, and 5 hides year, month and day to leave hour and minute;
        // other values change nothing. Each branch sets only the views it names, so views hidden
        // by an earlier call stay as they were unless the new branch names them.
        if (type == 1) {
            minute_layout.setVisibility(VISIBLE);
            minute.setVisibility(VISIBLE);
            hour_layout.setVisibility(VISIBLE);
            minute_layout.setVisibility(VISIBLE);
        } else if (type == 2) {
            minute_layout.setVisibility(GONE);
            minute.setVisibility(GONE);
            hour_layout.setVisibility(VISIBLE);
            minute_layout.setVisibility(VISIBLE);
            // Blanking the label keeps the unit text of a hidden wheel from showing.
            text_minute.setText("");
        } else if (type == 3) {
            minute_layout.setVisibility(GONE);
            minute.setVisibility(GONE);
            hour_layout.setVisibility(GONE);
            minute_layout.setVisibility(GONE);
            text_minute.setText("");
            text_hour.setText("");
        } else if (type == 4) {
            minute_layout.setVisibility(GONE);
            minute.setVisibility(GONE);
            hour_layout.setVisibility(GONE);
            minute_layout.setVisibility(GONE);
            text_minute.setText("");
            text_hour.setText("");
            text_hour.setVisibility(GONE);
            day_layout.setVisibility(GONE);
            day.setVisibility(GONE);
            text_day.setText("");
            text_day.setVisibility(GONE);
        } else if (type == 5) {
            yearLayout.setVisibility(GONE);
            montyLayout.setVisibility(GONE);
            day_layout.setVisibility(GONE);
            minute_layout.setVisibility(VISIBLE);
            minute.setVisibility(VISIBLE);
            hour_layout.setVisibility(VISIBLE);
            minute_layout.setVisibility(VISIBLE);
        }
    }

    /**
     * 设置显示提示
     *
     * @param yearText
     * @param montyText
     * @param dayText
     * @param hourText
     * @param minuteText
     */
    public void setRemind(String yearText, String montyText, String dayText, String hourText, String minuteText) {
        text_year.setText(yearText);
        text_monty.setText(montyText);
        text_day.setText(dayText);
        // Modes 2 to 4 blank both the hour and minute labels whatever text is passed; e.g. type 3
        // with a non-empty hourText still leaves text_hour empty.
        if (type == 4 || type == 3 || type == 2) {
            text_hour.setText("");
        } else {
            text_hour.setText(hourText);
        }
        if (type == 4 || type == 3 || type == 2) {
            text_minute.setText("");
        } else {
            text_minute.setText(minuteText);
        }
    }

    /**
     * Sets year, 1-based month and day without touching hour and minute; each wheel clamps
     * out-of-range values, and the caches are read back from the wheels rather than copied from
     * the arguments so they match what is shown.
     */
    public void setTime1(int year, int monty, int day) {
        this.year.setValue(year);
        this.monty.setValue(monty);
        this.day.setValue(day);
        yearInt = this.year.getValue();
        montyInt = this.monty.getValue();
        dayInt = this.day.getValue();
    }

    /**
     * Same as setTime1 plus hour (0 to 23) and minute (0 to 59); out-of-range values are clamped
     * by the wheels before the caches are read back.
     */
    public void setTime(int year, int monty, int day, int hour, int minute) {
        this.year.setValue(year);
        this.monty.setValue(monty);
        this.day.setValue(day);
        this.hour.setValue(hour);
        this.minute.setValue(minute);
        yearInt = this.year.getValue();
        montyInt = this.monty.getValue();
        dayInt = this.day.getValue();
        hourInt = this.hour.getValue();
        minuteInt = this.minute.getValue();
    }

    public DataTimeEntity getSelectTime() {
        DataTimeEntity dataTimeEntity = new DataTimeEntity();
        dataTimeEntity.setYear(yearInt);
        // The entity's month is 0-based like Calendar.MONTH, e.g. March (cache 3) is stored as 2.
        dataTimeEntity.setMonty(montyInt - 1);
        dataTimeEntity.setDay(dayInt);
        dataTimeEntity.setHour(hourInt);
        dataTimeEntity.setMinute(minuteInt);
        // Calendar.getInstance starts at the current moment and set leaves seconds and
        // milliseconds untouched, so those carry over into the returned millis.
        Calendar c = Calendar.getInstance();
        c.set(yearInt, montyInt - 1, dayInt, hourInt, minuteInt);
        dataTimeEntity.setTime(c.getTimeInMillis());
        return dataTimeEntity;
    }


    /**
     * Plain holder filled by getSelectTime: time is epoch milliseconds for the chosen fields read
     * in the default time zone, month is 0-based, and the other fields are as shown on the wheels.
     */
    public static class DataTimeEntity {
        private long time;
        private int year;
        private int monty;
        private int day;
        private int hour;
        private int minute;

        public void setTime(long time) {
            this.time = time;
        }

        public long getTime() {
            return time;
        }

        public int getYear() {
            return year;
        }

        public void setYear(int year) {
            this.year = year;
        }

        public int getMonty() {
            return monty;
        }

        public void setMonty(int monty) {
            this.monty = monty;
        }

        public int getDay() {
            return day;
        }

        public void setDay(int day) {
            this.day = day;
        }

        public int getHour() {
            return hour;
        }

        public void setHour(int hour) {
            this.hour = hour;
        }

        public int getMinute() {
            return minute;
        }

        public void setMinute(int minute) {
            this.minute = minute;
        }
    }

}
