/*
 * A popup page shown over an Activity, with its content layout given by the YContentView
 * annotation and its presenter supplied through createPresenter. Its view, data and listener hooks
 * are empty. The only behaviour is closing the popup when a click comes from the head close view.
 */
package com.ralmeren.ui.popup.chatFriend;

import android.app.Activity;
import android.view.View;

import com.elvatra.mvpframework.utils.YContentView;
import com.ralmeren.R;
import com.renvaren.base.popup.base.BasePopupPage;

@YContentView(R.layout.popup_page_chat_friend)
@Deprecated
public class ChatFriendPopupPage extends BasePopupPage<ChatFriendPresenter> implements ChatFriendView, View.OnClickListener {

    public ChatFriendPopupPage(Activity activity) {
        super(activity);
    }

    @Override
    protected ChatFriendPresenter createPresenter() {
        return new ChatFriendPresenter();
    }

    @Override
    protected void initView(View rootView) {
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListener() {

    }

    @Override
    public void onClick(View v) {
        // Ids other than the head close view are ignored.
        if (v.getId() == R.id.view_head_close) {
            dismiss();
        }
    }
}
