/*
 * Backs the sign-in choice screen by fetching agreement text for the two links and turning a
 * third-party login result into either entry to the app or phone binding. Each call checks that
 * the view is still attached, both before sending and inside its callbacks, and sends its request
 * through BaseApi with a wait dialog. The server's exist flag decides the route. A value of "1"
 * stores the user, logs in to RTM, checks permissions, opens the main or permission screen, then
 * posts CALL_Finish_By_Login so the selection screen closes; any other value opens phone binding
 * with the third-party details.
 */
package com.ralmeren.ui.login.loginSelect;

import android.Manifest;
import android.content.Intent;
import android.text.TextUtils;

import com.elvatra.mvpframework.X;
import com.elvatra.mvpframework.activity.base.BasePresenter;
import com.elvatra.mvpframework.event.MyEventEntity;
import com.elvatra.mvpframework.http.BaseApi;
import com.elvatra.mvpframework.http.ObserverPack;
import com.elvatra.mvpframework.http.ObserverPackMyCheck;
import com.elvatra.mvpframework.model.CommonJEntity;
import com.ralmeren.Api;
import com.ralmeren.entity.UserInfoEntity;
import com.ralmeren.event.AppMyEventType;
import com.ralmeren.ui.login.applyPermission.ApplyPermissionActivity;
import com.ralmeren.ui.login.bindPhone.BindPhoneActivity;
import com.ralmeren.ui.main.MainActivity;
import com.ralmeren.ui.main.RtmUtils;
import com.ralmeren.utils.YToastUtils;
import com.renvaren.base.ui.loadWeb.LoadWebActivity;
import com.renvaren.base.utils.DialogUtils;
import com.renvaren.base.utils.HashMapUtils;
import com.renvaren.base.utils.YStringUtils;

import java.util.HashMap;

import me.weyye.hipermission.HiPermission;

import org.greenrobot.eventbus.EventBus;

/**
 * 选择登录
 */
public class LoginSelectPresenter extends BasePresenter<LoginSelectView> {

	//获取协议
	public void getSettingPages() {
		// Returns early when the view has detached, so no request or dialog is started for a
		// closing screen.
		if (getView() == null) return;
		ObserverPack<CommonJEntity<HashMap<String, Object>>> baseObserver = new ObserverPack<CommonJEntity<HashMap<String, Object>>>() {
			@Override
			public void onNext(CommonJEntity<HashMap<String, Object>> entity) {
				// The view may detach while the request is in flight, so the callback checks again
				// before starting an activity.
				if (getView() == null) return;
				HashMap<String, Object> map = entity.getData();
				// The page body comes from the "content" key of the response map.
				String content = HashMapUtils.getString(map, "content");
				mContext.startActivity(new Intent(mContext, LoadWebActivity.class)
						.putExtra("title", "用户协议")
						.putExtra("content", content));
			}

			@Override
			public void onError(Throwable e) {
				if (getView() == null) return;
				YToastUtils.showError(e.getMessage());
			}
		};
		// Page type "3" is requested for the user agreement; showPrivacyProtocol uses "2" against
		// the same endpoint.
		BaseApi.request(BaseApi.createApi_1(Api.class).getSettingPages("3"), baseObserver, DialogUtils.getWait(mContext));
	}

	//隐私协议
	public void showPrivacyProtocol() {
		if (getView() == null) return;
		ObserverPack<CommonJEntity<HashMap<String, Object>>> baseObserver = new ObserverPack<CommonJEntity<HashMap<String, Object>>>() {
			@Override
			public void onNext(CommonJEntity<HashMap<String, Object>> entity) {
				if (getView() == null) return;
				HashMap<String, Object> map = entity.getData();
				String content = HashMapUtils.getString(map, "content");
				// Same flow as getSettingPages, differing only in the page type and the title
				// shown.
				mContext.startActivity(new Intent(mContext, LoadWebActivity.class)
						.putExtra("title", "透透隐私协议")
						.putExtra("content", content));
			}

			@Override
			public void onError(Throwable e) {
				if (getView() == null) return;
				YToastUtils.showError(e.getMessage());
			}
		};
		BaseApi.request(BaseApi.createApi_1(Api.class).getSettingPages("2"), baseObserver, DialogUtils.getWait(mContext));
	}

