/*
 * Shows a popup for inviting friends into the current room, either by checking friends in a
 * searchable list or by sharing a link from the share icons. initView binds the views and routes
 * clicks to onClick, initListener wires the search box and the paging list, and onResume reloads
 * the list and fetches share content into sharedEntity. Each page request sends the query to
 * getFriendList, and onComplete drops friends whose uid is in MainVideoUtils joinListVideoId. The
 * next button joins the checked friends' uids with commas and passes them, with MainVideoUtils
 * roomId, to the presenter.
 */
package com.ralmeren.ui.popup.roomInvitation;

import android.app.Activity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvatra.mvpframework.activity.base.BaseActivity;
import com.elvatra.mvpframework.http.BaseApi;
import com.elvatra.mvpframework.http.ObserverPack;
import com.elvatra.mvpframework.model.CommonJEntity;
import com.elvatra.mvpframework.utils.InputMethodManagerUtils;
import com.elvatra.mvpframework.utils.YContentView;
import com.elvatra.mvpframework.view.ClearEditText;
import com.ralmeren.Api;
import com.ralmeren.R;
import com.ralmeren.context.MyContext;
import com.ralmeren.entity.FriendEntity;
import com.ralmeren.entity.SharedEntity;
import com.ralmeren.ui.main.room.MainVideoUtils;
import com.ralmeren.ui.popup.roomInvitation.holder.RoomInvitationHolder;
import com.ralmeren.utils.SomeUtils;
import com.ralmeren.utils.UserInfoUtils;
import com.ralmeren.utils.YToastUtils;
import com.mob.moblink.ActionListener;
import com.mob.moblink.MobLink;
import com.mob.moblink.Scene;
import com.renvaren.base.popup.base.BasePopupPage;
import com.renvaren.base.utils.DialogUtils;
import com.renvaren.base.utils.EmptyUtils;
import com.renvaren.base.utils.IntentUtils;
import com.renvaren.base.utils.YStringUtils;
import com.renvaren.base.utils.log.YLog;
import com.renvaren.base.view.yRecyclerView.YPageController;
import com.renvaren.base.view.yRecyclerView.YRecyclerView;
import com.renvaren.loginSharePay.ShareUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 房间邀请
 */
@YContentView(R.layout.popup_page_room_invitation)
public class RoomInvitationPopupPage extends BasePopupPage<RoomInvitationPresenter> implements RoomInvitationView, View.OnClickListener {

    protected LinearLayout llRoot;
    protected View viewHeadClose;
    protected ImageView ivWx, ivMessage, ivQq, ivWxFriend;
    protected TextView tvWx, tvMessage, tvQq, tvWxFriend;
    protected ClearEditText editQuery;
    protected YRecyclerView yRecyclerView;
    protected Button btNext;

    /**
     * Share content for the icons; null until the onResume request succeeds, after which its URL
     * carries user, type and room parameters and, once MobLink answers, a mobId.
     */
    private SharedEntity sharedEntity;

    public RoomInvitationPopupPage(Activity activity) {
        super(activity);
    }

    @Override
    protected RoomInvitationPresenter createPresenter() {
        return new RoomInvitationPresenter();
    }

    @Override
    protected void initView(View view) {
        viewHeadClose = view.findViewById(R.id.view_head_close);
        ivWx = view.findViewById(R.id.iv_wx);
        ivWx.setOnClickListener(this);
        ivMessage = view.findViewById(R.id.iv_message);
        ivMessage.setOnClickListener(this);
        ivQq = view.findViewById(R.id.iv_qq);
        ivQq.setOnClickListener(this);
        ivWxFriend = view.findViewById(R.id.iv_wx_friend);
        ivWxFriend.setOnClickListener(this);
        tvWx = view.findViewById(R.id.tv_wx);
        tvMessage = view.findViewById(R.id.tv_message);
        tvQq = view.findViewById(R.id.tv_qq);
        tvWxFriend = view.findViewById(R.id.tv_wx_friend);
        editQuery = view.findViewById(R.id.edit_query);
        yRecyclerView = view.findViewById(R.id.yRecyclerView);
        btNext = view.findViewById(R.id.bt_next);
        btNext.setOnClickListener(this);
        llRoot = view.findViewById(R.id.ll_root);
        llRoot.setOnClickListener(this);
        // The outer view dismisses the popup through onClick's final branch; ll_root gets its own
        // listener so taps inside the panel hit an empty branch instead of falling through to
        // dismiss.
        view.setOnClickListener(this);
    }

