/*
 * A popup page where the user types a feedback or complaint message and submits it. The header
 * area, back icon and close icon all dismiss the page. The submit button checks that text was
 * entered and hands it to FeedBackPresenter, which sends it and closes the page when the server
 * accepts it.
 */
package com.ralmeren.ui.popup.feedBack;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvatra.mvpframework.utils.YContentView;
import com.elvatra.mvpframework.view.BaseUiEditText;
import com.ralmeren.R;
import com.ralmeren.utils.YToastUtils;
import com.renvaren.base.popup.base.BasePopupPage;

//反馈与投诉中心
@YContentView(R.layout.popup_page_feed_back)
public class FeedBackPopupPage extends BasePopupPage<FeedBackPresenter> implements FeedBackView, View.OnClickListener {

    protected View viewHeadClose;
    protected ImageView ivBack;
    protected TextView tvTitle;
    protected ImageView ivClose;
    protected BaseUiEditText editMsg;
    protected Button btNext;

    public FeedBackPopupPage(Activity activity) {
        super(activity);
    }

    @Override
    protected FeedBackPresenter createPresenter() {
        return new FeedBackPresenter();
    }

    /**
     * Looks up the views of popup_page_feed_back and sends clicks on the header area, back, close
     * and submit views to onClick; the title and the text field get no listener.
     */
    @Override
    protected void initView(View view) {
        viewHeadClose = view.findViewById(R.id.view_head_close);
        viewHeadClose.setOnClickListener(this);
        ivBack = view.findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        tvTitle = view.findViewById(R.id.tv_title);
        ivClose = view.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(this);
        editMsg = view.findViewById(R.id.edit_msg);
        btNext = view.findViewById(R.id.bt_next);
        btNext.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_head_close) {
            dismiss();
        } else if (v.getId() == R.id.iv_back) {
            this.dismiss();
        } else if (v.getId() == R.id.iv_close) {
            this.dismiss();
        } else if (v.getId() == R.id.bt_next) {
            // TextUtils.isEmpty rejects only null or zero-length text, so a message made only of
            // spaces is sent as it is.
            String msg = editMsg.getText().toString();
            if (TextUtils.isEmpty(msg)) {
                YToastUtils.showError("请输入内容");
                return;
            }
            // No toast or dismiss happens here; the presenter shows the wait dialog and the
            // result, and finishes the page on success.
            mPresenter.send(msg);
        }
    }
}
