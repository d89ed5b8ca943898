/*
 * Declares the app's HTTP endpoints as Retrofit service methods, each returning an RxJava
 * Observable of CommonJEntity, typed with a payload class where the reply's data is parsed and
 * left raw where only success matters. Paths are relative, so they resolve against the base URL of
 * whatever Retrofit instance creates the implementation. Form-encoded methods put their @Field
 * values in the request body, while @Query values go into the URL, and a few methods mix the two.
 * Users are identified per call by a userId or uid argument, and rooms, groups and games by ids
 * returned from earlier calls such as createRoomNew or createGame.
 */
package com.ralmeren;

import com.elvatra.mvpframework.model.CommonJEntity;
import com.elvatra.mvpframework.model.PageEntity2;
import com.ralmeren.entity.AddFriendEntity;
import com.ralmeren.entity.AppVersion;
import com.ralmeren.entity.FriendDetailsEntity;
import com.ralmeren.entity.FriendEntity;
import com.ralmeren.entity.FriendReqEntity;
import com.ralmeren.entity.GroupRoomEnity;
import com.ralmeren.entity.GroupUserInfoEntity;
import com.ralmeren.entity.GuideImgEntity;
import com.ralmeren.entity.LocationEntity;
import com.ralmeren.entity.NoRegisterPhoneFriendEntity;
import com.ralmeren.entity.OnlineRoomEnity;
import com.ralmeren.entity.OnlineRoomTopEnity;
import com.ralmeren.entity.PhoneFriendEntity;
import com.ralmeren.entity.RoomUserEntity;
import com.ralmeren.entity.SharedEntity;
import com.ralmeren.entity.UserInfoEntity;
import com.ralmeren.entity.WordsEntity;
import com.ralmeren.entity.body.UploadPhoneBody;
import com.ralmeren.ui.main.game.model.ExpressionEntity;
import com.ralmeren.ui.main.game.model.GameEntity;
import com.ralmeren.ui.main.game.model.GameIntro;
import com.ralmeren.ui.main.game.model.WhisperEntity;
import com.renvaren.base.entity.BaseItemData;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

/**
 * Nothing is sent when a method is called; the request runs when the returned Observable is
 * subscribed, and each new subscription issues a new request.
 */
public interface Api {

    @GET("app/login/getMaxLoginAddress")
    Observable<CommonJEntity<LocationEntity>> getMaxLoginAddress(@Query("userId") String userId);
    @FormUrlEncoded
    @POST("app/login/login")
    Observable<CommonJEntity<UserInfoEntity>> login(@Field("phone") String phone
            , @Field("code") String code);
    /**
     * qqLogin, wxLogin and login all yield CommonJEntity<UserInfoEntity>, so one success handler
     * can serve every login route.
     */
    @FormUrlEncoded
    @POST("app/qq/qqLogin")
    Observable<CommonJEntity<UserInfoEntity>> qqLogin(@Field("openid") String openid);
    @FormUrlEncoded
    @POST("app/wx/wxLogin")
    Observable<CommonJEntity<UserInfoEntity>> wxLogin(@Field("code") String code);

    /**
     * The raw CommonJEntity leaves the reply's data untyped. Null location parts are dropped from
     * the form body rather than sent empty.
     */
    @FormUrlEncoded
    @POST("app/login/addLoginAddress")
    Observable<CommonJEntity> addLoginAddress(@Field("userId") String userId
            , @Field("country") String country
            , @Field("province") String province
            , @Field("city") String city
            , @Field("area") String area);

    @FormUrlEncoded
    @POST("app/login/logout")
    Observable<CommonJEntity> logout(@Field("userId") String userId);

    @FormUrlEncoded
    @POST("app/login/bindAlias")
    Observable<CommonJEntity> bindAlias(@Field("userId") String uid
     , @Field("registrationId") String registrationId);

    @GET("app/expression/expressionList")
    Observable<CommonJEntity<List<ExpressionEntity>>> expressionList();

    /**
     * 发送短信验证码
     * @param phone 手机号
     */
    @FormUrlEncoded
    @POST("app/login/sendCode")
    Observable<CommonJEntity> sendCode(@Field("phone") String phone
            , @Field("type") String type);

