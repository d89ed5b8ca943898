/*
 * Shows a mic activity image while volume reports at or above 30 keep arriving, and hides it 500
 * ms after the last such report if the latest stored value is below 30.
 */
package com.ralmeren.ui.main.chanel;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.ralmeren.R;

public class VolumnView extends AppCompatImageView {

    /**
     * Latest reported level, read by the handler when its delay ends.
     */
    private int volumn;

    private int[] volumnRes = new int[]{R.mipmap.icon_mic_p1, R.mipmap.icon_mic_p2};

    public VolumnView(Context context) {
        super(context);
    }

    public VolumnView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VolumnView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setVolumn(int volumn) {
        this.volumn = volumn;
        // Values below 30 only update the stored level; they neither show the view nor restart the
        // timer.
        if (volumn >= 30) {
            setImageResource(volumnRes[1]);
            setVisibility(View.VISIBLE);
            // Dropping the pending message makes each loud report push the hide check back by
            // another 500 ms.
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 500);
        }
    }

    // Hides the indicator once the volume has stayed low for the delay
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // If the level is still 30 or more when the delay ends, the view stays visible and no
            // new check is scheduled until the next loud report.
            if (volumn < 30) {
                try {
                    setVisibility(View.GONE);
                } catch (Exception e) {

                }
            }
        }
    };
}
