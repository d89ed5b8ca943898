// Stand-in backend endpoints (part of stubserver.BackendServer): one handler per path of
// com/ralmeren/Api.java, each computing its answer from the state in Store and the content in
// Content. Answers use the JSON names of the app's entities (com.ralmeren.entity.*, game models).
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import stubserver.BackendServer.ApiError;
import stubserver.Store.FriendReq;
import stubserver.Store.Game;
import stubserver.Store.Group;
import stubserver.Store.Link;
import stubserver.Store.Room;
import stubserver.Store.User;

class Endpoints {

    static final int MAX_ROOM = 8;
    private static final long BUBBLE_MILLIS = 10 * 60 * 1000L;
    private static final Random RANDOM = new Random();

    interface Handler {
        Object run(Req r) throws ApiError;
    }

    /** 一次请求：参数（query + 表单）、JSON 体、token；message 是成功时给用户看的文字。 */
    static class Req {
        final Map<String, String> params;
        final byte[] json;
        final List<String> tokens;
        String message = "成功";
        String token;

        Req(Map<String, String> params, byte[] json, List<String> tokens) {
            this.params = params;
            this.json = json;
            this.tokens = tokens;
        }

        String p(String key) {
            return params.get(key);
        }

        boolean has(String key) {
            String v = params.get(key);
            return v != null && !v.isEmpty();
        }

        String need(String key, String error) throws ApiError {
            if (!has(key)) {
                throw new ApiError(400, error);
            }
            return params.get(key).trim();
        }

        int num(String key, int def) {
            Integer v = Store.parseId(params.get(key));
            return v == null ? def : v;
        }

        /** token 对应的用户；没有或失效 → 401。 */
        User me() throws ApiError {
            for (String t : tokens) {
                Integer uid = st().tokens.get(t);
                if (uid != null && st().users.containsKey(uid)) {
                    token = t;
                    User u = st().users.get(uid);
                    u.online = true;
                    u.lastSeen = Store.now();
                    return u;
                }
            }
            throw new ApiError(401, "登录已失效，请重新登录");
        }

        /** token 用户，且参数 field（若有）必须是他自己的 uid。 */
        User me(String field) throws ApiError {
            User u = me();
            if (has(field) && !String.valueOf(u.uid).equals(p(field).trim())) {
                throw new ApiError(403, "用户信息不符");
            }
            return u;
        }
    }

    private static final Map<String, Handler> PUBLIC = new HashMap<>();
    private static final Map<String, Handler> AUTH = new HashMap<>();

    static Object call(String path, Req r) throws ApiError {
        Handler h = PUBLIC.get(path);
        if (h == null) {
            h = AUTH.get(path);
            if (h == null) {
                throw new ApiError(404, "接口不存在");
            }
            r.me();
        }
        return h.run(r);
    }

    private static Store st() {
        return BackendServer.store;
    }

    private static Content content() {
        return BackendServer.content;
    }

    static {
        // ---------------------------------------------------------------- login / user (public)
        PUBLIC.put("app/login/sendCode", Endpoints::sendCode);
        PUBLIC.put("app/login/login", Endpoints::login);
        PUBLIC.put("app/qq/qqLogin", Endpoints::qqLogin);
        PUBLIC.put("app/wx/wxLogin", Endpoints::wxLogin);
        PUBLIC.put("app/qq/bindQq", Endpoints::bindQq);
        PUBLIC.put("app/wx/bindWx", Endpoints::bindWx);
        PUBLIC.put("app/user/registry", Endpoints::registry);
        PUBLIC.put("app/user/checkPhone", Endpoints::checkPhone);
        PUBLIC.put("app/login/logout", Endpoints::logout);
        // ---------------------------------------------------------------- content (public)
        PUBLIC.put("app/setting/getPages", Endpoints::getSettingPages);
        PUBLIC.put("app/settingImg/list", Endpoints::getGuideImgList);
        PUBLIC.put("app/expression/expressionList", Endpoints::expressionList);
        PUBLIC.put("app/setting/words", Endpoints::words);
        PUBLIC.put("app/document/getById", Endpoints::getDocument);
        PUBLIC.put("app/version/checkUpgrade", Endpoints::checkUpgrade);
        PUBLIC.put("app/version/getNewst", r -> versionMap());
        // ---------------------------------------------------------------- user
        AUTH.put("app/user/getUser", r -> userView(r.me("userId"), r.token));
        AUTH.put("app/user/updateUser", Endpoints::updateUser);
        AUTH.put("app/user/updatePhone", Endpoints::updatePhone);
        AUTH.put("app/login/bindAlias", Endpoints::bindAlias);
        AUTH.put("app/login/addLoginAddress", Endpoints::addLoginAddress);
        AUTH.put("app/login/getMaxLoginAddress", Endpoints::getMaxLoginAddress);
        AUTH.put("app/user/upOnline", Endpoints::upOnline);
        AUTH.put("app/user/updateUserOnlineState", Endpoints::updateUserOnlineState);
        AUTH.put("app/user/changeToBackGroud", Endpoints::changeToBackGroud);
        AUTH.put("app/user/changeToBackGroud2", Endpoints::changeToBackGroud);
        AUTH.put("app/friend/setFriends", r -> userSet(r, "userId"));
        AUTH.put("app/user/set", r -> userSet(r, "uid"));
        AUTH.put("app/user/hideToAll", Endpoints::hideToAll);
        AUTH.put("app/user/hideToOne", r -> hideToOne(r, true));
        AUTH.put("app/user/cancelHideToOne", r -> hideToOne(r, false));
        AUTH.put("app/setting/addFeedBack", Endpoints::addFeedBack);
        AUTH.put("app/user/inviteWord", r -> inviteWord(r, "invite"));
        AUTH.put("app/user/inviteWord2", r -> inviteWord(r, "roomInvite"));
        AUTH.put("app/user/sendInviteMsg", Endpoints::sendInviteMsg);
        // ---------------------------------------------------------------- friends
        AUTH.put("app/friend/getFriendUserDetails", Endpoints::getFriendUserDetails);
        AUTH.put("app/friend/setFriend", Endpoints::setFriend);
        AUTH.put("app/friend/updateFriendRemark", Endpoints::updateFriendRemark);
        AUTH.put("app/user/delFriend", Endpoints::delFriend);
        AUTH.put("app/friend/getFriendList", Endpoints::getFriendList);
        AUTH.put("app/friend/getOnlineFriendList", Endpoints::getOnlineFriendList);
        AUTH.put("app/friend/otherFriendList", Endpoints::otherFriendList);
        AUTH.put("app/friend/bubJustNow", Endpoints::bubJustNow);
        AUTH.put("app/friend/getCommonFriendCount", Endpoints::getCommonFriendCount);
        AUTH.put("app/user/search", Endpoints::search);
        AUTH.put("app/friend/requestAddFriend", Endpoints::requestAddFriend);
        AUTH.put("app/friend/requestAddFriendByPhone", Endpoints::requestAddFriendByPhone);
        AUTH.put("app/friend/batchRequestAddFriend", Endpoints::batchRequestAddFriend);
        AUTH.put("app/friend/requestAddFriendByQr", Endpoints::requestAddFriendByQr);
        AUTH.put("app/user/decodeQr", Endpoints::decodeQr);
        AUTH.put("app/friend/beFriends", Endpoints::beFriends);
        AUTH.put("app/friend/getFriendReqList", Endpoints::getFriendReqList);
        AUTH.put("app/friend/agreeFriendReq", r -> handleReq(r, true));
        AUTH.put("app/friend/ignoreFriendReq", r -> handleReq(r, false));
        AUTH.put("app/friend/getAddressFriendByAddressBook", Endpoints::getAddressFriendByAddressBook);
        AUTH.put("app/friend/getNoRegistryByAddressBook", Endpoints::getNoRegistryByAddressBook);
        AUTH.put("app/friend/ignore", Endpoints::ignore);
        AUTH.put("app/friend/uploadAddressBook", Endpoints::uploadAddressBook);
        AUTH.put("app/friend/recommendFriend", Endpoints::recommendFriend);
        AUTH.put("app/friend/sendTouch", Endpoints::sendTouch);
        AUTH.put("app/friend/eventSendMsg", Endpoints::eventSendMsgFriend);
        // ---------------------------------------------------------------- groups
        AUTH.put("app/group/saveIntoGroup", Endpoints::saveIntoGroup);
        AUTH.put("app/group/quitGroup", Endpoints::quitGroup);
        AUTH.put("app/group/listGroupUser", Endpoints::listGroupUser);
        AUTH.put("app/group/listGroupAndUser", Endpoints::listGroupAndUser);
        AUTH.put("app/group/inviteJoinGroup", Endpoints::inviteJoinGroup);
        AUTH.put("app/group/eventSendMsg", Endpoints::eventSendMsgGroup);
        AUTH.put("app/friend/sendTouch2", Endpoints::sendTouch2);
        // ---------------------------------------------------------------- rooms
        AUTH.put("app/groupnew/getRoomByUserId", Endpoints::getRoomByUserId);
        AUTH.put("app/groupnew/createRoom", Endpoints::createRoomNew);
        AUTH.put("app/groupnew/listTempRoom", Endpoints::listTempRoomNew);
        AUTH.put("app/groupnew/listTempRoomForTop", Endpoints::listTempRoomForTop);
        AUTH.put("app/groupnew/getRoom", Endpoints::getRoomNew);
        AUTH.put("app/groupnew/getRoomUserList", Endpoints::getRoomUserListNew);
        AUTH.put("app/groupnew/joinRoom", Endpoints::joinRoomNew);
        AUTH.put("app/groupnew/quitTempRoom", Endpoints::quitTempRoomNew);
        AUTH.put("app/groupnew/setLock", Endpoints::setLockNew);
        AUTH.put("app/groupnew/inviteJoinRoom", Endpoints::inviteJoinRoomNew);
        AUTH.put("app/groupnew/getJoinUserTips", Endpoints::getJoinUserTips);
        // ---------------------------------------------------------------- games / whispers
        AUTH.put("app/game/createGame", Endpoints::createGame);
        AUTH.put("app/game/queryGame", Endpoints::queryGame);
        AUTH.put("app/game/endGame", Endpoints::finishGame);
        AUTH.put("app/whispered/createWhispered", Endpoints::createWhispered);
        AUTH.put("app/whispered/endWhispered", Endpoints::endWhispered);
    }

