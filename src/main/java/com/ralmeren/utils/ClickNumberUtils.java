/*
 * Counts clicks, plays a click sound on each one, and one second after a click reports the running
 * count to the callback, then resets it to 0. click() and the delayed check hold the same lock, so
 * an increment cannot slip in between the report and the reset.
 */
package com.ralmeren.utils;

import com.elvatra.mvpframework.X;
import com.renvaren.base.utils.AppThreadUtils;
import com.renvaren.base.utils.listener.RunnablePack;
import com.renvaren.base.utils.log.YLog;

public class ClickNumberUtils {

    private Object lock = new Object();

    private int clickNum;

    private RunnablePack runnablePack;

    private RunnablePack runnablePack_check = new RunnablePack() {
        @Override
        public void work() {

            synchronized (lock) {
                YLog.e("连续点击次数:" + clickNum);
                if (runnablePack != null) {
                    runnablePack.run(clickNum);
                }
                clickNum = 0;
            }

        }
    };

    public ClickNumberUtils(RunnablePack runnablePack) {

        this.runnablePack = runnablePack;
    }

    public void click() {
        synchronized (lock) {
            clickNum++;
            AppThreadUtils.getInstance().runOnUiThread(runnablePack_check, 1000);
            MusicPlayUtils.onClick(X.app());
        }
    }
}