    /**
     * Only the reply's status is typed here; no payload class is parsed.
     */
    @GET("app/user/checkPhone")
    Observable<CommonJEntity> checkPhone(@Query("phone") String phone);

    /**
     * The payload comes back as an untyped map, so callers read fields by key and cast them.
     * checkUpgrade returns the typed AppVersion instead.
     */
    @GET("app/version/getNewst")
    Observable<CommonJEntity<HashMap<String, Object>>> getAppVersion(@Query("typeId") String typeId);


    @GET("app/settingImg/list")
    Observable<CommonJEntity<List<GuideImgEntity>>> getGuideImgList(@Query("typeId") String typeId);

    /**
     * Thirteen form fields are sent; Retrofit skips any null argument, so callers can leave unused
     * ones such as qqOpenid, wxOpenid or inviteId null.
     */
    @FormUrlEncoded
    @POST("app/user/registry")
    Observable<CommonJEntity<UserInfoEntity>> registry(@Field("stateCode") String stateCode
            , @Field("phone") String phone
            , @Field("code") String code
            , @Field("acceptOther") String acceptOther
            , @Field("sendOther") String sendOther
            , @Field("gender") String gender
            , @Field("icon") String icon
            , @Field("name") String name
            , @Field("nickname") String nickname
            , @Field("username") String username
            , @Field("qqOpenid") String qqOpenid
            , @Field("wxOpenid") String wxOpenid
            , @Field("inviteId") String inviteId);

    @GET("app/friend/getFriendUserDetails")
    Observable<CommonJEntity<FriendDetailsEntity>> getFriendUserDetails(@Query("userId") String userId, @Query("friendUserId") String friendUserId);

    /**
     * Although this is a GET, it carries five values in the query string, and Retrofit URL-encodes
     * each one, including free text in friendRemark.
     */
    @GET("app/friend/setFriend")
    Observable<CommonJEntity> setFriend(@Query("userId") String userId
            , @Query("friendUid") String friendUid
            , @Query("display") String display
            , @Query("notiMe") String notiMe
            , @Query("friendRemark") String friendRemark);

    /**
     * keepAlive is passed as text, so callers convert numbers or flags to a string before calling.
     */
    @FormUrlEncoded
    @POST("app/user/upOnline")
    Observable<CommonJEntity> upOnline(@Field("userId") String userId, @Field("keepAlive") String keepAlive);

    @GET("app/user/getUser")
    Observable<CommonJEntity<UserInfoEntity>> getUser(@Query("userId") String userId);

    @POST("app/user/cancelHideToOne")
    Observable<CommonJEntity> cancelHideToOne(@Query("uid") String uid
            , @Query("friendUid") String friendUid);
    /**
     * Takes the same two arguments as cancelHideToOne and hits a sibling path, so the two calls
     * mirror each other.
     */
    @POST("app/user/hideToOne")
    Observable<CommonJEntity> hideToOne(@Query("uid") String uid
            , @Query("friendUid") String friendUid);
    @POST("app/user/hideToAll")
    Observable<CommonJEntity> hideToAll(@Query("uid") String uid);

    /**
     * Both switches are sent as strings in the URL of an otherwise empty POST.
     */
    @POST("app/user/set")
    Observable<CommonJEntity> userSet(@Query("uid") String uid
            , @Query("sendOther") String sendOther
            , @Query("acceptOther") String acceptOther);

    @GET("app/setting/getPages")
    Observable<CommonJEntity<HashMap<String, Object>>> getSettingPages(@Query("typeId") String typeId);

    /**
     * A PUT with a form-encoded body of eighteen fields; null arguments are left out of the body,
     * so a caller can send only the fields it changes alongside id.
     */
    @FormUrlEncoded
    @PUT("app/user/updateUser")
    Observable<CommonJEntity<UserInfoEntity>> updateUser(@Field("id") String id
            , @Field("stateCode")String stateCode
            , @Field("phone")String phone
            , @Field("code")String code
            , @Field("acceptOther")String acceptOther
            , @Field("sendOther")String sendOther
            , @Field("country")String country
            , @Field("province")String province
            , @Field("city")String city
            , @Field("area")String area
            , @Field("address")String address
            , @Field("birthday")String birthday
            , @Field("email")String email
            , @Field("gender")String gender
            , @Field("icon")String icon
            , @Field("nickname")String nickname
            , @Field("name")String name
            , @Field("remark") String remark);

