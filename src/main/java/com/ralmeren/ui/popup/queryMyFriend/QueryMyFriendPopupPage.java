/*
 * Deprecated full-page popup for searching the user's friends, built on BasePopupPage with its own
 * presenter and view interface. initView wires the close controls and the query button,
 * initListener binds a friend-row holder and seeds one empty row, and every onResume asks the list
 * to refresh.
 */
package com.ralmeren.ui.popup.queryMyFriend;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvatra.mvpframework.utils.YContentView;
import com.elvatra.mvpframework.view.ClearEditText;
import com.ralmeren.R;
import com.ralmeren.ui.popup.myFriend.holder.MyFriendHolder;
import com.renvaren.base.entity.BaseItemData;
import com.renvaren.base.popup.base.BasePopupPage;
import com.renvaren.base.view.yRecyclerView.YRecyclerView;

/**
 * The annotation names the layout this page is built from.
 */
@YContentView(R.layout.popup_page_query_my_friend)
@Deprecated //查询我的好友（废弃）
public class QueryMyFriendPopupPage extends BasePopupPage<QueryMyFriendPresenter> implements QueryMyFriendView, View.OnClickListener{

    protected View viewHeadClose;
    protected ImageView ivBack;
    protected TextView tvTitle;
    protected ImageView ivClose;
    protected ClearEditText editQuery;
    protected TextView tvQuery;
    protected YRecyclerView yRecyclerView;

    public QueryMyFriendPopupPage(Activity activity) {
        super(activity);
    }
    @Override
    protected QueryMyFriendPresenter createPresenter() {
        return new QueryMyFriendPresenter();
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
        tvQuery = rootView.findViewById(R.id.tv_query);
        tvQuery.setOnClickListener(this);
        yRecyclerView = rootView.findViewById(R.id.yRecyclerView);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        // Rows use MyFriendHolder from the myFriend package rather than QueryMyFriendHolder.
        yRecyclerView.getAdapter().bindHolder(new MyFriendHolder());

        // Places one empty BaseItemData at position 0, so the list has a single row before any
        // refresh runs.
        yRecyclerView.getAdapter().setData(0,new BaseItemData());
        yRecyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // All three header controls (head area, close icon and back arrow) simply dismiss the
        // page.
        if(v.getId() == R.id.view_head_close){
            dismiss();
        }else if(v.getId() == R.id.iv_close){
            dismiss();
        }else if(v.getId() == R.id.iv_back){
            dismiss();
        }else if(v.getId() == R.id.tv_query){

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so the list reloads each time the page comes
        // back to the front.
        yRecyclerView.autoRefresh();
    }
}
