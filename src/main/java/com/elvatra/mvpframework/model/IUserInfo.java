package com.elvatra.mvpframework.model;

/**
 * 登录用户信息的基础类型，X.user() 保存并返回它。
 * The app's user entity implements it; it is stored as JSON through XJsonUtils, so the
 * implementing class needs a public no-argument constructor.
 */
public interface IUserInfo {

    /**
     * 用户id
     */
    String getUid();

    /**
     * 请求头 authorization 使用的 token
     */
    String getToken();
}
