/*
 * Gives an edit text a list of registered topics and treats each one's markTopic text as a single
 * token. After each text change every occurrence is recolored with its topic's text color, and
 * onSelectionChanged keeps the cursor off a token's inside. A delete press with the cursor right
 * after a token first selects it and shades it with the topic's background color, so a second
 * press removes it whole. Spans are recorded in lists so that only spans added here are removed;
 * TopicEntity builds and caches the token text.
 */
package com.renvaren.base.view.editText;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.elvatra.mvpframework.view.editText.BaseEditText;
import com.renvaren.base.utils.EmptyUtils;
import com.renvaren.base.utils.YStringUtils;
import com.renvaren.base.utils.listener.TextWatcherPack;

import java.util.LinkedList;
import java.util.List;

public class TopicEditText extends BaseEditText {

    public TopicEditText(Context context) {
        super(context);
    }

    public TopicEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopicEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        setOnFocusCursorToEnd(false);
        addTextChangedListener(new TextWatcherPack() {
            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, so colors follow edits; it only recolors and never
                // changes the text.
                refreshEditTextUI(s.toString());
            }
        });
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Log.e("MSDY", "键盘:" + event);
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    // Only the press is handled; the matching release falls through.
                    if (KeyEvent.ACTION_DOWN != event.getAction()) {
                        return false;
                    }
                    int selectionStart = getSelectionStart();
                    int selectionEnd = getSelectionEnd();
                    // With a range selected, or at position 0, the key is left to the default
                    // delete.
                    if (selectionStart != selectionEnd) {
                        return false;
                    }
                    if (selectionStart == 0) {
                        return false;
                    }

                    Editable editable = getText();
                    if (editable == null) {
                        return false;
                    }
                    String content = editable.toString();
                    for (int i = 0; i < listTopic.size(); i++) {
                        TopicEntity topicEntity = listTopic.get(i);
                        String markTopic = topicEntity.getMarkTopic();
                        // Finds a token ending exactly at the cursor. Example: "hi #ab " with
                        // topic "#ab " and cursor 7: the search from 6 gives 3, and 3 + 4 == 7, so
                        // 3..7 is selected.
                        int lastIx = content.lastIndexOf(markTopic, selectionStart - 1);
                        if (lastIx != -1 && selectionStart > lastIx
                                && selectionStart == (lastIx + markTopic.length())) {
                            setSelection(lastIx, lastIx + markTopic.length());

                            // The span is added after setSelection because the selection change
                            // clears background spans and would remove it at once; returning true
                            // consumes this press, so nothing is deleted yet.
                            BackgroundColorSpan colorSpan = new BackgroundColorSpan(topicEntity.getBgColor());
                            listBgColor.add(colorSpan);
                            editable.setSpan(colorSpan, lastIx, lastIx + markTopic.length() , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * Previous selection, kept to tell whether the cursor moved left.
     */
    int lastSelStart = 0;
    int lastSelEnd = 0;

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);

        // Any selection change drops the delete highlight, so it lasts only until the cursor
        // moves.
        clearBgColor();

        if (EmptyUtils.isEmpty(listTopic)) {
            return;
        }

        int stateBef = lastSelStart;
        int stateEnd = lastSelEnd;
        // True when both the old and new selections are collapsed and the cursor moved left.
        boolean minus = stateBef == stateEnd && selStart == selEnd && stateBef > selStart;

        lastSelStart = selStart;
        lastSelEnd = selEnd;

        Editable editable = getText();
        if (editable == null) {
            return;
        }
        String content = editable.toString();
        for (int i = 0; i < listTopic.size(); i++) {
            TopicEntity topicEntity = listTopic.get(i);
            String markTopic = topicEntity.getMarkTopic();
            // Example: "#ab x" with topic "#ab ": moving left from 5 to 3 gives lastIx 0 and
            // lastEd 4, and 0 < 3 < 4, so the cursor goes to 0; moving right from 0 to 1 sends it
            // to 4.
            int lastIx = content.lastIndexOf(markTopic, selEnd);
            int lastEd = lastIx + markTopic.length();
            if (lastIx != -1 && selStart > lastIx
                    && selStart < lastEd) {
                if (minus) {
                    // setSelection calls back here, but the new position equals lastIx or lastEd,
                    // which isn't strictly inside, so that pass leaves the cursor alone.
                    setSelection(lastIx);
                } else {
                    setSelection(lastEd);
                }
                // Only the first matching topic in list order moves the cursor.
                return;
            }
        }
    }

    /**
     * Live list, shared with the subclass through getListTopic(); its order decides which topic
     * wins in the key and selection handlers.
     */
    private List<TopicEntity> listTopic = new LinkedList<>();
    private List<Object> listBgColor = new LinkedList<>();
    private List<Object> listTextColor = new LinkedList<>();

    private void refreshEditTextUI(String content) {
        if (EmptyUtils.isEmpty(listTopic)) {
            return;
        }
        if (TextUtils.isEmpty(content)) {
            return;
        }
        Editable editable = getText();
        if (editable == null) {
            return;
        }
        // Background spans go too, so a recolor also drops the delete highlight.
        clearAllColor();

        for (int i = 0; i < listTopic.size(); i++) {
            TopicEntity topicEntity = listTopic.get(i);
            String markTopic = topicEntity.getMarkTopic();
            int ix = -1;
            // ix++ starts each search one past the previous hit; for "#a #a " with "#a " the hits
            // are 0 and 3, then -1 ends the loop.
            do {
                ix++;
                ix = content.indexOf(markTopic, ix);
                if (ix != -1) {
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(topicEntity.getTextColor());
                    listTextColor.add(colorSpan);

                    editable.setSpan(colorSpan, ix, ix + markTopic.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } while (ix != -1);
        }
    }

    private void clearBgColor() {
        clearColor(listBgColor);
    }

    private void clearTextColor() {
        clearColor(listTextColor);
    }

    private void clearAllColor() {
        clearTextColor();
        clearBgColor();
    }

    private void clearColor(List<Object> listColor) {
        try {
            if (EmptyUtils.isEmpty(listColor)) {
                return;
            }
            Editable editable = getText();
            if (editable == null) {
                return;
            }

            // Removes only the spans this class recorded, then forgets them; exceptions are
            // printed, not thrown.
            for (int i = 0; i < listColor.size(); i++) {
                Object colorSpan = listColor.get(i);
                editable.removeSpan(colorSpan);
            }
            listColor.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

//    ------------------------------ 每个话题实体配置颜色

    public void setListTopic(List<TopicEntity> listTopic) {
        this.listTopic.clear();
        if (!EmptyUtils.isEmpty(listTopic)) {
            // Entries are copied into the internal list, so later changes to the caller's list
            // don't affect it.
            this.listTopic.addAll(listTopic);
        }
    }

    public void addTopicEntity(TopicEntity topic) {
        listTopic.add(topic);
    }

    public void clearTopicEntity() {
        listTopic.clear();
    }

    public List<TopicEntity> getListTopic() {
        return listTopic;
    }

    public static class TopicEntity {
        private String mark = "#";
        private String topic;
        private int textColor = 0xff2662fb;
        private int bgColor = 0xff333333;

        /**
         * Cached on the first getMarkTopic() call; later setMark or setTopic calls don't change
         * it.
         */
        private String markTopic;
        private Object data;

        public String getMarkTopic() {
            if (TextUtils.isEmpty(markTopic)) {
                // Built as the mark, then the topic (passed through YStringUtils.getReplaceSpace
                // when non-empty), then one space that ends the token.
                markTopic = mark + (TextUtils.isEmpty(topic) ? topic : YStringUtils.getReplaceSpace(topic)) + " ";
            }
            return markTopic;
        }

        public String getMark() {
            return mark;
        }

        public void setMark(String mark) {
            this.mark = mark;
        }

        public String getTopic() {
            return topic;
        }

        public void setTopic(String topic) {
            this.topic = topic;
        }

        public int getTextColor() {
            return textColor;
        }

        public void setTextColor(int textColor) {
            this.textColor = textColor;
        }

        public int getBgColor() {
            return bgColor;
        }

        public void setBgColor(int bgColor) {
            this.bgColor = bgColor;
        }

        @SuppressWarnings("unchecked")
        public <T> T getData() {
            // Unchecked cast: the caller chooses T, and a wrong type fails with ClassCastException
            // where the result is used.
            return (T) data;
        }

        public void setData(Object data) {
            this.data = data;
        }
    }
}
