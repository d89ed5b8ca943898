/*
 * Popup page for renaming a chat group. Each time it resumes, it asks the presenter for the group
 * identified by targetId and fills the name field with the current name. A text watcher keeps an
 * "n/16" counter in step with the field, and the next button hands the typed name to the
 * presenter's setLock call. setData must therefore be called before the page resumes, or a null id
 * is sent. The root area and the close and back icons all dismiss the page.
 */
package com.ralmeren.ui.popup.chatGroupSetName;

import android.app.Activity;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvatra.mvpframework.utils.YContentView;
import com.elvatra.mvpframework.view.ClearEditText;
import com.ralmeren.R;
import com.ralmeren.entity.OnlineRoomEnity;
import com.renvaren.base.popup.base.BasePopupPage;
import com.renvaren.base.utils.listener.TextWatcherPack;

@YContentView(R.layout.popup_page_group_set_name)
public class ChatGroupSetNamePopupPage extends BasePopupPage<ChatGroupSetNamePresenter> implements ChatGroupSetNameView,View.OnClickListener {

    protected ImageView ivBack;
    protected TextView tvTitle;
    protected ImageView ivClose;
    protected ClearEditText editName;
    protected TextView tvNum;
    protected Button btNext;
    protected LinearLayout llCenter;
    protected LinearLayout llRoot;
    private String targetId;

    public ChatGroupSetNamePopupPage(Activity context) {
        super(context);
    }

    @Override
    protected ChatGroupSetNamePresenter createPresenter() {
        return new ChatGroupSetNamePresenter();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView(View parent) {
        ivBack = parent.findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        tvTitle = parent.findViewById(R.id.tv_title);
        ivClose = parent.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(this);
        editName = parent.findViewById(R.id.edit_name);
        tvNum = parent.findViewById(R.id.tv_num);
        btNext = parent.findViewById(R.id.bt_next);
        btNext.setOnClickListener(this);
        llCenter = parent.findViewById(R.id.ll_center);
        // Giving ll_center a listener makes it clickable, so taps inside the content are consumed
        // there instead of falling through to ll_root, which dismisses the page.
        llCenter.setOnClickListener(this);
        llRoot = parent.findViewById(R.id.ll_root);
        llRoot.setOnClickListener(this);
    }

    @Override
    protected void initListener() {
        editName.addTextChangedListener(new TextWatcherPack(){
            @Override
            public void afterTextChanged(Editable editable) {
                tvNum.setText(editable.length()+"/16");
            }
        });
        // Setting empty text after the watcher is attached fires afterTextChanged once, so the
        // counter starts at "0/16"; typing "abc" later shows "3/16".
        editName.setText("");
    }

    @Override
    public void onResume() {
        super.onResume();
        mPresenter.getGroupDetails(targetId);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_center) {
            // clicks on the content area must not close the popup
        }else if (v.getId() == R.id.ll_root) {
            dismiss();
        }else if (v.getId() == R.id.iv_close) {
            dismiss();
        }else if (v.getId() == R.id.iv_back) {
            dismiss();
        }else if (v.getId() == R.id.bt_next) {
            // The raw text goes out untrimmed and the emptiness check lives in the presenter, so a
            // name made only of spaces still gets sent.
            mPresenter.setLock(targetId,editName.getText().toString());
        }
    }

    public ChatGroupSetNamePopupPage setData(String targetId) {
        this.targetId = targetId;
        return this;
    }

    @Override
    public void setGroupDetails(OnlineRoomEnity entity) {
        if (entity!=null) {
            // setText also fires the watcher, so the counter immediately reflects the loaded
            // name's length.
            editName.setText(entity.getName());
        }
    }
}
