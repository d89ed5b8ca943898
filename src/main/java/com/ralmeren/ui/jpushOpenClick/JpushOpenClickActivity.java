/*
 * Handles a tap on a push notification. If MainActivity is already alive it just closes. Otherwise
 * it reads the notification JSON from the Intent, reports the open to JPush, schedules the extras
 * to be shown eight seconds later, and launches GuideActivity. messSub turns an extras JSON string
 * into the matching popup through YToastUtils. showBubbling builds a list of online friend names
 * for a bubbling toast.
 */
package com.ralmeren.ui.jpushOpenClick;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.elvatra.mvpframework.X;
import com.elvatra.mvpframework.activity.base.BaseActivity;
import com.elvatra.mvpframework.http.BaseApi;
import com.elvatra.mvpframework.http.ObserverPack;
import com.elvatra.mvpframework.model.CommonJEntity;
import com.elvatra.mvpframework.utils.XJsonUtils;
import com.elvatra.mvpframework.utils.YContentView;
import com.elvatra.mvpframework.utils.os.ActivityLifecycleCallbacksUtils;
import com.ralmeren.Api;
import com.ralmeren.R;
import com.ralmeren.entity.FriendEntity;
import com.ralmeren.entity.NotificationEntity;
import com.ralmeren.ui.guide.GuideActivity;
import com.ralmeren.ui.main.MainActivity;
import com.ralmeren.utils.UserInfoUtils;
import com.ralmeren.utils.YToastUtils;
import com.renvaren.base.utils.AppThreadUtils;
import com.renvaren.base.utils.EmptyUtils;
import com.renvaren.base.utils.YStringUtils;
import com.renvaren.base.utils.listener.RunnablePack;
import com.renvaren.base.utils.log.YLog;

import java.util.List;

import org.json.JSONObject;

@YContentView(R.layout.activity_jpush_open_click)
public class JpushOpenClickActivity extends BaseActivity<JpushOpenClickPresenter> implements JpushOpenClickView,View.OnClickListener {

    /**
     * Field names read from the notification JSON; rom_type holds the push channel code that
     * getPushSDKName turns into a name.
     */
    private static final String KEY_TITLE = "n_title";
    private static final String KEY_CONTENT = "n_content";
    private static final String KEY_EXTRAS = "n_extras";
    private static final String KEY_WHICH_PUSH_SDK = "rom_type";
    private static final String KEY_MSGID = "msg_id";

    @Override
    protected JpushOpenClickPresenter createPresenter() {
        return new JpushOpenClickPresenter();
    }

    @Override
    protected void initView() {

    }

    /**
     * Both branches finish this activity, and only the second one parses the notification.
     */
    @Override
    protected void initListener() {
        YLog.d("用户点击打开了通知");
        // When MainActivity exists, the payload is never parsed, so its extras are not shown from
        // here.
        if (ActivityLifecycleCallbacksUtils.getInstance().existActivity(MainActivity.class)) {
            YLog.e("已经存在");
            finish();
        }else {
            handleOpenClick();
            // handleOpenClick only schedules the popup, so GuideActivity starts at once and the
            // popup runs eight seconds later, after this activity has finished.
            startActivity(new Intent(mContext, GuideActivity.class));
            finish();
        }
    }

    private void handleOpenClick() {
        String data = null;
        // Intent data takes priority; the JMessageExtra extra is read only when data is null or
        // empty.
        if (getIntent().getData() != null) {
            data = getIntent().getData().toString();
        }
        //没有data时从extras中读取消息内容
        if (TextUtils.isEmpty(data) && null != getIntent().getExtras()) {
            data = getIntent().getExtras().getString("JMessageExtra");
        }
        YLog.d("msg content is " + data);
        if (TextUtils.isEmpty(data)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            String msgId = jsonObject.optString(KEY_MSGID);
            // optInt gives 0 for a missing rom_type, which getPushSDKName reports as "jpush"; the
            // byte cast matches reportNotificationOpened's parameter type.
            byte whichPushSDK = (byte) jsonObject.optInt(KEY_WHICH_PUSH_SDK);
            String title = jsonObject.optString(KEY_TITLE);
            String content = jsonObject.optString(KEY_CONTENT);
            String extras = jsonObject.optString(KEY_EXTRAS);
            // optString returns "" for missing keys, so these strings are never null.
            String msgId_str = String.valueOf(msgId);
            String title_str = String.valueOf(title);
            String content_str = String.valueOf(content);
            String extras_str = String.valueOf(extras);
            String whichPushSDK_str = getPushSDKName(whichPushSDK);
            YLog.e("获取参数信息" +
                    "msgId:" + msgId_str + "\n" +
                    "title:" + title_str + "\n" +
                    "content:" + content_str + "\n" +
                    "extras:" + extras_str + "\n" +
                    "platform:" + whichPushSDK_str);

            JPushInterface.reportNotificationOpened(this,msgId,whichPushSDK);

            // The delay is 1000 * 8 = 8000 ms; login is checked when the runnable runs, not now,
            // and extras comes from this parse.
            AppThreadUtils.getInstance().runOnUiThread(new RunnablePack(){
                @Override
                public void work() {
                    if (X.user().isLogin()) {
                        messSub(extras);
                    }
                }
            }, 1000 * 8);
        } catch (Throwable e) {
            // Parse or reporting failures are only logged; the caller still opens GuideActivity.
            YLog.d("parse notification error");
        }
    }