    /**
     * Paging values are strings, for example pageNo "1" and pageSize "20", and the reply is
     * wrapped in PageEntity2.
     */
    @FormUrlEncoded
    @POST("app/user/search")
    Observable<CommonJEntity<PageEntity2<AddFriendEntity>>> search(@Field("userId") String userId
            , @Field("phoneOrNickName")String phoneOrNickName
            , @Field("pageNo")String pageNo
            , @Field("pageSize")String pageSize);
    /**
     * A PUT whose values travel only in the URL, with an empty body.
     */
    @PUT("app/user/updatePhone")
    Observable<CommonJEntity> updatePhone(@Query("code") String code
            , @Query("phone") String phone);

    @FormUrlEncoded
    @POST("app/setting/addFeedBack")
    Observable<CommonJEntity> addFeedBack(@Field("uid") String uid
            , @Field("content") String content);
    ///app/friend/getFriendList
    @GET("app/friend/getFriendList")
    Observable<CommonJEntity<List<FriendEntity>>> getFriendList(@Query("userId") String userId
            , @Query("friendRemark") String friendRemark);

    ///app/friend/getOnlineFriendList
    @GET("app/friend/getOnlineFriendList")
    Observable<CommonJEntity<List<FriendEntity>>> getOnlineFriendList(@Query("userId") String userId
 );

    /**
     * getAddressFriendByAddressBook and getNoRegistryByAddressBook take the same userId and
     * randomNum pair and split the result into registered and unregistered contacts.
     */
    @GET("app/friend/getAddressFriendByAddressBook")
    Observable<CommonJEntity<List<PhoneFriendEntity>>> getAddressFriendByAddressBook(@Query("userId") String userId
            , @Query("randomNum") String randomNum);

    @GET("app/friend/getNoRegistryByAddressBook")
    Observable<CommonJEntity<List<NoRegisterPhoneFriendEntity>>> getNoRegistryByAddressBook(@Query("userId") String userId
            , @Query("randomNum") String randomNum);

    @FormUrlEncoded
    @POST("app/user/sendInviteMsg")
    Observable<CommonJEntity> sendInviteMsg(@Field("userId") String userId
            , @Field("stateCode") String stateCode
            , @Field("phone") String phone);
    /**
     * Has the same three form fields as changeToBackGroud2 but posts to a different path.
     */
    @FormUrlEncoded
    @POST("app/user/changeToBackGroud")
    Observable<CommonJEntity> changeToBackGroud(@Field("userId") String userId
            , @Field("type") String type
            , @Field("groupId") String groupId);

    @FormUrlEncoded
    @POST("app/group/saveIntoGroup")
    Observable<CommonJEntity> saveIntoGroup(@Field("userId") String userId
            , @Field("id") String id
            , @Field("name") String name);

    @FormUrlEncoded
    @POST("app/group/quitGroup")
    Observable<CommonJEntity> quitGroup(@Field("userId") String userId
            , @Field("id") String id);

    /**
     * The body object is serialised by the Retrofit converter, not form-encoded.
     */
    @POST("app/friend/uploadAddressBook")
    Observable<CommonJEntity> uploadAddressBook(@Body UploadPhoneBody body);

    /**
     * This overload shares the path with the one above; userId goes in the URL while list is sent
     * as a single string form field.
     */
    @FormUrlEncoded
    @POST("app/friend/uploadAddressBook")
    Observable<CommonJEntity> uploadAddressBook(@Query("userId") String userId
            , @Field("list") String list);

    @FormUrlEncoded
    @POST("app/group/listGroupUser")
    Observable<CommonJEntity<List<GroupUserInfoEntity>>> listGroupUser(@Field("userId") String userId
        , @Field("id") String id);

    //groupnew

    @FormUrlEncoded
    @POST("app/groupnew/listTempRoom")
    Observable<CommonJEntity<List<OnlineRoomEnity>>> listTempRoomNew(@Field("userId") String userId);

