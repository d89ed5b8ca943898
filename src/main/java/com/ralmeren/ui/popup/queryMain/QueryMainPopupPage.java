/*
 * Runs a search page that matches a keyword against the caller's chat list locally and against the
 * server remotely. setData must be called before any search, because getList walks the stored
 * list. Typing non-empty text, the keyboard search action or the query button each call
 * autoRefresh on the recycler view, which drives the YPageController. Its onRequest sends the
 * server search with the current keyword, and onComplete then replaces section 0 of the adapter
 * with the local matches. Several event-bus messages close the page.
 */
package com.ralmeren.ui.popup.queryMain;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvatra.mvpframework.event.MyEventEntity;
import com.elvatra.mvpframework.http.BaseApi;
import com.elvatra.mvpframework.utils.InputMethodManagerUtils;
import com.elvatra.mvpframework.utils.YContentView;
import com.elvatra.mvpframework.view.ClearEditText;
import com.ralmeren.Api;
import com.ralmeren.R;
import com.ralmeren.entity.FriendEntity;
import com.ralmeren.entity.GroupRoomEnity;
import com.ralmeren.entity.MainListPackEntity;
import com.ralmeren.entity.OnlineRoomEnity;
import com.ralmeren.event.AppMyEventType;
import com.ralmeren.ui.popup.main.holder.MyChatSubTypeHolder;
import com.ralmeren.ui.popup.myQRCode.MyQRCodePopupPage;
import com.ralmeren.ui.popup.queryAddFriend.holder.QueryAddFriendHolder;
import com.ralmeren.ui.scanCode.ScanCodeActivity;
import com.ralmeren.utils.UserInfoUtils;
import com.renvaren.base.popup.base.BasePopupPage;
import com.renvaren.base.utils.AppThreadUtils;
import com.renvaren.base.utils.EmptyUtils;
import com.renvaren.base.utils.YStringUtils;
import com.renvaren.base.view.yRecyclerView.YPageController;
import com.renvaren.base.view.yRecyclerView.YRecyclerView;

import io.reactivex.Observer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@YContentView(R.layout.popup_page_query_main)
public class QueryMainPopupPage extends BasePopupPage<QueryMainPresenter> implements QueryMainView, View.OnClickListener{

    protected View viewHeadClose;
    protected ImageView ivLeft;
    protected ImageView ivRight;
    protected ImageView ivLogo;
    protected TextView tvMsgNum;
    protected ClearEditText editQuery;
    protected TextView tvQuery;
    protected YRecyclerView yRecyclerView;

    /**
     * Combined list set by setData, with online rooms first and then the caller's entries; getList
     * reads it and nothing here changes it afterwards.
     */
    private List<MainListPackEntity> list;

    public QueryMainPopupPage(Activity activity){
        super(activity);
    }

    @Override
    protected QueryMainPresenter createPresenter() {
        return new QueryMainPresenter();
    }