	//qq登录
	public void loginQQ(String openid, String accessCode, String userName, String userHead) {
		if (getView() == null) return;
		ObserverPackMyCheck<CommonJEntity<UserInfoEntity>> baseObserver = new ObserverPackMyCheck<CommonJEntity<UserInfoEntity>>(mContext) {
			@Override
			public void onMyNext(CommonJEntity<UserInfoEntity> entity) {
				if (getView() == null) return;
				YToastUtils.showNext(entity.getMessage());
				UserInfoEntity data = entity.getData();
				//exist 不为1则跳转绑定手机号
				if (TextUtils.equals("1", data.getExist())) {
					jumpMain(data);
				} else {
					YToastUtils.showError("未绑定用户");
					// Type "1" marks a QQ binding, and the third-party values are passed on
					// exactly as received.
					mContext.startActivity(new Intent(mContext, BindPhoneActivity.class)
							.putExtra("type", "1")
							.putExtra("openid", openid)
							.putExtra("accessCode", accessCode)
							.putExtra("userName", userName)
							.putExtra("userHead", userHead));
				}
			}

			@Override
			public void onMyError(Throwable e) {
				if (getView() == null) return;
				YToastUtils.showError(e.getMessage());
			}
		};
		// The QQ account is looked up by openid alone; the access code, name and avatar are only
		// used if binding is needed.
		BaseApi.request(BaseApi.createApi_1(Api.class).qqLogin(openid), baseObserver, DialogUtils.getWait(mContext));
	}

	//微信登录
	public void loginWx(String openid, String accessCode, String userName, String userHead) {
		if (getView() == null) return;
		ObserverPackMyCheck<CommonJEntity<UserInfoEntity>> baseObserver = new ObserverPackMyCheck<CommonJEntity<UserInfoEntity>>(mContext) {
			@Override
			public void onMyNext(CommonJEntity<UserInfoEntity> entity) {
				if (getView() == null) return;
				YToastUtils.showNext(entity.getMessage());
				UserInfoEntity data = entity.getData();
				// Same exist rule as loginQQ.
				if (TextUtils.equals("1", data.getExist())) {

					jumpMain(data);
				} else {
					YToastUtils.showError("未绑定用户");
					// Type "2" marks a WeChat binding. Openid, name and avatar are each paired
					// with the server's value through getReplaceNullStr, while the access code is
					// passed as received.
					mContext.startActivity(new Intent(mContext, BindPhoneActivity.class)
							.putExtra("type", "2")
							.putExtra("openid", YStringUtils.getReplaceNullStr(openid,data.getWxOpenid()))
							.putExtra("accessCode", accessCode)
							.putExtra("userName", YStringUtils.getReplaceNullStr(userName,data.getUserName()))
							.putExtra("userHead", YStringUtils.getReplaceNullStr(userHead,data.getUserHead())));
				}
			}

			@Override
			public void onMyError(Throwable e) {
				if (getView() == null) return;
				YToastUtils.showError(e.getMessage());
			}
		};
		// Unlike QQ, the WeChat request sends the access code rather than the openid.
		BaseApi.request(BaseApi.createApi_1(Api.class).wxLogin(accessCode), baseObserver, DialogUtils.getWait(mContext));
	}

	/**
	 * Shared success path for both platforms, reached only when the server reports an existing
	 * account.
	 */
	private void jumpMain(UserInfoEntity data) {
		X.user().setUserInfo(data);
		RtmUtils.getInstance().login(X.user().getUserInfo().getUid());

		// All five permissions must be granted to go straight to MainActivity; if any one is
		// missing, ApplyPermissionActivity is opened instead.
		boolean isGrantedStorage = HiPermission.checkPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		boolean isGrantedCamera = HiPermission.checkPermission(mContext, Manifest.permission.CAMERA);
		boolean isGrantedAudio = HiPermission.checkPermission(mContext, Manifest.permission.RECORD_AUDIO);
		boolean isGrantedPhone = HiPermission.checkPermission(mContext, Manifest.permission.READ_PHONE_STATE);
		boolean isGrantedAudioSettings = HiPermission.checkPermission(mContext, Manifest.permission.MODIFY_AUDIO_SETTINGS);
		if (isGrantedStorage && isGrantedCamera && isGrantedAudio && isGrantedPhone && isGrantedAudioSettings) {
			mContext.startActivity(new Intent(mContext, MainActivity.class));
		} else {
			ApplyPermissionActivity.startActivityFromLogin(mContext);
		}
		//关闭登录页
		MyEventEntity eventEntityMy = new MyEventEntity(AppMyEventType.CALL_Finish_By_Login);
		// Posted on both branches after the next screen has been started; LoginSelectActivity
		// finishes when it receives this event type.
		EventBus.getDefault().post(eventEntityMy);
	}
}
