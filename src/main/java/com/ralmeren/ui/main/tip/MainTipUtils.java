/*
 * Shows one entry of a words list at a time on a TextView and moves to the next one every ten
 * seconds. It does this through a main-looper Handler whose message shows the current entry and
 * then posts itself again. Tapping the TextView or calling changeShowTip drops the pending message
 * and shows the next entry at once. Until setWordsEntityList supplies a non-empty list, a message
 * shows nothing and is not posted again, so the cycle stops.
 */
package com.ralmeren.ui.main.tip;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.ralmeren.entity.WordsEntity;
import com.renvaren.base.utils.EmptyUtils;
import com.renvaren.base.utils.listener.RunnablePack;

import java.util.List;

public class MainTipUtils {
    private List<WordsEntity> wordsEntityList;
    private int wordsIndex =0;
    private Activity mContext;
    private TextView tvMessage;
    private RunnablePack runnablePack_tip;
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Once the activity is finishing, the message returns before it is posted again, which
            // ends the cycle.
            if (mContext != null && mContext.isFinishing()) {
                return;
            }
            if (!EmptyUtils.isEmpty(wordsEntityList)) {
                // The index wraps to the start after the last entry, and also when the list has
                // been replaced by a shorter one. For example, with three entries, showing index 2
                // leaves wordsIndex at 3, so the next message resets it to 0.
                if (wordsIndex > wordsEntityList.size() - 1){
                    wordsIndex = 0;
                }else if (wordsIndex < 0){
                    wordsIndex = 0;
                }
                WordsEntity wordsEntity = wordsEntityList.get(wordsIndex);
                wordsIndex++;
                tvMessage.setText(wordsEntity.getContent());
                // 1*10000 ms is ten seconds. Removing message 0 before each manual send keeps a
                // single pending message.
                handler.sendEmptyMessageDelayed(0,1*10000);
            }
        }
    };
    public MainTipUtils(Activity context, TextView tvMessage){
        this.mContext = context;
        this.tvMessage = tvMessage;
        tvMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeMessages(0);
                handler.sendEmptyMessage(0);
            }
        });
    }
    public void setWordsEntityList(List<WordsEntity> wordsEntityList){
        this.wordsEntityList = wordsEntityList;
    }

    public void changeShowTip(){
        handler.removeMessages(0);
        handler.sendEmptyMessage(0);
    }
}
