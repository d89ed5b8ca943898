/*
 * Shows a full-screen popup describing one user and sends a friend request on demand. setData must
 * run before showSelect and before the add button is tapped, since it stores the entity that add
 * reads. setData also fills the card, then fetches the common-friend count in the background and
 * rewrites the message line when the count arrives. add posts the request, and on success or
 * failure closes the popup and calls the optional Listener.
 */
package com.ralmeren.ui.popup.queryAddFriend.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvatra.mvpframework.http.BaseApi;
import com.elvatra.mvpframework.http.ObserverPack;
import com.elvatra.mvpframework.model.CommonJEntity;
import com.ralmeren.Api;
import com.ralmeren.R;
import com.ralmeren.context.MyContext;
import com.ralmeren.entity.AddFriendEntity;
import com.ralmeren.utils.UserInfoUtils;
import com.ralmeren.utils.YToastUtils;
import com.renvaren.base.popup.base.BasePopupWindow;
import com.renvaren.base.utils.ActivityUtils;
import com.renvaren.base.utils.DialogUtils;
import com.renvaren.base.utils.MyTime;
import com.renvaren.base.utils.TextViewUtils;
import com.renvaren.base.utils.YStringUtils;

/**
 * 加好友
 */
public class AddFriendPopup extends BasePopupWindow implements View.OnClickListener {

    private View rootView;
    private Activity activity;
    private Listener listener;

    protected ImageView ivLogo;
    protected TextView tvName;
    protected TextView tvMsg;
    protected LinearLayout llAdd;
    protected LinearLayout LinearLayoutParent;

    private AddFriendEntity itemData;

    /**
     * listener may be null; both request callbacks check for it before calling back.
     */
    public AddFriendPopup(Activity activity, Listener listener){
        this.activity = activity;
        this.listener = listener;
        rootView = LayoutInflater.from(activity).inflate(R.layout.popup_add_friend, null);
        initView(rootView);

        setContentView(rootView);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        // The popup fills the screen, so this translucent drawable acts as the dimmed backdrop
        // behind the card.
        setBackgroundDrawable(new ColorDrawable(0x30000000));
        setAnimationStyle(0);
        setTouchable(true);
        // Outside touches are not used to dismiss; closing is handled in onClick through clicks on
        // the backdrop view.
        setOutsideTouchable(false);
        setFocusable(true);
    }

    private void initView(View rootView){
        rootView.setOnClickListener(this);
        ivLogo = rootView.findViewById(R.id.iv_logo);
        tvName = rootView.findViewById(R.id.tv_name);
        tvMsg = rootView.findViewById(R.id.tv_msg);
        llAdd = rootView.findViewById(R.id.ll_add);
        llAdd.setOnClickListener(this);
        LinearLayoutParent = rootView.findViewById(R.id.LinearLayout_parent);
        // The card registers its own listener so that taps on it are consumed and do not count as
        // backdrop taps.
        LinearLayoutParent.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Three views send clicks here. ll_add starts the request, the card parent does nothing,
        // and anything else, which here is only the root backdrop, dismisses the popup.
        if(v.getId() == R.id.ll_add){
            add();
        }else if(v.getId() != R.id.LinearLayout_parent){
            dismiss();
        }
    }

    private void add(){
        // Requesting yourself is rejected locally before any network call; itemData must already
        // be set by setData.
        if(UserInfoUtils.isMy(itemData.getId())){
            YToastUtils.showError("不能添加自己");
            return;
        }
        BaseApi.request(BaseApi.createApi_1(Api.class)
                        .requestAddFriend(UserInfoUtils.getUserInfo().getUid(), itemData.getId())
                , new ObserverPack<CommonJEntity>() {
                    @Override
                    public void onNext(CommonJEntity entity) {
                        YToastUtils.showSendFriendReq();
                        // The popup may already be gone by the time the response arrives, so it is
                        // dismissed only while still showing.
                        if(isShowing()){
                            dismiss();
                        }
                        if(listener != null){
                            listener.callBack();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failure is handled like success for closing and callback, so the caller
                        // is notified either way and only the toast differs.
                        YToastUtils.showError(e.getMessage());
                        if(isShowing()){
                            dismiss();
                        }
                        if(listener != null){
                            listener.callBack();
                        }
                    }
                }, DialogUtils.getWait(activity));
    }

    public AddFriendPopup setData(AddFriendEntity itemData){
        this.itemData = itemData;
        UserInfoUtils.loadHead(ivLogo, itemData.getIcon());
        tvName.setText(itemData.getNickname());
        // age and finalCity are computed once and captured by the count callback, which rebuilds
        // the same line with the real number.
        int age = MyTime.getAgeByYear(itemData.getBirthday(), "yyyy-MM-dd");
        // When province and city are equal, the province is left out: province "X", city "X", area
        // "Y" gives "XY", while province "P", city "C", area "Y" gives "PCY". Null parts become
        // empty strings, and MyContext.unknown is the fallback passed for the whole result.
        String finalCity = YStringUtils.getReplaceNullStr(
                TextUtils.equals(itemData.getProvince(), itemData.getCity()) ?
                        YStringUtils.getReplaceNullStr(itemData.getCity(),"")+YStringUtils.getReplaceNullStr(itemData.getArea(),"")
                        : YStringUtils.getReplaceNullStr(itemData.getProvince(),"")+YStringUtils.getReplaceNullStr(itemData.getCity(),"")
                +YStringUtils.getReplaceNullStr(itemData.getArea(),"")
                ,MyContext.unknown);
        // The line is first shown with a count of 0 so it is not blank while the count request is
        // in flight. The common-friend text is passed to setColor as the part to color.
        String commonFriend = 0 + "个共同好友";
        SpannableStringBuilder ssb = TextViewUtils.setColor(0xff333333, age+"岁\t"+finalCity+"\t\t"+commonFriend, commonFriend);
        tvMsg.setText(ssb);
        BaseApi.request(BaseApi.createApi_1(Api.class)
                        .getCommonFriendCount(UserInfoUtils.getUserInfo().getUid(), itemData.getId())
                , new ObserverPack<CommonJEntity<String>>() {
                    @Override
                    public void onNext(CommonJEntity<String> entity) {
                        String commonFriend = entity.getData() + "个共同好友";
                        SpannableStringBuilder ssb = TextViewUtils.setColor(0xff333333, age+"岁\t"+finalCity+"\t\t"+commonFriend, commonFriend);
                        tvMsg.setText(ssb);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure only a toast is shown, and the placeholder count of 0 stays
                        // on screen.
                        YToastUtils.showError(e.getMessage());
                    }
                });
        return this;
    }

    /**
     * The parent argument is not used. The popup is anchored to the activity's decor view at the
     * bottom, and nothing is shown if the activity is not available.
     */
    public void showSelect(View parent){
        if(ActivityUtils.isAvailable(activity)) {
            this.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Called once after the friend request finishes, whether it succeeded or failed.
     */
    public interface Listener{
        void callBack();
    }
}
