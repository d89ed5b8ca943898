/*
 * Wraps a TimeSelectView in a dialog pinned to the bottom of the screen, at full screen width and
 * 30% of screen height. Each constructor runs init, which inflates the views and wires the
 * buttons, and then initData, which sets the year range around the current year. That order is
 * required because initData uses the views init finds. The setters forward the type, unit labels
 * and initial time to the view. Confirm passes getSelectTime().getTime() to the listener without
 * closing the dialog, while cancel dismisses it.
 */
package com.renvaren.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.elvatra.mvpframework.R;
import com.renvaren.base.utils.YScreenUtils;

import java.util.Calendar;

/**
 * 时间选择dialog
 */
public class TimeSelectDialog extends Dialog{
    private Context context;

    private TimeSelectView timeView;
    private TextView textCancel;
    private TextView textSure;
    private TextView textTitle;

    private int minYear;
    private int maxYear;

    private TimeSelectListener listener;

    public TimeSelectDialog(Context context) {
        super(context, R.style.Theme_Dialog);
        this.context = context;
        init();
        // Default range: 60 years before the current year to 80 years after, so a current year Y
        // gives Y-60 through Y+80.
        initData(60,80);
    }

    public TimeSelectDialog(Context context, int yearBefor, int yearAfter){
        super(context, R.style.Theme_Dialog);
        this.context = context;
        init();
        initData(yearBefor,yearAfter);
    }

    private void init() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_time_select_layout2, null);
        setContentView(contentView);
        Window mWindow = this.getWindow();
        mWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        // Height is 30% of the height YScreenUtils reports; for example, 2000 gives 600.
        lp.height = (int) (YScreenUtils.getScreenHeight(context) * 0.3);
        lp.width = YScreenUtils.getScreenWidth(context);
        mWindow.setAttributes(lp);

        timeView = (TimeSelectView) contentView.findViewById(R.id.text_time_select);
        textCancel = (TextView) contentView.findViewById(R.id.text_cancel);
        textSure = (TextView) contentView.findViewById(R.id.text_sure);
        textTitle = (TextView) contentView.findViewById(R.id.text_title);

        textCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        textSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm does not dismiss the dialog; with no listener set, the tap does nothing.
                if (listener != null){
                    listener.select(timeView.getSelectTime().getTime());
                }
            }
        });


    }

    private void initData(int yearBefor, int yearAfter) {
        Calendar c = Calendar.getInstance();
        int currentYear = c.get(Calendar.YEAR);
        // The bounds come from the device's current year at construction time and are not
        // recalculated later.
        minYear = currentYear - yearBefor;
        maxYear = currentYear + yearAfter;
        timeView.setMinYear(minYear);
        timeView.setMaxYear(maxYear);
        textTitle.setText(R.string.select_date);

        // Starts as type 3 with year, month and day unit labels; setType later replaces these
        // labels.
        timeView.setType(3);
        timeView.setRemind("年","月","日",":","");
    }

    public void setTextTitle(String title) {
        textTitle.setText(title);
    }

    public void setType(int type) {
        timeView.setType(type);
        // Only type 1 keeps the year, month and day labels. Any other type blanks them and keeps
        // only the fourth label, ":".
        if (type == 1){
            timeView.setRemind("年","月","日",":","");
        }else {
            timeView.setRemind("","","",":","");
        }
    }

    public void setText(String unitYear, String unitMonth, String unitDay, String unitHour, String unitMinute) {
        timeView.setRemind(unitYear,unitMonth,unitDay,unitHour,unitMinute);
    }

    public void setTime(int year, int month, int day){
        // Hour and minute are set to 0.
        timeView.setTime(year, month, day, 0, 0);
    }

    public void setTime(int year, int month, int day, int hour, int minute){
        timeView.setTime(year, month, day, hour, minute);
    }

    public void setListener(TimeSelectListener listener) {
        this.listener = listener;
    }

    public void setCurrentTime(int year, int month, int day){
        timeView.setTime1(year, month, day);
    }

    public interface TimeSelectListener{
        void select(long time);
    }
}