    @Override
    protected void initListener() {
        // 输入监听
        editQuery.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard search action is consumed; other actions return false so
                // default editor handling still runs. onRequest rereads editQuery on each request,
                // so the query is not passed from here.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManagerUtils.hideKeyboard(editQuery);
                    yRecyclerView.autoRefresh();
                    return true;
                }
                return false;
            }
        });
        yRecyclerView.getAdapter().bindHolder(new RoomInvitationHolder());
        yRecyclerView.getAdapter().setShowDefault(false);

        YPageController pageController = new YPageController(yRecyclerView);
        pageController.setRequest(new YPageController.OnRequest() {
            @Override
            public void onRequest(int p, int pageSize, Observer observer) {
                InputMethodManagerUtils.hideKeyboard(editQuery);
                String query = YStringUtils.getReplaceSpace(editQuery.getText().toString());
                // An empty query becomes null rather than an empty string, so getFriendList gets
                // no filter content when the box is blank.
                String content = TextUtils.isEmpty(query) ? null : query;

                Observable observable = BaseApi.createApi_1(Api.class).
                        getFriendList(UserInfoUtils.getUserInfo().getUid(), content);
                BaseApi.request(observable, observer);
            }

            @Override
            public void onComplete() {
                List<FriendEntity> data = yRecyclerView.getAdapter().getData(0);
                // Friends whose uid appears in joinListVideoId are left out, e.g. uids 1, 2, 3
                // with joinListVideoId holding 2 leave 1 and 3. Matches are gathered into temps
                // first because removing from data inside the for-each loop would throw
                // ConcurrentModificationException.
                if (!MainVideoUtils.getInstance().joinListVideoId.isEmpty()) {
                    List<FriendEntity> temps = new ArrayList<>();
                    for (FriendEntity d : data) {
                        if (isExist(d.getFriendUid())) {
                            temps.add(d);
                        }
                    }
                    data.removeAll(temps);
                }
                // Runs whether or not anything was removed, so the view redraws after every
                // completed page request.
                yRecyclerView.getAdapter().notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_wx) {//微信
            // Each share icon needs sharedEntity from onResume; before it arrives the icon only
            // shows an error toast and keeps the popup open.
            if (sharedEntity != null) {
                ShareUtils.shareToWeChat(mContext, sharedEntity.getTitle(), sharedEntity.getContent(), sharedEntity.getUrl(), MyContext.logoPath);
                dismiss();
            } else {
                YToastUtils.showError("数据异常");
            }
        } else if (view.getId() == R.id.iv_message) {//短信
            if (sharedEntity != null) {
                // The SMS is sent only when the context is a BaseActivity; otherwise nothing
                // happens and the popup stays open.
                if (mContext instanceof BaseActivity) {
                    IntentUtils.sendSMS(mContext, null, SomeUtils.buildSMSInviteContent(sharedEntity));
                    dismiss();
                }
            } else {
                YToastUtils.showError("数据异常");
            }
        } else if (view.getId() == R.id.iv_qq) {//qq
            if (sharedEntity != null) {
                ShareUtils.shareToQQ(mContext, sharedEntity.getTitle(), sharedEntity.getContent(), sharedEntity.getUrl(), MyContext.logoPath);
                dismiss();
            } else {
                YToastUtils.showError("数据异常");
            }
        } else if (view.getId() == R.id.iv_wx_friend) {//微信朋友圈
            if (sharedEntity != null) {
                ShareUtils.shareToWeChatFriend(mContext, sharedEntity.getTitle(), sharedEntity.getContent(), sharedEntity.getUrl(), MyContext.logoPath);
                dismiss();
            } else {
                YToastUtils.showError("数据异常");
            }
        } else if (view.getId() == R.id.bt_next) {
            List<FriendEntity> list = getSelectList();
            // At least one friend must be checked; with none, an error toast shows and no request
            // is made.
            if (EmptyUtils.isEmpty(list)) {
                YToastUtils.showError("未选择好友");
                return;
            }

            StringBuilder sb = new StringBuilder();
            for (FriendEntity entity : list) {
                if (entity.isBaseSelect()) {
                    sb.append(entity.getFriendUid());
                    sb.append(",");
                }
            }
            // Each uid is followed by a comma, so the last one is dropped, e.g. checked uids 7 and
            // 9 give "7,9," and then "7,9"; the length check keeps the deletion off an empty
            // builder.
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            String ids = sb.toString();
            // The presenter decides between a group and a plain room invitation from the room
            // status it fetches for this id.
            String roomId = MainVideoUtils.getInstance().roomId;
            //开始邀请
            mPresenter.inviteJoin(roomId, ids);
        } else if (view.getId() == R.id.ll_root) {//防止点击
        } else
            dismiss();
    }

    @Override
    protected void initData() {
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloads the friend list each time the popup resumes, then requests share content while a
        // wait dialog shows.
        yRecyclerView.autoRefresh();

        //--------------------------邀请上麦分享-----------------------------
        Observable<CommonJEntity<SharedEntity>> observable = BaseApi.createApi_1(Api.class).
                inviteWord2(UserInfoUtils.getUserInfo().getUid(), 1);
        BaseApi.request(observable, new ObserverPack<CommonJEntity<SharedEntity>>() {
            @Override
            public void onNext(CommonJEntity<SharedEntity> entity) {
                sharedEntity = entity.getData();
                //添加参数
                String url = sharedEntity.getUrl() + "&userId=" + UserInfoUtils.getUserInfo().getUid() + "&type=1&roomId=" + MainVideoUtils.getInstance().roomId;
                sharedEntity.setUrl(url);
                YLog.e("分享连接" + url);

                //生成mobID
                HashMap<String, String> asc = new HashMap<String, String>();
                // Scene parameters are built from the uid and the user name, each with a fixed
                // prefix, to request a MobLink id.
                asc.put("myid1", "11" + UserInfoUtils.getUserInfo().getUid());
                asc.put("myid2", "22" + UserInfoUtils.getUserInfo().getUserName());

                Scene scene = new Scene();
                scene.path = "/app/a";
                scene.params = asc;

                MobLink.getMobID(scene, new ActionListener<String>() {
                    @Override
                    public void onResult(String id) {
                        YLog.e("onResult" + id);

                        // The mobId arrives asynchronously and is appended to the already extended
                        // URL, so a share tapped before this callback uses the URL without mobId.
                        String url = sharedEntity.getUrl() + "&mobId=" + id;
                        sharedEntity.setUrl(url);
                        YLog.e("分享连接" + url);
                    }

                    @Override
                    public void onError(Throwable t) {
                        // A failed MobLink lookup is only logged; sharedEntity keeps the URL
                        // without mobId.
                        YLog.e(t);
                    }
                });
            }

            @Override
            public void onError(Throwable throwable) {
                // On failure sharedEntity stays null, so the share icons keep showing the error
                // toast.
                super.onError(throwable);
                YToastUtils.showError(throwable);
            }
        }, DialogUtils.getWait(mContext));
    }

    /**
     * True only when joinListVideoId is non-empty and contains fid; an exception from contains is
     * swallowed and yields false.
     */
    private boolean isExist(String fid) {
        if (!MainVideoUtils.getInstance().joinListVideoId.isEmpty()) {
            try {
                if (MainVideoUtils.getInstance().joinListVideoId.contains(fid))
                    return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

    private List<FriendEntity> getSelectList() {
        // Builds a new list of the checked friends in adapter section 0; it is empty, not null,
        // when nothing is checked or the data is empty.
        List<FriendEntity> list = yRecyclerView.getAdapter().getData(0);
        List<FriendEntity> entityList = new ArrayList<>();
        if (!EmptyUtils.isEmpty(list)) {
            for (FriendEntity entity : list) {
                if (entity.isBaseSelect()) {
                    entityList.add(entity);
                }
            }
        }
        return entityList;
    }
}
