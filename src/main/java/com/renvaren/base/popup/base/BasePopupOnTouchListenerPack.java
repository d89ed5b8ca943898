/*
 * Turns the raw touch stream of a popup into taps, double taps and four-way swipes. It records
 * where and when the finger went down and came up, and classifies the gesture on release. On
 * press, and on each move while it is still false, it checks whether every scrollable view under
 * the press point is scrolled to its top, so a downward swipe counts only once nested content
 * cannot scroll further up. A tap is held back for a second so that a second tap can turn it into
 * a double tap. The public hook methods only log, and a subclass overrides them to act.
 */
package com.renvaren.base.popup.base;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.renvaren.base.utils.AppThreadUtils;
import com.renvaren.base.utils.YScreenUtils;
import com.renvaren.base.utils.listener.RunnablePack;
import com.renvaren.base.utils.log.YLog;
import com.renvaren.base.utils.view.MoveViewUtils;
import com.renvaren.base.view.yRecyclerView.YRecyclerView;

import java.util.List;

public class BasePopupOnTouchListenerPack implements View.OnTouchListener {

    private Context context;
    private View rootView;
    /**
     * 上滑下滑的距离
     */
    protected float FLIP_DISTANCE_VERTICAL;
    /**
     * 左滑右滑的距离
     */
    protected float FLIP_DISTANCE_HORIZONTAL;

    /**
     * True when no scrollable view under the press point can scroll up; down() recomputes it, and
     * checkSub() reads it to allow onMoveDown().
     */
    private boolean isTop;
    /**
     * Time of the previous lone tap, or 0 when none is pending; a second tap within 1000 ms of it
     * becomes a double tap.
     */
    private long time_last;
    private long time_down;
    private long time_up;
    private float x_down;
    private float y_down;
    private float x_up;
    private float y_up;

    /**
     * Fires the delayed single click at the last release point and clears time_last, so the next
     * tap starts a new pair.
     */
    private RunnablePack runnablePack = new RunnablePack() {
        @Override
        public void work() {
            time_last = 0;
            onClick(x_up, y_up);
        }
    };
    private int touchSlop;

    /**
     * A vertical swipe must cover a fifth of the screen height and a horizontal one half its
     * width, e.g. 384 px and 540 px on a 1080x1920 screen.
     */
    public BasePopupOnTouchListenerPack(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        FLIP_DISTANCE_VERTICAL = YScreenUtils.getScreenHeight(context) / 5;
        FLIP_DISTANCE_HORIZONTAL = YScreenUtils.getScreenWidth(context) / 2;
    }

    public BasePopupOnTouchListenerPack(Context context, View rootView, int FLIP_DISTANCE_VERTICAL, int FLIP_DISTANCE_HORIZONTAL) {
        this.context = context;
        this.rootView = rootView;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.FLIP_DISTANCE_VERTICAL = FLIP_DISTANCE_VERTICAL;
        this.FLIP_DISTANCE_HORIZONTAL = FLIP_DISTANCE_HORIZONTAL;
    }

