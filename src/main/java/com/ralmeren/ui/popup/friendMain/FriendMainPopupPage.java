/*
 * A popup page with the user's avatar and name, a line about the first private conversation
 * returned, a message badge and a list of five holder-backed sections. loadData refreshes the
 * list, the header and that line on every resume. It also runs a second after each incoming chat
 * message while the page is showing. The message listener is registered when the page shows and
 * removed in onDestroy, which also posts an event so other subscribers can refresh. Tapping the
 * settings icon, the avatar, the name or the info line opens a SettingPopupPage.
 */
package com.ralmeren.ui.popup.friendMain;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvatra.mvpframework.event.MyEventEntity;
import com.elvatra.mvpframework.utils.YContentView;
import com.ralmeren.R;
import com.ralmeren.entity.FriendDetailsEntity;
import com.ralmeren.event.AppMyEventType;
import com.ralmeren.ui.popup.friendMain.holder.FriendMain1Holder;
import com.ralmeren.ui.popup.friendMain.holder.FriendMain2Holder;
import com.ralmeren.ui.popup.friendMain.holder.FriendMain3Holder;
import com.ralmeren.ui.popup.friendMain.holder.FriendMain4Holder;
import com.ralmeren.ui.popup.friendMain.holder.FriendMainMenuHolder;
import com.ralmeren.ui.popup.setting.SettingPopupPage;
import com.ralmeren.utils.UserInfoUtils;
import com.ralmeren.utils.rongIM.ChatUtils;
import com.ralmeren.utils.rongIM.MessageUtils;
import com.ralmeren.utils.rongIM.RongIMMessageListenerUtils;
import com.renvaren.base.entity.BaseItemData;
import com.renvaren.base.popup.base.BasePopupPage;
import com.renvaren.base.utils.AppThreadUtils;
import com.renvaren.base.utils.EmptyUtils;
import com.renvaren.base.utils.YScreenUtils;
import com.renvaren.base.utils.YStringUtils;
import com.renvaren.base.utils.listener.RunnablePack;
import com.renvaren.base.view.yRecyclerView.YRecyclerView;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

@YContentView(R.layout.popup_page_friend_main)
public class FriendMainPopupPage extends BasePopupPage<FriendMainPresenter> implements FriendMainView, View.OnClickListener {

    protected View viewHeadClose;
    protected ImageView ivLogo;
    protected TextView tvName;
    protected ImageView ivSet;
    protected TextView tvInfo;
    protected ImageView ivClose;
    protected YRecyclerView yRecyclerView;

    public FriendMainPopupPage(Activity activity) {
        super(activity);
    }

    @Override
    protected FriendMainPresenter createPresenter() {
        return new FriendMainPresenter();
    }

    /**
     * Sets click handling for the two close targets and the four header views that open settings.
     * It also caps the name width at half the screen width, e.g. 540 px on a 1080 px wide screen.
     */
    @Override
    protected void initView(View view) {
        viewHeadClose = view.findViewById(R.id.view_head_close);
        viewHeadClose.setOnClickListener(this);
        ivLogo = view.findViewById(R.id.iv_logo);
        tvName = view.findViewById(R.id.tv_name);
        ivSet = view.findViewById(R.id.iv_set);
        ivSet.setOnClickListener(this);
        tvInfo = view.findViewById(R.id.tv_info);
        ivClose = view.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(this);
        yRecyclerView = view.findViewById(R.id.yRecyclerView);

        tvInfo.setOnClickListener(this);
        tvName.setOnClickListener(this);
        ivLogo.setOnClickListener(this);
        tvMsgNum = view.findViewById(R.id.tv_msgNum);
        llMsgNum = view.findViewById(R.id.ll_msgNum);
        tvName.setMaxWidth(YScreenUtils.getScreenWidth(mContext) / 2);
    }

    @Override
    protected void initData() {
        // The line stays empty until loadData finds a private conversation, and it stays empty if
        // there is none.
        tvInfo.setText("");
    }

    @Override
    protected void initListener() {
        // Binds five holders, then puts an empty BaseItemData at each of positions 0 to 4, so the
        // list has five items before the first refresh fills them.
        yRecyclerView.getAdapter().bindHolder(new FriendMainMenuHolder());
        yRecyclerView.getAdapter().bindHolder(new FriendMain1Holder(new RunnablePack() {
            @Override
            public void work() {

            }
        }));
        yRecyclerView.getAdapter().bindHolder(new FriendMain2Holder());
        yRecyclerView.getAdapter().bindHolder(new FriendMain3Holder());
        yRecyclerView.getAdapter().bindHolder(new FriendMain4Holder());

        yRecyclerView.getAdapter().setData(0, new BaseItemData());
        yRecyclerView.getAdapter().setData(1, new BaseItemData());
        yRecyclerView.getAdapter().setData(2, new BaseItemData());
        yRecyclerView.getAdapter().setData(3, new BaseItemData());
        yRecyclerView.getAdapter().setData(4, new BaseItemData());

        yRecyclerView.getAdapter().notifyDataSetChanged();

        //msgNum
        setMsgNum(0);
    }

