// Small in-memory replacement of the app's servers (backend api.chatservice.example per
// ../shared/server-api.md, pay host answering unpaid, Qiniu upload host): this file holds the
// backend's state (members, sessions, greetings, follows, uploads, SMS codes) and computes every
// API answer from it. It starts empty. ChatServer carries HTTP, the pay host and the upload host.
package chatserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.util.*;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import tcyl.com.citychatapp.common.LocationFileJson;

public class Store {
    public static final String FILES = "http://api.chatservice.example/files/";
    static final List<String> QA_TAGS = Arrays.asList("interest", "character", "marriage", "profession", "education");
    static final Set<String> NOT_USERDATA = new HashSet<>(Arrays.asList("channel", "deviceId", "platform", "miPushId", "lastLoginDate", "pkDate"));

    /** A member as the server keeps it; public String fields other than NOT_USERDATA go out as UserData (§1a). */
    public static class Member {
        public String id, password, token, sex, age, birthday = "", nickName, avatar = "", voice = "";
        public String province = "", city = "", area = "", areaId = "";
        public String userHeight = "", userWeight = "", blood = "", constellationId = "", nativeProvince = "", nativeCity = "";
        public String educationId = "", professionId = "", salaryId = "", charmId = "", marryId = "", haveHouseId = "",
                typeOfLikeId = "", willIntimateBehaviorId = "", willLiveParentId = "", willDistanceLove = "", willHaveBabyId = "";
        public String taProvinceId = "0", taProName = "不限", taAgeMin = "0", taAgeMax = "0", taHeightMin = "0", taHeightMax = "0",
                taLowerEducationId = "0", taLowerSalaryId = "0";
        public String mobile = "", qq = "", vipEndTime = "", mailEndTime = "", beans = "0", authStatus = "0", realName = "";
        public String channel = "", deviceId = "", platform = "", miPushId = "", lastLoginDate = "", pkDate = "";
        public List<String> album = new ArrayList<>(), hobbies = new ArrayList<>(), characters = new ArrayList<>(), pkSet = new ArrayList<>();
        public Set<String> answeredTags = new HashSet<>();
        public double lon, lat;
        public long createTime, lastLogin;
        public int loginDays, pkPicks;
        public boolean regQAFinished, mianmi; // mianmi: eligible for the three-day offer (getYuanfen isMianmi)
    }

    public static class Msg {
        public String sender, type, content, redStat;
        public long time;
        public List<String[]> answers; // {id, name}, ANSWER rows only
        public boolean answered;
    }

    public static class Session {
        public String id, a, b; // b == null: the member's admin session
        public long lastTime;
        public final List<Msg> msgs = new ArrayList<>();
        final Map<String, Integer> read = new HashMap<>();

        String other(String uid) { return uid.equals(a) ? b : a; }
    }

    public static class Greeting {
        public String from, to, source;
        public long time;
    }

    static class Upload { String owner, type; byte[] data; }
    static class Visit { String viewer, viewed; long time; boolean listed; }
    static class Sms { String code, uid; long expiry; }

    final Random rnd = new SecureRandom();
    final byte[] secret = new byte[20];
    final JsonObject male = parse(LocationFileJson.male_ques).getAsJsonObject(), female = parse(LocationFileJson.famale_ques).getAsJsonObject();
    final JsonArray qaList = parse(LocationFileJson.ques_lable).getAsJsonObject().getAsJsonArray("qaList");
    final JsonArray bot = parse(LocationFileJson.bot_ques).getAsJsonArray();
    final JsonArray provinces;
    final Map<String, Member> members = new LinkedHashMap<>(), byToken = new HashMap<>();
    final Map<String, Session> sessions = new LinkedHashMap<>();
    final List<Greeting> greetings = new ArrayList<>();
    final List<String[]> follows = new ArrayList<>(), intercepts = new ArrayList<>();
    final List<Visit> visits = new ArrayList<>();
    final Map<String, Upload> uploads = new HashMap<>();
    final Map<String, Sms> sms = new HashMap<>();
    final Map<String, String[]> devices = new HashMap<>();
    int nextUser = 100000, nextSession = 0, nextFile = 0;

    Store(File areaFile) throws java.io.IOException {
        provinces = parse(new String(Files.readAllBytes(areaFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("provinces");
        rnd.nextBytes(secret);
    }

    static JsonElement parse(String s) { return new JsonParser().parse(s); }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Boolean) o.addProperty((String) kv[i], (Boolean) v);
            else o.addProperty((String) kv[i], v == null ? "" : String.valueOf(v));
        }
        return o;
    }

    static JsonObject res(int code, String desc) { return obj("code", new JsonPrimitive(code), "desc", desc); }

