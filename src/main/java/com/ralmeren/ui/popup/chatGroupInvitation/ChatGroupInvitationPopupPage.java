/*
 * Popup page that lists the current user's friends so that some of them can be invited into a
 * group conversation. Each resume, and each search action, calls the friend-list API filtered by
 * the search box text. When a page of results completes, friends who are already members of the
 * group (given through setData) are dropped, and the title shows the selected count over the
 * listed count. Row holders flip each friend's selection and post an event that makes this page
 * recount the title. The next button joins the selected friend ids with commas and hands them to
 * the presenter, whose success event dismisses the page.
 */
package com.ralmeren.ui.popup.chatGroupInvitation;

import android.app.Activity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvatra.mvpframework.event.MyEventEntity;
import com.elvatra.mvpframework.http.BaseApi;
import com.elvatra.mvpframework.utils.InputMethodManagerUtils;
import com.elvatra.mvpframework.utils.YContentView;
import com.elvatra.mvpframework.view.ClearEditText;
import com.ralmeren.Api;
import com.ralmeren.R;
import com.ralmeren.entity.FriendEntity;
import com.ralmeren.entity.GroupUserInfoEntity;
import com.ralmeren.event.AppMyEventType;
import com.ralmeren.ui.popup.chatGroupInvitation.holder.ChatGroupInvitationHolder;
import com.ralmeren.utils.UserInfoUtils;
import com.ralmeren.utils.YToastUtils;
import com.renvaren.base.popup.base.BasePopupPage;
import com.renvaren.base.utils.EmptyUtils;
import com.renvaren.base.utils.YStringUtils;
import com.renvaren.base.view.yRecyclerView.YPageController;
import com.renvaren.base.view.yRecyclerView.YRecyclerView;

import io.reactivex.Observer;

import java.util.ArrayList;
import java.util.List;

/**
 * 邀请成员弹框
 */
@YContentView(R.layout.popup_page_group_invatation)
public class ChatGroupInvitationPopupPage extends BasePopupPage<ChatGroupInvitationPresenter> implements ChatGroupInvitationView, View.OnClickListener {

    protected ImageView ivBack;
    protected TextView tvTitle;
    protected ImageView ivClose;
    protected ClearEditText editQuery;
    protected YRecyclerView yRecyclerView;
    protected Button btNext;
    protected LinearLayout llCenter;
    protected LinearLayout llRoot;

    /**
     * Group conversation id passed to inviteJoinGroup; it stays null unless setData is called.
     */
    private String targetId;//会话id
    /**
     * Current group members: any listed friend whose uid matches a member's userId is removed
     * after each load; null or empty turns the filter off.
     */
    private List<GroupUserInfoEntity> temp;

    public ChatGroupInvitationPopupPage(Activity activity) {
        super(activity);
    }

    @Override
    protected ChatGroupInvitationPresenter createPresenter() {
        return new ChatGroupInvitationPresenter();
    }

    @Override
    protected void initView(View view) {
        ivBack = view.findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        tvTitle = view.findViewById(R.id.tv_title);
        ivClose = view.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(this);
        editQuery = view.findViewById(R.id.edit_query);
        yRecyclerView = view.findViewById(R.id.yRecyclerView);
        btNext = view.findViewById(R.id.bt_next);
        btNext.setOnClickListener(this);
        llCenter = view.findViewById(R.id.ll_center);
        llCenter.setOnClickListener(this);
        llRoot = view.findViewById(R.id.ll_root);
        llRoot.setOnClickListener(this);
    }