    /**
     * The reply is one OnlineRoomEnity, the same element type listTempRoomNew returns.
     */
    @FormUrlEncoded
    @POST("app/groupnew/getRoom")
    Observable<CommonJEntity<OnlineRoomEnity>> getRoomNew(@Field("userId") String userId, @Field("id") String id);

    /**
     * Needs only the room id; no user id is sent.
     */
    @FormUrlEncoded
    @POST("app/groupnew/getRoomUserList")
    Observable<CommonJEntity<List<RoomUserEntity>>> getRoomUserListNew(@Field("id") String id);

    /**
     * The reply type OnlineRoomTopEnity is shared with quitTempRoomNew, getRoomByUserId and
     * listTempRoomForTop.
     */
    @FormUrlEncoded
    @POST("app/groupnew/createRoom")
    Observable<CommonJEntity<OnlineRoomTopEnity>> createRoomNew(@Field("userId") String userId
        , @Field("lock") String lock
        , @Field("friendUid") String friendUid
    );

    @FormUrlEncoded
    @POST("app/groupnew/quitTempRoom")
    Observable<CommonJEntity<OnlineRoomTopEnity>> quitTempRoomNew(@Field("userId") String userId
            , @Field("groupId") String groupId);

    /**
     * Sends lock, name and icon together, and any null value is left out of the form.
     */
    @FormUrlEncoded
    @POST("app/groupnew/setLock")
    Observable<CommonJEntity> setLockNew(@Field("userId") String userId
            , @Field("id") String id
            , @Field("lock") String lock
            , @Field("name") String name
            , @Field("icon") String icon);

    /**
     * Lives under app/group rather than app/groupnew, unlike the room calls around it.
     */
    @FormUrlEncoded
    @POST("app/group/listGroupAndUser")
    Observable<CommonJEntity<List<GroupRoomEnity>>> listGroupAndUser(@Field("userId") String userId);

    @FormUrlEncoded
    @POST("app/groupnew/getJoinUserTips")
    Observable<CommonJEntity> getJoinUserTips(@Field("userId") String userId
            , @Field("groupId") String groupId
            , @Field("joinUserId") String joinUserId);

    //groupnew/joinRoom
    @FormUrlEncoded
    @POST("app/groupnew/joinRoom")
    Observable<CommonJEntity<HashMap<String, Object>>> joinRoomNew(@Field("userId") String userId, @Field("id") String id
        , @Field("invite") int invite);

    /**
     * inviteJoinRoomNew and inviteJoinGroup take identical arguments and differ only in path.
     */
    @FormUrlEncoded
    @POST("app/groupnew/inviteJoinRoom")
    Observable<CommonJEntity> inviteJoinRoomNew(@Field("userId") String userId
            , @Field("id") String id
            , @Field("friendUid") String friendUid);


    /**
     * An int form field is sent as its decimal text, so hide 1 becomes "1".
     */
    @FormUrlEncoded
    @POST("app/groupnew/getRoomByUserId")
    Observable<CommonJEntity<OnlineRoomTopEnity>> getRoomByUserId(@Field("userId") String userId
            , @Field("hide") int hide);

    @FormUrlEncoded
    @POST("app/groupnew/listTempRoomForTop")
    Observable<CommonJEntity<List<OnlineRoomTopEnity>>> listTempRoomForTop(@Field("userId") String userId);


    @FormUrlEncoded
    @POST("app/group/inviteJoinGroup")
    Observable<CommonJEntity> inviteJoinGroup(@Field("userId") String userId
            , @Field("id") String id
            , @Field("friendUid") String friendUid);

    /**
     * listSize is sent as text, for example "10".
     */
    @GET("app/setting/words")
    Observable<CommonJEntity<List<WordsEntity>>> words(@Query("listSize") String listSize);

    @FormUrlEncoded
    @POST("app/qq/bindQq")
    Observable<CommonJEntity<UserInfoEntity>> bindQq(@Field("userId") String userId
        , @Field("phone") String phone
        , @Field("openid") String openid
    );

