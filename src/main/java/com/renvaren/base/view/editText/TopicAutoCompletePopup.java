/*
 * Shows topic suggestions as rows in a non-focusable popup window placed just under the edit
 * text's cursor line. The owner calls showSelect, then setData with results, and uses getNewTaskId
 * with setData(list, taskId) so only the answer to the newest query is shown. A tapped row goes to
 * Listener.callBack and the popup then closes. While shown, a SoftKeyBoardListener on the root
 * view closes the popup when its callback reports false, and it is destroyed on dismiss.
 */
package com.renvaren.base.view.editText;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvatra.mvpframework.R;
import com.renvaren.base.popup.base.BasePopupWindow;
import com.renvaren.base.utils.EmptyUtils;
import com.renvaren.base.utils.listener.SoftKeyBoardListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题自动提示搜索Popup
 */
public class TopicAutoCompletePopup extends BasePopupWindow implements View.OnClickListener {

    private View rootView;
    protected LinearLayout llItems;
    /**
     * Rows currently shown, at most 20, rebuilt by each setData(list) call.
     */
    private List<TopicEditText.TopicEntity> list = new ArrayList<>();
    private Listener listener;
    /**
     * Replaced on each showSelect and destroyed by the dismiss listener.
     */
    private SoftKeyBoardListener softKeyBoardListener;
    /**
     * Id of the newest query; it starts at 0, so the first getNewTaskId() returns 1.
     */
    private int taskId;

    public interface Listener {
        void callBack(TopicEditText.TopicEntity users);
    }

    public TopicAutoCompletePopup(Context context, Listener listener) {
        this.listener = listener;
        rootView = LayoutInflater.from(context).inflate(R.layout.msdy_baseui_popup_topicautocomplete_parent, null);
        initView(rootView);
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setAnimationStyle(R.style.MSDY_Anim_Fade);
        this.setTouchable(true);
        this.setOutsideTouchable(false);
        // Not focusable, so input focus stays with the edit text while suggestions show.
        this.setFocusable(false);
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (softKeyBoardListener != null) {
                    softKeyBoardListener.onDestroy();
                }
            }
        });
    }

    private void initView(View layout) {
        // The empty click listener makes the root clickable, so taps on its background are
        // consumed there.
        layout.setOnClickListener(this);
        llItems = (LinearLayout) layout.findViewById(R.id.ll_items);
    }

    /**
     * 设置话题列表，只最多20个
     *
     * @param list
     * @return
     */
    public TopicAutoCompletePopup setData(List<TopicEditText.TopicEntity> list) {
        // The rows are rebuilt on every call, so null or an empty list leaves the popup empty;
        // showSelect followed by setData(null) shows it empty while the first search runs.
        this.list.clear();
        if (!EmptyUtils.isEmpty(list)) {
            // Only the first 20 entries are kept, e.g. 35 results show 20 rows.
            int max = 20;
            for (int i = 0; i < list.size(); i++) {
                if (i < max) {
                    this.list.add(list.get(i));
                } else {
                    break;
                }
            }
        }
        llItems.removeAllViews();
        for (int i = 0; i < this.list.size(); i++) {
            final TopicEditText.TopicEntity topicEntity = this.list.get(i);
            View view = LayoutInflater.from(llItems.getContext())
                    .inflate(R.layout.msdy_baseui_popup_topicautocomplete_item, llItems, false);
            TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_title.setText(topicEntity.getMarkTopic());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An exception thrown by the callback is printed and swallowed so dismiss()
                    // below still runs.
                    try {
                        if (listener != null) {
                            listener.callBack(topicEntity);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dismiss();
                }
            });
            llItems.addView(view);
        }
        return this;
    }

    /**
     * 判断是否对应的taskId一致，如果不是，不显示列表
     *
     * @param list
     * @param taskId
     * @return
     */
    public TopicAutoCompletePopup setData(List<TopicEditText.TopicEntity> list, int taskId) {
        // Stale results are dropped: if ids 3 and then 4 were issued, a reply carrying 3 changes
        // nothing and the earlier rows remain.
        if (taskId == this.taskId) {
            setData(list);
        }
        return this;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * 大于0，唯一id。获取新id
     *
     * @return
     */
    public int getNewTaskId() {
        // Pre-increment stores the new id before returning it, so setData(list, taskId) compares
        // against it.
        return ++taskId;
    }

    /**
     * 显示选择的列表
     */
    public void showSelect(View inView, TopicEditText editText) {
        try {
            // The y offset is the edit text's top on screen plus getCursorLineBottom(), so the
            // popup's top lines up under the cursor line; x is 0.
            int[] location = new int[2];
            editText.getLocationOnScreen(location);
            showAtLocation(inView, Gravity.TOP, 0, location[1] + editText.getCursorLineBottom());
            View rootView = inView.getRootView();
            if (rootView != null) {
                // A new listener is made on each call and stored in the field; the dismiss
                // listener destroys whichever one the field holds at that time.
                softKeyBoardListener = new SoftKeyBoardListener(rootView);
                softKeyBoardListener.setListener(new SoftKeyBoardListener.Listener() {
                    @Override
                    public void onChange(SoftKeyBoardListener softKeyBoardListener, int visibility, int rect, boolean bol, int softKeyboardHeight) {
                        if (!bol) {
                            dismiss();
                        }
                    }
                });
            }
        } catch (Throwable e) {
            // On any failure while showing, the popup is dismissed, with that call guarded as
            // well.
            e.printStackTrace();
            try {
                dismiss();
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Maps the same list to rows of the item layout, reusing the view passed in when there is one.
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.msdy_baseui_popup_topicautocomplete_item, viewGroup, false);
            }

            TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
            TopicEditText.TopicEntity topicEntity = list.get(i);
            tv_title.setText(topicEntity.getMarkTopic());
            return view;
        }
    }
}
