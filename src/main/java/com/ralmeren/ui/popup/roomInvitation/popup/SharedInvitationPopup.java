/*
 * Shows a bottom popup that shares an invitation link through three share targets or by SMS.
 * setData must be called before the share buttons do anything useful. It fetches the invitation
 * text and link, appends the user id, then asks MobLink for an id and appends that too, filling
 * sharedEntity asynchronously. Until the first reply arrives, every share button only shows an
 * error toast. The SMS button either opens the device composer with built text or, when a phone
 * number was given, asks the server to send the invite.
 */
package com.ralmeren.ui.popup.roomInvitation.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvatra.mvpframework.activity.base.BaseActivity;
import com.elvatra.mvpframework.http.BaseApi;
import com.elvatra.mvpframework.http.ObserverPack;
import com.elvatra.mvpframework.model.CommonJEntity;
import com.ralmeren.Api;
import com.ralmeren.R;
import com.ralmeren.context.MyContext;
import com.ralmeren.entity.SharedEntity;
import com.ralmeren.utils.SomeUtils;
import com.ralmeren.utils.UserInfoUtils;
import com.ralmeren.utils.YToastUtils;
import com.mob.moblink.ActionListener;
import com.mob.moblink.MobLink;
import com.mob.moblink.Scene;
import com.renvaren.base.popup.base.BasePopupWindow;
import com.renvaren.base.utils.ActivityUtils;
import com.renvaren.base.utils.DialogUtils;
import com.renvaren.base.utils.IntentUtils;
import com.renvaren.base.utils.log.YLog;
import com.renvaren.loginSharePay.ShareUtils;

import java.util.HashMap;

public class SharedInvitationPopup extends BasePopupWindow implements View.OnClickListener {

    /**
     * Serves as the share context, as the owner of the wait dialogs and as the window the popup is
     * shown over.
     */
    private Activity activity;
    private Listener listener;
    private View rootView;

    protected ImageView ivWx;
    protected TextView tvWx;
    protected ImageView ivMessage;
    protected TextView tvMessage;
    protected ImageView ivQq;
    protected TextView tvQq;
    protected ImageView ivWxFriend;
    protected TextView tvWxFriend;
    protected LinearLayout LinearLayoutParent;
    protected ImageView ivClose;

    private String type;
    /**
     * An empty or null value makes sendSMS open the local composer; otherwise the server sends the
     * invite to this number.
     */
    private String phone;
    /**
     * Stays null until the inviteWord request succeeds, and setData's callbacks then rewrite its
     * url in place.
     */
    private SharedEntity sharedEntity;

    public SharedInvitationPopup(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
        // The view is inflated without a parent because the popup window becomes its container
        // through setContentView.
        rootView = LayoutInflater.from(activity).inflate(R.layout.popup_shared_invitation, null);

        initView(rootView);

        setContentView(rootView);
        // The full-screen size turns the translucent black background into a backdrop over the
        // whole activity, so taps around the panel land on rootView instead of outside the window.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(0x30000000));
        setAnimationStyle(R.style.MSDY_Anim_Bottom);
        setTouchable(true);
        setOutsideTouchable(false);
        // Making the popup focusable lets it take key input, so the back key can close it.
        setFocusable(true);
    }