    /**
     * Unlike bindQq, this call sends both code and wxOpenid.
     */
    @FormUrlEncoded
    @POST("app/wx/bindWx")
    Observable<CommonJEntity<UserInfoEntity>> bindWx(@Field("userId") String userId
        , @Field("phone") String phone
        , @Field("code") String code
        , @Field("wxOpenid") String wxOpenid
    );

    @FormUrlEncoded
    @POST("app/friend/ignore")
    Observable<CommonJEntity> ignore(@Field("userId") String userId
            , @Field("phone") String phone);

    /**
     * The reply elements are BaseItemData rather than an entity from this package.
     */
    @GET("app/friend/recommendFriend")
    Observable<CommonJEntity<List<BaseItemData>>> recommendFriend(@Query("userId") String userId);

    @GET("app/document/getById")
    Observable<CommonJEntity<GameIntro>> getDocument(@Query("id") String id);

    /**
     * The count arrives as a String payload, so callers parse it before doing arithmetic.
     */
    @GET("app/friend/getCommonFriendCount")
    Observable<CommonJEntity<String>> getCommonFriendCount(@Query("userId") String userId
            , @Query("searchUserId") String searchUserId);

    @POST("app/friend/setFriends")
    Observable<CommonJEntity> setFriends(@Query("userId") String userId
            , @Query("sendOther") String sendOther
            , @Query("acceptOther") String acceptOther);



    /**
     * The Java argument showState is sent under the form name state.
     */
    @FormUrlEncoded
    @POST("app/user/updateUserOnlineState")
    Observable<CommonJEntity> updateUserOnlineState(@Field("userId") String userId, @Field("state") int showState);

    @GET("app/version/checkUpgrade")
    Observable<CommonJEntity<AppVersion>> checkUpgrade(@Query("typeId") String typeId);

    /**
     * requestAddFriend, requestAddFriendByPhone and requestAddFriendByQr reach the same goal by
     * id, phone and QR content; all three return an untyped reply.
     */
    @FormUrlEncoded
    @POST("app/friend/requestAddFriend")
    Observable<CommonJEntity> requestAddFriend(@Field("userId") String userId, @Field("friendUserId")
        String friendUserId);

    @FormUrlEncoded
    @POST("app/friend/requestAddFriendByPhone")
    Observable<CommonJEntity> requestAddFriendByPhone(@Query("userId") String userId, @Field("phone") String phone);

    @FormUrlEncoded
    @POST("app/friend/requestAddFriendByQr")
    Observable<CommonJEntity> requestAddFriendByQr(@Field("userId") String userId, @Field("qrContent") String qrContent);

    /**
     * Returns AddFriendEntity, the same type search pages through, so a decoded QR code can be
     * shown like a search hit.
     */
    @FormUrlEncoded
    @POST("app/user/decodeQr")
    Observable<CommonJEntity<AddFriendEntity>> decodeQr(@Field("userId") String userId, @Field("qr") String qr);

    @GET("app/friend/getFriendReqList")
    Observable<CommonJEntity<List<FriendReqEntity>>> getFriendReqList(@Query("userId") String userId);

    /**
     * Accepting or ignoring a request needs only friendReqId, which comes from getFriendReqList.
     */
    @FormUrlEncoded
    @POST("app/friend/agreeFriendReq")
    Observable<CommonJEntity> agreeFriendReq(@Field("friendReqId") String friendReqId);

    @FormUrlEncoded
    @POST("app/friend/ignoreFriendReq")
    Observable<CommonJEntity> ignoreFriendReq(@Field("friendReqId") String friendReqId);

    /**
     * A PUT with a form-encoded body of three fields.
     */
    @FormUrlEncoded
    @PUT("app/friend/updateFriendRemark")
    Observable<CommonJEntity> updateFriendRemark(@Field("userId") String userId, @Field("friendUserId") String friendUserId, @Field("friendRemark") String friendRemark);

    /**
     * The id list is sent as one string field, so callers join the ids before calling.
     */
    @FormUrlEncoded
    @POST("app/friend/batchRequestAddFriend")
    Observable<CommonJEntity> batchRequestAddFriend(@Field("userId") String userId, @Field("friendUserIdList") String friendUserIdList);