    static JsonObject ok(JsonElement data) {
        JsonObject o = res(200, "成功");
        if (data != null) o.add("data", data);
        return o;
    }

    static boolean nz(String s) { return s != null && !s.isEmpty(); }

    static int num(String s) {
        try { return Integer.parseInt(s.trim()); } catch (Exception e) { return 0; }
    }

    static JsonArray strings(Collection<String> c) {
        JsonArray a = new JsonArray();
        for (String s : c) a.add(s);
        return a;
    }

    static String today() { return LocalDate.now().toString(); }

    // ---------------------------------------------------------------- catalogs and area tree
    JsonObject cat(Member m) { return "1".equals(m.sex) ? female : male; }

    String label(Member m, String key, String id) {
        JsonArray a = cat(m).getAsJsonArray(key);
        if (a != null && id != null) for (JsonElement e : a)
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject().get("name").getAsString();
        return "";
    }

    List<String> labels(Member m, String key, List<String> ids) {
        List<String> r = new ArrayList<>();
        for (String id : ids) if (nz(label(m, key, id))) r.add(label(m, key, id));
        return r;
    }

    List<String> tags(Member m) {
        List<String> r = labels(m, "interest", m.hobbies);
        r.addAll(labels(m, "character", m.characters));
        return r;
    }

