/*
 * Settings popup that finds its header and row views, shows the app version and the current user's
 * avatar and name, and opens other popups or actions when a row is tapped. initData and onResume
 * both use views that initView looks up, so initView must run first. Logout goes through a
 * confirmation dialog. Its confirm action asks the server to leave the current temporary room and
 * hands the answer to LogoutObserver, which ends the session whatever the outcome.
 */
package com.ralmeren.ui.popup.setting;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvatra.mvpframework.http.BaseApi;
import com.elvatra.mvpframework.utils.YContentView;
import com.ralmeren.Api;
import com.ralmeren.R;
import com.ralmeren.ui.main.room.MainVideoUtils;
import com.ralmeren.ui.popup.feedBack.FeedBackPopupPage;
import com.ralmeren.ui.popup.privacyProtocol.PrivacyProtocolPopupPage;
import com.ralmeren.ui.popup.roomRules.RoomRulesPopupPage;
import com.ralmeren.ui.popup.userInfoEdit.UserInfoEditPopupPage;
import com.ralmeren.utils.CheckUpdateUtils;
import com.ralmeren.utils.UserInfoUtils;
import com.renvaren.base.dialog.BaseUiDialog;
import com.renvaren.base.popup.base.BasePopupPage;
import com.renvaren.base.utils.TextViewUtils;

/**
 * The layout named here must contain every id looked up in initView. A missing id makes
 * findViewById return null, and the setOnClickListener call that follows would then throw.
 */
@YContentView(R.layout.popup_page_setting)
public class SettingPopupPage extends BasePopupPage<SettingPresenter> implements SettingView, View.OnClickListener {

    protected LinearLayout llHead;
    protected View viewHeadClose;
    protected ImageView ivBack;
    protected TextView tvTitle;
    protected ImageView ivClose;
    protected ImageView ivHead;
    protected TextView tvName;
    protected LinearLayout ll1;
    protected LinearLayout ll2;
    protected LinearLayout ll3;
    protected LinearLayout ll4;
    protected LinearLayout ll5;
    protected LinearLayout ll6;
    protected LinearLayout llLgout;
    protected TextView tvVersion;

    public SettingPopupPage(Activity activity) {
        super(activity);
    }

    @Override
    protected SettingPresenter createPresenter() {
        return new SettingPresenter();
    }

    @Override
    protected void initView(View view) {
        // Every clickable view sends its clicks to this page's onClick, which branches on the view
        // id.
        viewHeadClose = view.findViewById(R.id.view_head_close);
        viewHeadClose.setOnClickListener(this);

        ivBack = view.findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);

        tvTitle = view.findViewById(R.id.tv_title);

        ivClose = view.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(this);

        llHead = view.findViewById(R.id.ll_head);
        llHead.setOnClickListener(this);

        ll1 = view.findViewById(R.id.ll_1);
        ll1.setOnClickListener(this);

        ll2 = view.findViewById(R.id.ll_2);
        ll2.setOnClickListener(this);

        ll3 = view.findViewById(R.id.ll_3);
        ll3.setOnClickListener(this);

        ll4 = view.findViewById(R.id.ll_4);
        ll4.setOnClickListener(this);

        ll5 = view.findViewById(R.id.ll_5);
        ll5.setOnClickListener(this);

        ll6 = view.findViewById(R.id.ll_6);
        ll6.setOnClickListener(this);

        llLgout = view.findViewById(R.id.ll_lgout);
        llLgout.setOnClickListener(this);

        // tvVersion, ivHead and tvName get no listener; they are only filled in by initData and
        // onResume.
        tvVersion = view.findViewById(R.id.tv_version);

        ivHead = view.findViewById(R.id.iv_head);

        tvName = view.findViewById(R.id.tv_name);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {

        // Puts the prefix "Version " in front of whatever name CheckUpdateUtils reports for
        // mContext.
        tvVersion.setText("Version "+ CheckUpdateUtils.getVersionName(mContext));
    }

    /**
     * Avatar and name are reloaded on every resume rather than once in initData, so changes saved
     * elsewhere show the next time this page resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        UserInfoUtils.loadHead(ivHead);
        tvName.setText(UserInfoUtils.getUserInfo().getUserName());
    }

    @Override
    public void onClick(View view) {
        // The three close controls each just dismiss this page.
        if (view.getId() == R.id.view_head_close) {
            dismiss();
        } else if (view.getId() == R.id.iv_back) {
            dismiss();
        } else if (view.getId() == R.id.iv_close) {
            dismiss();
        } else if (view.getId() == R.id.ll_head) {
            // Child popups are created fresh on each tap and shown while this page stays open;
            // this page is not dismissed.
            UserInfoEditPopupPage userInfoEditPopupPage = new UserInfoEditPopupPage(mContext);
            userInfoEditPopupPage.show();
        } else if (view.getId() == R.id.ll_1) {//房间准则
            RoomRulesPopupPage popupPage = new RoomRulesPopupPage(mContext);
            popupPage.show();
        } else if (view.getId() == R.id.ll_2) {
        } else if (view.getId() == R.id.ll_3) {
        } else if (view.getId() == R.id.ll_4) {//意见反馈
            FeedBackPopupPage feedBackPopupPage = new FeedBackPopupPage(mContext);
            feedBackPopupPage.show();
        } else if (view.getId() == R.id.ll_5) {//检查更新
            // A new checker is built on every tap and run with check(true).
            CheckUpdateUtils checkUpdateUtils = new CheckUpdateUtils(mContext);
            checkUpdateUtils.check(true);
        } else if (view.getId() == R.id.ll_6) {//隐私协议
            PrivacyProtocolPopupPage privacyProtocolPopupPage = new PrivacyProtocolPopupPage(mContext);
            privacyProtocolPopupPage.show();
        } else if (view.getId() == R.id.ll_lgout) {//退出登录
            // Nothing is sent to the server until the dialog's final callback runs. The title and
            // both button labels are passed in bold, with colour resources for the text and
            // buttons.
            BaseUiDialog.createBaseChoiceDialog(mContext, true, true,
                    true, true,false,
                    TextViewUtils.setSpan(new StyleSpan(Typeface.BOLD), "退出登录", "退出登录"),
                    "退出后不会删除任何数据，下次登录依然可以使用本账户\n",
                    R.color.color_33, R.color.color_33,
                    TextViewUtils.setSpan(new StyleSpan(Typeface.BOLD), "取消", "取消"),
                    TextViewUtils.setSpan(new StyleSpan(Typeface.BOLD), "退出登录", "退出登录"),
                    R.color.color_0076FF,
                    R.color.color_F54671,
                    null, () -> {
                        // Leaving the temporary room uses the current uid and the MainVideoUtils
                        // roomId. LogoutObserver then ends the session on both success and error,
                        // so a failed request still logs the user out.
                        BaseApi.request(BaseApi.createApi_1(Api.class).quitTempRoomNew(UserInfoUtils.getUserInfo().getUid(), MainVideoUtils.getInstance().roomId), new LogoutObserver(this));
                    })
                    .show();
        }
    }
}