    /**
     * type is an int form field; the returned GameEntity carries the id that finishGame needs
     * later.
     */
    @FormUrlEncoded
    @POST("app/game/createGame")
    Observable<CommonJEntity<GameEntity>> createGame(@Field("userId") String userId, @Field("groupId") String groupId, @Field("type") int type);
    @FormUrlEncoded
    @POST("app/game/queryGame")
    Observable<CommonJEntity<GameEntity>> queryGame(@Field("groupId") String groupId);
    /**
     * The Java name is finishGame, but the request goes to app/game/endGame and needs both groupId
     * and gameId.
     */
    @FormUrlEncoded
    @POST("app/game/endGame")
    Observable<CommonJEntity> finishGame(@Field("groupId") String groupId
            , @Field("gameId") String gameId);
    /**
     * The returned WhisperEntity supplies the whisperedId that endWhispered expects.
     */
    @FormUrlEncoded
    @POST("app/whispered/createWhispered")
    Observable<CommonJEntity<WhisperEntity>> createWhispered(@Field("userId")String userId
            ,@Field("groupId") String groupId
            ,@Field("targetUserId") String targetUserId);
    @FormUrlEncoded
    @POST("app/whispered/endWhispered")
    Observable<CommonJEntity> endWhispered(@Field("groupId") String groupId
            , @Field("whisperedId") String whisperedId);

    /**
     * Sends paging arguments but returns a plain List, not a PageEntity2.
     */
    @FormUrlEncoded
    @POST("app/friend/otherFriendList")
    Observable<CommonJEntity<List<FriendEntity>>> otherFriendList(@Field("userId") String userId
            , @Field("pageNo") String pageNo
            , @Field("pageSize") String pageSize);

    @FormUrlEncoded
    @POST("app/friend/beFriends")
    Observable<CommonJEntity> beFriends(@Field("userId") String userId
            , @Field("friendUserId") String friendUserId);

    /**
     * Uses the uid and friendUid names and the app/user path, unlike the other friend calls.
     */
    @FormUrlEncoded
    @POST("app/user/delFriend")
    Observable<CommonJEntity> delFriend(@Field("uid") String uid
            , @Field("friendUid") String friendUid);

    @FormUrlEncoded
    @POST("app/friend/sendTouch")
    Observable<CommonJEntity> sendTouch(@Field("userId")String userId
            ,@Field("friendUid") String friendUid
            ,@Field("times") String times);

    /**
     * Posts to a different path from sendTouch and takes a roomId where sendTouch takes a
     * friendUid.
     */
    @FormUrlEncoded
    @POST("app/friend/sendTouch2")
    Observable<CommonJEntity> sendTouch2(@Field("userId")String userId
            ,@Field("roomId") String roomId
            ,@Field("times") String times);

    /**
     * Posts to app/group/eventSendMsg; eventSendMsgFriend uses the friend path with friendUid in
     * place of id.
     */
    @FormUrlEncoded
    @POST("app/group/eventSendMsg")
    Observable<CommonJEntity> eventSendMsgGroup(@Field("userId") String userId
            ,@Field("id") String id
            , @Field("msg") String msg);

    @FormUrlEncoded
    @POST("app/friend/eventSendMsg")
    Observable<CommonJEntity> eventSendMsgFriend(@Field("userId") String userId
            ,@Field("friendUid") String friendUid
            , @Field("msg") String msg);

    @FormUrlEncoded
    @POST("app/user/changeToBackGroud2")
    Observable<CommonJEntity> changeToBackGroud2(@Field("userId") String userId
            ,@Field("type") String type
            ,@Field("groupId") String groupId);

    @FormUrlEncoded
    @POST("app/friend/bubJustNow")
    Observable<CommonJEntity<List<FriendEntity>>> bubJustNow(@Field("userId") String userId);


    /**
     * needEncode is an int sent as decimal text; inviteWord below omits it.
     */
    @FormUrlEncoded
    @POST("app/user/inviteWord2")
    Observable<CommonJEntity<SharedEntity>> inviteWord2(@Field("userId") String userId,@Field("needEncode") int needEncode);

    @FormUrlEncoded
    @POST("app/user/inviteWord")
    Observable<CommonJEntity<SharedEntity>> inviteWord(@Field("userId") String userId);



}
