/*
 * Shows the signed-in user's phone contacts who can be added as friends, along with buttons for
 * sharing an invite by WeChat, WeChat friend, QQ and SMS. initData makes two requests. The
 * presenter fetches the contact list and hands it back through setPhoneFriendList. The invite text
 * is fetched directly into sharedEntity, which every share button needs. Friend requests start
 * either from the add button or from a row tap, which InviteFriendHolder posts as an event bus
 * event. Each request ends in refresh. Leaving through Next, Skip or finish always opens
 * MainActivity.
 */
package com.ralmeren.ui.login.inviteFriend;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvatra.mvpframework.activity.base.BaseActivity;
import com.elvatra.mvpframework.event.MyEventEntity;
import com.elvatra.mvpframework.http.BaseApi;
import com.elvatra.mvpframework.http.ObserverPack;
import com.elvatra.mvpframework.model.CommonJEntity;
import com.elvatra.mvpframework.utils.YContentView;
import com.elvatra.mvpframework.view.Toolbar;
import com.ralmeren.Api;
import com.ralmeren.R;
import com.ralmeren.context.MyContext;
import com.ralmeren.entity.PhoneFriendEntity;
import com.ralmeren.entity.SharedEntity;
import com.ralmeren.event.AppMyEventType;
import com.ralmeren.ui.login.inviteFriend.holder.InviteFriendHolder;
import com.ralmeren.ui.main.MainActivity;
import com.ralmeren.utils.SomeUtils;
import com.ralmeren.utils.UserInfoUtils;
import com.ralmeren.utils.YToastUtils;
import com.renvaren.base.utils.EmptyUtils;
import com.renvaren.base.utils.IntentUtils;
import com.renvaren.base.view.yRecyclerView.YRecyclerView;
import com.renvaren.loginSharePay.ShareUtils;

import java.util.List;

@YContentView(R.layout.activity_invite_friend)
public class InviteFriendActivity extends BaseActivity<InviteFriendPresenter> implements InviteFriendView, View.OnClickListener {
    protected TextView tvWx;
    protected TextView tvMessage;
    protected TextView tvQq;
    protected TextView tvWxFriend;
    protected Button btAdd;
    protected Button btNext;
    protected ImageView ivWx;
    protected ImageView ivMessage;
    protected ImageView ivQq;
    protected ImageView ivWxFriend;
    protected YRecyclerView yRecyclerView;
    protected LinearLayout llNoFriend;

    /**
     * Title, content and link for the share buttons. This stays null until the invite-text request
     * succeeds, so each share click checks it first and shows a "data error" toast while it is
     * still missing.
     */
    private SharedEntity sharedEntity;

    @Override
    protected InviteFriendPresenter createPresenter() {
        return new InviteFriendPresenter();
    }

    @Override
    protected void initView() {
        // Assigns the toolbar field inherited from BaseActivity rather than a field declared here.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        yRecyclerView = (YRecyclerView) findViewById(R.id.yRecyclerView);
        tvWx = (TextView) findViewById(R.id.tv_wx);
        tvWx.setOnClickListener(this);
        tvMessage = (TextView) findViewById(R.id.tv_message);
        tvMessage.setOnClickListener(this);
        tvQq = (TextView) findViewById(R.id.tv_qq);
        tvQq.setOnClickListener(this);
        tvWxFriend = (TextView) findViewById(R.id.tv_wx_friend);
        tvWxFriend.setOnClickListener(this);
        btAdd = (Button) findViewById(R.id.bt_add);
        btAdd.setOnClickListener(this);
        btNext = (Button) findViewById(R.id.bt_next);
        btNext.setOnClickListener(this);
        ivWx = (ImageView) findViewById(R.id.iv_wx);
        ivWx.setOnClickListener(this);
        ivMessage = (ImageView) findViewById(R.id.iv_message);
        ivMessage.setOnClickListener(this);
        ivQq = (ImageView) findViewById(R.id.iv_qq);
        ivQq.setOnClickListener(this);
        ivWxFriend = (ImageView) findViewById(R.id.iv_wx_friend);
        ivWxFriend.setOnClickListener(this);
        llNoFriend = (LinearLayout) findViewById(R.id.ll_no_friend);
    }

