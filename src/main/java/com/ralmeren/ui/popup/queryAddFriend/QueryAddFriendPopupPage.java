/*
 * Searches for users to add as friends and lists the results page by page. The query field gets
 * focus when the view is built, and the keyboard is opened after a delay. The keyboard's search
 * key and the query button both hide the keyboard and refresh the list. Each page load runs
 * onRequest, which re-reads the field, strips spaces and calls the search API with the signed-in
 * user's uid, the query and the page values. QueryAddFriendHolder renders the rows; the header,
 * back and close views dismiss the popup.
 */
package com.ralmeren.ui.popup.queryAddFriend;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvatra.mvpframework.http.BaseApi;
import com.elvatra.mvpframework.utils.InputMethodManagerUtils;
import com.elvatra.mvpframework.utils.YContentView;
import com.elvatra.mvpframework.view.ClearEditText;
import com.ralmeren.Api;
import com.ralmeren.R;
import com.ralmeren.ui.popup.queryAddFriend.holder.QueryAddFriendHolder;
import com.ralmeren.utils.UserInfoUtils;
import com.renvaren.base.popup.base.BasePopupPage;
import com.renvaren.base.utils.AppThreadUtils;
import com.renvaren.base.utils.YStringUtils;
import com.renvaren.base.view.yRecyclerView.YPageController;
import com.renvaren.base.view.yRecyclerView.YRecyclerView;

import io.reactivex.Observer;

@YContentView(R.layout.popup_page_query_add_friend)
public class QueryAddFriendPopupPage extends BasePopupPage<QueryAddFriendPresenter> implements QueryAddFriendView, View.OnClickListener {
    protected View viewHeadClose;
    protected ImageView ivBack;
    protected TextView tvTitle;
    protected ImageView ivClose;
    protected ClearEditText editQuery;
    protected TextView tvQuery;
    protected YRecyclerView yRecyclerView;

    @Override
    public void onResume() {
        super.onResume();
    }

    public QueryAddFriendPopupPage(Activity activity) {
        super(activity);
    }

    @Override
    protected QueryAddFriendPresenter createPresenter() {
        return new QueryAddFriendPresenter();
    }

    @Override
    protected void initView(View view) {
        viewHeadClose = view.findViewById(R.id.view_head_close);
        viewHeadClose.setOnClickListener(this);
        ivBack = (ImageView) view.findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        ivClose = (ImageView) view.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(this);
        editQuery = (ClearEditText) view.findViewById(R.id.edit_query);
        tvQuery = (TextView) view.findViewById(R.id.tv_query);
        tvQuery.setOnClickListener(this);
        yRecyclerView = (YRecyclerView) view.findViewById(R.id.yRecyclerView);

        // Focus is requested at once, while both keyboard calls below are deferred through
        // AppThreadUtils with 500 as the delay argument, and both target editQuery.
        editQuery.requestFocus();

        AppThreadUtils.getInstance().runOnUiThread(() -> {
            InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(editQuery, InputMethodManager.SHOW_FORCED);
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
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the search action is handled. Non-empty text returns true and consumes it;
                // empty text or any other action returns false, so the editor's default handling
                // runs.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(editQuery.getText().toString())) {
                        InputMethodManagerUtils.hideKeyboard(editQuery);
                        yRecyclerView.autoRefresh();
                        return true;
                    }
                }
                return false;
            }
        });

        yRecyclerView.getAdapter().bindHolder(new QueryAddFriendHolder());
        // Supplies the request the controller makes for each page; the observer gets either the
        // API result or an immediate completion.
        new YPageController(yRecyclerView).setRequest(new YPageController.OnRequest() {
            @Override
            public void onRequest(int pageNo, int pageSize, Observer observer) {
                // Spaces are removed with getReplaceSpace before the empty check, while both
                // triggers only test that the raw text is non-empty. The field is read here at
                // request time, so a page load uses whatever the field holds then.
                String str = YStringUtils.getReplaceSpace(editQuery.getText().toString());
                if (TextUtils.isEmpty(str)) {
                    // With no query left, the observer is completed and no search call is made.
                    observer.onComplete();
                    return;
                }
                // Page number and size are sent as strings along with the signed-in user's uid; a
                // null from getUserInfo() would throw here.
                BaseApi.request(BaseApi.createApi_1(Api.class).search(UserInfoUtils.getUserInfo().getUid(), str, String.valueOf(pageNo), String.valueOf(pageSize)), observer);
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
        } else if (v.getId() == R.id.tv_query) {
            // Same rule as the keyboard's search action: only non-empty text hides the keyboard
            // and refreshes the list.
            if (!TextUtils.isEmpty(editQuery.getText().toString())) {
                InputMethodManagerUtils.hideKeyboard(editQuery);
                yRecyclerView.autoRefresh();
            }
        }
    }

}
