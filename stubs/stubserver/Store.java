// Stand-in backend state (part of stubserver.BackendServer): users, sent codes, tokens, friends,
// friend requests, address books, rooms and their members, groups, games, whispers, feedback,
// uploaded files and the pushes the real server would have sent. In memory only.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class Store {

    /** 手机号 → 最近一次验证码 */
    final Map<String, String> codes = new HashMap<>();
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    /** owner uid → (friend uid → owner's view of that friend) */
    final Map<Integer, Map<Integer, Link>> friends = new HashMap<>();
    final List<FriendReq> requests = new ArrayList<>();
    final Map<String, Room> rooms = new LinkedHashMap<>();
    final Map<String, Group> groups = new LinkedHashMap<>();
    /** room id → game / whisper of that room (the last one, active or ended) */
    final Map<String, Game> games = new HashMap<>();
    final Map<String, Game> whispers = new HashMap<>();
    final List<Map<String, Object>> feedback = new ArrayList<>();
    final Map<String, byte[]> files = new HashMap<>();
    final List<Map<String, Object>> pushes = new ArrayList<>();

    private int nextUid = 10001;
    private int nextRoom = 5001;
    private int nextReq = 1;
    private int nextGame = 1;
    private int nextFile = 1;

    static class User {
        int uid;
        String phone, stateCode = "86", userName, userHead, nickname, name, createTime, gender = "0", birthday;
        String country, province, city, area, address, email, remark;
        String sendOther = "1", acceptOther = "1", qqOpenid, wxOpenid, inviteId, registrationId;
        int onlineState;
        boolean online, foreground;
        long lastSeen, lastBubble;
        String roomId;
        /** country|province|city|area → (count, last time) */
        final Map<String, long[]> loginAddresses = new LinkedHashMap<>();
        final Map<String, String> addressBook = new LinkedHashMap<>();
        final Set<String> ignored = new HashSet<>();
    }

    /** 我对某个好友的设置 */
    static class Link {
        String remark;
        boolean setHide;
        boolean notify = true;
        long eventTime = now();
        String lastMsg;
    }

    static class FriendReq {
        int id, from, to, status;
        long time;
    }

    static class Room {
        String id, name, icon, lockUserName;
        int createUserId;
        boolean lock, hide;
        final Set<Integer> members = new LinkedHashSet<>();
        final Set<Integer> invited = new HashSet<>();
    }

    static class Group {
        String id, name, lastMsg;
        long eventTime = now();
        final Set<Integer> members = new LinkedHashSet<>();
    }

    static class Game {
        String id, roomId;
        int type, creator, target;
        boolean active = true;
    }

    // ------------------------------------------------------------------ users

    User newUser(String phone) {
        User u = new User();
        u.uid = nextUid++;
        u.phone = phone;
        u.createTime = time(now());
        users.put(u.uid, u);
        return u;
    }

    String newToken(User u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, u.uid);
        return t;
    }

    User user(String uid) {
        Integer id = parseId(uid);
        return id == null ? null : users.get(id);
    }

    User byPhone(String phone) {
        String p = normalPhone(phone);
        for (User u : users.values()) {
            if (p.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ friends

    Link link(int owner, int friend) {
        Map<Integer, Link> m = friends.get(owner);
        return m == null ? null : m.get(friend);
    }

    boolean isFriend(int a, int b) {
        return link(a, b) != null;
    }

    Set<Integer> friendsOf(int uid) {
        Map<Integer, Link> m = friends.get(uid);
        return m == null ? new LinkedHashSet<>() : new LinkedHashSet<>(m.keySet());
    }

    void makeFriends(int a, int b) {
        if (a == b || isFriend(a, b)) {
            return;
        }
        friends.computeIfAbsent(a, k -> new LinkedHashMap<>()).put(b, new Link());
        friends.computeIfAbsent(b, k -> new LinkedHashMap<>()).put(a, new Link());
        for (FriendReq r : requests) {
            if (r.status == 0 && ((r.from == a && r.to == b) || (r.from == b && r.to == a))) {
                r.status = 1;
            }
        }
    }

    void unfriend(int a, int b) {
        Map<Integer, Link> m = friends.get(a);
        if (m != null) {
            m.remove(b);
        }
        m = friends.get(b);
        if (m != null) {
            m.remove(a);
        }
    }

    int commonFriends(int a, int b) {
        Set<Integer> s = friendsOf(a);
        s.retainAll(friendsOf(b));
        return s.size();
    }

    FriendReq newRequest(int from, int to) {
        for (FriendReq r : requests) {
            if (r.status == 0 && r.from == from && r.to == to) {
                r.time = now();
                return r;
            }
        }
        FriendReq r = new FriendReq();
        r.id = nextReq++;
        r.from = from;
        r.to = to;
        r.time = now();
        requests.add(r);
        return r;
    }

    // ------------------------------------------------------------------ rooms

    Room newRoom(int creator) {
        Room r = new Room();
        r.id = String.valueOf(nextRoom++);
        r.createUserId = creator;
        rooms.put(r.id, r);
        return r;
    }

    /** 用户离开当前房间；房间空了就解散。 */
    void leaveRoom(User u) {
        if (u.roomId == null) {
            return;
        }
        Room r = rooms.get(u.roomId);
        u.roomId = null;
        if (r == null) {
            return;
        }
        r.members.remove(u.uid);
        if (r.members.isEmpty()) {
            rooms.remove(r.id);
            Game g = games.get(r.id);
            if (g != null) {
                g.active = false;
            }
            Game w = whispers.get(r.id);
            if (w != null) {
                w.active = false;
            }
        } else {
            Game w = whispers.get(r.id);
            if (w != null && w.active && (w.creator == u.uid || w.target == u.uid)) {
                w.active = false;
            }
        }
    }

    void enterRoom(User u, Room r) {
        if (r.id.equals(u.roomId)) {
            return;
        }
        leaveRoom(u);
        r.members.add(u.uid);
        u.roomId = r.id;
    }

    /** 用户当前房间；没有时建一个自己的单人房间。 */
    Room currentRoom(User u) {
        Room r = u.roomId == null ? null : rooms.get(u.roomId);
        if (r == null || !r.members.contains(u.uid)) {
            u.roomId = null;
            r = newRoom(u.uid);
            enterRoom(u, r);
        }
        return r;
    }

    String newGameId() {
        return String.valueOf(nextGame++);
    }

    // ------------------------------------------------------------------ misc

    String saveFile(String name, byte[] bytes) {
        String ext = "";
        if (name != null) {
            int dot = name.lastIndexOf('.');
            if (dot >= 0 && name.length() - dot <= 6) {
                ext = name.substring(dot).replaceAll("[^.A-Za-z0-9]", "");
            }
        }
        if (ext.isEmpty()) {
            ext = Content.sniffExt(bytes);
        }
        String stored = "u" + (nextFile++) + ext;
        files.put(stored, bytes);
        return stored;
    }

    void push(Object to, String kind, Map<String, Object> extra) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("to", String.valueOf(to));
        p.put("kind", kind);
        if (extra != null) {
            p.putAll(extra);
        }
        pushes.add(p);
        System.out.println("[stubserver] push " + p);
    }

    /** 真实时间（不用 System.currentTimeMillis：在 Robolectric 的测试 JVM 里它被换成了模拟时钟）。 */
    static long now() {
        return java.time.Instant.now().toEpochMilli();
    }

    private long ticks;

    /** 递增序号，用来比较先后。 */
    long tick() {
        return ++ticks;
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    static Integer parseId(String s) {
        if (s == null) {
            return null;
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** 去掉空格、横线、+86 / 0086 前缀。 */
    static String normalPhone(String phone) {
        if (phone == null) {
            return "";
        }
        String p = phone.replaceAll("[^0-9]", "");
        if (p.startsWith("0086")) {
            p = p.substring(4);
        } else if (p.startsWith("86") && p.length() == 13) {
            p = p.substring(2);
        }
        return p;
    }
}