    /**
     * The header area and the close icon both dismiss the page. The four header views each open a
     * new SettingPopupPage on every tap.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_head_close) {
            dismiss();
        } else if (v.getId() == R.id.iv_close) {
            this.dismiss();

        } else if (v.getId() == R.id.iv_set ||
                v.getId() == R.id.iv_logo ||
                v.getId() == R.id.tv_info||
                v.getId() == R.id.tv_name
        ) {
            SettingPopupPage settingPopupPage = new SettingPopupPage(mContext);
            settingPopupPage.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The load runs on the UI thread 500 ms after each resume, not at once.
        AppThreadUtils.getInstance().runOnUiThread(new RunnablePack() {
            @Override
            public void work() {
                loadData();
            }
        }, 500);
    }

    /**
     * Refreshes the list through the adapter and shows the current user's avatar and name. It then
     * fetches private conversations and uses only the one at index 0. That conversation's target
     * details are looked up and combined into the info line. If the list is empty, the line keeps
     * its previous text.
     */
    private void loadData() {
        //这里刷新
        yRecyclerView.getAdapter().onRefresh();

        UserInfoUtils.loadHead(ivLogo);
        tvName.setText(UserInfoUtils.getUserInfo().getUserName());

        //最后有聊天，才能显示出来信息
        ChatUtils.getConversationListByPage(new RunnablePack() {
            @Override
            public void work() {
                List<Conversation> conversations = (List<Conversation>) getData();
                if (!EmptyUtils.isEmpty(conversations)) {
                    //获取最后一个
                    Conversation itemData = conversations.get(0);
                    //查询用户信息
                    ChatUtils.getFriendUserDetails(itemData.getTargetId(), new RunnablePack() {
                        @Override
                        public void work() {
                            FriendDetailsEntity data = (FriendDetailsEntity) getData();
                            // The later of the two timestamps is shown. For example, received 1000
                            // and sent 1500 gives 1500.
                            long time = Math.max(itemData.getReceivedTime(), itemData.getSentTime());
                            // The name part comes from YStringUtils.getReplaceNullStr over the
                            // friend remark and the nickname, followed by the formatted time.
                            tvInfo.setText(
                                    YStringUtils.getReplaceNullStr(
                                            data.getFriendRemark(),
                                            data.getNickname()) +
                                            "·最后陪伴在" + MessageUtils.getFormatTime(time));

                        }
                    });
                }
            }
        }, Conversation.ConversationType.PRIVATE);
    }

    /**
     * Badge views, assigned in initView; only setMsgNum changes them.
     */
    protected TextView tvMsgNum;
    protected LinearLayout llMsgNum;
    /**
     * Kept in a field so onDestroy removes the same instance that was added on show.
     */
    private RongIMMessageListenerUtils.RefreshListener refreshListener;

    @Override
    public void onCreate(Activity context) {
        super.onCreate(context);

        //添加消息监听
        refreshListener = new RongIMMessageListenerUtils.RefreshListenerPack() {
            // One runnable is reused for every message, so each message schedules loadData a
            // second later. The isShowing check skips the reload if the page was hidden in the
            // meantime.
            private RunnablePack runnablePack = new RunnablePack() {
                @Override
                public void work() {
                    if (isShowing()) {
                        loadData();
                    }
                }
            };

            @Override
            public void onRefresh(Message message) {
                AppThreadUtils.getInstance().runOnUiThread(runnablePack, 1000);
            }
        };

        // Added once the page shows and removed in onDestroy. Keep the two paired so the listener
        // does not outlive the page.
        addOnShowListener(basePopupWindow -> {
            if (isShowing()) {
                RongIMMessageListenerUtils.getInstance().addListener(refreshListener);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //移除消息监听
        RongIMMessageListenerUtils.getInstance().removeListener(refreshListener);

        // Posted after the listener is removed, so subscribers of CALL_Refresh_By_FriendMain can
        // reload once this page is gone.
        MyEventEntity myEventEntity = new MyEventEntity(AppMyEventType.CALL_Refresh_By_FriendMain);
        EventBus.getDefault().post(myEventEntity);
    }

    /**
     * Counts of zero or below hide the badge with INVISIBLE, which keeps its space in the layout.
     * Counts above 99 read 99+: 120 shows 99+, and 7 shows 7.
     */
    private void setMsgNum(int num) {
        if (num > 0) {
            llMsgNum.setVisibility(View.VISIBLE);
        } else {
            llMsgNum.setVisibility(View.INVISIBLE);
        }
        if (num > 99) {
            tvMsgNum.setText("99+");
        } else {
            tvMsgNum.setText(String.valueOf(num));
        }
    }
}
