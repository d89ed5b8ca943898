/*
 * Entry screen for choosing how to sign in: WeChat, QQ, or another method on a separate screen,
 * plus links to the user and privacy agreements. Taps go either to the presenter or to the
 * third-party login helper, and UserInfoEntity events carrying platform and state are passed to
 * the presenter's matching login call. A looping background video is rebuilt on every onResume and
 * stopped in onStop. The screen closes itself when a finish-by-login or finish-by-register event
 * arrives, and back must be pressed twice within one second to leave.
 */
package com.ralmeren.ui.login.loginSelect;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvatra.mvpframework.X;
import com.elvatra.mvpframework.activity.base.BaseActivity;
import com.elvatra.mvpframework.event.MyEventEntity;
import com.elvatra.mvpframework.utils.XToastUtil;
import com.elvatra.mvpframework.utils.YContentView;
import com.ralmeren.R;
import com.ralmeren.event.AppMyEventType;
import com.ralmeren.ui.login.loginOrRegister.LoginOrRegisterActivity;
import com.ralmeren.utils.CheckUpdateUtils;
import com.ralmeren.utils.JPushInterfaceUtils;
import com.ralmeren.widget.CustomVideoView;
import com.renvaren.base.utils.log.YLog;
import com.renvaren.loginSharePay.LoginUtils;
import com.renvaren.loginSharePay.entity.ShareEntity;
import com.renvaren.loginSharePay.entity.UserInfoEntity;
import com.renvaren.loginSharePay.type.PlatformType;
import com.renvaren.loginSharePay.type.StateType;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 选择登录
 */
@YContentView(R.layout.activity_login_select)
public class LoginSelectActivity extends BaseActivity<LoginSelectPresenter> implements LoginSelectView, View.OnClickListener {

	protected TextView tvLogin;
	protected TextView tvXieyi;
	protected LinearLayout llWx;
	protected LinearLayout llQq;
	protected LinearLayout llVideoView;

	@Override
	protected LoginSelectPresenter createPresenter() {
		return new LoginSelectPresenter();
	}

	/**
	 * Time in ms of the last back press that showed the exit toast; it is 0 until then, so the
	 * first press never exits.
	 */
	private long lastTime;

	@Override
	protected void initListener() {

	}

	@Override
	protected void initView() {
		// Click handling is bound for the two login buttons, the two agreement links and the
		// other-method button; the video container only receives the player built in
		// initVideoView.
		llWx = (LinearLayout) findViewById(R.id.ll_wx);
		llWx.setOnClickListener(this);
		llQq = (LinearLayout) findViewById(R.id.ll_qq);
		llQq.setOnClickListener(this);
		tvXieyi = (TextView) findViewById(R.id.tv_xieyi);
		tvXieyi.setOnClickListener(this);
		findViewById(R.id.tv_privacy).setOnClickListener(this);
		tvLogin = (TextView) findViewById(R.id.tv_login);
		tvLogin.setOnClickListener(this);
		llVideoView = (LinearLayout) findViewById(R.id.ll_videoView);
	}

	@Override
	protected void initData() {
		// Starts an update check when this screen initialises its data.
		new CheckUpdateUtils(mContext).check();
		X.prefer().setBoolean("newversion", true);
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id. For WeChat and QQ no result comes back here; OnLogin reacts to
		// the UserInfoEntity events that carry the platform and state.
		if (v.getId() == R.id.ll_wx) {//微信登录
			LoginUtils.loginWeChat(this, true);
		} else if (v.getId() == R.id.ll_qq) {//qq登录
			LoginUtils.loginQQ(this);
		} else if (v.getId() == R.id.tv_xieyi) {//透透协议
			mPresenter.getSettingPages();
		} else if (v.getId() == R.id.tv_privacy) {//透透隐私协议
			mPresenter.showPrivacyProtocol();
		} else if (v.getId() == R.id.tv_login) {//其他方式登录
			mContext.startActivity(new Intent(mContext, LoginOrRegisterActivity.class));
		}
	}

	@Override
	public void onBackPressed() {
		// Exit needs a second press within 1000 ms. A press at t=5000 followed by one at t=5600
		// exits, while one at t=6200 only shows the toast again and restarts the window.
		if (System.currentTimeMillis() - this.lastTime < 1000L) {
			super.onBackPressed();
		} else {
			this.lastTime = System.currentTimeMillis();
			XToastUtil.showToast("再按一次退出");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JPushInterfaceUtils.resetByLoginBefore(mContext);
	}

	@Override
	protected void onResume() {
		super.onResume();
		YLog.e("onResume");
		// The player is rebuilt on every resume because onStop ends playback with stopPlayback.
		initVideoView();
	}

	private void initVideoView() {
		try {

			// Clearing the container first keeps only one video view in it across repeated
			// resumes.
			llVideoView.removeAllViews();
			videoView = new CustomVideoView(mContext);
			// -1 is ViewGroup.LayoutParams.MATCH_PARENT, so the video fills the container in both
			// directions.
			llVideoView.addView(videoView,-1,-1);
			// The android.resource scheme with the package name and raw resource id points
			// VideoView at the clip bundled in res/raw.
			videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.login_video));
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer player) {
					// Sets full volume on both channels, then starts playback once the media is
					// ready.
					player.setVolume(1.0F, 1.0F);
					player.start();
				}
			});
			videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer player) {
					// Restarting on completion makes the clip loop.
					videoView.start();
					player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
						public boolean onInfo(MediaPlayer infoPlayer, int what, int extra) {
							return false;
						}
					});
				}
			});


		} catch (Exception e) {
			// A failure while building the player is logged rather than rethrown, leaving the
			// container without a playing video.
			e.printStackTrace();
			YLog.e(e);
		}
	}
	/**
	 * Current background player, replaced on each resume and stopped in onStop.
	 */
	protected CustomVideoView videoView;

	@Override
	protected void onRestart() {
		super.onRestart();
		YLog.e("onRestart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		YLog.e("onStop");
		// Null until the first onResume builds the player, hence the check.
		if(videoView!=null){
			videoView.stopPlayback();
		}
	}

	////////////////////////////////////////////////////
	///////////////////////////////////////////////////
	//////////////////第三方登录回调
	//////////////////////////////////////////////////
	//////////////////////////////////////////////////
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void OnLogin(UserInfoEntity event) {
		// Runs on the main thread through EventBus. A successful QQ or WeChat login is forwarded
		// with its openid, access code, name and avatar, a success from any other platform is
		// ignored, and every non-success state shows a failure toast.
		if (event.getStateType() == StateType.SUCCESS) {
			if (event.getPlatformType() == PlatformType.QQ) {
				mPresenter.loginQQ(event.getOpenId(), event.getAccessCode(), event.getUserName(), event.getUserHead());
			} else if (event.getPlatformType() == PlatformType.WeChat) {
				mPresenter.loginWx(event.getOpenId(), event.getAccessCode(), event.getUserName(), event.getUserHead());
			}
		} else {
			XToastUtil.showToast("登录失败");
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onShare(ShareEntity event) {
		if (event.getStateType() == StateType.SUCCESS) {
		} else {
		}
	}

	@Override
	protected void onEventBus(MyEventEntity eventEntityMy) {
		super.onEventBus(eventEntityMy);
		// Both finish events close this screen. The presenter posts CALL_Finish_By_Login after a
		// successful third-party login, so this screen does not stay under the main or permission
		// screen.
		if (eventEntityMy.getType() == AppMyEventType.CALL_Finish_By_Login) {
			finish();
		} else if (eventEntityMy.getType() == AppMyEventType.CALL_Finish_By_Register) {
			finish();
		}
	}
}
