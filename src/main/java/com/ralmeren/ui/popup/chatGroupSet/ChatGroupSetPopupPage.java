/*
 * Shows a group's settings popup: it lists the group's members and lets the user rename the group,
 * invite others, toggle the group's notification status and leave the group. setData is expected
 * before the page resumes, because it stores the group id used by every later request and starts
 * an asynchronous lookup of the notification status whose callback refreshes the toggle icon
 * through initData. Each onResume asks the presenter for the member list, which comes back through
 * setListGroupUser and is written into the recycler adapter's first data list. Leaving goes
 * through a confirmation dialog and then the presenter's quitGroup.
 */
package com.ralmeren.ui.popup.chatGroupSet;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvatra.mvpframework.event.MyEventEntity;
import com.elvatra.mvpframework.utils.YContentView;
import com.ralmeren.R;
import com.ralmeren.entity.GroupUserInfoEntity;
import com.ralmeren.event.AppMyEventType;
import com.ralmeren.ui.popup.chatGroupInvitation.ChatGroupInvitationPopupPage;
import com.ralmeren.ui.popup.chatGroupSet.holder.ChatGroupSetHolder;
import com.ralmeren.ui.popup.chatGroupSetName.ChatGroupSetNamePopupPage;
import com.ralmeren.utils.YToastUtils;
import com.ralmeren.utils.rongIM.ChatUtils;
import com.renvaren.base.dialog.BaseUiDialog;
import com.renvaren.base.popup.base.BasePopupPage;
import com.renvaren.base.utils.EmptyUtils;
import com.renvaren.base.utils.TextViewUtils;
import com.renvaren.base.utils.listener.RunnablePack;
import com.renvaren.base.view.yRecyclerView.YRecyclerView;

import io.rong.imlib.model.Conversation;

import java.util.List;

@YContentView(R.layout.popup_page_group_set)
public class ChatGroupSetPopupPage extends BasePopupPage<ChatGroupSetPresenter> implements ChatGroupSetView, View.OnClickListener {

    protected ImageView ivBack;
    protected TextView tvTitle;
    protected ImageView ivClose;
    protected LinearLayout llChangeName;
    protected ImageView ivState;
    protected Button btNext;
    protected LinearLayout llCenter;
    protected LinearLayout llRoot;
    protected LinearLayout llInvitation;
    protected YRecyclerView yRecyclerView;
    /**
     * Group id set by setData; passed unchanged to every presenter call and to the child popups.
     */
    private String targetId;
    /**
     * Last known notification status; null until the lookup in setData or a toggle in onClick
     * returns a value, and initData leaves the icon untouched while it is null.
     */
    private Conversation.ConversationNotificationStatus conversationNotificationStatus;

    public ChatGroupSetPopupPage(Activity activity) {
        super(activity);
    }

    @Override
    protected ChatGroupSetPresenter createPresenter() {
        return new ChatGroupSetPresenter();
    }

    @Override
    protected void initView(View view) {
        // Every clickable view below routes to this page's onClick, which dispatches by view id.
        ivBack = (ImageView) view.findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        ivClose = (ImageView) view.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(this);
        llChangeName = (LinearLayout) view.findViewById(R.id.ll_changeName);
        llChangeName.setOnClickListener(this);
        ivState = (ImageView) view.findViewById(R.id.iv_state);
        ivState.setOnClickListener(this);
        yRecyclerView = (YRecyclerView) view.findViewById(R.id.yRecyclerView);
        btNext = (Button) view.findViewById(R.id.bt_next);
        btNext.setOnClickListener(this);
        llCenter = (LinearLayout) view.findViewById(R.id.ll_center);
        llCenter.setOnClickListener(this);
        llRoot = (LinearLayout) view.findViewById(R.id.ll_root);
        llRoot.setOnClickListener(this);
        llInvitation = (LinearLayout) view.findViewById(R.id.ll_invitation);
        llInvitation.setOnClickListener(this);
    }

    @Override
    protected void initListener() {
        // Each member row is bound by ChatGroupSetHolder.
        yRecyclerView.getAdapter().bindHolder(new ChatGroupSetHolder());
        yRecyclerView.getAdapter().setShowDefault(false);
    }

