/*
 * A popup page for adding friends. It has a header with close and back controls, a tappable search
 * field and a list of four fixed rows. Tapping the search field opens a QueryAddFriendPopupPage.
 * initListener binds four row holders and fills positions 0 to 3 with empty items. It then sets a
 * YPageController request handler that answers each page request one second later with the item
 * already at position 0. onResume calls autoRefresh on the list every time the page resumes.
 * initData and the presenter add nothing.
 */
package com.ralmeren.ui.popup.addFriend;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvatra.mvpframework.model.CommonJEntity;
import com.elvatra.mvpframework.utils.YContentView;
import com.ralmeren.R;
import com.ralmeren.ui.popup.addFriend.holder.AddFriendMenuHolder;
import com.ralmeren.ui.popup.friendMain.holder.FriendMain2Holder;
import com.ralmeren.ui.popup.friendMain.holder.FriendMain3Holder;
import com.ralmeren.ui.popup.friendMain.holder.FriendMain4Holder;
import com.ralmeren.ui.popup.queryAddFriend.QueryAddFriendPopupPage;
import com.renvaren.base.entity.BaseItemData;
import com.renvaren.base.popup.base.BasePopupPage;
import com.renvaren.base.utils.AppThreadUtils;
import com.renvaren.base.utils.listener.RunnablePack;
import com.renvaren.base.view.yRecyclerView.YPageController;
import com.renvaren.base.view.yRecyclerView.YRecyclerView;

import io.reactivex.Observer;

@YContentView(R.layout.popup_page_add_friend)
public class AddFriendPopupPage extends BasePopupPage<AddFriendPresenter> implements AddFriendView, View.OnClickListener {
    protected View viewHeadClose;
    protected ImageView ivBack;
    protected TextView tvTitle;
    protected ImageView ivClose;
    protected TextView editQuery;
    protected YRecyclerView yRecyclerView;

    public AddFriendPopupPage(Activity context) {
        super(context);
    }

    @Override
    protected AddFriendPresenter createPresenter() {
        return new AddFriendPresenter();
    }

    @Override
    protected void initView(View bodyLayout) {
        viewHeadClose = bodyLayout.findViewById(R.id.view_head_close);
        viewHeadClose.setOnClickListener(this);
        ivBack = (ImageView) bodyLayout.findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        tvTitle = (TextView) bodyLayout.findViewById(R.id.tv_title);
        ivClose = (ImageView) bodyLayout.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(this);
        editQuery = (TextView) bodyLayout.findViewById(R.id.edit_query);
        yRecyclerView = (YRecyclerView) bodyLayout.findViewById(R.id.yRecyclerView);
        // The search field is a TextView used as a button: each tap creates and shows a new query
        // popup over this page.
        editQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QueryAddFriendPopupPage popupPage = new QueryAddFriendPopupPage(mContext);
                popupPage.show();
            }
        });
    }


    @Override
    protected void initListener() {
        // Four holders are bound and four empty BaseItemData items are set at positions 0 to 3.
        // The items carry no content of their own.
        yRecyclerView.getAdapter().bindHolder(new AddFriendMenuHolder());
        yRecyclerView.getAdapter().bindHolder(new FriendMain2Holder());
        yRecyclerView.getAdapter().bindHolder(new FriendMain3Holder());
        yRecyclerView.getAdapter().bindHolder(new FriendMain4Holder());
        yRecyclerView.getAdapter().setData(0,new BaseItemData());
        yRecyclerView.getAdapter().setData(1,new BaseItemData());
        yRecyclerView.getAdapter().setData(2,new BaseItemData());
        yRecyclerView.getAdapter().setData(3,new BaseItemData());
        yRecyclerView.getAdapter().notifyDataSetChanged();
        new YPageController(yRecyclerView).setRequest(new YPageController.OnRequest() {
            @Override
            public void onRequest(int pageNo, int pageSize, Observer lingingObserver) {
                // The answer is posted to the UI thread after 1000 ms, wrapped in a RunnablePack
                // tied to mContext.
                AppThreadUtils.getInstance().runOnUiThread(new RunnablePack(mContext) {
                    @Override
                    public void work() {
                        // If the popup was dismissed during the delay, the observer receives
                        // neither onNext nor onComplete.
                        if (isShowing() == false) {
                            return;
                        }
                        CommonJEntity baseEntity = new CommonJEntity<>();
                        // The response data is simply the adapter's current item at position 0.
                        baseEntity.setData(yRecyclerView.getAdapter().getData(0));
                        lingingObserver.onNext(baseEntity);
                        lingingObserver.onComplete();
                    }
                }, 1000);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The header close area, the close icon and the back icon all just dismiss the popup.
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
        yRecyclerView.autoRefresh();
    }

    @Override
    protected void initData() {

    }
}