    @Override
    protected void initListener() {
        // The keyboard's search action reloads the list, so the request reads the current query;
        // other actions return false and keep their default handling.
        editQuery.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    yRecyclerView.autoRefresh();
                    return true;
                } else {
                    return false;
                }
            }
        });
        yRecyclerView.getAdapter().bindHolder(new ChatGroupInvitationHolder());
        yRecyclerView.getAdapter().setShowDefault(false);
        // The paging controller calls onRequest to fetch a page into the adapter, then onComplete
        // to post-process what was loaded.
        new YPageController(yRecyclerView).
                setRequest(new YPageController.OnRequest() {
                    @Override
                    public void onRequest(int pageIndex, int pageSize, Observer mObserver) {
                        InputMethodManagerUtils.hideKeyboard(editQuery);
                        // The query is passed through getReplaceSpace, and an empty result becomes
                        // null, so the API gets no remark instead of an empty string.
                        String remark = YStringUtils.getReplaceSpace(editQuery.getText().toString());
                        remark = TextUtils.isEmpty(remark) ? null : remark;
                        Api api = BaseApi.createApi_1(Api.class);
                        BaseApi.request(api.getFriendList(UserInfoUtils.getUserInfo().getUid(), remark), mObserver);
                    }

                    @Override
                    public void onComplete() {
                        List<FriendEntity> datas =  yRecyclerView.getAdapter().getData(0);
                        if (!EmptyUtils.isEmpty(temp)) {
                            // Matches are collected first and removed after the loop, because
                            // removing from a list while a for-each walks it throws
                            // ConcurrentModificationException.
                            List<FriendEntity> temps = new ArrayList<>();
                            for (FriendEntity entity : datas) {
                                if (isExist(entity.getFriendUid())) {
                                    temps.add(entity);
                                }
                            }
                            datas.removeAll(temps);
                        }
                        yRecyclerView.getAdapter().notifyDataSetChanged();
                        // The count is taken after member filtering: two friends ticked out of
                        // five still listed gives "邀请成员(2/5)".
                        tvTitle.setText("邀请成员(" + getSelectList().size() + "/" + yRecyclerView.getAdapter().getData(0).size() + ")");
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is requested on every resume, including the first show, so setData has to be
        // called before the page appears for the member filter and target id to apply.
        yRecyclerView.autoRefresh();
    }

    @Override
    public void onClick(View v) {
        // Clicks on ll_center get no action; they are caught here rather than dismissing like
        // clicks on ll_root.
        if (v.getId() == R.id.ll_center) {

        } else if (v.getId() == R.id.ll_root) {
            dismiss();
        } else if (v.getId() == R.id.iv_close) {
            dismiss();
        } else if (v.getId() == R.id.iv_back) {
            dismiss();
        } else if (v.getId() == R.id.bt_next) {
            // Ticked friend uids are joined with commas and the trailing comma is removed: uids a
            // and b give "a,b".
            List<FriendEntity> datas = yRecyclerView.getAdapter().getData(0);
            StringBuilder builder = new StringBuilder();
            if (!EmptyUtils.isEmpty(datas)) {
                for (FriendEntity entity : datas) {
                    if (entity.isBaseSelect()) {
                        builder.append(entity.getFriendUid()).append(",");
                    }
                }
                if (builder.length() > 0) {
                    builder.deleteCharAt(builder.length() - 1);
                }
            }
            String userIds = builder.toString();
            // When nothing is ticked, or the list is empty, an error toast is shown and no request
            // is sent.
            if (TextUtils.isEmpty(userIds)) {
                YToastUtils.showError("未选择好友");
                return;
            }
            mPresenter.inviteJoinGroup(targetId, userIds);
        }
    }

    /**
     * Builds a new list of the ticked entries in adapter order; it returns an empty list when the
     * data is null or empty.
     */
    private List<FriendEntity> getSelectList() {
        List<FriendEntity> datas = yRecyclerView.getAdapter().getData(0);
        List<FriendEntity> temp = new ArrayList<>();
        if (!EmptyUtils.isEmpty(datas)) {
            for (FriendEntity entity : datas) {
                if (entity.isBaseSelect()) {
                    temp.add(entity);
                }
            }
        }
        return temp;
    }

    /**
     * Returns this so the call can be chained onto the constructor before the page is shown.
     */
    public ChatGroupInvitationPopupPage setData(String targetId, List<GroupUserInfoEntity> temp){
        this.targetId = targetId;
        this.temp = temp;
        return this;
    }

    @Override
    protected void onEventBus(MyEventEntity e) {
        // The refresh event comes from a row's selection toggle and only updates the title; the
        // finish event comes from the presenter after a successful invite.
        if (e.getType() == AppMyEventType.CALL_Refresh_By_ChatGroupInvitation) {
            tvTitle.setText("邀请成员(" + getSelectList().size() + "/" + yRecyclerView.getAdapter().getData(0).size() + ")");
        } else if (e.getType() == AppMyEventType.CALL_Finish_By_Gruop_Invitation) {
            dismiss();
        }
    }

    /**
     * Linear scan over the member list; TextUtils.equals counts two nulls as equal, so a friend
     * with a null uid matches a member with a null userId.
     */
    private boolean isExist(String friendUid) {
        if (!EmptyUtils.isEmpty(temp)) {
            for (GroupUserInfoEntity entity : temp) {
                if (TextUtils.equals(entity.getUserId(), friendUid)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void initData() {

    }
}