    /**
     * Acts on the first type flag that matches, in the order below, so a payload with several
     * flags set is handled only by the earliest. A payload matching no flag does nothing, and
     * parse errors are printed and dropped.
     */
    public static void messSub(String jsonStr){
        try {
            NotificationEntity entity = XJsonUtils.getObjectMapper().readValue(jsonStr, NotificationEntity.class);
            if (entity.isInviteJoinRoom()) {
                YLog.e("群视频邀请");

                //群视频邀请
                YToastUtils.showInviteJoinRoom(entity);

            } else if (entity.isPop()) {
                //冒泡
                YToastUtils.showBubblingNew(entity.getMsg());

            } else if (entity.isTouch()) {
                //碰碰点击
                YToastUtils.showClickNew(entity.getMsg());
            } else if (entity.isTouch2()) {
                //碰碰点击
                if (!UserInfoUtils.isMy(entity.getSenderId())) {
                    YToastUtils.showClickNew(entity.getMsg());
                }
            } else if (entity.isFriendReq()) {
                YToastUtils.showSendFriendReq(entity.getSenderId(), entity.getSenderNickname(), entity.getReqId());
            } else if (entity.isFriendAcc()) {
                YToastUtils.showAgreeFriendReq(entity.getSenderId(), entity.getSenderNickname());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Falls back to the sender's nickname when the friend list is empty or the request fails.
     */
    private static void showBubbling(NotificationEntity notificationEntity) {
        BaseApi.request(BaseApi.createApi_1(Api.class).getOnlineFriendList(UserInfoUtils.getUserInfo().getUid()), new ObserverPack<CommonJEntity<List<FriendEntity>>>() {
            @Override
            public void onNext(CommonJEntity<List<FriendEntity>> entity) {
                List<FriendEntity> list = entity.getData();
                if (EmptyUtils.isEmpty(list)) {
                    YToastUtils.showBubbling(notificationEntity.getSenderNickname());
                }else{
                    StringBuilder sb = new StringBuilder();
                    // Takes at most five friends, each name from YStringUtils.getReplaceNullStr on
                    // the remark and nickname, followed by "、".
                    for(int i = 0; i < list.size() && i < 5; i++){
                        FriendEntity e = list.get(i);
                        sb.append(YStringUtils.getReplaceNullStr(e.getFriendRemark(), e.getNickname()));
                        sb.append("、");
                    }
                    // Removes the last separator; the list is non-empty here, so at least one was
                    // appended.
                    sb.deleteCharAt(sb.length()-1);
                    // With seven friends the text is the first five names plus "等好友"; with exactly
                    // five, no suffix is added.
                    if (list.size() > 5) {
                        sb.append("等好友");
                    }
                    YToastUtils.showBubbling(sb.toString());
                }
            }

            @Override
            public void onError(Throwable ex) {
                super.onError(ex);
                YToastUtils.showBubbling(notificationEntity.getSenderNickname());
            }
        });
    }

    /**
     * Codes 6, 7, negatives and anything above 8 fall back to "jpush", the same as 0.
     */
    private String getPushSDKName(byte whichPushSDK) {
        String whichPushSDKName = "jpush";
        switch (whichPushSDK) {
            case 0:
                whichPushSDKName = "jpush";
                break;
            case 1:
                whichPushSDKName = "xiaomi";
                break;
            case 2:
                whichPushSDKName = "huawei";
                break;
            case 3:
                whichPushSDKName = "meizu";
                break;
            case 4:
                whichPushSDKName = "oppo";
                break;
            case 5:
                whichPushSDKName = "vivo";
                break;
            case 8:
                whichPushSDKName = "fcm";
                break;
            default:
                whichPushSDKName = "jpush";
                break;
        }
        return whichPushSDKName;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        YLog.e("JpushOpenClickActivity初始化");
        super.onCreate(savedInstanceState);
    }

    /**
     * No view ids are handled; every click falls to the empty default.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }
}
