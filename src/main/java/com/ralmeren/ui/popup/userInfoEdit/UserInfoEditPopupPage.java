/*
 * A popup page for editing the current user's profile: avatar, nickname, area, birthday, sex and
 * the bound phone. initListener fills the fields from UserInfoUtils.getUserInfo() and sets three
 * fields: img, sex and locationEntity. The click handlers, onEventBus and the final save all read
 * these fields. The avatar picker and the birthday dialog return their results through callbacks.
 * The area only changes when an event of type 300116 reaches onEventBus. The save button hands the
 * current values to UserInfoEditPresenter.save, which uploads and submits them.
 */
package com.ralmeren.ui.popup.userInfoEdit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvatra.mvpframework.X;
import com.elvatra.mvpframework.event.MyEventEntity;
import com.elvatra.mvpframework.utils.XAppUtil;
import com.elvatra.mvpframework.utils.YContentView;
import com.elvatra.mvpframework.utils.camera.RxUtils;
import com.elvatra.mvpframework.view.ClearEditText;
import com.ralmeren.R;
import com.ralmeren.entity.LocationEntity;
import com.ralmeren.entity.UserInfoEntity;
import com.ralmeren.ui.login.updatePhone.UpdatePhoneActivity;
import com.ralmeren.ui.popup.chooseAddress.ChooseAddressPopupPage;
import com.ralmeren.utils.UserInfoUtils;
import com.ralmeren.utils.YToastUtils;
import com.renvaren.base.dialog.BaseUiDialog;
import com.renvaren.base.dialog.TimeSelectDialog;
import com.renvaren.base.popup.base.BasePopupPage;
import com.renvaren.base.utils.EmptyUtils;
import com.renvaren.base.utils.MyTime;
import com.renvaren.base.utils.NumberUtils;
import com.renvaren.base.utils.TextViewUtils;
import com.renvaren.base.utils.YStringUtils;

import java.util.List;

@YContentView(R.layout.popup_page_userinfo_edit)
public class UserInfoEditPopupPage extends BasePopupPage<UserInfoEditPresenter> implements UserInfoEditView, View.OnClickListener {
    protected View viewHeadClose;
    protected ImageView ivBack;
    protected TextView tvTitle;
    protected ImageView ivClose;
    protected ImageView ivHead;
    protected ClearEditText editName;
    protected TextView tvCity;
    protected TextView editPhone;
    protected TextView tvBirthday;
    protected ImageView ivSex1;
    protected ImageView ivSex2;
    protected Button btNext;

    /**
     * Avatar source sent on save: either the stored head from user info or the first path returned
     * by the cropping picker.
     */
    private String img;
    /**
     * Sex code as sent to the server: 1 highlights the second icon, 2 highlights the first, and
     * any other value highlights neither.
     */
    private int sex;
    /**
     * Set only through setAddress, so it stays at the last non-null entity it received; the save
     * button reads its parts.
     */
    private LocationEntity locationEntity;

    public UserInfoEditPopupPage(Activity context) {
        super(context);
    }

    @Override
    protected UserInfoEditPresenter createPresenter() {
        return new UserInfoEditPresenter();
    }

    @Override
    protected void initView(View self) {
        viewHeadClose = self.findViewById(R.id.view_head_close);
        viewHeadClose.setOnClickListener(this);
        ivBack = (ImageView) self.findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        tvTitle = (TextView) self.findViewById(R.id.tv_title);
        ivClose = (ImageView) self.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(this);
        ivHead = (ImageView) self.findViewById(R.id.iv_head);
        ivHead.setOnClickListener(this);
        editName = (ClearEditText) self.findViewById(R.id.edit_name);
        tvCity = (TextView) self.findViewById(R.id.tv_city);
        tvCity.setOnClickListener(this);
        editPhone = (TextView) self.findViewById(R.id.edit_phone);
        editPhone.setOnClickListener(this);
        tvBirthday = (TextView) self.findViewById(R.id.tv_birthday);
        tvBirthday.setOnClickListener(this);
        ivSex1 = (ImageView) self.findViewById(R.id.iv_sex_1);
        ivSex1.setOnClickListener(this);
        ivSex2 = (ImageView) self.findViewById(R.id.iv_sex_2);
        ivSex2.setOnClickListener(this);
        btNext = (Button) self.findViewById(R.id.bt_next);
        btNext.setOnClickListener(this);
    }

