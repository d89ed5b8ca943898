/*
 * Acts as a pass-through entry screen for restored share scenes: as soon as listeners are set up
 * it opens GuideActivity and finishes, while the MobLink scene callback pulls an invite out of the
 * scene's startPage parameter. The invite is parked in the static UserInfoUtils.shareSceneEntity,
 * so it outlives this short-lived screen for later code to read. onNewIntent keeps MobLink
 * supplied with the newest intent when the screen is reused.
 */
package com.ralmeren.ui.webRestoreSence;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.elvatra.mvpframework.activity.base.BaseActivity;
import com.elvatra.mvpframework.utils.YContentView;
import com.ralmeren.R;
import com.ralmeren.entity.ShareSceneEntity;
import com.ralmeren.ui.guide.GuideActivity;
import com.ralmeren.utils.UserInfoUtils;
import com.mob.moblink.MobLink;
import com.mob.moblink.Scene;
import com.mob.moblink.SceneRestorable;
import com.renvaren.base.utils.HashMapUtils;
import com.renvaren.base.utils.log.YLog;

@YContentView(R.layout.activity_web_restore_sence)
public class WebRestoreSenceActivity extends BaseActivity<WebRestoreSencePresenter> implements WebRestoreSenceView, View.OnClickListener, SceneRestorable {


    @Override
    protected WebRestoreSencePresenter createPresenter() {
        return new WebRestoreSencePresenter();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initListener() {
        YLog.e("分享：WebRestoreSenceActivity");
        // Leaves at once: the screen has no UI work of its own, so the guide screen takes over and
        // finish() removes this one.
        Intent intent = new Intent(mContext, GuideActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onReturnSceneData(Scene scene) {
        YLog.e("分享：onReturnSceneData" + scene.getPath() + scene.getParams());
        String startPage = HashMapUtils.getString(scene.getParams(), "startPage");
        if (!TextUtils.isEmpty(startPage)) {
            Uri data = Uri.parse(startPage);
            // A startPage whose query is inviteId=7&type=2 yields inviteId 7, type 2 and a null
            // roomId; type and roomId are copied even when absent.
            String inviteId = data.getQueryParameter("inviteId");
            String type = data.getQueryParameter("type");
            String roomId = data.getQueryParameter("roomId");
            // Without an inviteId, or without a startPage at all, nothing is stored and any
            // earlier shareSceneEntity is left as it was.
            if (!TextUtils.isEmpty(inviteId)) {
                ShareSceneEntity shareSceneEntity = new ShareSceneEntity();
                shareSceneEntity.setInviteId(inviteId);
                shareSceneEntity.setType(type);
                shareSceneEntity.setRoomId(roomId);
                UserInfoUtils.shareSceneEntity = shareSceneEntity;
            }
        }
    }

    /**
     * 再次以intent的方式调用此页面
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first so getIntent() hands MobLink the new intent rather than the
        // one the screen was created with.
        setIntent(intent);
        MobLink.updateNewIntent(getIntent(), this);
    }


}
