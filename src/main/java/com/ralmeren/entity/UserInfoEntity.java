/*
 * Holds the signed-in user's profile and credentials. It implements IUserInfo, and only getUid and
 * getToken come from that interface; the other accessors are used by the app alone. Flags and
 * dates are kept as strings in the forms that the field comments give, so checks against them are
 * string comparisons, such as exist equal to "1". Nothing validates these formats or ties the
 * fields to each other.
 */
package com.ralmeren.entity;

import com.elvatra.mvpframework.model.IUserInfo;

/**
 * 登录用户（X.user() 保存的就是它）
 */
public class UserInfoEntity implements IUserInfo {
    private String uid;
    /**
     * Token exposed through IUserInfo.getToken; it is separate from rongCloudToken below, and
     * setting one does not change the other.
     */
    private String token;
    /**
     * 融云 token
     */
    private String rongCloudToken;
    /**
     * "1" = 账号已存在
     */
    private String exist;
    /**
     * userName, nickname and name are three separate fields; nothing here falls back from one to
     * another when a field is empty.
     */
    private String userName;
    /**
     * 头像
     */
    private String userHead;
    private String nickname;
    private String name;
    /**
     * Stored apart from stateCode; nothing in this class joins them into one international number.
     */
    private String phone;
    /**
     * 国家码，如 86
     */
    private String stateCode;
    /**
     * yyyy-MM-dd HH:mm:ss
     */
    private String createTime;
    /**
     * "0" 未设置，"1"，"2"
     */
    private String gender;
    /**
     * yyyy-MM-dd
     */
    private String birthday;
    private String country;
    private String province;
    private String city;
    /**
     * Like LocationEntity, the address goes down through country, province, city and area, but
     * here as fields on the user; no LocationEntity is built from them.
     */
    private String area;
    /**
     * 我的二维码图片
     */
    private String qrUrl;
    /**
     * "1" = 上线时通知好友
     */
    private String sendOther;
    /**
     * "1" = 接收好友上线通知
     */
    private String acceptOther;
    /**
     * Plain string with no link to the QQ or WeChat binding flow elsewhere in this class; it is
     * null when never set.
     */
    private String wxOpenid;

    /**
     * Required by IUserInfo, so changing its name or meaning affects any framework code that reads
     * the user through that interface.
     */
    @Override
    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Also required by IUserInfo; it returns the raw token string, or null if none was set.
     */
    @Override
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRongCloudToken() {
        return rongCloudToken;
    }

    public void setRongCloudToken(String rongCloudToken) {
        this.rongCloudToken = rongCloudToken;
    }

    public String getExist() {
        return exist;
    }

    public void setExist(String exist) {
        this.exist = exist;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserHead() {
        return userHead;
    }

    public void setUserHead(String userHead) {
        this.userHead = userHead;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getStateCode() {
        return stateCode;
    }

    public void setStateCode(String stateCode) {
        this.stateCode = stateCode;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * Returns the raw code string, for example "0" when unset; this class maps no code to a label.
     */
    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * Kept as a string; no date parsing happens here, so a badly formed value passes through
     * unchanged.
     */
    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getQrUrl() {
        return qrUrl;
    }

    public void setQrUrl(String qrUrl) {
        this.qrUrl = qrUrl;
    }

    public String getSendOther() {
        return sendOther;
    }

    public void setSendOther(String sendOther) {
        this.sendOther = sendOther;
    }

    public String getAcceptOther() {
        return acceptOther;
    }

    public void setAcceptOther(String acceptOther) {
        this.acceptOther = acceptOther;
    }

    public String getWxOpenid() {
        return wxOpenid;
    }

    public void setWxOpenid(String wxOpenid) {
        this.wxOpenid = wxOpenid;
    }
}