    /**
     * Raw screen coordinates let positions be compared with views anywhere in the hierarchy; the
     * method always returns true.
     */
    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            time_down = System.currentTimeMillis();
            x_down = ev.getRawX();
            y_down = ev.getRawY();
            down();
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            time_up = System.currentTimeMillis();
            x_up = ev.getRawX();
            y_up = ev.getRawY();
            checkSub();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // While content under the finger can still scroll up, the check is repeated on each
            // move, still against the original press point.
            if (!isTop) {
                down();
                // Once the content has reached its top, the swipe restarts from here, so only the
                // distance moved after scrolling ended counts toward a downward swipe.
                if (isTop) {
                    x_down = ev.getRawX();
                    y_down = ev.getRawY();
                }
            }
        }
        return true;
    }

    /**
     * 判断按下位置的可滚动控件是否都已处于顶部
     */
    private void down() {
        isTop = true;
        // Runs once; each break leaves early as soon as one view rules out the top state.
        do {
            if (!isTop(rootView, ScrollView.class)) {
                isTop = false;
                break;
            } else if (!isTop(rootView, NestedScrollView.class)) {
                isTop = false;
                break;
            } else if (!isTop(rootView, WebView.class)) {
                isTop = false;
                break;
            } else if (!isTop(rootView, EditText.class)) {
                isTop = false;
                break;
            }

            // A recycler view under the press point counts as at top only when its first fully
            // visible item position is 0 or -1 (no item fully visible); its layout manager must be
            // a LinearLayoutManager or the cast throws.
            List<YRecyclerView> yRecyclerViews = MoveViewUtils.getAllChildViews(rootView, YRecyclerView.class);
            for (YRecyclerView yRecyclerView : yRecyclerViews) {
                if (MoveViewUtils.isTouchPointInView(yRecyclerView, (int) (x_down), (int) (y_down), false)) {
                    if (checkRecyclerView()) {
                        LinearLayoutManager manager = (LinearLayoutManager) yRecyclerView.getRecyclerView().getLayoutManager();
                        if (manager.findFirstCompletelyVisibleItemPosition() > 0) {
                            isTop = false;
                            break;
                        }
                    } else {
                        isTop = false;
                        break;
                    }
                }
            }
            if (!isTop) {
                break;
            }
            // Any ListView under the press point clears isTop, whatever its scroll position.
            List<ListView> listViews = MoveViewUtils.getAllChildViews(rootView, ListView.class);
            for (ListView listView : listViews) {
                if (MoveViewUtils.isTouchPointInView(listView, (int) (x_down), (int) (y_down), false)) {
                    isTop = false;
                    break;
                }
            }
        } while (false);
    }

    /**
     * Collects every view of the given class inside rootView and tests them against the press
     * point.
     */
    private <T extends View> boolean isTop(View view, Class<T> aClass) {
        List<T> views = MoveViewUtils.getAllChildViews(rootView, aClass);
        return isTop(views);
    }

    /**
     * False if any view containing the press point can still scroll up (canScrollVertically(-1));
     * true for an empty list.
     */
    private <T extends View> boolean isTop(List<T> views) {
        for (T view : views) {
            if (MoveViewUtils.isTouchPointInView(view, (int) (x_down), (int) (y_down), false)) {
                if (view.canScrollVertically(-1)) {
                    return false;
                }
            }
        }
        return true;
    }

    private void checkSub() {

        float x1 = x_down;
        float y1 = y_down;
        float x2 = x_up;
        float y2 = y_up;
        /**
         * 超过3秒就不算了
         */
        if ((time_up - time_down) > 3000) {
            return;
        }
        // A tap needs both axes within the system touch slop and a press under 500 ms; e.g. a 5 px
        // move in 300 ms with a 16 px slop is a tap, while the same move held 700 ms reports
        // nothing.
        if (Math.abs(x1 - x2) <= touchSlop &&
                Math.abs(y1 - y2) <= touchSlop) {
            long i = time_up - time_down;
            if (i < 500) {
                onClickSub(x2, y2);
            }
        } else if (Math.abs(x1 - x2) < Math.abs(y1 - y2)) {
            // Y轴
            if (Math.abs(y1 - y2) > FLIP_DISTANCE_VERTICAL) {
                // The larger axis decides the direction; y1 - y2 > 0 means the finger moved up,
                // e.g. press at y 1000 and release at 500 against a 384 px threshold gives
                // onMoveUp().
                if (y1 - y2 > 0) {
                    onMoveUp();
                } else {
                    // A downward swipe is dropped unless the content under the finger was already
                    // at its top.
                    if (isTop) {
                        onMoveDown();
                    }
                }
            } else {
                YLog.e("未知滑动:x:" + (x1 - x2) + ",y:" + (y1 - y2) + " " + x_up + " " + y_up);
            }
        } else if (Math.abs(x1 - x2) > FLIP_DISTANCE_HORIZONTAL) {
            // X轴
            if (x1 - x2 > 0) {
                // Reached when horizontal movement is at least the vertical and exceeds
                // FLIP_DISTANCE_HORIZONTAL; x1 - x2 > 0 means a leftward swipe.
                onMoveLeft();
            } else {
                onMoveRight();
            }
        } else {
            YLog.e("未知滑动:x:" + (x1 - x2) + ",y:" + (y1 - y2) + " " + x_up + " " + y_up);
        }
    }

    private void onClickSub(float x2, float y2) {
        // Cancels the pending single click, so a tap pair never also reports a single click.
        AppThreadUtils.getInstance().removeOnUiThread(runnablePack);
        if (System.currentTimeMillis() - time_last < 1000L) {
            time_last = 0;
            onDoubleClick(x2, y2);
        } else {
            time_last = System.currentTimeMillis();
            // The first tap is reported only after 1000 ms pass with no second tap.
            AppThreadUtils.getInstance().runOnUiThread(runnablePack, 1000);
        }
    }

    /**
     * 单击
     *
     * @param x_up 屏幕触摸坐标X轴
     * @param y_up 屏幕触摸坐标Y轴
     */
    public void onClick(float x_up, float y_up) {
        YLog.e("点击:" + x_up + " " + y_up);
    }

    /**
     * 双击
     *
     * @param x_up 屏幕触摸坐标X轴
     * @param y_up 屏幕触摸坐标Y轴
     */
    public void onDoubleClick(float x_up, float y_up) {
        YLog.e("点击:" + x_up + " " + y_up);
    }

    /**
     * 向上滑动
     */
    public void onMoveUp() {
        YLog.e("向上滑动");
    }

    /**
     * 向下滑动
     */
    public void onMoveDown() {
        YLog.e("向下滑动");
    }

    /**
     * 向左滑动
     */
    public void onMoveLeft() {
        YLog.e("向左滑动");
    }

    /**
     * 向右滑动
     */
    public void onMoveRight() {
        YLog.e("向右滑动");
    }

    /**
     * 是否判断 ListView
     */
    protected boolean checkListView() {
        return true;
    }

    /**
     * 是否判断 RecyclerView
     */
    protected boolean checkRecyclerView() {
        return true;
    }
}