    @Override
    protected void initListener() {
        UserInfoEntity userInfo = UserInfoUtils.getUserInfo();

        // The stored gender string is parsed with 0 as the fallback, which leaves both sex icons
        // unselected.
        setSex(NumberUtils.getIntFromString(userInfo.getGender(), 0));
        editName.setText(userInfo.getNickname());
        // The "+code " prefix is added only when a state code exists; for example, code "86" gives
        // "+86 " followed by the number formatted by getNewMobile.
        editPhone.setText((TextUtils.isEmpty(userInfo.getStateCode()) ? "" : "+" + userInfo.getStateCode() + " ") + YStringUtils.getNewMobile(userInfo.getPhone(), false, true));
        // When no birthday is stored, today's date in yyyy-MM-dd is shown, and that text is what
        // save sends.
        tvBirthday.setText(YStringUtils.getReplaceNullStr(userInfo.getBirthday(), MyTime.getFormatNowTime("yyyy-MM-dd")));

        img = userInfo.getUserHead();
        X.image().loadCircleImage(img, ivHead, R.mipmap.my_default_head);

        // This local shadows the field; the field itself is assigned inside setAddress, which the
        // save button needs so that locationEntity is not null.
        LocationEntity locationEntity = new LocationEntity();
        locationEntity.setCountry(userInfo.getCountry());
        locationEntity.setProvince(userInfo.getProvince());
        locationEntity.setCity(userInfo.getCity());
        locationEntity.setArea(userInfo.getArea());
        setAddress(locationEntity);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.view_head_close){
            dismiss();
        }else if(v.getId() == R.id.iv_back){
            dismiss();
        }else if(v.getId() == R.id.iv_close){
            dismiss();
        }else if(v.getId() == R.id.iv_head){
            X.rx().selectRadioCropHead(mContext, new RxUtils.RxCallbackMultiple() {
                @Override
                public void selectImage(List<String> pathList) {
                    // Only the first selected path is used; an empty or null selection keeps the
                    // current avatar.
                    if(!EmptyUtils.isEmpty(pathList)){
                        img = pathList.get(0);
                        X.image().loadCircleImage(img, ivHead, R.mipmap.my_default_head);
                    }
                }
            });
        }else if(v.getId() == R.id.tv_city){
            // No result is read here; the shown text changes only when onEventBus receives a type
            // 300116 event.
            new ChooseAddressPopupPage(mContext).show();
        }else if(v.getId() == R.id.tv_birthday){
            // The soft keyboard is closed first so that it does not sit over the date dialog.
            XAppUtil.closeSoftInput(mContext);
            TimeSelectDialog dialog = new TimeSelectDialog(mContext);
            dialog.setType(3);
            dialog.setListener(new TimeSelectDialog.TimeSelectListener() {
                @Override
                public void select(long time) {
                    // Both days become yyyyMMdd integers, so a larger number is a later day. Only
                    // a strictly later day is rejected, so today is allowed.
                    int date1 = NumberUtils.getIntFromString(MyTime.getLongToDate("yyyyMMdd", time), 0);
                    int date2 = NumberUtils.getIntFromString(MyTime.getFormatNowTime("yyyyMMdd"), 0);
                    if(date1 > date2){
                        YToastUtils.showError("不能大于当前日期");
                        // The dialog stays open after a rejected choice so the user can pick
                        // again.
                        return;
                    }

                    // The dialog is dismissed only after a valid day is chosen.
                    dialog.dismiss();

                    tvBirthday.setText(MyTime.getLongToDate("yyyy-MM-dd", time));
                }
            });
            dialog.show();
        }else if(v.getId() == R.id.iv_sex_1){
            // The first icon maps to code 2 and the second to code 1, matching the images chosen
            // in setSex.
            setSex(2);
        }else if(v.getId() == R.id.iv_sex_2){
            setSex(1);
        }else if(v.getId() == R.id.bt_next){
            // The birthday is sent as the shown text, and all location parts come from the entity
            // last passed to setAddress.
            mPresenter.save(img, editName.getText().toString(), tvBirthday.getText().toString(), String.valueOf(sex),
                    locationEntity.getCountry() , locationEntity.getProvince(), locationEntity.getCity(), locationEntity.getArea(), locationEntity.getAddress());
        }else if(v.getId() == R.id.edit_phone){
            // The phone cannot be edited here; confirming this dialog opens UpdatePhoneActivity,
            // and cancelling does nothing.
            BaseUiDialog.createBaseChoiceDialog(mContext, true, true, true, true, false,
                    TextViewUtils.setSpan(new StyleSpan(Typeface.BOLD), "修改手机", "修改手机"), "确认需要修改绑定手机么，如果修改需要重新短信验证\n",
                    R.color.color_33, R.color.color_33,
                    TextViewUtils.setSpan(new StyleSpan(Typeface.BOLD), "取消", "取消"),
                    TextViewUtils.setSpan(new StyleSpan(Typeface.BOLD), "修改绑定手机", "修改绑定手机"), R.color.color_0076FF, R.color.color_F54671,
                    null, new BaseUiDialog.OnActionListener() {
                @Override
                public void OnClickCallBack() {
                    mContext.startActivity(new Intent(mContext, UpdatePhoneActivity.class));
                }
            }).show();
        }
    }

    /**
     * Stores the code and redraws both icons, so the stored value and the highlight always change
     * together.
     */
    private void setSex(int sex) {
        this.sex = sex;
        if(sex == 1){
            ivSex1.setImageResource(R.mipmap.girl);
            ivSex2.setImageResource(R.mipmap.boy_choice);
        }else if(sex == 2){
            ivSex1.setImageResource(R.mipmap.girl_choice);
            ivSex2.setImageResource(R.mipmap.boy);
        }else {
            ivSex1.setImageResource(R.mipmap.girl);
            ivSex2.setImageResource(R.mipmap.boy);
        }
    }

    /**
     * A null entity is ignored and the previous one is kept. Null parts are shown as empty
     * strings.
     */
    private void setAddress(LocationEntity locationEntity){
        if(locationEntity != null){
            this.locationEntity = locationEntity;
            // When province and city are equal, the province is left out to avoid repeating it;
            // for example, province "A", city "A", area "B" shows country + "AB".
            if(TextUtils.equals(locationEntity.getProvince(), locationEntity.getCity())){
                tvCity.setText(YStringUtils.getReplaceNullStr(locationEntity.getCountry(), "") + YStringUtils.getReplaceNullStr(locationEntity.getCity(), "") + YStringUtils.getReplaceNullStr(locationEntity.getArea(), ""));
            }else {
                tvCity.setText(YStringUtils.getReplaceNullStr(locationEntity.getCountry(), "") + YStringUtils.getReplaceNullStr(locationEntity.getProvince(), "") + YStringUtils.getReplaceNullStr(locationEntity.getCity(), "") + YStringUtils.getReplaceNullStr(locationEntity.getArea(), ""));
            }
        }
    }

    @Override
    protected void onEventBus(MyEventEntity event) {
        // The base handler runs first, then the two event types this page reacts to.
        super.onEventBus(event);
        if(event != null){
            if(event.getType() == 300116){
                // Events of this type carry a LocationEntity as their data.
                LocationEntity locationEntity = (LocationEntity) event.getData();

                setAddress(locationEntity);
            }else if(event.getType() == 300127){
                // Re-reads the stored user info and rebuilds the phone text with the same rule
                // used in initListener.
                UserInfoEntity userInfo = UserInfoUtils.getUserInfo();
                editPhone.setText((TextUtils.isEmpty(userInfo.getStateCode()) ? "" : "+" + userInfo.getStateCode() + " ") + YStringUtils.getNewMobile(userInfo.getPhone(), false, true));
            }
        }
    }
}
