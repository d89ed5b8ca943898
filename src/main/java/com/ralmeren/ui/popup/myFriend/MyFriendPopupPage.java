/*
 * Popup page that lists the current user's friends and can filter them with a search box. Reloads
 * come from several places: the IME search action, the adapter's refresh callback (which
 * MyFriendHolder triggers after a friend-menu action), a delayed call in onResume, and incoming
 * RongIM messages. Each reload goes through loadData, which replaces the adapter's first data list
 * in place. The message listener is registered when the page is shown and removed in onDestroy.
 */
package com.ralmeren.ui.popup.myFriend;

import android.app.Activity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvatra.mvpframework.http.BaseApi;
import com.elvatra.mvpframework.http.ObserverPack;
import com.elvatra.mvpframework.model.CommonJEntity;
import com.elvatra.mvpframework.utils.InputMethodManagerUtils;
import com.elvatra.mvpframework.utils.YContentView;
import com.elvatra.mvpframework.view.ClearEditText;
import com.ralmeren.Api;
import com.ralmeren.R;
import com.ralmeren.entity.FriendEntity;
import com.ralmeren.ui.popup.myFriend.holder.MyFriendHolder;
import com.ralmeren.utils.UserInfoUtils;
import com.ralmeren.utils.YToastUtils;
import com.ralmeren.utils.rongIM.RongIMMessageListenerUtils;
import com.renvaren.base.popup.base.BasePopupPage;
import com.renvaren.base.utils.AppThreadUtils;
import com.renvaren.base.utils.EmptyUtils;
import com.renvaren.base.utils.YStringUtils;
import com.renvaren.base.utils.listener.RunnablePack;
import com.renvaren.base.view.yRecyclerView.YRecyclerView;
import com.renvaren.base.view.yRecyclerView.YRecyclerViewAdapter;

import io.rong.imlib.model.Message;

import java.util.List;

@YContentView(R.layout.popup_page_my_friend)
public class MyFriendPopupPage extends BasePopupPage<MyFriendPresenter> implements MyFriendView, View.OnClickListener {

    protected View viewHeadClose;
    protected ImageView ivBack;
    protected TextView tvTitle;
    protected ImageView ivClose;
    protected ClearEditText editQuery;
    protected YRecyclerView yRecyclerView;

    public MyFriendPopupPage(Activity context) {
        super(context);
    }

    @Override
    protected MyFriendPresenter createPresenter() {
        return new MyFriendPresenter();
    }

    @Override
    protected void initView(View rootView) {
        viewHeadClose = rootView.findViewById(R.id.view_head_close);
        viewHeadClose.setOnClickListener(this);
        ivBack = rootView.findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        tvTitle = rootView.findViewById(R.id.tv_title);
        ivClose = rootView.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(this);
        editQuery = rootView.findViewById(R.id.edit_query);
        yRecyclerView = rootView.findViewById(R.id.yRecyclerView);


        editQuery.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed. Any other editor action returns false so the
                // default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManagerUtils.hideKeyboard(editQuery);
                    loadData();
                    return true;
                }
                return false;
            }
        });

    }

    @Override
    protected void initData() {


    }

    @Override
    protected void initListener() {
        // The refresh listener is what MyFriendHolder's adapter.callRefresh reaches after a
        // friend-menu action, so changes made in that menu reload the list.
        yRecyclerView.getAdapter().bindHolder(new MyFriendHolder());
        yRecyclerView.getAdapter().setCallRefreshListener(new YRecyclerViewAdapter.CallRefreshListener() {
            @Override
            public void callRefresh() {
                loadData();
            }
        });


    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_head_close) {
            dismiss();
        } else if (v.getId() == R.id.iv_close) {
            dismiss();
        } else if (v.getId() == R.id.iv_back) {
            dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads the list on the UI thread after a 500 ms delay each time the page resumes.
        AppThreadUtils
                .getInstance()
                .runOnUiThread(new RunnablePack() {
                    @Override
                    public void work() {
                        loadData();

                    }
                }, 500);
    }

    private void loadData() {

        String query = editQuery.getText().toString();
        query = YStringUtils.getReplaceSpace(query);
        // A query that is empty after space handling is sent as null instead of as an empty
        // string.
        query = TextUtils.isEmpty(query) ? null : query;

        BaseApi.request(BaseApi.createApi_1(Api.class).getFriendList(UserInfoUtils.getUserInfo().getUid(), query), new ObserverPack<CommonJEntity<List<FriendEntity>>>() {
            @Override
            public void onNext(CommonJEntity<List<FriendEntity>> entity) {
                List<FriendEntity> data = entity.getData();
                // The adapter's first data list is edited in place and never replaced, so the
                // adapter keeps the same list reference.
                List<FriendEntity> items = yRecyclerView.getAdapter().getData(0);
                // The list is cleared even when the response is empty, so a search with no results
                // leaves no stale rows.
                items.clear();
                if (!EmptyUtils.isEmpty(data)) {
                    items.addAll(data);
                }
                yRecyclerView.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                YToastUtils.showError(e);
            }
        });

    }


    private RongIMMessageListenerUtils.RefreshListener refreshListener;

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);

        // Each incoming message schedules the same runnable instance on the UI thread after 1000
        // ms. That runnable reloads only while the page is still showing.
        refreshListener = new RongIMMessageListenerUtils.RefreshListenerPack() {
            @Override
            public void onRefresh(Message message) {
                AppThreadUtils.getInstance().runOnUiThread(runnablePack, 1000);
            }

            private RunnablePack runnablePack = new RunnablePack() {
                @Override
                public void work() {
                    if (isShowing()) {
                        loadData();
                    }
                }
            };
        };
        // The listener is added only when the page is actually showing at show time. onDestroy
        // removes it.
        addOnShowListener(basePopupWindow -> {
            if (isShowing()) {
                RongIMMessageListenerUtils.getInstance().addListener(refreshListener);
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RongIMMessageListenerUtils.getInstance().removeListener(refreshListener);
    }
}