    // ==================================================================== views (entity JSON names)

    /** UserInfoEntity */
    static Map<String, Object> userView(User u, String token) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("uid", String.valueOf(u.uid));
        m.put("token", token);
        m.put("rongCloudToken", "rc-" + u.uid);
        m.put("exist", "1");
        m.put("userName", u.userName);
        m.put("userHead", u.userHead);
        m.put("nickname", u.nickname);
        m.put("name", u.name);
        m.put("phone", u.phone);
        m.put("stateCode", u.stateCode);
        m.put("createTime", u.createTime);
        m.put("gender", u.gender);
        m.put("birthday", u.birthday);
        m.put("country", u.country);
        m.put("province", u.province);
        m.put("city", u.city);
        m.put("area", u.area);
        m.put("qrUrl", Content.fileUrl("qr_" + u.uid + ".png"));
        m.put("sendOther", u.sendOther);
        m.put("acceptOther", u.acceptOther);
        m.put("wxOpenid", u.wxOpenid);
        return m;
    }

    /** 登录后的用户：新 token。 */
    private static Map<String, Object> signedIn(User u) {
        u.online = true;
        u.lastSeen = Store.now();
        return userView(u, st().newToken(u));
    }

    /** AddFriendEntity */
    static Map<String, Object> addFriendView(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", String.valueOf(u.uid));
        m.put("icon", u.userHead);
        m.put("nickname", u.nickname);
        m.put("birthday", u.birthday);
        m.put("province", u.province);
        m.put("city", u.city);
        m.put("area", u.area);
        return m;
    }

    /** FriendEntity (viewer's row for friend f) */
    static Map<String, Object> friendView(User viewer, User f, long eventTime) {
        Link l = st().link(viewer.uid, f.uid);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", String.valueOf(f.uid));
        m.put("friendUid", String.valueOf(f.uid));
        m.put("nickname", f.nickname);
        m.put("friendRemark", l == null ? null : l.remark);
        m.put("icon", f.userHead);
        m.put("setHide", l != null && l.setHide);
        m.put("notify", l != null && l.notify);
        m.put("eventTime", Store.time(eventTime));
        return m;
    }

    /** viewer 看到的名字：备注，没有时昵称。 */
    static String shownName(User viewer, User u) {
        Link l = st().link(viewer.uid, u.uid);
        if (l != null && l.remark != null && !l.remark.isEmpty()) {
            return l.remark;
        }
        return u.nickname != null ? u.nickname : u.userName;
    }

    /** OnlineRoomEnity */
    static Map<String, Object> roomView(User viewer, Room r) {
        Group g = st().groups.get(r.id);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", r.id);
        m.put("name", g != null ? g.name : r.name);
        m.put("createUserId", String.valueOf(r.createUserId));
        m.put("isMy", r.id.equals(viewer.roomId) ? 1 : 0);
        m.put("groupType", r.members.size() > 1 ? 2 : 1);
        m.put("lock", r.lock);
        m.put("roomLock", r.lock ? 1 : 0);
        m.put("lockUserName", r.lock ? r.lockUserName : null);
        m.put("myJoin", r.members.contains(viewer.uid));
        m.put("status", g != null ? 1 : 0);
        m.put("group", groupRef(g));
        m.put("roomUsers", roomUsers(viewer, r.members));
        return m;
    }

    /** OnlineRoomEnity of a saved group nobody is in right now. */
    static Map<String, Object> groupAsRoom(User viewer, Group g) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", g.id);
        m.put("name", g.name);
        m.put("createUserId", g.members.isEmpty() ? null : String.valueOf(g.members.iterator().next()));
        m.put("isMy", 0);
        m.put("groupType", 2);
        m.put("lock", false);
        m.put("roomLock", 0);
        m.put("lockUserName", null);
        m.put("myJoin", false);
        m.put("status", 1);
        m.put("group", groupRef(g));
        m.put("roomUsers", roomUsers(viewer, g.members));
        return m;
    }

    private static Map<String, Object> groupRef(Group g) {
        if (g == null) {
            return null;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", g.id);
        m.put("name", g.name);
        return m;
    }

    private static List<Map<String, Object>> roomUsers(User viewer, Set<Integer> members) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int uid : members) {
            User u = st().users.get(uid);
            if (u == null) {
                continue;
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("userId", String.valueOf(u.uid));
            m.put("userRemark", shownName(viewer, u));
            m.put("userIcon", u.userHead);
            m.put("friend", st().isFriend(viewer.uid, u.uid));
            list.add(m);
        }
        return list;
    }

    /** OnlineRoomTopEnity */
    static Map<String, Object> topView(User viewer, Room r) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", r.id);
        m.put("isMy", r.id.equals(viewer.roomId) ? 1 : 0);
        m.put("groupType", r.members.size() > 1 ? 2 : 1);
        m.put("roomLock", r.lock ? 1 : 0);
        return m;
    }

    private static Map<String, Object> idMap(String id) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id);
        return m;
    }

    private static User need(String uid, String error) throws ApiError {
        User u = st().user(uid);
        if (u == null) {
            throw new ApiError(404, error);
        }
        return u;
    }

    // ==================================================================== login / user

    private static Object sendCode(Req r) throws ApiError {
        String phone = Store.normalPhone(r.need("phone", "请输入手机号"));
        if (phone.length() < 5) {
            throw new ApiError(400, "手机号格式不正确");
        }
        String code = String.format("%04d", RANDOM.nextInt(10000));
        st().codes.put(phone, code);
        System.out.println("[stubserver] SMS code for " + phone + ": " + code);
        r.message = "验证码已发送";
        return null;
    }

    private static void checkCode(String phone, String code) throws ApiError {
        String sent = st().codes.get(phone);
        if (sent == null || !sent.equals(code == null ? null : code.trim())) {
            throw new ApiError(400, "验证码错误");
        }
    }

    private static Object login(Req r) throws ApiError {
        String phone = Store.normalPhone(r.need("phone", "请输入手机号"));
        checkCode(phone, r.need("code", "请输入验证码"));
        User u = st().byPhone(phone);
        if (u == null) {
            // 新手机号：不建用户、不消耗验证码（注册时再校验）
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("exist", "0");
            m.put("phone", phone);
            r.message = "";
            return m;
        }
        st().codes.remove(phone);
        r.message = "登录成功";
        return signedIn(u);
    }

    private static Object qqLogin(Req r) throws ApiError {
        String openid = r.need("openid", "QQ授权失败");
        for (User u : st().users.values()) {
            if (openid.equals(u.qqOpenid)) {
                r.message = "登录成功";
                return signedIn(u);
            }
        }
        r.message = "";
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("exist", "0");
        return m;
    }

    /** 替身拿不到微信：授权 code 即当作 openid。 */
    private static Object wxLogin(Req r) throws ApiError {
        String openid = r.need("code", "微信授权失败");
        for (User u : st().users.values()) {
            if (openid.equals(u.wxOpenid)) {
                r.message = "登录成功";
                return signedIn(u);
            }
        }
        r.message = "";
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("exist", "0");
        m.put("wxOpenid", openid);
        return m;
    }

    private static User bindTarget(Req r) throws ApiError {
        User u = need(r.p("userId"), "用户不存在");
        if (!u.phone.equals(Store.normalPhone(r.p("phone")))) {
            throw new ApiError(400, "手机号与账号不符");
        }
        return u;
    }

    private static Object bindQq(Req r) throws ApiError {
        User u = bindTarget(r);
        String openid = r.need("openid", "QQ授权失败");
        for (User o : st().users.values()) {
            if (o != u && openid.equals(o.qqOpenid)) {
                throw new ApiError(400, "该QQ已绑定其他账号");
            }
        }
        u.qqOpenid = openid;
        r.message = "绑定成功";
        return signedIn(u);
    }

    private static Object bindWx(Req r) throws ApiError {
        User u = bindTarget(r);
        String openid = r.has("wxOpenid") ? r.p("wxOpenid") : r.need("code", "微信授权失败");
        for (User o : st().users.values()) {
            if (o != u && openid.equals(o.wxOpenid)) {
                throw new ApiError(400, "该微信已绑定其他账号");
            }
        }
        u.wxOpenid = openid;
        r.message = "绑定成功";
        return signedIn(u);
    }

    private static Object registry(Req r) throws ApiError {
        String phone = Store.normalPhone(r.need("phone", "请输入手机号"));
        checkCode(phone, r.need("code", "请输入验证码"));
        if (st().byPhone(phone) != null) {
            throw new ApiError(400, "该手机号已注册");
        }
        String nickname = r.has("nickname") ? r.p("nickname") : r.need("name", "请输入名字");
        for (User o : st().users.values()) {
            if ((r.has("qqOpenid") && r.p("qqOpenid").equals(o.qqOpenid))
                    || (r.has("wxOpenid") && r.p("wxOpenid").equals(o.wxOpenid))) {
                throw new ApiError(400, "该第三方账号已绑定其他用户");
            }
        }
        User u = st().newUser(phone);
        if (r.has("stateCode")) {
            u.stateCode = r.p("stateCode").replace("+", "");
        }
        u.nickname = nickname;
        u.name = r.has("name") ? r.p("name") : nickname;
        u.userName = r.has("username") ? r.p("username") : nickname;
        u.userHead = r.p("icon");
        if (r.has("gender")) {
            u.gender = r.p("gender");
        }
        if (r.has("sendOther")) {
            u.sendOther = r.p("sendOther");
        }
        if (r.has("acceptOther")) {
            u.acceptOther = r.p("acceptOther");
        }
        u.qqOpenid = r.has("qqOpenid") ? r.p("qqOpenid") : null;
        u.wxOpenid = r.has("wxOpenid") ? r.p("wxOpenid") : null;
        User inviter = st().user(r.p("inviteId"));
        if (inviter != null) {
            u.inviteId = String.valueOf(inviter.uid);
            st().makeFriends(inviter.uid, u.uid);
            st().push(inviter.uid, "friend_acc", pushOf(u));
        }
        st().codes.remove(phone);
        r.message = "注册成功";
        return signedIn(u);
    }

    private static Object checkPhone(Req r) throws ApiError {
        String phone = r.need("phone", "请输入手机号");
        if (st().byPhone(phone) == null) {
            throw new ApiError(404, "该手机号未注册");
        }
        r.message = "该手机号已注册";
        return null;
    }

    private static Object logout(Req r) throws ApiError {
        for (String t : r.tokens) {
            Integer uid = st().tokens.remove(t);
            User u = uid == null ? null : st().users.get(uid);
            if (u != null) {
                u.online = false;
                u.foreground = false;
                u.registrationId = null;
                st().leaveRoom(u);
            }
        }
        r.message = "已退出登录";
        return null;
    }

    private static Object updateUser(Req r) throws ApiError {
        User u = r.me("id");
        if (r.has("phone") && !Store.normalPhone(r.p("phone")).equals(u.phone)) {
            changePhone(u, r.p("phone"), r.p("code"));
        }
        if (r.has("birthday") && !r.p("birthday").matches("\\d{4}-\\d{2}-\\d{2}")) {
            throw new ApiError(400, "生日格式不正确");
        }
        if (r.has("gender") && !r.p("gender").matches("[012]")) {
            throw new ApiError(400, "性别不正确");
        }
        if (r.has("stateCode")) {
            u.stateCode = r.p("stateCode").replace("+", "");
        }
        if (r.has("acceptOther")) {
            u.acceptOther = r.p("acceptOther");
        }
        if (r.has("sendOther")) {
            u.sendOther = r.p("sendOther");
        }
        if (r.params.containsKey("country")) {
            u.country = r.p("country");
        }
        if (r.params.containsKey("province")) {
            u.province = r.p("province");
        }
        if (r.params.containsKey("city")) {
            u.city = r.p("city");
        }
        if (r.params.containsKey("area")) {
            u.area = r.p("area");
        }
        if (r.params.containsKey("address")) {
            u.address = r.p("address");
        }
        if (r.has("birthday")) {
            u.birthday = r.p("birthday");
        }
        if (r.has("email")) {
            u.email = r.p("email");
        }
        if (r.has("gender")) {
            u.gender = r.p("gender");
        }
        if (r.has("icon")) {
            u.userHead = r.p("icon");
        }
        if (r.has("nickname")) {
            u.nickname = r.p("nickname");
            u.userName = r.p("nickname");
        }
        if (r.has("name")) {
            u.name = r.p("name");
        }
        if (r.params.containsKey("remark")) {
            u.remark = r.p("remark");
        }
        for (int f : st().friendsOf(u.uid)) {
            st().push(f, "updateUser", null);
        }
        r.message = "修改成功";
        return userView(u, r.token);
    }

    private static void changePhone(User u, String phone, String code) throws ApiError {
        String p = Store.normalPhone(phone);
        if (p.length() < 5) {
            throw new ApiError(400, "手机号格式不正确");
        }
        if (st().byPhone(p) != null) {
            throw new ApiError(400, "该手机号已注册");
        }
        checkCode(p, code);
        st().codes.remove(p);
        u.phone = p;
    }

    private static Object updatePhone(Req r) throws ApiError {
        User u = r.me();
        String p = Store.normalPhone(r.need("phone", "请输入手机号"));
        if (p.equals(u.phone)) {
            throw new ApiError(400, "新手机号与原手机号相同");
        }
        changePhone(u, p, r.need("code", "请输入验证码"));
        r.message = "手机号已更换";
        return null;
    }

    private static Object bindAlias(Req r) throws ApiError {
        r.me("userId").registrationId = r.p("registrationId");
        return null;
    }

    private static Object addLoginAddress(Req r) throws ApiError {
        User u = r.me("userId");
        String key = String.join("|", nullToEmpty(r.p("country")), nullToEmpty(r.p("province")), nullToEmpty(r.p("city")), nullToEmpty(r.p("area")));
        if (key.replace("|", "").isEmpty()) {
            throw new ApiError(400, "地址为空");
        }
        long[] c = u.loginAddresses.computeIfAbsent(key, k -> new long[2]);
        c[0]++;
        c[1] = st().tick();
        return null;
    }

    private static Object getMaxLoginAddress(Req r) throws ApiError {
        User u = r.me("userId");
        String best = null;
        long[] bestC = null;
        for (Map.Entry<String, long[]> e : u.loginAddresses.entrySet()) {
            long[] c = e.getValue();
            if (bestC == null || c[0] > bestC[0] || (c[0] == bestC[0] && c[1] > bestC[1])) {
                best = e.getKey();
                bestC = c;
            }
        }
        if (best == null) {
            return null;
        }
        String[] parts = best.split("\\|", -1);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("country", emptyToNull(parts[0]));
        m.put("province", emptyToNull(parts[1]));
        m.put("city", emptyToNull(parts[2]));
        m.put("area", emptyToNull(parts[3]));
        m.put("address", String.join("", parts[1], parts[2], parts[3]));
        return m;
    }

    private static Object upOnline(Req r) throws ApiError {
        User u = r.me("userId");
        if ("0".equals(r.p("keepAlive"))) {
            u.lastBubble = Store.now();
            if ("1".equals(u.sendOther)) {
                for (int fid : st().friendsOf(u.uid)) {
                    User f = st().users.get(fid);
                    Link theirs = st().link(fid, u.uid);
                    Link mine = st().link(u.uid, fid);
                    if (f != null && "1".equals(f.acceptOther) && theirs != null && theirs.notify
                            && mine != null && !mine.setHide) {
                        Map<String, Object> extra = pushOf(u);
                        extra.put("pop", true);
                        extra.put("msg", shownName(f, u) + " 冒泡了");
                        st().push(fid, "pop", extra);
                    }
                }
            }
        }
        return null;
    }

    private static Object updateUserOnlineState(Req r) throws ApiError {
        User u = r.me("userId");
        u.onlineState = r.num("state", 0);
        return null;
    }

    private static Object changeToBackGroud(Req r) throws ApiError {
        User u = r.me("userId");
        String type = r.need("type", "缺少参数 type");
        if (!type.equals("0") && !type.equals("1")) {
            throw new ApiError(400, "参数 type 不正确");
        }
        u.foreground = type.equals("1");
        return null;
    }

    private static Object userSet(Req r, String field) throws ApiError {
        User u = r.me(field);
        for (String k : new String[]{"sendOther", "acceptOther"}) {
            if (r.has(k) && !r.p(k).matches("[01]")) {
                throw new ApiError(400, "设置值不正确");
            }
        }
        if (r.has("sendOther")) {
            u.sendOther = r.p("sendOther");
        }
        if (r.has("acceptOther")) {
            u.acceptOther = r.p("acceptOther");
        }
        r.message = "设置成功";
        return null;
    }

    private static Object hideToAll(Req r) throws ApiError {
        User u = r.me("uid");
        for (int f : st().friendsOf(u.uid)) {
            st().link(u.uid, f).setHide = true;
        }
        r.message = "设置成功";
        return null;
    }

    private static Object hideToOne(Req r, boolean hide) throws ApiError {
        User u = r.me("uid");
        Link l = st().link(u.uid, r.num("friendUid", -1));
        if (l == null) {
            throw new ApiError(400, "对方不是你的好友");
        }
        l.setHide = hide;
        r.message = "设置成功";
        return null;
    }

    private static Object addFeedBack(Req r) throws ApiError {
        User u = r.me("uid");
        String text = r.need("content", "请输入反馈内容");
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("uid", String.valueOf(u.uid));
        f.put("content", text);
        f.put("time", Store.time(Store.now()));
        st().feedback.add(f);
        System.out.println("[stubserver] feedback " + f);
        r.message = "感谢您的反馈";
        return null;
    }

    /** SharedEntity，模板里的 {base} {uid} 换成本服务地址和邀请人。 */
    private static Object inviteWord(Req r, String key) throws ApiError {
        User u = r.me("userId");
        JsonNode t = content().root.path(key);
        if (t.isMissingNode() || !t.has("url")) {
            throw new ApiError(404, "暂无分享内容");
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("title", t.path("title").asText(""));
        m.put("content", t.path("content").asText(""));
        m.put("url", t.path("url").asText().replace("{base}", BackendServer.baseUrl())
                .replace("{uid}", String.valueOf(u.uid)));
        return m;
    }

    private static Object sendInviteMsg(Req r) throws ApiError {
        User u = r.me("userId");
        String phone = Store.normalPhone(r.need("phone", "请输入手机号"));
        Map<String, Object> extra = new LinkedHashMap<>();
        extra.put("stateCode", r.p("stateCode"));
        extra.put("msg", (u.nickname == null ? "" : u.nickname) + " 邀请你一起视频聊天");
        st().push(phone, "sms", extra);
        r.message = "邀请短信已发送";
        return null;
    }

    // ==================================================================== friends

    private static Map<String, Object> pushOf(User sender) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("senderId", String.valueOf(sender.uid));
        m.put("senderNickname", sender.nickname);
        return m;
    }

    private static Object getFriendUserDetails(Req r) throws ApiError {
        User me = r.me("userId");
        User f = st().user(r.p("friendUserId"));
        if (f == null) {
            return null;
        }
        Link l = st().link(me.uid, f.uid);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("fuid", f.uid);
        m.put("icon", f.userHead);
        m.put("nickname", f.nickname);
        m.put("name", f.name);
        m.put("friendRemark", l == null ? null : l.remark);
        m.put("remark", l == null ? null : l.remark);
        m.put("birthday", f.birthday);
        m.put("province", f.province);
        m.put("city", f.city);
        m.put("area", f.area);
        m.put("friend", l != null);
        m.put("setHide", l != null && l.setHide);
        m.put("notify", l != null && l.notify);
        return m;
    }

    private static Link friendLink(User me, String friendUid) throws ApiError {
        Integer fid = Store.parseId(friendUid);
        Link l = fid == null ? null : st().link(me.uid, fid);
        if (l == null) {
            throw new ApiError(400, "对方不是你的好友");
        }
        return l;
    }

    private static Object setFriend(Req r) throws ApiError {
        User me = r.me("userId");
        Link l = friendLink(me, r.p("friendUid"));
        if (r.has("display")) {
            l.setHide = "0".equals(r.p("display"));
        }
        if (r.has("notiMe")) {
            l.notify = "1".equals(r.p("notiMe"));
        }
        if (r.params.containsKey("friendRemark")) {
            l.remark = emptyToNull(r.p("friendRemark"));
            st().push(me.uid, "friend_remark_edit", null);
        }
        r.message = "设置成功";
        return null;
    }

    private static Object updateFriendRemark(Req r) throws ApiError {
        User me = r.me("userId");
        Link l = friendLink(me, r.p("friendUserId"));
        l.remark = emptyToNull(r.p("friendRemark"));
        st().push(me.uid, "friend_remark_edit", null);
        r.message = "备注已修改";
        return null;
    }

    private static Object delFriend(Req r) throws ApiError {
        User me = r.me("uid");
        friendLink(me, r.p("friendUid"));
        int fid = Store.parseId(r.p("friendUid"));
        st().unfriend(me.uid, fid);
        st().push(fid, "friend_del", pushOf(me));
        r.message = "已删除好友";
        return null;
    }

    private static List<Map<String, Object>> friendRows(User me, String filter, boolean onlineOnly) {
        List<Map<String, Object>> rows = new ArrayList<>();
        Map<Integer, Link> links = st().friends.getOrDefault(me.uid, Collections.emptyMap());
        List<Map.Entry<Integer, Link>> sorted = new ArrayList<>(links.entrySet());
        sorted.sort((a, b) -> Long.compare(b.getValue().eventTime, a.getValue().eventTime));
        for (Map.Entry<Integer, Link> e : sorted) {
            User f = st().users.get(e.getKey());
            if (f == null) {
                continue;
            }
            if (onlineOnly) {
                Link theirs = st().link(f.uid, me.uid);
                if (!f.online || (theirs != null && theirs.setHide)) {
                    continue;
                }
            }
            if (filter != null && !filter.isEmpty()) {
                String remark = e.getValue().remark;
                boolean hit = (remark != null && remark.contains(filter))
                        || (f.nickname != null && f.nickname.contains(filter));
                if (!hit) {
                    continue;
                }
            }
            rows.add(friendView(me, f, e.getValue().eventTime));
        }
        return rows;
    }

    private static Object getFriendList(Req r) throws ApiError {
        return friendRows(r.me("userId"), r.p("friendRemark"), false);
    }

    private static Object getOnlineFriendList(Req r) throws ApiError {
        return friendRows(r.me("userId"), null, true);
    }

    /** 不是好友、但和我有关的人：同房间的人、通讯录里已注册的人。 */
    private static Object otherFriendList(Req r) throws ApiError {
        User me = r.me("userId");
        Set<Integer> ids = new LinkedHashSet<>();
        Room room = me.roomId == null ? null : st().rooms.get(me.roomId);
        if (room != null) {
            ids.addAll(room.members);
        }
        for (String phone : me.addressBook.keySet()) {
            User u = st().byPhone(phone);
            if (u != null) {
                ids.add(u.uid);
            }
        }
        ids.remove(me.uid);
        ids.removeAll(st().friendsOf(me.uid));
        List<Map<String, Object>> rows = new ArrayList<>();
        long now = Store.now();
        for (int id : ids) {
            rows.add(friendView(me, st().users.get(id), now));
        }
        return page(rows, r.num("pageNo", 1), r.num("pageSize", 20));
    }

    private static <T> List<T> page(List<T> all, int pageNo, int pageSize) {
        int from = Math.max(0, (Math.max(pageNo, 1) - 1) * Math.max(pageSize, 1));
        int to = Math.min(all.size(), from + Math.max(pageSize, 1));
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, to));
    }

    private static Object bubJustNow(Req r) throws ApiError {
        User me = r.me("userId");
        long since = Store.now() - BUBBLE_MILLIS;
        List<User> bubbled = new ArrayList<>();
        for (int fid : st().friendsOf(me.uid)) {
            User f = st().users.get(fid);
            Link theirs = st().link(fid, me.uid);
            if (f != null && f.lastBubble >= since && theirs != null && !theirs.setHide) {
                bubbled.add(f);
            }
        }
        bubbled.sort((a, b) -> Long.compare(b.lastBubble, a.lastBubble));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (User f : bubbled) {
            rows.add(friendView(me, f, f.lastBubble));
        }
        return rows;
    }

    private static Object getCommonFriendCount(Req r) throws ApiError {
        User me = r.me("userId");
        User o = need(r.p("searchUserId"), "用户不存在");
        return String.valueOf(st().commonFriends(me.uid, o.uid));
    }

    /** PageEntity2<AddFriendEntity>: {data, total, pageNo, pageSize} */
    private static Object search(Req r) throws ApiError {
        User me = r.me("userId");
        String term = r.p("phoneOrNickName") == null ? "" : r.p("phoneOrNickName").replace(" ", "");
        List<Map<String, Object>> hits = new ArrayList<>();
        if (!term.isEmpty()) {
            String phone = Store.normalPhone(term);
            for (User u : st().users.values()) {
                if (u.uid == me.uid) {
                    continue;
                }
                boolean byPhone = !phone.isEmpty() && phone.equals(u.phone) && term.matches("[+0-9-]+");
                boolean byName = u.nickname != null && u.nickname.contains(term);
                if (byPhone || byName) {
                    hits.add(addFriendView(u));
                }
            }
        }
        int pageNo = r.num("pageNo", 1);
        int pageSize = r.num("pageSize", 20);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("data", page(hits, pageNo, pageSize));
        m.put("total", hits.size());
        m.put("pageNo", pageNo);
        m.put("pageSize", pageSize);
        return m;
    }

    private static void requestFriend(User me, User target) throws ApiError {
        if (target.uid == me.uid) {
            throw new ApiError(400, "不能添加自己为好友");
        }
        if (st().isFriend(me.uid, target.uid)) {
            throw new ApiError(400, "你们已经是好友了");
        }
        FriendReq req = st().newRequest(me.uid, target.uid);
        Map<String, Object> extra = pushOf(me);
        extra.put("friendReq", true);
        extra.put("reqId", String.valueOf(req.id));
        extra.put("msg", me.nickname + " 请求添加你为好友");
        st().push(target.uid, "friend_req", extra);
    }

    private static Object requestAddFriend(Req r) throws ApiError {
        User me = r.me("userId");
        requestFriend(me, need(r.p("friendUserId"), "用户不存在"));
        r.message = "好友申请已发送";
        return null;
    }

    private static Object requestAddFriendByPhone(Req r) throws ApiError {
        User me = r.me("userId");
        User target = st().byPhone(r.need("phone", "请输入手机号"));
        if (target == null) {
            throw new ApiError(404, "该手机号未注册");
        }
        requestFriend(me, target);
        r.message = "好友申请已发送";
        return null;
    }

    private static Object batchRequestAddFriend(Req r) throws ApiError {
        User me = r.me("userId");
        int sent = 0;
        for (String id : r.need("friendUserIdList", "请选择好友").split(",")) {
            User target = st().user(id);
            if (target != null && target.uid != me.uid && !st().isFriend(me.uid, target.uid)) {
                requestFriend(me, target);
                sent++;
            }
        }
        if (sent == 0) {
            throw new ApiError(400, "没有可以申请的用户");
        }
        r.message = "好友申请已发送";
        return null;
    }

    private static User qrUser(String qr) throws ApiError {
        Integer uid = Content.qrUid(qr);
        User u = uid == null ? null : st().users.get(uid);
        if (u == null) {
            throw new ApiError(404, "无法识别的二维码");
        }
        return u;
    }

    private static Object requestAddFriendByQr(Req r) throws ApiError {
        User me = r.me("userId");
        requestFriend(me, qrUser(r.p("qrContent")));
        r.message = "好友申请已发送";
        return null;
    }

    private static Object decodeQr(Req r) throws ApiError {
        r.me("userId");
        return addFriendView(qrUser(r.p("qr")));
    }

    private static Object beFriends(Req r) throws ApiError {
        User me = r.me("userId");
        User f = need(r.p("friendUserId"), "用户不存在");
        if (f.uid == me.uid) {
            throw new ApiError(400, "不能添加自己为好友");
        }
        if (!st().isFriend(me.uid, f.uid)) {
            st().makeFriends(me.uid, f.uid);
            Map<String, Object> extra = pushOf(me);
            extra.put("friendAcc", true);
            st().push(f.uid, "friend_acc", extra);
        }
        r.message = "已成为好友";
        return null;
    }

    private static Object getFriendReqList(Req r) throws ApiError {
        User me = r.me("userId");
        List<FriendReq> mine = new ArrayList<>();
        for (FriendReq q : st().requests) {
            if (q.to == me.uid && st().users.containsKey(q.from)) {
                mine.add(q);
            }
        }
        mine.sort(Comparator.comparingLong((FriendReq q) -> q.time).thenComparingInt(q -> q.id).reversed());
        List<Map<String, Object>> rows = new ArrayList<>();
        for (FriendReq q : mine) {
            User from = st().users.get(q.from);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", String.valueOf(q.id));
            m.put("friendUid", String.valueOf(from.uid));
            m.put("nickname", from.nickname);
            m.put("icon", from.userHead);
            m.put("name", from.name);
            m.put("count", st().commonFriends(me.uid, from.uid));
            m.put("status", q.status);
            rows.add(m);
        }
        return rows;
    }

    private static Object handleReq(Req r, boolean agree) throws ApiError {
        User me = r.me();
        Integer id = Store.parseId(r.p("friendReqId"));
        FriendReq req = null;
        for (FriendReq q : st().requests) {
            if (id != null && q.id == id) {
                req = q;
            }
        }
        if (req == null) {
            throw new ApiError(404, "好友申请不存在");
        }
        if (req.to != me.uid) {
            throw new ApiError(403, "无权处理该申请");
        }
        if (agree) {
            if (!st().users.containsKey(req.from)) {
                throw new ApiError(404, "用户不存在");
            }
            st().makeFriends(me.uid, req.from);
            req.status = 1;
            Map<String, Object> extra = pushOf(me);
            extra.put("friendAcc", true);
            extra.put("msg", me.nickname + " 通过了你的好友申请");
            st().push(req.from, "friend_acc", extra);
            r.message = "已添加好友";
        } else {
            if (req.status == 0) {
                req.status = 2;
            }
            r.message = "已忽略";
        }
        return null;
    }

    /** 通讯录里已注册、还不是好友、没有待处理申请、没被忽略的人，随机最多 randomNum 个。 */
    private static Object getAddressFriendByAddressBook(Req r) throws ApiError {
        User me = r.me("userId");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map.Entry<String, String> c : me.addressBook.entrySet()) {
            User u = st().byPhone(c.getKey());
            if (u == null || u.uid == me.uid || st().isFriend(me.uid, u.uid) || me.ignored.contains(c.getKey())
                    || pending(me.uid, u.uid)) {
                continue;
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", String.valueOf(u.uid));
            m.put("phone", u.phone);
            m.put("nickname", u.nickname);
            m.put("phoneName", c.getValue());
            m.put("count", st().commonFriends(me.uid, u.uid));
            m.put("icon", u.userHead);
            rows.add(m);
        }
        Collections.shuffle(rows, RANDOM);
        return page(rows, 1, r.num("randomNum", rows.size()));
    }

    private static boolean pending(int from, int to) {
        for (FriendReq q : st().requests) {
            if (q.status == 0 && q.from == from && q.to == to) {
                return true;
            }
        }
        return false;
    }

    private static Object getNoRegistryByAddressBook(Req r) throws ApiError {
        User me = r.me("userId");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map.Entry<String, String> c : me.addressBook.entrySet()) {
            if (st().byPhone(c.getKey()) != null || me.ignored.contains(c.getKey())) {
                continue;
            }
            int count = 0;
            for (int fid : st().friendsOf(me.uid)) {
                User f = st().users.get(fid);
                if (f != null && f.addressBook.containsKey(c.getKey())) {
                    count++;
                }
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("name", c.getValue());
            m.put("phone", c.getKey());
            m.put("count", count);
            rows.add(m);
        }
        Collections.shuffle(rows, RANDOM);
        return page(rows, 1, r.num("randomNum", rows.size()));
    }

    private static Object ignore(Req r) throws ApiError {
        User me = r.me("userId");
        me.ignored.add(Store.normalPhone(r.need("phone", "请输入手机号")));
        r.message = "已忽略";
        return null;
    }

    /** list：JSON 数组（{name|phoneName, phone} 或号码字符串）、{"list":[…]}，或 "名字:号码" 逗号分隔。 */
    private static Object uploadAddressBook(Req r) throws ApiError {
        User me = r.me("userId");
        JsonNode list = null;
        String text = r.json != null ? new String(r.json, java.nio.charset.StandardCharsets.UTF_8) : r.p("list");
        if (text == null) {
            throw new ApiError(400, "通讯录为空");
        }
        try {
            list = BackendServer.MAPPER.readTree(text);
            if (list != null && list.has("list")) {
                list = list.get("list");
                if (list.isTextual()) {
                    list = BackendServer.MAPPER.readTree(list.asText());
                }
            }
        } catch (java.io.IOException e) {
            list = null;
        }
        Map<String, String> book = new LinkedHashMap<>();
        if (list != null && list.isArray()) {
            for (JsonNode n : list) {
                if (n.isTextual()) {
                    addContact(book, "", n.asText());
                } else {
                    String name = n.hasNonNull("name") ? n.get("name").asText() : n.path("phoneName").asText("");
                    addContact(book, name, n.path("phone").asText(""));
                }
            }
        } else {
            for (String item : text.split("[,;\\n]")) {
                int colon = item.lastIndexOf(':');
                addContact(book, colon < 0 ? "" : item.substring(0, colon).trim(), item.substring(colon + 1));
            }
        }
        me.addressBook.clear();
        me.addressBook.putAll(book);
        r.message = "上传成功";
        return null;
    }

    private static void addContact(Map<String, String> book, String name, String phone) {
        String p = Store.normalPhone(phone);
        if (p.length() >= 5) {
            book.put(p, name == null || name.isEmpty() ? p : name);
        }
    }

    /** BaseItemData：好友的好友（baseName 昵称，baseData 为 AddFriendEntity 字段）。 */
    private static Object recommendFriend(Req r) throws ApiError {
        User me = r.me("userId");
        Set<Integer> mine = st().friendsOf(me.uid);
        Set<Integer> ids = new LinkedHashSet<>();
        for (int f : mine) {
            ids.addAll(st().friendsOf(f));
        }
        ids.removeAll(mine);
        ids.remove(me.uid);
        List<Map<String, Object>> rows = new ArrayList<>();
        int i = 0;
        for (int id : ids) {
            User u = st().users.get(id);
            if (u == null) {
                continue;
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("baseName", u.nickname);
            m.put("baseIndex", i++);
            m.put("baseSelect", false);
            m.put("baseData", addFriendView(u));
            rows.add(m);
        }
        return rows;
    }

    private static Object sendTouch(Req r) throws ApiError {
        User me = r.me("userId");
        User f = need(r.p("friendUid"), "用户不存在");
        int times = Math.max(1, r.num("times", 1));
        Map<String, Object> extra = pushOf(me);
        extra.put("touch", true);
        extra.put("msg", shownName(f, me) + "戳了你" + times + "下");
        st().push(f.uid, "touch", extra);
        r.message = "";
        return null;
    }

    private static Object eventSendMsgFriend(Req r) throws ApiError {
        User me = r.me("userId");
        Integer fid = Store.parseId(r.p("friendUid"));
        if (fid != null && st().isFriend(me.uid, fid)) {
            long now = Store.now();
            for (Link l : new Link[]{st().link(me.uid, fid), st().link(fid, me.uid)}) {
                l.eventTime = now;
                l.lastMsg = r.p("msg");
            }
        }
        return null;
    }

    // ==================================================================== groups

    private static Object saveIntoGroup(Req r) throws ApiError {
        User me = r.me("userId");
        String id = r.p("id");
        String name = r.p("name");
        if (!isRoomOrGroup(id) && isRoomOrGroup(name)) {
            // 客户端按参数名交换了：id 是名字，name 是房间 id
            String t = id;
            id = name;
            name = t;
        }
        if (!isRoomOrGroup(id)) {
            throw new ApiError(404, "房间不存在");
        }
        if (name == null || name.trim().isEmpty()) {
            throw new ApiError(400, "请输入小组名称");
        }
        Room room = st().rooms.get(id);
        Group g = st().groups.get(id);
        boolean inRoom = room != null && room.members.contains(me.uid);
        if (!inRoom && (g == null || !g.members.contains(me.uid))) {
            throw new ApiError(403, "你不在该房间");
        }
        if (g == null) {
            g = new Group();
            g.id = id;
            st().groups.put(id, g);
        }
        g.name = name.trim();
        if (room != null) {
            g.members.addAll(room.members);
            room.name = g.name;
        }
        for (int m : g.members) {
            st().push(m, "group", null);
        }
        r.message = "小组已创建";
        return null;
    }

    private static boolean isRoomOrGroup(String id) {
        return id != null && (st().rooms.containsKey(id) || st().groups.containsKey(id));
    }

    private static Group group(String id) throws ApiError {
        Group g = id == null ? null : st().groups.get(id);
        if (g == null) {
            throw new ApiError(404, "小组不存在");
        }
        return g;
    }

    private static Object quitGroup(Req r) throws ApiError {
        User me = r.me("userId");
        Group g = group(r.p("id"));
        if (!g.members.remove(me.uid)) {
            throw new ApiError(400, "你不在该小组");
        }
        if (g.members.isEmpty()) {
            st().groups.remove(g.id);
        }
        for (int m : g.members) {
            st().push(m, "group", null);
        }
        r.message = "已退出小组";
        return null;
    }

    /** GroupUserInfoEntity：小组成员，或（房间 id 时）房间成员。 */
    private static Object listGroupUser(Req r) throws ApiError {
        User me = r.me("userId");
        String id = r.p("id");
        Set<Integer> members;
        if (id != null && st().groups.containsKey(id)) {
            members = st().groups.get(id).members;
        } else if (id != null && st().rooms.containsKey(id)) {
            members = st().rooms.get(id).members;
        } else {
            members = Collections.emptySet();
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int uid : members) {
            User u = st().users.get(uid);
            if (u == null) {
                continue;
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("userId", String.valueOf(u.uid));
            m.put("userRemark", shownName(me, u));
            m.put("icon", u.userHead);
            rows.add(m);
        }
        return rows;
    }

    /** GroupRoomEnity: {id, name, icons, eventTime} */
    private static Object listGroupAndUser(Req r) throws ApiError {
        User me = r.me("userId");
        List<Group> mine = new ArrayList<>();
        for (Group g : st().groups.values()) {
            if (g.members.contains(me.uid)) {
                mine.add(g);
            }
        }
        mine.sort((a, b) -> Long.compare(b.eventTime, a.eventTime));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Group g : mine) {
            List<String> icons = new ArrayList<>();
            for (int uid : g.members) {
                User u = st().users.get(uid);
                if (u != null) {
                    icons.add(u.userHead);
                }
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", g.id);
            m.put("name", g.name);
            m.put("icons", icons);
            m.put("eventTime", Store.time(g.eventTime));
            rows.add(m);
        }
        return rows;
    }

    private static Object inviteJoinGroup(Req r) throws ApiError {
        User me = r.me("userId");
        String id = r.p("id");
        if (id != null && !st().groups.containsKey(id) && st().rooms.containsKey(id)) {
            throw new ApiError(400, "请先把房间保存为小组");
        }
        Group g = group(id);
        if (!g.members.contains(me.uid)) {
            throw new ApiError(403, "你不在该小组");
        }
        int added = 0;
        for (String s : r.need("friendUid", "请选择好友").split(",")) {
            Integer fid = Store.parseId(s);
            if (fid != null && st().isFriend(me.uid, fid) && g.members.add(fid)) {
                added++;
            }
        }
        if (added == 0) {
            throw new ApiError(400, "所选好友已在小组中");
        }
        for (int m : g.members) {
            st().push(m, "group", null);
        }
        r.message = "已邀请" + added + "位好友加入小组";
        return null;
    }

    private static Object eventSendMsgGroup(Req r) throws ApiError {
        User me = r.me("userId");
        Group g = r.p("id") == null ? null : st().groups.get(r.p("id"));
        if (g != null && g.members.contains(me.uid)) {
            g.eventTime = Store.now();
            g.lastMsg = r.p("msg");
        }
        return null;
    }

    private static Object sendTouch2(Req r) throws ApiError {
        User me = r.me("userId");
        String id = r.p("roomId");
        Set<Integer> members;
        if (id != null && st().groups.containsKey(id)) {
            members = st().groups.get(id).members;
        } else if (id != null && st().rooms.containsKey(id)) {
            members = st().rooms.get(id).members;
        } else {
            throw new ApiError(404, "小组不存在");
        }
        int times = Math.max(1, r.num("times", 1));
        for (int uid : members) {
            User u = st().users.get(uid);
            if (uid != me.uid && u != null) {
                Map<String, Object> extra = pushOf(me);
                extra.put("touch2", true);
                extra.put("group_id", id);
                extra.put("msg", shownName(u, me) + "戳了大家" + times + "下");
                st().push(uid, "touch2", extra);
            }
        }
        r.message = "";
        return null;
    }

    // ==================================================================== rooms

    private static void notifyRoom(Room r, int except) {
        if (r == null) {
            return;
        }
        for (int m : r.members) {
            if (m != except) {
                st().push(m, "temp_room", null);
            }
        }
    }

    private static Object getRoomByUserId(Req r) throws ApiError {
        User me = r.me("userId");
        Room room = st().currentRoom(me);
        if (room.members.size() == 1 && room.createUserId == me.uid) {
            room.hide = r.num("hide", 0) == 1;
        }
        return topView(me, room);
    }

    private static Object createRoomNew(Req r) throws ApiError {
        User me = r.me("userId");
        Room old = me.roomId == null ? null : st().rooms.get(me.roomId);
        st().leaveRoom(me);
        notifyRoom(old, me.uid);
        Room room = st().newRoom(me.uid);
        st().enterRoom(me, room);
        if ("1".equals(r.p("lock"))) {
            room.lock = true;
            room.lockUserName = me.nickname;
        }
        if (r.has("friendUid")) {
            invite(me, room, r.p("friendUid"));
        }
        return topView(me, room);
    }

    /** 我能看到的房间：当前房间在前，然后是有（没对我隐身的、在线的）好友在的房间。 */
    private static List<Room> visibleRooms(User me) {
        Room mine = st().currentRoom(me);
        List<Room> out = new ArrayList<>();
        out.add(mine);
        for (Room room : st().rooms.values()) {
            if (room == mine || room.hide) {
                continue;
            }
            for (int uid : room.members) {
                User f = st().users.get(uid);
                Link theirs = st().link(uid, me.uid);
                if (f != null && f.online && theirs != null && !theirs.setHide) {
                    out.add(room);
                    break;
                }
            }
        }
        return out;
    }

    private static Object listTempRoomNew(Req r) throws ApiError {
        User me = r.me("userId");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Room room : visibleRooms(me)) {
            rows.add(roomView(me, room));
        }
        return rows;
    }

    private static Object listTempRoomForTop(Req r) throws ApiError {
        User me = r.me("userId");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Room room : visibleRooms(me)) {
            rows.add(topView(me, room));
        }
        return rows;
    }

    private static Object getRoomNew(Req r) throws ApiError {
        User me = r.me("userId");
        String id = r.p("id");
        if (id == null) {
            return null;
        }
        Room room = st().rooms.get(id);
        if (room != null) {
            return roomView(me, room);
        }
        Group g = st().groups.get(id);
        return g == null ? null : groupAsRoom(me, g);
    }

    /** RoomUserEntity: {id(int), icon, nickname, remark}，remark 为调用者给的备注。 */
    private static Object getRoomUserListNew(Req r) throws ApiError {
        User me = r.me();
        Room room = r.p("id") == null ? null : st().rooms.get(r.p("id"));
        if (room == null) {
            return null;
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int uid : room.members) {
            User u = st().users.get(uid);
            if (u == null) {
                continue;
            }
            Link l = st().link(me.uid, uid);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", u.uid);
            m.put("icon", u.userHead);
            m.put("nickname", u.nickname);
            m.put("remark", l == null ? null : l.remark);
            rows.add(m);
        }
        return rows;
    }

    private static Object joinRoomNew(Req r) throws ApiError {
        User me = r.me("userId");
        String id = r.need("id", "房间不存在");
        Room room = st().rooms.get(id);
        Group g = st().groups.get(id);
        if (room == null && g != null && g.members.contains(me.uid)) {
            // 小组此刻没人：用小组 id 重新开一个房间
            room = new Room();
            room.id = g.id;
            room.name = g.name;
            room.createUserId = me.uid;
            st().rooms.put(room.id, room);
        }
        if (room == null) {
            throw new ApiError(404, "房间不存在");
        }
        if (!room.members.contains(me.uid)) {
            if (room.members.size() >= MAX_ROOM) {
                throw new ApiError(400, "房间已满");
            }
            boolean invited = r.num("invite", 0) == 1 && room.invited.contains(me.uid);
            if (room.lock && !invited) {
                throw new ApiError(403, "房间已锁定");
            }
            Room old = me.roomId == null ? null : st().rooms.get(me.roomId);
            st().enterRoom(me, room);
            room.invited.remove(me.uid);
            notifyRoom(old, me.uid);
            notifyRoom(room, me.uid);
        }
        return idMap(room.id);
    }

    private static Object quitTempRoomNew(Req r) throws ApiError {
        User me = r.me("userId");
        String id = r.p("groupId");
        Room old = id == null ? null : st().rooms.get(id);
        if (old != null && old.members.contains(me.uid)) {
            st().leaveRoom(me);
            notifyRoom(old, me.uid);
        }
        return topView(me, st().currentRoom(me));
    }

    private static Object setLockNew(Req r) throws ApiError {
        User me = r.me("userId");
        String id = r.p("id");
        Room room = id == null ? null : st().rooms.get(id);
        Group g = id == null ? null : st().groups.get(id);
        if (room == null && g == null) {
            throw new ApiError(404, "房间不存在");
        }
        boolean member = (room != null && room.members.contains(me.uid)) || (g != null && g.members.contains(me.uid));
        if (!member) {
            throw new ApiError(403, "你不在该房间");
        }
        if (r.has("lock")) {
            if (room == null) {
                throw new ApiError(400, "房间里没有人");
            }
            room.lock = "1".equals(r.p("lock"));
            room.lockUserName = room.lock ? me.nickname : null;
        }
        if (r.has("name")) {
            if (room != null) {
                room.name = r.p("name");
            }
            if (g != null) {
                g.name = r.p("name");
                for (int m : g.members) {
                    st().push(m, "group", null);
                }
            }
        }
        if (r.has("icon") && room != null) {
            room.icon = r.p("icon");
        }
        notifyRoom(room, me.uid);
        r.message = "设置成功";
        return null;
    }

    private static int invite(User me, Room room, String friendUids) {
        int n = 0;
        for (String s : friendUids.split(",")) {
            User f = st().user(s);
            if (f == null || f.uid == me.uid) {
                continue;
            }
            room.invited.add(f.uid);
            Map<String, Object> extra = pushOf(me);
            extra.put("inviteJoinRoom", true);
            extra.put("msg", shownName(f, me) + " 邀请你加入房间");
            extra.put("pepole", me.nickname);
            extra.put("group_id", room.id);
            st().push(f.uid, "inviteJoinRoom", extra);
            n++;
        }
        return n;
    }

    private static Object inviteJoinRoomNew(Req r) throws ApiError {
        User me = r.me("userId");
        Room room = r.p("id") == null ? null : st().rooms.get(r.p("id"));
        if (room == null) {
            throw new ApiError(404, "房间不存在");
        }
        if (!room.members.contains(me.uid)) {
            throw new ApiError(403, "你不在该房间");
        }
        if (invite(me, room, r.need("friendUid", "请选择好友")) == 0) {
            throw new ApiError(400, "请选择好友");
        }
        r.message = "邀请已发送";
        return null;
    }

    /** 新进房间的人：是好友或自己 → ""；否则 "X 是 Y 的好友" / "N个共同好友" / "X 还不是你的好友"。 */
    private static Object getJoinUserTips(Req r) throws ApiError {
        User me = r.me("userId");
        User joiner = need(r.p("joinUserId"), "用户不存在");
        if (joiner.uid == me.uid || st().isFriend(me.uid, joiner.uid)) {
            return "";
        }
        Set<Integer> common = st().friendsOf(me.uid);
        common.retainAll(st().friendsOf(joiner.uid));
        String name = joiner.nickname;
        if (common.size() == 1) {
            return name + " 是 " + shownName(me, st().users.get(common.iterator().next())) + " 的好友";
        }
        if (common.size() > 1) {
            return name + "，" + common.size() + "个共同好友";
        }
        return name + " 还不是你的好友";
    }

    // ==================================================================== games / whispers

    private static Room myRoom(User me, String id) throws ApiError {
        Room room = id == null ? null : st().rooms.get(id);
        if (room == null) {
            throw new ApiError(404, "房间不存在");
        }
        if (!room.members.contains(me.uid)) {
            throw new ApiError(403, "你不在该房间");
        }
        return room;
    }

    private static boolean active(Map<String, Game> map, String roomId) {
        Game g = map.get(roomId);
        return g != null && g.active;
    }

    private static Object createGame(Req r) throws ApiError {
        User me = r.me("userId");
        int type = r.num("type", 0);
        if (type != 1 && type != 2) {
            throw new ApiError(400, "需使用新版才能玩这个游戏");
        }
        Room room = myRoom(me, r.p("groupId"));
        if (room.members.size() < 2) {
            throw new ApiError(400, "房间里至少需要2人才能开始游戏");
        }
        if (active(st().whispers, room.id)) {
            throw new ApiError(400, "悄悄话进行中，不能开始游戏");
        }
        if (active(st().games, room.id)) {
            throw new ApiError(400, "房间里已有游戏在进行");
        }
        Game g = new Game();
        g.id = st().newGameId();
        g.roomId = room.id;
        g.type = type;
        g.creator = me.uid;
        st().games.put(room.id, g);
        return idMap(g.id);
    }

    private static Object queryGame(Req r) throws ApiError {
        Game g = r.p("groupId") == null ? null : st().games.get(r.p("groupId"));
        return g != null && g.active ? idMap(g.id) : null;
    }

    private static Object finishGame(Req r) throws ApiError {
        Game g = r.p("groupId") == null ? null : st().games.get(r.p("groupId"));
        if (g != null && g.id.equals(r.p("gameId"))) {
            g.active = false;
        }
        return null;
    }

    private static Object createWhispered(Req r) throws ApiError {
        User me = r.me("userId");
        Room room = myRoom(me, r.p("groupId"));
        User target = need(r.p("targetUserId"), "用户不存在");
        if (target.uid == me.uid) {
            throw new ApiError(400, "不能和自己说悄悄话");
        }
        if (!room.members.contains(target.uid)) {
            throw new ApiError(400, "对方不在房间里");
        }
        if (room.members.size() < 3) {
            throw new ApiError(400, "房间里至少需要3人才能说悄悄话");
        }
        if (active(st().games, room.id)) {
            throw new ApiError(400, "游戏中不能说悄悄话");
        }
        if (active(st().whispers, room.id)) {
            throw new ApiError(400, "当前房间存在悄悄话");
        }
        Game w = new Game();
        w.id = st().newGameId();
        w.roomId = room.id;
        w.creator = me.uid;
        w.target = target.uid;
        st().whispers.put(room.id, w);
        r.message = "悄悄话已发起";
        return idMap(w.id);
    }

    private static Object endWhispered(Req r) throws ApiError {
        Game w = r.p("groupId") == null ? null : st().whispers.get(r.p("groupId"));
        if (w != null && w.id.equals(r.p("whisperedId"))) {
            w.active = false;
        }
        return null;
    }

    // ==================================================================== content

    private static Object getSettingPages(Req r) throws ApiError {
        JsonNode page = content().root.path("pages").path(nullToEmpty(r.p("typeId")));
        if (!page.isTextual()) {
            throw new ApiError(404, "页面不存在");
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("content", page.asText());
        return m;
    }

    /** GuideImgEntity: {id, imgs} */
    private static Object getGuideImgList(Req r) {
        List<Map<String, Object>> rows = new ArrayList<>();
        int i = 1;
        for (JsonNode n : content().root.path("guideImages").path(nullToEmpty(r.p("typeId")))) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", String.valueOf(i++));
            m.put("imgs", Content.fileUrl(n.asText()));
            rows.add(m);
        }
        return rows;
    }

    /** ExpressionEntity: {id, name, gifUrl, img2Url, voiceUrl} */
    private static Object expressionList(Req r) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (JsonNode n : content().root.path("expressions")) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", n.path("id").asInt());
            m.put("name", n.path("name").asText(""));
            m.put("gifUrl", Content.fileUrl(n.path("gif").asText()));
            m.put("img2Url", Content.fileUrl(n.path("img2").asText()));
            m.put("voiceUrl", Content.fileUrl(n.path("voice").asText()));
            rows.add(m);
        }
        return rows;
    }

    /** WordsEntity: {content}，最多 listSize 条。 */
    private static Object words(Req r) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (JsonNode n : content().root.path("words")) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("content", n.asText());
            rows.add(m);
        }
        return page(rows, 1, r.num("listSize", rows.size()));
    }

    /** GameIntro: {type, content}；没有该文档时 data 为 null。 */
    private static Object getDocument(Req r) {
        JsonNode d = content().root.path("documents").path(nullToEmpty(r.p("id")));
        if (!d.isObject()) {
            return null;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("type", d.path("type").asInt(1));
        m.put("content", d.path("content").asText(""));
        return m;
    }

    /** AppVersion: {version, url, upgradeType, upgradeContent}，永不为 null。 */
    private static Map<String, Object> versionMap() {
        JsonNode v = content().root.path("appVersion");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("version", v.path("version").asText("0.0.0"));
        m.put("url", v.path("url").asText(""));
        m.put("upgradeType", v.path("upgradeType").asInt(-1));
        m.put("upgradeContent", v.path("upgradeContent").asText(""));
        return m;
    }

    private static Object checkUpgrade(Req r) {
        return versionMap();
    }

    // ==================================================================== util

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    private static String emptyToNull(String s) {
        return s == null || s.isEmpty() ? null : s;
    }
}
