/*
 * Turns the topic edit text into an autocomplete field. Once setInView is called, a text watcher
 * looks for the mark "#" before the cursor, opens a TopicAutoCompletePopup and asks the
 * SearchListener for matches under a fresh task id. The host answers through
 * setSearchPopupListTopic with that id. A tap on a row comes back through listener, which
 * completes the typed fragment into the chosen topic and registers it. With singleTopic set, both
 * the watcher and the pick path rewrite the text so that one topic stays, placed first; touches
 * and the back key close the popup.
 */
package com.renvaren.base.view.editText;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.renvaren.base.utils.EmptyUtils;
import com.renvaren.base.utils.YStringUtils;
import com.renvaren.base.utils.listener.TextWatcherPack;

import java.util.List;

/**
 * 话题自动提示输入框
 */

public class TopicAutoCompleteEditText extends TopicEditText {

    public TopicAutoCompleteEditText(Context context) {
        super(context);
    }

    public TopicAutoCompleteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopicAutoCompleteEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
    }

    private View inView;  // 用于显示popupwindows 哪个View
    private String mark = "#";  // 话题标记
    /**
     * Created by the first setInView call and null until then, so methods that use it either check
     * it or run only from the watcher that setInView installs.
     */
    private TopicAutoCompletePopup topicAutoCompletePopup;
    private SearchListener searchListener;
    /**
     * When true, each text change that leaves a registered topic in the text calls
     * handleSingleTopic().
     */
    private boolean singleTopic; // 是否只容许一个话题

    /**
     * Installed by setInView together with the popup, so typing does nothing here before that
     * call.
     */
    private TextWatcherPack textWatcherPack = new TextWatcherPack() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // 删除的正好是标记时关闭popup
            if (count == 0 && after > 0) {
            } else if (count > 0 && after == 0) {
                // Only pure deletions are checked, with count > 0 and after == 0. If the removed
                // text is exactly the mark, e.g. deleting a lone "#", the popup closes; deleting
                // "a#" in one step doesn't match and leaves it open.
                CharSequence pre = s.subSequence(start, count + start);
                if (TextUtils.equals(mark, pre)) {
                    dissmissPopup();
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Without a parent view the popup can't be shown, so nothing below runs, single-topic
            // handling included.
            if (inView == null) {
                return;
            }
            int selectionEnd = getSelectionEnd();
            String str = s.toString();
            // Finds the nearest mark before the cursor, e.g. "hi #ab" with cursor 6 gives 3.
            int lastIx = str.lastIndexOf(mark, selectionEnd - mark.length());
            // With the one-character mark, lastIx == selectionEnd - 1 means the mark sits right
            // before the cursor, e.g. "hi #" with cursor 4 gives 3; then the popup opens with its
            // rows cleared and an empty query goes out under a new task id.
            if (lastIx != -1) {
                // 刚刚有输入标记
                if (lastIx == selectionEnd - 1) {
                    // 显示大list
                    topicAutoCompletePopup.showSelect(inView, TopicAutoCompleteEditText.this);
                    topicAutoCompletePopup.setData(null);
                    if (searchListener != null) {
                        Log.i("MSDY", "搜索数据:空");
                        searchListener.onSearch("", topicAutoCompletePopup.getNewTaskId());
                    }
                } else {
                    // Later characters only search while the popup is open, so once it is
                    // dismissed, typing after the mark stays silent until a new mark is typed.
                    if (topicAutoCompletePopup.isShowing()) {
                        // 正在输入话题，按标记后的文字搜索
                        try {
                            // Takes the text between the mark and the cursor, e.g. "hi #ab" with
                            // cursor 6 gives "ab".
                            String markText = str.substring(lastIx + mark.length(), selectionEnd);

                            // 如果出现空格，直接dismiss
                            String replaceSpaceText = YStringUtils.getReplaceSpace(markText);
                            // If YStringUtils.getReplaceSpace changes the fragment, the popup
                            // closes and no search is sent for it.
                            if (!TextUtils.equals(replaceSpaceText, markText)) {
                                topicAutoCompletePopup.dismiss();
                                return;
                            }

                            if (searchListener != null) {
                                Log.i("MSDY", "搜索数据:" + markText);
                                // Each query takes a new task id, which makes results for earlier
                                // queries stale; see setSearchPopupListTopic.
                                searchListener.onSearch(markText, topicAutoCompletePopup.getNewTaskId());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // getSingleTopic() is non-null only when some registered topic text occurs in the
            // field, so typing without topics skips the rewrite.
            if (singleTopic && getSingleTopic() != null) {
                handleSingleTopic();
            }
        }
    };

    /**
     * Called by the popup when a row is tapped, before the popup dismisses itself; it finds the
     * mark before the cursor again and takes the typed fragment, mark included.
     */
    private TopicAutoCompletePopup.Listener listener = new TopicAutoCompletePopup.Listener() {
        @Override
        public void callBack(TopicEntity topic) {
            int selectionEnd = getSelectionEnd();
            String str = getText().toString();
            int lastIx = str.lastIndexOf(mark, selectionEnd - mark.length());
            if (lastIx != -1) {
                // 选中标记
                String source = str.substring(lastIx, selectionEnd);
                String markTopic = topic.getMarkTopic();
                // A pick whose topic text doesn't start with the typed fragment, e.g. "#x" against
                // "#abc ", is ignored, with no text change and no registration.
                if (markTopic.startsWith(source)) {
                    // 开始标记是一致的
                    addTopicEntity(topic);

                    String strTmp = markTopic.substring(source.length());
                    // The remainder is inserted at the cursor. For "#ab" with cursor 3 this
                    // gives "#abc " and cursor 5.
                    String newStr = String.format("%s%s%s", str.substring(0, selectionEnd), strTmp, str.substring(selectionEnd));

                    // setText runs the text watchers again, including afterTextChanged above and
                    // the recoloring in TopicEditText, before the cursor is moved.
                    setText(newStr);

                    // Capped at the text length so setSelection never gets an index past the end.
                    setSelection(Math.min(selectionEnd + strTmp.length(), getText().length()));

                    if (singleTopic) {
                        // 禁用了多个话题，只允许单个话题的情况，处理
                        handleSingleTopic(topic);
                    }
                }
            }
        }
    };

    /**
     * 只保留一个话题，并将其放在文字最前面
     *
     * @param topic
     */
    private void handleSingleTopic(TopicEntity topic) {
        // Every other registered topic in the text is first turned into the chosen one, then all
        // copies of it are removed, then one copy goes in front. Example: topics "#a " and "#b ",
        // text "#a hi #b ", new topic "#b " gives "#b hi #b ", then "hi ", then "#b hi ".
        String markTopic = topic.getMarkTopic();
        String topicText = getText().toString();

        String text;
        List<TopicEntity> listTopic = getListTopic();
        if (!EmptyUtils.isEmpty(listTopic)) {
            // 替换掉除新增话题以外的话题
            text = topicText;
            for (int i = 0; i < listTopic.size(); i++) {
                TopicEntity topicEntity = listTopic.get(i);
                String markTopicTmp = topicEntity.getMarkTopic();
                if (!TextUtils.equals(markTopicTmp, markTopic)) {
                    text = text.replace(markTopicTmp, markTopic);
                }
            }
            text = text.replace(markTopic, "");
        } else {
            text = topicText;
        }
        // 将话题放在第一个
        text = markTopic + text;

        // After the rewrite the chosen topic is the only registered one, so later coloring and
        // cursor snapping see just it.
        clearTopicEntity();
        addTopicEntity(topic);

        // setText fires afterTextChanged, which comes back here; on that pass the text already
        // equals markTopic plus the rest, so no second setText happens and the loop ends.
        if (!TextUtils.equals(text, topicText)) {
            setText(text);
            setCursorToEnd();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch on the field closes the popup; the popup's rows live in their own window, so
        // tapping them doesn't pass through here.
        dissmissPopup();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            dissmissPopup();
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    private void handleSingleTopic() {
        // Uses the last registered entry, which after a pick from the popup is the topic just
        // added by addTopicEntity.
        List<TopicEntity> listTopic = getListTopic();
        if (!EmptyUtils.isEmpty(listTopic)) {
            TopicEntity topic = listTopic.get(listTopic.size() - 1);
            handleSingleTopic(topic);
        }
    }

    /**
     * 用于显示popup， 父view
     *
     * @param inView
     */
    public void setInView(View inView) {
        // Can be called again to change the parent view; the popup and watcher are created only on
        // the first call, so the watcher is never added twice.
        this.inView = inView;
        if (topicAutoCompletePopup == null) {
            topicAutoCompletePopup = new TopicAutoCompletePopup(mContext, listener);
            addTextChangedListener(textWatcherPack);
        }
    }

    public interface SearchListener {
        /**
         * taskId comes from getNewTaskId() and must be passed back to setSearchPopupListTopic with
         * the results.
         */
        void onSearch(String markTextFilter, int taskId);
    }

    public void setSearchListener(SearchListener searchListener) {
        this.searchListener = searchListener;
    }

    /**
     * 设置话题搜索列表，taskId为获取方法taskId之前一次
     *
     * @param listTopic
     * @param taskId
     */
    public void setSearchPopupListTopic(List<TopicEntity> listTopic, int taskId) {
        // Results count only while the popup is open; otherwise they are dropped. It is dismissed
        // and reshown so showSelect places it under the current cursor line, and setData(list,
        // taskId) fills it only if taskId is still the newest one.
        if (topicAutoCompletePopup != null) {
            if (topicAutoCompletePopup.isShowing()) {
                topicAutoCompletePopup.dismiss();
                topicAutoCompletePopup.showSelect(inView, this);
                topicAutoCompletePopup.setData(listTopic, taskId);
            }
        }
    }

    public void dissmissPopup() {
        // Any Throwable from the popup is caught and printed, so callers such as the touch and key
        // handlers never see it.
        try {
            if (topicAutoCompletePopup != null) {
                if (topicAutoCompletePopup.isShowing()) {
                    topicAutoCompletePopup.dismiss();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Only read on later text changes and picks; text already in the field isn't rewritten by this
     * call.
     */
    public void setSingleTopic(boolean singleTopic) {
        this.singleTopic = singleTopic;
    }

    // -----------------   需要手动addText时使用，否则上面的listen会自动添加数据   ---------------------

    /**
     * 手动添加话题
     *
     * @param topicEntity
     */
    public void appendTopicEntity(TopicEntity topicEntity) {
        // Registers the topic and adds its markTopic at the end of the text; the append fires the
        // watchers, which color it.
        addTopicEntity(topicEntity);
        append(topicEntity.getMarkTopic());
    }

    public void addSingleTopic(TopicEntity topicEntity) {
        appendTopicEntity(topicEntity);
        // After appending, moves the new topic to the front and drops all other topics.
        handleSingleTopic(topicEntity);
    }

    /**
     * 获取单个话题
     *
     * @return
     */
    public TopicEntity getSingleTopic() {
        // Returns the first registered topic, in list order, whose markTopic occurs in the current
        // text, or null if none does or the list is empty.
        List<TopicEntity> listTopic = getListTopic();
        if (!EmptyUtils.isEmpty(listTopic)) {
            String topicText = getText().toString();
            for (TopicEntity topicEntity : listTopic) {
                String markTopic = topicEntity.getMarkTopic();
                if (topicText.contains(markTopic)) {
                    return topicEntity;
                }
            }
        }
        return null;
    }
}