    @Override
    protected void initData() {
        // Called at startup and again from both status callbacks. The null check keeps the icon as
        // laid out until a status is known. NOTIFY maps to the close image and any other status
        // maps to the open image.
        if (conversationNotificationStatus != null) {
            boolean isNotify = conversationNotificationStatus == Conversation.ConversationNotificationStatus.NOTIFY;
            ivState.setImageResource(isNotify ? R.mipmap.close : R.mipmap.open);
        }
    }

    @Override
    protected boolean isCallLastLifeCycle() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads members on every resume rather than once, so the list is requested again
        // whenever the page comes back to the foreground.
        mPresenter.listGroupUser(targetId);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_center) {
            // clicks on the content area are consumed so they don't dismiss the popup
        } else if (v.getId() == R.id.ll_root) {
            // Taps on the surrounding area close the popup, as do the close and back icons below.
            dismiss();
        } else if (v.getId() == R.id.iv_close) {
            dismiss();
        } else if (v.getId() == R.id.iv_back) {
            dismiss();
        } else if (v.getId() == R.id.ll_changeName) {
            new ChatGroupSetNamePopupPage(mContext).setData(targetId).show();
        } else if (v.getId() == R.id.ll_invitation) {
            // Hands the invitation popup the adapter's live member list, the same list that
            // setListGroupUser fills.
            List data = yRecyclerView.getAdapter().getData(0);
            new ChatGroupInvitationPopupPage(mContext).setData(targetId, data).show();
        } else if (v.getId() == R.id.iv_state) {
            // Toggling is asynchronous. The callback gets the new status via getData(), shows a
            // network error toast when it is null, and does nothing if the popup has been
            // dismissed meanwhile.
            ChatUtils.changeGroupNotificationStatus(targetId, new RunnablePack() {
                @Override
                public void work() {
                    Conversation.ConversationNotificationStatus entity = (Conversation.ConversationNotificationStatus) getData();
                    if (isShowing()) {
                        if (entity == null) {
                            YToastUtils.showNetErr();
                        } else {
                            // Stores the new status before initData so the icon reflects it.
                            ChatGroupSetPopupPage.this.conversationNotificationStatus = entity;
                            initData();
                        }
                    }
                }
            });
        } else if (v.getId() == R.id.bt_next) {
            // Leaving needs a confirmation step. Only the listener's callback calls quitGroup,
            // whose success path finishes this view.
            BaseUiDialog.createBaseChoiceDialog(mContext, true, true,
                            true, true, false,
                            TextViewUtils.setSpan(new StyleSpan(Typeface.BOLD),
                                    "提示",
                                    "提示"),
                            "是否离开小组?\n",
                            R.color.color_33, R.color.color_33,
                            TextViewUtils.setSpan(new StyleSpan(Typeface.BOLD),
                                    "取消",
                                    "取消"),

                            TextViewUtils.setSpan(new StyleSpan(Typeface.BOLD),
                                    "确定",
                                    "确定"),

                            R.color.color_0076FF, R.color.color_F54671, null,
                            new BaseUiDialog.OnActionListener() {
                                @Override
                                public void OnClickCallBack() {
                                    mPresenter.quitGroup(targetId);
                                }
                            })
                    .show();
        }
    }

    /**
     * Stores the group id and returns this so it can be chained with show(). The lookup callback
     * stores its result even when the popup is not yet showing, so a later initData can still use
     * it. The toast and the icon refresh happen only while the popup is showing.
     */
    public ChatGroupSetPopupPage setData(String targetId) {
        this.targetId = targetId;
        ChatUtils.getGroupConversationNotificationStatus(targetId, new RunnablePack() {
            @Override
            public void work() {
                conversationNotificationStatus = (Conversation.ConversationNotificationStatus) getData();
                if (isShowing()) {
                    if (conversationNotificationStatus == null) {
                        YToastUtils.showNetErr();
                    } else {
                        initData();
                    }
                }
            }
        });
        return this;
    }

    @Override
    public void setListGroupUser(List<GroupUserInfoEntity> list) {
        // Replaces the contents of the adapter's first data list in place. Clearing first means an
        // empty or null server list leaves no stale rows behind.
        List data = yRecyclerView.getAdapter().getData(0);
        data.clear();
        if (!EmptyUtils.isEmpty(list)) {
            data.addAll(list);
        }
        yRecyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    protected void onEventBus(MyEventEntity entity) {
        // Closes this popup when an event of the group-invitation finish type arrives.
        if (entity.getType() == AppMyEventType.CALL_Finish_By_Gruop_Invitation) {
            dismiss();
        }
    }
}