    private void initView(View view) {
        // The root view acts as the backdrop, and its clicks fall through to the final else branch
        // of onClick, which dismisses the popup.
        view.setOnClickListener(this);

        ivWx = (ImageView) view.findViewById(R.id.iv_wx);
        ivWx.setOnClickListener(this);
        ivMessage = (ImageView) view.findViewById(R.id.iv_message);
        ivMessage.setOnClickListener(this);
        ivQq = (ImageView) view.findViewById(R.id.iv_qq);
        ivQq.setOnClickListener(this);
        ivWxFriend = (ImageView) view.findViewById(R.id.iv_wx_friend);
        ivWxFriend.setOnClickListener(this);

        tvWx = (TextView) view.findViewById(R.id.tv_wx);
        tvMessage = (TextView) view.findViewById(R.id.tv_message);
        tvQq = (TextView) view.findViewById(R.id.tv_qq);
        tvWxFriend = (TextView) view.findViewById(R.id.tv_wx_friend);
        LinearLayoutParent = (LinearLayout) view.findViewById(R.id.LinearLayout_parent);
        // The panel gets its own listener so that taps on it stop here instead of reaching the
        // backdrop listener.
        LinearLayoutParent.setOnClickListener(this);

        ivClose = (ImageView) view.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_wx) {
            if (sharedEntity != null) {
                // The share uses the url as it stands now, which carries mobId only if the MobLink
                // reply has already come back.
                ShareUtils.shareToWeChat(activity, sharedEntity.getTitle(),
                        sharedEntity.getContent(), sharedEntity.getUrl(), MyContext.logoPath);
                // The popup dismisses right after handing off the share and does not wait for its
                // result.
                dismiss();
            } else {
                YToastUtils.showError("数据异常");
            }
        } else if (v.getId() == R.id.iv_message) {
            sendSMS();
        } else if (v.getId() == R.id.iv_qq) {
            if (sharedEntity != null) {
                ShareUtils.shareToQQ(activity, sharedEntity.getTitle(),
                        sharedEntity.getContent(), sharedEntity.getUrl(), MyContext.logoPath);
                dismiss();
            } else {
                YToastUtils.showError("数据异常");
            }
        } else if (v.getId() == R.id.iv_wx_friend) {
            if (sharedEntity != null) {
                ShareUtils.shareToWeChatFriend(activity, sharedEntity.getTitle(),
                        sharedEntity.getContent(), sharedEntity.getUrl(), MyContext.logoPath);
                dismiss();
            } else {
                YToastUtils.showError("数据异常");
            }
        } else if (v.getId() == R.id.LinearLayout_parent) {
            // clicks on the content panel keep the popup open
        } else if (v.getId() == R.id.iv_close) {
            dismiss();
        } else {
            dismiss();
        }
    }

    private void sendSMS() {
        // With no target number, the SMS path passes a null recipient and text built from
        // sharedEntity.
        if (TextUtils.isEmpty(phone)) {

            if (sharedEntity != null) {
                // When the activity is not a BaseActivity nothing happens: no intent is sent, no
                // toast is shown and the popup stays open.
                if (activity instanceof BaseActivity) {
                    IntentUtils.sendSMS(activity, null,
                            SomeUtils.buildSMSInviteContent(sharedEntity));
                    dismiss();
                }
            } else {
                YToastUtils.showError("数据异常");
            }
        } else {
            // With a number, the server sends the invite itself, using the fixed +86 code and the
            // current user's uid.
            Api api = BaseApi.createApi_1(Api.class);

            BaseApi.request(api.sendInviteMsg(UserInfoUtils.getUserInfo().getUid(), "+86", phone), new ObserverPack<CommonJEntity>() {
                @Override
                public void onNext(CommonJEntity commonEntity) {
                    // The popup shows the server's own message and closes only on success, while
                    // an error leaves it open.
                    YToastUtils.showNext(commonEntity.getMessage());
                    SharedInvitationPopup.this.dismiss();
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    YToastUtils.showError(e);
                }
            }, DialogUtils.getWait(activity));
        }
    }

    /**
     * Returns this so that showSelect can be chained. The request is only started here, so the
     * popup can appear before sharedEntity is filled.
     */
    public SharedInvitationPopup setData(String type, String phone) {
        this.type = type;
        this.phone = phone;
        Api api = BaseApi.createApi_1(Api.class);
        BaseApi.request(api.inviteWord(UserInfoUtils.getUserInfo().getUid()), new ObserverPack<CommonJEntity<SharedEntity>>() {
            @Override
            public void onNext(CommonJEntity<SharedEntity> commonEntity) {
                sharedEntity = commonEntity.getData();
                // For example, a url ending in ?c=1 with uid 42 becomes ...?c=1&userId=42.
                String url = sharedEntity.getUrl() + "&userId=" + UserInfoUtils.getUserInfo().getUid();
                sharedEntity.setUrl(url);// 在这里添加Id。
                YLog.e("分享连接" + url);

                HashMap<String, Object> shareParam = new HashMap<String, Object>();
                // The prefixes are fixed, so uid 42 is sent as 1142 under myid1, and the user name
                // gets 22 in front of it under myid2.
                shareParam.put("myid1", "11" + UserInfoUtils.getUserInfo().getUid());
                shareParam.put("myid2", "22" + UserInfoUtils.getUserInfo().getUserName());
                // The scene carries the in-app path and parameters that are passed to
                // MobLink.getMobID.
                Scene scene = new Scene();
                scene.path = "/app/a";
                scene.params = shareParam;

                //获取MobID
                MobLink.getMobID(scene, new ActionListener<String>() {

                    @Override
                    public void onResult(String mobid) {
                        // 成功回调
                        YLog.e("onResult" + mobid);
                        // Appends to the url that already carries userId, giving
                        // ...?c=1&userId=42&mobId= followed by the returned id. Shares started
                        // before this point use the url without it.
                        String url = sharedEntity.getUrl() + "&mobId=" + mobid;
                        sharedEntity.setUrl(url);
                        YLog.e("分享连接" + url);

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // 失败回调
                        YLog.e(throwable);
                    }
                });

            }

            @Override
            public void onError(Throwable e) {
                // On failure sharedEntity stays null, so the share buttons keep showing the error
                // toast.
                super.onError(e);
                YToastUtils.showError(e);
            }
        }, DialogUtils.getWait(activity));
        return this;
    }

    public void showSelect(View view) {
        // The popup is shown at the bottom of the activity's decor view, and the call is skipped
        // when ActivityUtils reports the activity as unavailable.
        if (ActivityUtils.isAvailable(activity)) {
            showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    public interface Listener {
        void callBack();
    }
}