    /** Finds a node of the area tree by id, or by name (exact, or one name inside the other). */
    static JsonObject find(JsonArray list, String key) {
        if (list == null || !nz(key)) return null;
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("id").getAsString().equals(key) || o.get("name").getAsString().equals(key)) return o;
        }
        for (JsonElement e : list) {
            String n = e.getAsJsonObject().get("name").getAsString();
            if (!n.equals("不限") && (key.contains(n) || n.contains(key))) return e.getAsJsonObject();
        }
        return null;
    }

    static String name(JsonObject o, String fallback) { return o == null ? fallback : o.get("name").getAsString(); }

    JsonObject city(JsonObject prov, String key) { return prov == null ? null : find(prov.getAsJsonArray("cityList"), key); }

    String provinceIdOf(Member m) {
        JsonObject p = find(provinces, m.province);
        return p == null ? "" : p.get("id").getAsString();
    }

    /** Sets the member's place by names; a changed level clears the levels under it; areaId is the finest known id. */
    void setPlace(Member m, String prov, String ct, String ar) {
        JsonObject p = find(provinces, nz(prov) ? prov : m.province);
        if (nz(prov) && !name(p, prov).equals(m.province)) { m.province = name(p, prov); m.city = ""; m.area = ""; }
        JsonObject c = city(p, nz(ct) ? ct : m.city);
        if (nz(ct) && !name(c, ct).equals(m.city)) { m.city = name(c, ct); m.area = ""; }
        JsonObject a = c == null ? null : find(c.getAsJsonArray("areaList"), nz(ar) ? ar : m.area);
        if (nz(ar)) m.area = name(a, ar);
        JsonObject fine = a != null ? a : c != null ? c : p;
        m.areaId = fine == null ? "" : fine.get("id").getAsString();
    }

    static void setLoc(Member m, String lon, String lat) {
        try {
            double x = Double.parseDouble(lon), y = Double.parseDouble(lat);
            if (x != 0 || y != 0) { m.lon = x; m.lat = y; }
        } catch (Exception ignored) {
        }
    }

    static boolean hasLoc(Member m) { return m.lon != 0 || m.lat != 0; }

    static double dist(Member a, Member b) {
        double p1 = Math.toRadians(a.lat), p2 = Math.toRadians(b.lat), dl = Math.toRadians(b.lon - a.lon);
        double h = Math.pow(Math.sin((p2 - p1) / 2), 2) + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(dl / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    static String distance(Member a, Member b) {
        return a == null || b == null || !hasLoc(a) || !hasLoc(b) ? "" : String.valueOf(Math.round(dist(a, b)));
    }

    // ---------------------------------------------------------------- members
    Member newMember(String sex, int age) {
        Member m = new Member();
        m.id = String.valueOf(++nextUser);
        m.password = String.format("%06d", rnd.nextInt(1000000));
        m.sex = sex;
        m.age = String.valueOf(age);
        m.birthday = (LocalDate.now().getYear() - age) + "-01-01";
        m.nickName = "用户" + m.id;
        m.createTime = m.lastLogin = System.currentTimeMillis();
        m.loginDays = 1;
        m.lastLoginDate = today();
        newToken(m);
        members.put(m.id, m);
        Session s = new Session();
        s.id = String.valueOf(++nextSession);
        s.a = m.id;
        s.lastTime = m.createTime;
        sessions.put(s.id, s);
        return m;
    }

    void newToken(Member m) {
        if (m.token != null) byToken.remove(m.token);
        m.token = new java.math.BigInteger(128, rnd).toString(16);
        byToken.put(m.token, m);
    }

    List<Member> others(Member me) {
        List<Member> r = new ArrayList<>();
        for (Member u : members.values()) if (!u.id.equals(me.id) && !u.sex.equals(me.sex)) r.add(u);
        return r;
    }

    boolean greeted(Member from, Member to) {
        for (Greeting g : greetings) if (g.from.equals(from.id) && g.to.equals(to.id)) return true;
        return false;
    }

    static boolean baoyue(Member m) { return nz(m.mailEndTime) && Long.parseLong(m.mailEndTime) > System.currentTimeMillis(); }

    boolean needPK(Member m) { return m.regQAFinished && !today().equals(m.pkDate) && others(m).size() >= 2; }

    JsonObject userData(Member m) {
        JsonObject o = new JsonObject();
        try {
            for (Field f : Member.class.getFields())
                if (f.getType() == String.class && !NOT_USERDATA.contains(f.getName())) o.addProperty(f.getName(), (String) f.get(m));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        o.add("hobbies", ids(m.hobbies));
        o.add("characters", ids(m.characters));
        o.add("album", strings(m.album));
        o.addProperty("albumNum", String.valueOf(m.album.size()));
        o.addProperty("createTime", String.valueOf(m.createTime));
        o.addProperty("loginDays", String.valueOf(m.loginDays));
        o.addProperty("regQAFinished", m.regQAFinished);
        o.addProperty("needPK", needPK(m));
        return o;
    }

    static JsonArray ids(List<String> l) {
        JsonArray a = new JsonArray();
        for (String s : l) a.add(num(s) > 0 ? new JsonPrimitive(num(s)) : new JsonPrimitive(s));
        return a;
    }

    static void set(Member m, Map<String, String> p, String... keys) {
        try {
            for (String k : keys) if (p.containsKey(k)) Member.class.getField(k).set(m, "不限".equals(p.get(k)) ? "0" : p.get(k));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- sessions and messages
    Session sessionOf(Member x, Member y, boolean create) {
        for (Session s : sessions.values())
            if (s.b != null && (s.a.equals(x.id) && s.b.equals(y.id) || s.a.equals(y.id) && s.b.equals(x.id))) return s;
        if (!create) return null;
        Session s = new Session();
        s.id = String.valueOf(++nextSession);
        s.a = x.id;
        s.b = y.id;
        sessions.put(s.id, s);
        return s;
    }

    Msg add(Session s, String sender, String type, String content) {
        Msg g = new Msg();
        g.sender = sender;
        g.type = type;
        g.content = content;
        g.time = s.lastTime = System.currentTimeMillis();
        if ("RED".equals(type)) g.redStat = "INIT";
        s.msgs.add(g);
        return g;
    }

    /** Another member (or a bot acting for them) sends a message; ANSWER takes a bot_ques id as content. */
    Msg send(Member from, Member to, String type, String content) {
        Msg g = add(sessionOf(from, to, true), from.id, type, content);
        if ("ANSWER".equals(type)) {
            JsonObject q = bot.get(0).getAsJsonObject();
            for (JsonElement e : bot) if (e.getAsJsonObject().get("id").getAsString().equals(content)) q = e.getAsJsonObject();
            String qid = q.get("id").getAsString();
            g.content = q.get("question").getAsString();
            g.answers = new ArrayList<>();
            for (int i = 1; i <= 3; i++) g.answers.add(new String[]{qid + i, q.get("btn" + i).getAsString()});
        }
        return g;
    }

    void greet(Member m, Member t, String source) {
        if (greeted(m, t)) return;
        Greeting g = new Greeting();
        g.from = m.id;
        g.to = t.id;
        g.source = source;
        g.time = System.currentTimeMillis();
        greetings.add(g);
        add(sessionOf(m, t, true), m.id, "TEXT", "你好，很高兴认识你！");
    }

    boolean unread(Session s, String uid) {
        Integer r = s.read.get(uid);
        for (int i = r == null ? 0 : r; i < s.msgs.size(); i++) if (!s.msgs.get(i).sender.equals(uid)) return true;
        return false;
    }

    // ---------------------------------------------------------------- uploads (tokens in Qiniu's format)
    static String b64(byte[] b) { return Base64.getUrlEncoder().encodeToString(b); }

    String sign(String s) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret, "HmacSHA1"));
            return b64(mac.doFinal(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    String upToken(Member m) {
        String policy = b64(obj("scope", "chatservice", "deadline", new JsonPrimitive(System.currentTimeMillis() / 1000 + 3600),
                "endUser", m.id).toString().getBytes(StandardCharsets.UTF_8));
        return "chatservice:" + sign(policy) + ":" + policy;
    }

    /** The member an upload token was issued to, or null when the token is malformed, forged or expired. */
    synchronized String tokenOwner(String token) {
        String[] t = token == null ? new String[0] : token.split(":");
        if (t.length != 3 || !t[1].equals(sign(t[2]))) return null;
        try {
            JsonObject p = parse(new String(Base64.getUrlDecoder().decode(t[2]), StandardCharsets.UTF_8)).getAsJsonObject();
            return p.get("deadline").getAsLong() * 1000 < System.currentTimeMillis() ? null : p.get("endUser").getAsString();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Stores an uploaded file; returns {key, hash} (hash as Qiniu's etag of a one-block file). */
    synchronized String[] putFile(String owner, byte[] data, String fileName) throws Exception {
        Upload u = new Upload();
        u.owner = owner;
        u.data = data;
        u.type = sniff(data, fileName == null ? "" : fileName.toLowerCase());
        // The key is always made here as "f", a counter and random hex, and any key the client
        // asks for is ignored in this stub, unlike Qiniu, which stores under a key the uploader
        // gives or, when none is given and no saveKey is set, under the file's hash.
        String key = "f" + (++nextFile) + "_" + Long.toHexString(rnd.nextLong() & 0xffffffffL) + "." + u.type.substring(u.type.indexOf('/') + 1);
        uploads.put(key, u);
        // The hash is always 0x16 followed by the SHA-1 of the whole data, whatever its size, in
        // this stub, unlike Qiniu, whose etag for data over 4 MB starts with 0x96 and holds the
        // SHA-1 of the concatenated 4 MB block SHA-1s.
        byte[] sha = MessageDigest.getInstance("SHA-1").digest(data), etag = new byte[21];
        etag[0] = 0x16;
        System.arraycopy(sha, 0, etag, 1, 20);
        return new String[]{key, b64(etag)};
    }

    static String sniff(byte[] d, String name) {
        String head = new String(d, 0, Math.min(12, d.length), StandardCharsets.ISO_8859_1);
        if (head.startsWith("\u0089PNG")) return "image/png";
        if (head.startsWith("GIF8")) return "image/gif";
        if (head.startsWith("#!AMR") || name.endsWith(".amr")) return "audio/amr";
        if (head.startsWith("ID3") || name.endsWith(".mp3")) return "audio/mpeg";
        if (head.length() > 8 && head.startsWith("ftyp", 4) || name.endsWith(".m4a") || name.endsWith(".aac")) return "audio/mp4";
        return "image/jpeg";
    }

    synchronized Upload file(String key) { return uploads.get(key); }

    // ---------------------------------------------------------------- the API
    synchronized JsonObject api(String path, Map<String, String> p, String token) {
        long now = System.currentTimeMillis();
        switch (path) {
            case "/statistics/active": {
                if (!nz(p.get("deviceId"))) return res(400, "缺少设备号");
                if (!devices.containsKey(p.get("deviceId")))
                    devices.put(p.get("deviceId"), new String[]{p.get("channel"), p.get("platform"), String.valueOf(now)});
                return ok(null);
            }
            case "/login/register": {
                String sex = p.get("gender");
                if (!"0".equals(sex) && !"1".equals(sex) || num(p.get("age")) <= 0) return res(400, "参数错误");
                Member m = newMember(sex, num(p.get("age")));
                set(m, p, "channel", "platform", "deviceId", "miPushId");
                setPlace(m, nz(p.get("provience")) ? p.get("provience") : "广东", p.get("city"), null);
                setLoc(m, p.get("longitude"), p.get("latitude"));
                return ok(userData(m));
            }
            case "/login/login": {
                Member m = members.get(p.get("id"));
                if (m == null || !m.password.equals(p.get("password"))) return res(401, "账号或密码错误");
                newToken(m);
                setLoc(m, p.get("longitude"), p.get("latitude"));
                if (!nz(m.province)) setPlace(m, p.get("provience"), p.get("city"), null);
                set(m, p, "miPushId");
                if (!today().equals(m.lastLoginDate)) { m.loginDays++; m.lastLoginDate = today(); }
                m.lastLogin = now;
                return ok(userData(m));
            }
        }
        Member m = token == null ? null : byToken.get(token);
        if (m == null) return res(401, "登录已失效，请重新登录");
        switch (path) {
            case "/login/get5questions": {
                JsonArray r = new JsonArray();
                for (int all = 0; all < 2 && r.size() == 0; all++)
                    for (JsonElement e : qaList) {
                        String tag = e.getAsJsonObject().get("tag").getAsString();
                        if (all == 1 || !m.answeredTags.contains(tag)) r.add(question(m, tag, e.getAsJsonObject().get("question").getAsString()));
                    }
                return ok(r);
            }
            case "/login/answer": {
                String tag = p.get("tag"), a = p.get("answerId");
                if (!QA_TAGS.contains(tag) || !nz(label(m, tag, a))) return res(400, "参数错误");
                if (tag.equals("interest") && !m.hobbies.contains(a)) m.hobbies.add(a);
                if (tag.equals("character") && !m.characters.contains(a)) m.characters.add(a);
                if (tag.equals("marriage")) m.marryId = a;
                if (tag.equals("profession")) m.professionId = a;
                if (tag.equals("education")) m.educationId = a;
                m.answeredTags.add(tag);
                m.regQAFinished = m.answeredTags.size() == QA_TAGS.size();
                return ok(null);
            }
            case "/login/getPK": {
                if (today().equals(m.pkDate)) return res(201, "今天已经选过了");
                List<Member> c = others(m);
                Collections.shuffle(c, rnd);
                int n = Math.min(10, c.size()) / 2 * 2;
                if (n < 2) return res(201, "已经没有可选的会员了");
                m.pkSet.clear();
                m.pkPicks = 0;
                JsonArray r = new JsonArray();
                for (Member u : c.subList(0, n)) {
                    m.pkSet.add(u.id);
                    r.add(obj("id", u.id, "name", u.nickName, "age", u.age, "image", u.avatar));
                }
                return ok(r);
            }
            case "/login/commitPK": {
                if (!m.pkSet.contains(p.get("id")) || today().equals(m.pkDate)) return res(400, "不在今天的精选里");
                greet(m, members.get(p.get("id")), "PK");
                if (++m.pkPicks >= m.pkSet.size() / 2) m.pkDate = today();
                return ok(null);
            }
            case "/user/changePwd": {
                if (!m.password.equals(p.get("oldPwd"))) return res(403, "原密码错误");
                if (!nz(p.get("newPwd"))) return res(400, "新密码不能为空");
                m.password = p.get("newPwd");
                return res(200, "修改成功");
            }
            case "/user/getSmsCode": {
                String phone = p.get("phoneNum");
                if (phone == null || !phone.matches("\\d{11}")) return res(400, "手机号码不正确");
                Sms s = new Sms();
                s.code = String.format("%06d", rnd.nextInt(1000000));
                s.uid = m.id;
                s.expiry = now + 5 * 60 * 1000;
                sms.put(phone, s);
                return ok(null);
            }
            case "/user/bindPhoneNum": {
                Sms s = sms.get(p.get("phoneNum"));
                if (s == null || !s.code.equals(p.get("code")) || !s.uid.equals(m.id) || s.expiry < now) return res(403, "验证码错误");
                sms.remove(p.get("phoneNum"));
                m.mobile = p.get("phoneNum");
                return ok(null);
            }
            case "/yuanfen/getYuanfen": {
                List<Member> c = others(m);
                Collections.shuffle(c, rnd);
                c.sort(Comparator.comparing(u -> !u.province.equals(m.province)));
                JsonArray r = new JsonArray();
                for (Member u : c.subList(0, Math.min(30, c.size())))
                    r.add(obj("id", u.id, "image", u.avatar, "isHello", greeted(m, u), "nickName", u.nickName, "age", u.age));
                JsonObject o = ok(r);
                o.addProperty("isMianmi", m.mianmi);
                return o;
            }
            case "/yuanfen/getNearbyList": {
                List<Member> c = new ArrayList<>();
                if (hasLoc(m)) for (Member u : others(m)) if (hasLoc(u)) c.add(u);
                c.sort(Comparator.comparingDouble(u -> dist(m, u)));
                JsonArray r = new JsonArray();
                for (Member u : c.subList(0, Math.min(50, c.size()))) {
                    List<String> t = tags(u);
                    r.add(obj("id", u.id, "avatar", u.avatar, "nickname", u.nickName, "distance", distance(m, u), "age", u.age,
                            "height", u.userHeight, "tags", strings(t.subList(0, Math.min(3, t.size()))), "isGreet", greeted(m, u)));
                }
                return ok(r);
            }
            case "/user/search": {
                String pv = p.get("province");
                boolean byPlace = nz(pv) && !pv.equals("0") && !pv.equals("不限");
                String place = name(find(provinces, pv), pv);
                int aMin = num(p.get("ageMin")), aMax = num(p.get("ageMax")), hMin = num(p.get("heightMin")), hMax = num(p.get("heightMax"));
                List<Member> c = new ArrayList<>();
                for (Member u : others(m)) {
                    int age = num(u.age), h = num(u.userHeight);
                    if (byPlace && !place.equals(u.province) || aMin > 0 && age < aMin || aMax > 0 && age > aMax
                            || hMin > 0 && (h == 0 || h < hMin) || hMax > 0 && (h == 0 || h > hMax)) continue;
                    c.add(u);
                }
                c.sort((x, y) -> Long.compare(y.lastLogin, x.lastLogin));
                JsonArray r = new JsonArray();
                for (Member u : c.subList(0, Math.min(50, c.size())))
                    r.add(obj("id", u.id, "image", u.avatar, "nickName", u.nickName, "age", u.age, "province", u.province,
                            "income", u.salaryId, "height", u.userHeight, "hobbies", strings(labels(u, "interest", u.hobbies)), "isHello", greeted(m, u)));
                return ok(r);
            }
            case "/user/userDetail": {
                Member u = members.get(p.get("id"));
                if (u == null) return res(404, "该用户不存在");
                if (u != m) {
                    Visit v = new Visit();
                    v.viewer = m.id;
                    v.viewed = u.id;
                    v.time = now;
                    visits.add(v);
                }
                return ok(obj("id", u.id, "nickName", u.nickName, "avatar", u.avatar, "conditions", conditions(u), "info1", info1(u),
                        "info2", info2(u), "albumNum", String.valueOf(u.album.size()), "album", strings(u.album), "tags", strings(tags(u))));
            }
            case "/user/visitors": {
                JsonArray r = new JsonArray();
                Set<String> seen = new HashSet<>();
                for (int i = visits.size() - 1; i >= 0; i--) {
                    Visit v = visits.get(i);
                    if (!v.viewed.equals(m.id) || !seen.add(v.viewer)) continue;
                    boolean fresh = false;
                    for (Visit w : visits) if (w.viewed.equals(m.id) && w.viewer.equals(v.viewer) && !w.listed) { fresh = true; w.listed = true; }
                    Member u = members.get(v.viewer);
                    r.add(obj("userName", u.id, "nickName", u.nickName, "sex", u.sex, "age", u.age, "userHeight", u.userHeight,
                            "provinceId", provinceIdOf(u), "province_name", u.province, "salaryId", label(u, "shouru", u.salaryId),
                            "CharacterList", String.join(" ", labels(u, "character", u.characters)),
                            "hobbyList", String.join(" ", labels(u, "interest", u.hobbies)), "img_url", u.avatar,
                            "isHello", greeted(m, u), "isNew", fresh ? "2" : "1", "seeMeTime", String.valueOf(v.time), "extra", ""));
                }
                return ok(r);
            }
            case "/user/greeting": {
                Member u = members.get(p.get("id"));
                if (u == null) return res(404, "该用户不存在");
                if (u == m) return res(400, "不能给自己打招呼");
                greet(m, u, nz(p.get("source")) ? p.get("source") : "");
                return ok(null);
            }
            case "/user/batchGreeting": {
                int n = 0;
                for (String id : (nz(p.get("ids")) ? p.get("ids") : "").split(",")) {
                    Member u = members.get(id.trim());
                    if (u != null && u != m) { greet(m, u, "FJ"); n++; }
                }
                return n > 0 ? ok(null) : res(400, "没有可打招呼的用户");
            }
            case "/user/followOrCancleUser": {
                Member u = members.get(p.get("id"));
                if (!nz(p.get("id")) || u == m) return res(400, "参数错误");
                if (u == null) return res(404, "该用户不存在");
                boolean had = follows.removeIf(f -> f[0].equals(m.id) && f[1].equals(u.id));
                if (!had) follows.add(new String[]{m.id, u.id});
                return ok(obj("followed", !had));
            }
            case "/user/saveCondition": {
                // The screen saves its whole condition: an absent field is 不限.
                String[] keys = {"taProvinceId", "taAgeMin", "taAgeMax", "taHeightMin", "taHeightMax", "taLowerEducationId", "taLowerSalaryId"};
                for (String k : keys) p.putIfAbsent(k, "0");
                set(m, p, keys);
                m.taProName = "0".equals(m.taProvinceId) ? "不限" : name(find(provinces, m.taProvinceId), "不限");
                return ok(null);
            }
            case "/user/updateProfileStep1": {
                if (p.containsKey("birth")) {
                    String[] d = p.get("birth").split("[-/]");
                    try {
                        LocalDate b = LocalDate.of(num(d[0]), num(d[1]), num(d[2]));
                        m.birthday = b.toString();
                        m.age = String.valueOf(Period.between(b, LocalDate.now()).getYears());
                    } catch (Exception e) {
                        return res(400, "生日格式不正确");
                    }
                }
                if (nz(p.get("nickname"))) m.nickName = p.get("nickname");
                set(m, p, "userWeight", "userHeight", "blood");
                setPlace(m, p.get("province"), p.get("city"), p.get("area"));
                return ok(null);
            }
            case "/user/updateProfileStep2": {
                if (p.containsKey("hobbies")) m.hobbies = split(p.get("hobbies"));
                if (p.containsKey("characters")) m.characters = split(p.get("characters"));
                return ok(null);
            }
            case "/user/updateProfileStep3":
                set(m, p, "nativeProvince", "nativeCity", "educationId", "professionId", "salaryId", "charmId", "marryId", "haveHouseId",
                        "willDistanceLove", "typeOfLikeId", "willIntimateBehaviorId", "willLiveParentId", "willHaveBabyId");
                return ok(null);
            case "/msg/getSessionList": {
                List<Session> l = new ArrayList<>();
                for (Session s : sessions.values()) if (m.id.equals(s.a) || m.id.equals(s.b)) l.add(s);
                l.sort((x, y) -> Long.compare(y.lastTime, x.lastTime));
                JsonArray r = new JsonArray();
                for (Session s : l) {
                    Member u = s.b == null ? null : members.get(s.other(m.id));
                    boolean red = false;
                    for (Msg g : s.msgs) red |= "INIT".equals(g.redStat) && !g.sender.equals(m.id);
                    String d = distance(m, u);
                    r.add(obj("id", s.id, "uid", u == null ? "0" : u.id, "img", u == null ? "" : u.avatar, "nickName", u == null ? "管理员" : u.nickName,
                            "age", u == null ? "" : u.age, "height", u == null ? "" : u.userHeight, "provience", u == null ? "" : u.province,
                            "lastTime", String.valueOf(s.lastTime), "isAdmin", u == null, "isNotRead", unread(s, m.id),
                            "isNear", nz(d) && Long.parseLong(d) <= 5000, "isRed", red));
                }
                return ok(obj("systime", String.valueOf(now), "msg", r));
            }
            case "/msg/getSessionDetails": {
                Session s = sessions.get(p.get("sessionId"));
                if (s == null) return res(404, "会话不存在");
                if (!m.id.equals(s.a) && !m.id.equals(s.b)) return res(403, "无权查看该会话");
                Member u = s.b == null ? null : members.get(s.other(m.id));
                JsonArray r = new JsonArray();
                boolean opposite = false;
                for (Msg g : s.msgs) {
                    boolean own = g.sender.equals(m.id);
                    opposite |= !own;
                    JsonObject row = obj("side", own ? "OWN" : "OPPOSITE", "type", "ANSWER".equals(g.type) && g.answered ? "TEXT" : g.type,
                            "content", g.content, "time", String.valueOf(g.time));
                    if (g.redStat != null) row.addProperty("redStat", g.redStat);
                    if (g.answers != null && !g.answered && !own) {
                        JsonArray a = new JsonArray();
                        for (String[] x : g.answers) a.add(obj("id", x[0], "name", x[1]));
                        row.add("answers", a);
                    }
                    r.add(row);
                }
                s.read.put(m.id, s.msgs.size());
                return ok(obj("id", s.id, "uid", u == null ? "0" : u.id, "img", u == null ? "" : u.avatar, "nickName", u == null ? "管理员" : u.nickName,
                        "distance", distance(m, u), "baoyue", baoyue(m), "isIntercept", !baoyue(m) && opposite, "message", r));
            }
            case "/msg/sendMsg": {
                Session s = sessions.get(p.get("sessionId"));
                if (s == null || s.b == null || !m.id.equals(s.a) && !m.id.equals(s.b)) return res(404, "会话不存在");
                if (!nz(p.get("content"))) return res(400, "内容不能为空");
                Msg red = null;
                for (Msg g : s.msgs) if (red == null && "OPEN".equals(g.redStat) && !g.sender.equals(m.id)) red = g;
                if (!baoyue(m) && red == null) return res(403, "开通写信包月后才能回信");
                if (!baoyue(m)) red.redStat = "USED";
                add(s, m.id, "TEXT", p.get("content"));
                return ok(null);
            }
            case "/msg/answerQA": {
                Session s = sessions.get(p.get("sid"));
                if (s == null || !m.id.equals(s.a) && !m.id.equals(s.b)) return res(404, "会话不存在");
                for (int i = s.msgs.size() - 1; i >= 0; i--) {
                    Msg g = s.msgs.get(i);
                    if (g.answers == null || g.answered || g.sender.equals(m.id)) continue;
                    for (String[] x : g.answers)
                        if (x[0].equals(p.get("answerId"))) {
                            g.answered = true;
                            add(s, m.id, "TEXT", x[1]);
                            return ok(obj("answer", x[1]));
                        }
                }
                return res(404, "没有可回答的问题");
            }
            case "/msg/openRed": {
                Session s = sessions.get(p.get("sessionId"));
                if (s != null && (m.id.equals(s.a) || m.id.equals(s.b)))
                    for (Msg g : s.msgs)
                        if ("INIT".equals(g.redStat) && !g.sender.equals(m.id)) {
                            g.redStat = "OPEN";
                            return ok(null);
                        }
                return res(404, "没有可打开的红包");
            }
            case "/qiniu/getQiniuToken":
                if (!Arrays.asList("avatar", "album", "audio").contains(p.get("type"))) return res(400, "类型错误");
                return ok(obj("uploadToken", upToken(m), "key", ""));
            case "/user/saveUpload": {
                String type = p.get("type"), key = p.get("key");
                Upload u = key == null ? null : uploads.get(key);
                if (!Arrays.asList("avatar", "album", "audio").contains(type)) return res(400, "类型错误");
                if (u == null || !u.owner.equals(m.id)) return res(404, "文件不存在");
                String url = FILES + key;
                if (type.equals("avatar")) m.avatar = url;
                if (type.equals("audio")) m.voice = url;
                if (type.equals("album")) {
                    if (m.album.size() >= 9) return res(403, "相册最多9张");
                    m.album.add(url);
                    url = strings(m.album).toString();
                }
                return ok(obj("url", url));
            }
            case "/statistics/payIntercept":
                intercepts.add(new String[]{m.id, String.valueOf(now)});
                return ok(null);
            default:
                return res(404, "接口不存在");
        }
    }

    static List<String> split(String s) {
        List<String> r = new ArrayList<>();
        for (String x : s.split(",")) if (nz(x.trim())) r.add(x.trim());
        return r;
    }

    JsonObject question(Member m, String tag, String text) {
        List<Member> c = others(m);
        Member u = c.isEmpty() ? null : c.get(rnd.nextInt(c.size()));
        String x = u == null ? "" : tag.equals("character") || tag.equals("profession") ? u.nickName
                : tag.equals("education") ? (nz(u.city) ? u.city : u.province) : u.age;
        int i = text.indexOf('x');
        text = text.substring(0, i) + x + text.substring(i + 1);
        if (tag.equals("education")) text = text.replace("y", u == null ? "" : u.age);
        JsonArray a = new JsonArray();
        for (JsonElement e : cat(m).getAsJsonArray(tag))
            a.add(obj("id", e.getAsJsonObject().get("id").getAsString(), "name", e.getAsJsonObject().get("name").getAsString()));
        return obj("tag", tag, "question", text, "image", u == null ? "" : u.avatar, "userId", u == null ? "0" : u.id, "answers", a);
    }

    String info1(Member u) {
        List<String> l = new ArrayList<>();
        if (nz(u.age)) l.add(u.age + "岁");
        if (nz(u.userHeight)) l.add(u.userHeight + "cm");
        if (nz(u.province + u.city)) l.add(u.province + u.city);
        if (nz(label(u, "education", u.educationId))) l.add(label(u, "education", u.educationId));
        return String.join(" · ", l);
    }

    String info2(Member u) {
        JsonObject np = find(provinces, u.nativeProvince);
        String nat = np == null ? "" : name(np, "") + name(city(np, u.nativeCity), "");
        String[][] rows = {{"籍贯", nat}, {"职业", label(u, "profession", u.professionId)}, {"收入", label(u, "shouru", u.salaryId)},
                {"婚姻", label(u, "marriage", u.marryId)}, {"住房", label(u, "house", u.haveHouseId)}};
        StringBuilder b = new StringBuilder();
        for (String[] r : rows) if (nz(r[1])) b.append(b.length() > 0 ? "\n" : "").append(r[0]).append("：").append(r[1]);
        return b.toString();
    }

    String conditions(Member u) {
        List<String> l = new ArrayList<>();
        if (num(u.taAgeMin) > 0 || num(u.taAgeMax) > 0) l.add(range(u.taAgeMin, u.taAgeMax) + "岁");
        if (num(u.taHeightMin) > 0 || num(u.taHeightMax) > 0) l.add(range(u.taHeightMin, u.taHeightMax) + "cm");
        if (num(u.taProvinceId) > 0) l.add(u.taProName);
        if (nz(label(u, "zhengyou_xueli", u.taLowerEducationId)) && num(u.taLowerEducationId) > 0) l.add(label(u, "zhengyou_xueli", u.taLowerEducationId) + "以上");
        if (nz(label(u, "zhengyou_shouru", u.taLowerSalaryId)) && num(u.taLowerSalaryId) > 0) l.add("收入" + label(u, "zhengyou_shouru", u.taLowerSalaryId));
        return "征友条件：" + (l.isEmpty() ? "不限" : String.join("，", l));
    }

    static String range(String min, String max) {
        return (num(min) > 0 ? min : "不限") + "-" + (num(max) > 0 ? max : "不限");
    }
}