    @Override
    protected void initView(View rootView) {
        viewHeadClose = rootView.findViewById(R.id.view_head_close);
        viewHeadClose.setOnClickListener(this);
        this.ivLeft = (ImageView) rootView.findViewById(R.id.iv_left);
        ivLeft.setOnClickListener(this);
        this.ivRight = (ImageView) rootView.findViewById(R.id.iv_right);
        ivRight.setOnClickListener(this);
        this.ivLogo = (ImageView) rootView.findViewById(R.id.iv_logo);
        this.tvMsgNum = (TextView) rootView.findViewById(R.id.tv_msgNum);
        this.editQuery = (ClearEditText) rootView.findViewById(R.id.edit_query);
        editQuery.setOnClickListener(this);
        this.tvQuery = (TextView) rootView.findViewById(R.id.tv_query);
        tvQuery.setOnClickListener(this);
        this.yRecyclerView = (YRecyclerView) rootView.findViewById(R.id.yRecyclerView);

        editQuery.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only non-empty text triggers a search, so clearing the field leaves the previous
                // results on screen instead of emptying them.
                if(!TextUtils.isEmpty(s.toString())){
                    yRecyclerView.autoRefresh();
                }
            }
        });
        // Focus is taken now so that the delayed showSoftInput call targets editQuery; the forced
        // toggle runs right after it in the same delayed task.
        editQuery.requestFocus();
        //延迟打开
        AppThreadUtils.getInstance().runOnUiThread(() -> {
            InputMethodManager inputMethodManager = (InputMethodManager)(mContext.getSystemService(Context.INPUT_METHOD_SERVICE));
            inputMethodManager.showSoftInput(editQuery, InputMethodManager.RESULT_SHOWN);
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }, 500);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        editQuery.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action with non-empty text is consumed; returning false for
                // anything else lets the default editor handling run.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    if (!TextUtils.isEmpty(editQuery.getText().toString())){
                        InputMethodManagerUtils.hideKeyboard(editQuery);
                        yRecyclerView.autoRefresh();
                        return true;
                    }
                }
                return false;
            }
        });
        //设置Adapter
        yRecyclerView.getAdapter().bindHolder(new MyChatSubTypeHolder());
        yRecyclerView.getAdapter().bindHolder(new QueryAddFriendHolder());

        new YPageController(yRecyclerView, 1)
                .setRequest(new YPageController.OnRequest() {
                    @Override
                    public void onRequest(int showPage, int pagesize, Observer observer) {
                        // The keyword is read from the field at request time after
                        // getReplaceSpace, so every page request, including later pages, uses
                        // whatever the field holds then.
                        String keyword = YStringUtils.getReplaceSpace(editQuery.getText().toString());
                        // With an empty keyword the observer is completed without a request, so
                        // the controller ends the load with no server data.
                        if(TextUtils.isEmpty(keyword)){
                            observer.onComplete();
                            return;
                        }
                        BaseApi.request(BaseApi.createApi_1(Api.class)
                                        .search(UserInfoUtils.getUserInfo().getUid(), keyword, String.valueOf(showPage), String.valueOf(pagesize))
                                , observer);
                    }

                    @Override
                    public void onComplete() {
                        // The keyword is read again here; if it is empty the method returns early
                        // and section 0 is left unchanged.
                        String keyword = YStringUtils.getReplaceSpace(editQuery.getText().toString());
                        if(TextUtils.isEmpty(keyword)){
                            return;
                        }
                        // Section 0 holds the local matches. It is cleared and refilled on each
                        // completed load with a non-empty keyword, so results from an earlier
                        // keyword do not pile up.
                        List datas = yRecyclerView.getAdapter().getData(0);
                        datas.clear();
                        List<MainListPackEntity> ls = getList(keyword);
                        if(!EmptyUtils.isEmpty(ls)){
                            datas.addAll(ls);
                        }
                        // A full refresh is used because the section's size can change by any
                        // amount between searches.
                        yRecyclerView.getAdapter().notifyDataSetChanged();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_head_close){
            //关闭
            dismiss();
        }else if (v.getId() == R.id.iv_left){
            //我的二维码
            MyQRCodePopupPage myQRCodePopupPage = new MyQRCodePopupPage(mContext);
            myQRCodePopupPage.show();
        }else if (v.getId() == R.id.iv_right){
            //扫一扫
            ScanCodeActivity.startActivity(mContext);
        }else if (v.getId() == R.id.tv_query){
            // Same rule as the keyboard search action: empty text is ignored, otherwise the
            // keyboard is hidden and a new search starts.
            if (!TextUtils.isEmpty(editQuery.getText().toString())){
                InputMethodManagerUtils.hideKeyboard(editQuery);
                yRecyclerView.autoRefresh();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected void onEventBus(MyEventEntity event) {
        // Each handled event type except CALL_Finish_By_FinishChat closes the page; any other
        // event type is ignored.
        if ((event.getType() == AppMyEventType.CALL_Refresh_By_Jump_Join_Room
                || event.getType() == AppMyEventType.CALL_Refresh_By_Join_Room)){
            dismiss();
        }else if (event.getType() == AppMyEventType.CALL_Refresh_By_Create_Group_Room){
            //全部已读
            dismiss();
        }else if (event.getType() == AppMyEventType.CALL_Finish_By_FinishChat){
            //离线数据同步完成
        }else if (event.getType() == AppMyEventType.CALL_Finish_By_Del_Friend){
            //添加或移除好友
            dismiss();
        }else if (event.getType() == AppMyEventType.CALL_Finish_By_Del_Group){
            //群名称修改
            dismiss();
        }else if (event.getType() == AppMyEventType.CALL_Finish_By_Join_Now_Room){
            //群成员变化、自己被删出群、等
            dismiss();
        }
    }

    /**
     * Needs setData first, because list is read without a null check. Sub types are 0 for an
     * online room, 1 for a group room and 2 for a friend. Entries whose sub type is not an Integer
     * are skipped. Matching uses each entity's containsKey, and the order of list is kept. A
     * room or group already taken is skipped, and a friend is skipped when a matching online or
     * group entry earlier in the list added the same id.
     */
    private List<MainListPackEntity> getList(String keyword){
        List<MainListPackEntity> ls = new ArrayList<>();

        Set<String> onLineIds = new HashSet<String>();
        Set<String> groupIds = new HashSet<String>();
        Set<String> friendsIds = new HashSet<String>();
        int type;
        MainListPackEntity entity;
        // A single pass runs in list order. Because setData puts online rooms at the front, they
        // are checked before the group rooms and friends from the caller's list.
        for (int i = 0; i < list.size(); i++){
            entity = list.get(i);
            if (entity.getYViewHolderSubType() instanceof Integer){
                type = (int)entity.getYViewHolderSubType();
                if (type == 0){
                    // Sub type 0 must carry an OnlineRoomEnity, 1 a GroupRoomEnity and 2 a
                    // FriendEntity, since the item data is cast without a check.
                    OnlineRoomEnity onlineRoomEnity = (OnlineRoomEnity) entity.getItemData();
                    if (onlineRoomEnity.containsKey(keyword) && !onLineIds.contains(onlineRoomEnity.getId())){
                        ls.add(entity);
                        friendsIds.add(onlineRoomEnity.getId()); //已存在的群
                        onLineIds.add(onlineRoomEnity.getId());
                    }
                }else if (type == 1){
                    GroupRoomEnity groupRoomEnity = (GroupRoomEnity) entity.getItemData();
                    if (groupRoomEnity.containsKey(keyword) && !groupIds.contains(groupRoomEnity.getId())){
                        ls.add(entity);
                        friendsIds.add(groupRoomEnity.getId());
                        groupIds.add(groupRoomEnity.getId());
                    }
                }else if (type == 2){
                    FriendEntity friendEntity = (FriendEntity) entity.getItemData();
                    if (friendEntity.containsKey(keyword) && !friendsIds.contains(friendEntity.getId())){
                        ls.add(entity);
                    }
                }
            }
        }

        return ls;
    }

    /**
     * Copies ls into a new list so the caller's list is not modified. Each online room is then
     * wrapped in a new MainListPackEntity and inserted at index 0, so rooms A then B end up as B,
     * A ahead of ls. ls must be non-null; a null or empty room list adds nothing. Returns this for
     * chaining.
     */
    public QueryMainPopupPage setData(List<MainListPackEntity> ls, List<OnlineRoomEnity> onlineRoomEnities){
        List<MainListPackEntity> list = new ArrayList<>();
        list.addAll(ls);
        if (!EmptyUtils.isEmpty(onlineRoomEnities)){
            for (OnlineRoomEnity enity: onlineRoomEnities){
                MainListPackEntity entity = new MainListPackEntity();
                entity.setItemData(enity);
                list.add(0,entity);
            }
        }
        // Replaces any earlier list wholesale, so a second setData call drops the first call's
        // entries.
        this.list = list;
        return this;
    }
}