    @Override
    protected void initListener() {
        // Rows start hidden behind the no-friend layout: the adapter's default view is turned off
        // and the add button stays gone until setPhoneFriendList receives a non-empty list.
        yRecyclerView.getAdapter().bindHolder(new InviteFriendHolder());
        yRecyclerView.getAdapter().setShowDefault(false);
        btAdd.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        // Two independent requests, in either order of arrival. The contact list goes through the
        // presenter, while the share text is requested here and only stored, not shown.
        mPresenter.getPhoneFriendList();

        BaseApi.request(BaseApi.createApi_1(Api.class).inviteWord(UserInfoUtils.getUserInfo().getUid()), new ObserverPack<CommonJEntity<SharedEntity>>() {
            @Override
            public void onNext(CommonJEntity<SharedEntity> responseModels) {
                sharedEntity = responseModels.getData();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                YToastUtils.showError(e);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_add) {
            // Sends whatever the adapter holds at index 0, the same index setPhoneFriendList
            // fills, so every listed contact can be requested together.
            mPresenter.add(yRecyclerView.getAdapter().getData(0));
        } else if (v.getId() == R.id.bt_next) {
            // Because finish is overridden, Next opens MainActivity rather than only closing this
            // screen.
            finish();
        } else if (v.getId() == R.id.tv_wx || v.getId() == R.id.iv_wx) {
            if (sharedEntity != null) {
                ShareUtils.shareToWeChat(mContext, sharedEntity.getTitle(), sharedEntity.getContent(), sharedEntity.getUrl(), MyContext.logoPath);
            } else {
                YToastUtils.showError("数据异常");
            }
        } else if (v.getId() == R.id.tv_message || v.getId() == R.id.iv_message) {
            if (sharedEntity != null) {
                // The SMS is sent only when the context is a BaseActivity. Otherwise the tap does
                // nothing, and no toast is shown either.
                if (mContext instanceof BaseActivity) {
                    IntentUtils.sendSMS(mContext, null, SomeUtils.buildSMSInviteContent(sharedEntity));
                }
            } else {
                YToastUtils.showError("数据异常");
            }
        } else if (v.getId() == R.id.tv_qq || v.getId() == R.id.iv_qq) {
            if (sharedEntity != null) {
                ShareUtils.shareToQQ(mContext, sharedEntity.getTitle(), sharedEntity.getContent(), sharedEntity.getUrl(), MyContext.logoPath);
            } else {
                YToastUtils.showError("数据异常");
            }
        } else if (v.getId() == R.id.tv_wx_friend || v.getId() == R.id.iv_wx_friend) {
            if (sharedEntity != null) {
                ShareUtils.shareToWeChatFriend(mContext, sharedEntity.getTitle(), sharedEntity.getContent(), sharedEntity.getUrl(), MyContext.logoPath);
            } else {
                YToastUtils.showError("数据异常");
            }
        }
    }

    @Override
    public void setPhoneFriendList(List<PhoneFriendEntity> phoneFriendList) {
        // A null or empty list changes nothing, so the no-friend layout stays visible and the add
        // button stays hidden.
        if (!EmptyUtils.isEmpty(phoneFriendList)) {
            llNoFriend.setVisibility(View.GONE);
            btAdd.setVisibility(View.VISIBLE);
            yRecyclerView.getAdapter().setData(0, phoneFriendList);
        }
    }

    @Override
    public void refresh() {
        // The presenter calls this after a request both succeeds and fails. In both cases the add
        // button is disabled and relabelled "friend request sent", and the redraw lets rows show
        // their current selection state.
        btAdd.setEnabled(false);
        btAdd.setText("已申请加好友");
        yRecyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    protected void onEventBus(MyEventEntity eventEntity) {
        // Row taps arrive here from InviteFriendHolder carrying the tapped PhoneFriendEntity,
        // which goes out as a one-item request through the same path as the add button.
        if (eventEntity.getType() == AppMyEventType.CALL_Add_Phone_Friend) {
            PhoneFriendEntity data = (PhoneFriendEntity) eventEntity.getData();
            mPresenter.add(data);
        }
    }

    @Override
    public void finish() {
        // Every exit through finish, including Next and the Skip action, starts MainActivity
        // before this screen closes.
        mContext.startActivity(new Intent(mContext, MainActivity.class));
        super.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Reuses the forward menu layout, relabelling its action view "Skip" on a transparent
        // background. Tapping it goes through the overridden finish.
        getMenuInflater().inflate(R.menu.menu_dynamic_forward, menu);
        MenuItem item = menu.findItem(R.id.action_forward);
        View actionView = item.getActionView();
        TextView textView = (TextView) actionView.findViewById(R.id.tv_title);
        textView.setText("跳过");
        textView.setBackgroundResource(R.color.transparent);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        return true;
    }
}
