/*
 * Stand-in for the app's backend server, written for this project (the real server cannot be had).
 * It runs on the JDK's HTTP server on 127.0.0.1 and keeps everything in memory: users (by login
 * key), hosts, calls, charges, incomes and analytics records. Each reply is computed from what it
 * holds and from the request, in the envelope the app reads: {code, timestmap, dataInfo}.
 *
 * Use: new LollyServer(port or 0).start(); navUrl() is the bootstrap address the app reads from
 * the system property "lolly.server" (FrontEndProcessor); stop() ends it.
 * GET /global/nav answers the nav map: every key of UrlProfileList and of SignalingChannel points
 * at http://127.0.0.1:PORT/<key>. A request path is served by the longest registered key it
 * starts with; the rest of the path is Req.suffix (for keys the app appends an id to).
 * Endpoints are registered in one table (the constructor), one handler method per key.
 *
 * Parameters come from the query and a form body; when a name repeats, the first non-empty value
 * counts (the app sends "token" both as a common and as an own parameter). An endpoint that needs
 * a user answers code 99 to an unknown or missing token.
 *
 * What the real server tells a user (incoming call, answer, refusal, cancel, hang-up, charges,
 * alive checks) is delivered through the IM stand-in, RongIMClient.deliverReceivedMessage, as
 * CommandMessage{name = command id, data = JSON with msg_id}; an incoming call as the app's
 * CallMessage (LOLLY:100004, {data:{cid, sdt, user}}). The far side acts through the
 * public methods: seedUser, seedHost, makeHost, updateUser, linkThird, issueLoginKey, ban,
 * setBalance, setHostStatus, dial, answerCall, refuseCall, cancelCall, hangUp, checkHostAlive,
 * postPhoto, requestVideoLog. Files posted to photo_upload are kept and served at the address it answers
 * (GET /photo/<user>/<n>.<ext>). Refused actions throw Fail with the code an endpoint would answer.
 *
 * Codes besides 0 and 99 are this stand-in's own, in the app's ranges: 1000001 bad request,
 * 1000019 user banned (login_third, user_self), 2000002 profile not completed (user_self), 2000013
 * nickname taken, 4000001 host unavailable, 4000002 no such call or not in a state for this,
 * 4000005 insufficient balance (dataInfo = balance), 5000002 no such wall photo, 5000003 photo
 * already purchased (or one's own), 5000004 insufficient balance for a photo (dataInfo = balance),
 * 6000006 purchase already credited (recharge_google_iab, the code the payment library checks).
 * Calls cost four times the host's price (extra.lp, the app's price of 15 seconds) per started
 * minute, the caller's first minute comes from freeTime when there is any; charges are made when a
 * call is answered and on each con_keep or con_stop, an unpaid minute ends the call (hang-up type 0).
 *
 * GET /service/getIpInfo.php (ipUrl(), the app's setting "lolly.ip", IpUtil) stands in for the public
 * IP look-up: {code: 0, data: {ip}} with the address the request came from, or the one that
 * setPublicAddress gave.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mimelor.lolly.proflie.entity.SystemConfigEntity;
import com.mimelor.lolly.proflie.entity.UrlProfileList;
import com.mimelor.rongcloud.custommessage.CallMessage;
import com.mimelor.rongcloud.custommessage.PurchaseMessage;
import com.mimelor.rongcloud.custommessage.im.PhotoMessage;
import com.mimelor.sdk.net.model.BaseResponse;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.message.CommandMessage;
import io.rong.message.TextMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Pattern;

public class LollyServer {

    public static final int OK = 0;
    public static final int TOKEN_INVALID = 99;
    public static final int BAD_REQUEST = 1000001;
    public static final int BANNED = 1000019;
    public static final int PROFILE_INCOMPLETE = 2000002;
    public static final int NICKNAME_TAKEN = 2000013;
    public static final int HOST_UNAVAILABLE = 4000001;
    public static final int NO_CALL = 4000002;
    public static final int INSUFFICIENT_BALANCE = 4000005;
    public static final int PURCHASE_REPEAT = 6000006;

    // command ids (CommandMessage name), see SignalingChannel, KeepAliveService, FSSignalingClient
    static final int CMD_HANGUP = 100001, CMD_ANSWER = 100002, CMD_REJECT = 100003, CMD_CANCEL = 100006,
            CMD_CLIENT = 100007, CMD_GIFT = 100005, CMD_TEXT = 110001, CMD_HOST_STATUS = 200001,
            CMD_CHECK_ALIVE = 200002, CMD_INCOME = 300001, CMD_EXPENSE = 300002;
    static final String SYSTEM_ID = "0";
    static final String[] CALL_KEYS = {"con_create", "con_cancel", "con_accept", "con_refuse", "con_stop",
            "con_keep", "con_msg_receipt"};
    static final List<String> EDITABLE = Arrays.asList("nickName", "birthday", "sex", "headPic", "posterPic",
            "language", "gisX", "gisY", "country", "userDesc", "localShield", "appLanguage");
    static final String MEDIA_CONFIG = "{data:{PIConfig:{groupId:'lolly',ndSelect:26,rsPort:80,"
            + "pisPort:81,applog:84},video:{minBrPercent:50,maxBrPercent:120,minFps:10,maxDelayThreshold:3000,"
            + "timeout:20000,width:640,height:360,fps:20,bitrate:500},"
            + "balance:{android:{productId:1,localProductId:1,quickChargeDoller:1}}}}";
    static final int PHOTO_ID_ILLEGAL = 5000002, PHOTO_PURCHASED = 5000003, PHOTO_NO_FUNDS = 5000004;
    static final int DIALING = 0, TALKING = 1, CANCELLED = 2, REFUSED = 3, ENDED = 4;
    static final Charset UTF_8 = Charset.forName("UTF-8"), ISO_8859_1 = Charset.forName("ISO-8859-1");

    interface Handler {
        Object handle(Req r);
    }

    /** A refused request or far-side action: code and dataInfo of the reply. */
    public static class Fail extends RuntimeException {
        public final int code;
        final Object data;

        Fail(int code, Object data) {
            super("code " + code);
            this.code = code;
            this.data = data;
        }

        Fail(int code) {
            this(code, null);
        }
    }

    static class Endpoint {
        final boolean needsUser;
        final Handler handler;

        Endpoint(boolean needsUser, Handler handler) {
            this.needsUser = needsUser;
            this.handler = handler;
        }
    }

    static class Req {
        String suffix, type;
        String body = "";
        byte[] raw;
        Person user;
        final Map<String, String> params = new HashMap<>();

        String param(String name) {
            return params.get(name);
        }

        int intParam(String name) {
            try {
                return Integer.parseInt(params.get(name));
            } catch (RuntimeException e) {
                throw new Fail(BAD_REQUEST);
            }
        }
    }

    /** Field names are the JSON keys of the app's User/UserBean; transient ones stay on the server. */
    static class Person {
        String userId, nickName, headPic, posterPic, userDesc, country;
        long birthday;
        int sex, userAge, isHost, localShield, balance, freeTime;
        double gisX, gisY;
        int[] language;
        Extra extra;
        transient String loginKey, thirdId, appLanguage, aliveCheck;
        transient boolean inited, banned, videoLogWanted;
        transient int income;
        transient long lastAlive, created = System.currentTimeMillis(), hostSince;
        transient List<Integer> wall = new ArrayList<>();
    }

    /** A wall photo: JSON keys of the app's userpage.model.Photo; buyers stay on the server. */
    static class Photo {
        int rid, p;
        String s, o;
        transient String owner;
        transient Set<String> buyers = new HashSet<>();
        transient Integer mid; // the sender's local message id, for a photo sent in chat
    }

    static class Extra {
        int lp, pop, ot;
    }

    static class Gift {
        int giftId, giftPrice;
        String giftPic, giftRes;
    }

    /** Gift (gbalance) or photo (pbalance) income, as ex_income_list reports it. */
    static class Earning {
        String userId, key;
        int amount;
        long time = System.currentTimeMillis();
    }

    static class Call {
        int id, minutes, cost;
        String caller, host, sdt;
        int state = DIALING;
        long created = System.currentTimeMillis(), started, ended;
    }

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<String, Person> users = new LinkedHashMap<>();
    private final Map<String, Person> byKey = new HashMap<>();
    private final Map<String, Person> byThird = new HashMap<>();
    private final Map<Integer, Photo> wallPhotos = new HashMap<>();
    private final Map<String, byte[]> photos = new HashMap<>();
    private final Map<Integer, Call> calls = new LinkedHashMap<>();
    private final Map<Integer, Gift> gifts = new LinkedHashMap<>();
    private final Map<String, String> pendingMessages = new HashMap<>();
    private final List<JsonObject> records = new ArrayList<>();
    private final List<Earning> earnings = new ArrayList<>();
    private final JsonObject mediaConfig = JsonParser.parseString(MEDIA_CONFIG).getAsJsonObject();
    private final Map<String, List<JsonObject>> products = new LinkedHashMap<>();
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private String publicAddress;
    private int lastUserId = 100000, lastCallId, lastMessageId, lastPhotoId, lastOrderId;

    public LollyServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.createContext("/service/getIpInfo.php", this::ipInfo);
        on("global/nav", false, this::nav);
        on("login_third", false, this::loginThird);
        on("user_self", true, this::userSelf);
        on("user_init", true, this::userInit);
        on("user_update", true, this::userUpdate);
        on("user_chat_token", true, this::userChatToken);
        on("user_keep_alive", true, this::userKeepAlive);
        on("host_check_alive", true, this::hostCheckAlive);
        on("static_config", false, this::staticConfig);
        on("app_batch_record", false, this::appBatchRecord);
        on("user_up_vlog", true, this::userUpVlog);
        on("con_create", true, r -> create(r.user.userId, r.param("hid"), r.param("sdt")).id);
        on("con_cancel", true, r -> cancel(callOf(r), r.user.userId));
        on("con_accept", true, r -> accept(callOf(r), r.user.userId));
        on("con_refuse", true, r -> refuse(callOf(r), r.user.userId));
        on("con_stop", true, r -> stop(callOf(r), r.user.userId));
        on("con_keep", true, this::keep);
        on("con_msg_receipt", true, this::receipt);
        on("con_client_cmd", true, this::clientCmd);
        on("user_favorite_rank", true, this::userFavoriteRank);
        on("ex_fans_rank", true, this::exFansRank);
        on("ex_income_list", true, this::exIncomeList);
        on("con_list", true, this::conList);
        on("con_delete", true, this::conDelete);
        on("static_html5_", false, this::staticHtml5);
        on("host_apply", true, this::hostApply);
        on("host_info", false, this::hostInfo);
        on("photo_list", false, this::photoList);
        on("photo_update", true, this::photoUpdate);
        on("photo_buy", true, this::photoBuy);
        on("photo_upload", true, this::photoUpload);
        on("user_favorite", true, this::userFavorite);
        on("balance_query_myself_balance", true, r -> String.valueOf(r.user.balance));
        on("recharge_product_list", true, this::rechargeProductList);
        on("recharge_create_order", true, this::rechargeCreateOrder);
        on("recharge_gpay_create_order", true, this::rechargeCreateOrder);
        on("recharge_google_iab", false, this::rechargeGoogleIab);
        on("host_list", true, this::hostList);
        on("host_status", true, this::hostStatus);
        on("host_search", true, this::hostSearch);
        on("ex_rank", false, this::exRank);
        on("gift_query", true, this::giftQuery);
        on("gift_send", true, this::giftSend);
        on("valuable_send_text", true, this::valuableSendText);
        on("valuable_send_photo", true, this::valuableSendPhoto);
    }

    private void on(String key, boolean needsUser, Handler handler) {
        endpoints.put(key, new Endpoint(needsUser, handler));
    }

    public LollyServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url(String key) {
        return "http://127.0.0.1:" + port() + "/" + key;
    }

    public String navUrl() {
        return url("global/nav");
    }

    /** The public IP look-up's address, for the app's setting "lolly.ip". */
    public String ipUrl() {
        return url("service/getIpInfo.php?ip=myip");
    }

    // ---------------------------------------------------------------- far side

    /** A user with a completed profile (language English, code 1). */
    public synchronized String seedUser(String nickName, int balance) {
        Person p = newPerson();
        p.nickName = nickName;
        p.balance = balance;
        p.language = new int[]{1};
        p.inited = true;
        return p.userId;
    }

    public synchronized String seedHost(String nickName, int price) {
        String id = seedUser(nickName, 0);
        makeHost(id, price);
        return id;
    }

    public synchronized void makeHost(String userId, int price) {
        Person p = person(userId);
        p.isHost = 1;
        p.extra = new Extra();
        p.extra.lp = price;
        p.hostSince = System.currentTimeMillis();
    }

    /** Lets the user sign in with a third-party token (login_third's register_type and third_data). */
    public synchronized void linkThird(String userId, String registerType, String thirdData) {
        Person p = person(userId);
        p.thirdId = registerType + ":" + thirdData;
        byThird.put(p.thirdId, p);
    }

    /** Gives the user a login key of the server's choice (the test accounts of LoginActivity and AccountTest). */
    public synchronized void issueLoginKey(String userId, String loginKey) {
        Person p = person(userId);
        byKey.remove(p.loginKey);
        p.loginKey = loginKey;
        byKey.put(loginKey, p);
    }

    /** From now on login_third and user_self refuse the user with code 1000019. */
    public synchronized void ban(String userId) {
        person(userId).banned = true;
    }

    public synchronized void setBalance(String userId, int balance) {
        person(userId).balance = balance;
    }

    /** The far-side user callerId dials hostId; returns the call id. */
    public synchronized int dial(String callerId, String hostId) {
        return create(callerId, hostId, "agora").id;
    }

    public synchronized void answerCall(int callId) {
        Call c = call(callId);
        accept(c, c.host);
    }

    public synchronized void refuseCall(int callId) {
        Call c = call(callId);
        refuse(c, c.host);
    }

    public synchronized void cancelCall(int callId) {
        Call c = call(callId);
        cancel(c, c.caller);
    }

    public synchronized void hangUp(int callId, String userId) {
        stop(call(callId), userId);
    }

    /** Asks the host whether it is alive (command 200002); host_check_alive answers with the returned ck. */
    public synchronized String checkHostAlive(String hostId) {
        Person h = person(hostId);
        h.aliveCheck = UUID.randomUUID().toString();
        JsonObject data = new JsonObject();
        data.addProperty("hid", Long.parseLong(hostId));
        data.addProperty("ck", h.aliveCheck);
        send(hostId, SYSTEM_ID, CMD_CHECK_ALIVE, data);
        return h.aliveCheck;
    }

    /** When the user last reported alive (user_keep_alive or a right host_check_alive), 0 if never. */
    public synchronized long lastAliveOf(String userId) {
        return person(userId).lastAlive;
    }

    /** The analytics batches app_batch_record received, in order, each with the sender's userId. */
    public synchronized List<JsonObject> records() {
        return new ArrayList<>(records);
    }

    /** The user puts a photo at the end of their wall (the first one becomes the head); returns its id. */
    public synchronized int postPhoto(String userId, String thumbnail, String origin, int price) {
        Person owner = person(userId);
        Photo photo = newPhoto(owner, thumbnail, origin, price);
        owner.wall.add(photo.rid);
        setHead(owner);
        return photo.rid;
    }

    public synchronized List<Integer> wallOf(String userId) {
        return new ArrayList<>(person(userId).wall);
    }

    public synchronized boolean follows(String userId, String hostId) {
        return followsOf(person(userId).userId).contains(hostId);
    }

    public synchronized int balanceOf(String userId) {
        return person(userId).balance;
    }

    /** The address the phone appears from to the IP look-up; null: the one its requests come from. */
    public synchronized void setPublicAddress(String ip) {
        publicAddress = ip;
    }

    /** Asks the user's app for its media log: the next user_up_vlog answers true once. */
    public synchronized void requestVideoLog(String userId) {
        person(userId).videoLogWanted = true;
    }

    // ---------------------------------------------------------------- account

    private Object nav(Req r) {
        SystemConfigEntity config = new SystemConfigEntity();
        config.version = "1";
        config.navs = new LinkedHashMap<>();
        for (Field f : UrlProfileList.class.getFields()) {
            try {
                String key = (String) f.get(null);
                config.navs.put(key, url(key));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        for (String key : CALL_KEYS) {
            config.navs.put(key, url(key));
        }
        return config;
    }

    private Object loginThird(Req r) {
        String type = r.param("register_type");
        String data = r.param("third_data");
        if (type == null || data == null || data.isEmpty()) {
            throw new Fail(BAD_REQUEST);
        }
        if ("2".equals(type)) {
            data = parse(data).getAsJsonObject().get("token").getAsString();
        }
        String thirdId = type + ":" + data;
        Person p = byThird.get(thirdId);
        if (p == null) {
            p = newPerson();
            p.thirdId = thirdId;
            byThird.put(thirdId, p);
        }
        if (p.banned) {
            throw new Fail(BANNED);
        }
        issueLoginKey(p.userId, UUID.randomUUID().toString());
        return view(p, true);
    }

    private Object userSelf(Req r) {
        if (r.user.banned) {
            throw new Fail(BANNED);
        }
        if (!r.user.inited) {
            throw new Fail(PROFILE_INCOMPLETE);
        }
        return view(r.user, true);
    }

    private Object userInit(Req r) {
        edit(r);
        r.user.inited = true;
        return view(r.user, true);
    }

    private Object userUpdate(Req r) {
        edit(r);
        return view(r.user, true);
    }

    /** Applies the editable keys of the user_attr JSON to the user. */
    private void edit(Req r) {
        JsonObject attr = parse(r.param("user_attr")).getAsJsonObject();
        JsonElement nick = attr.get("nickName");
        if (nick != null && !nick.isJsonNull()) {
            for (Person other : users.values()) {
                if (other != r.user && nick.getAsString().equals(other.nickName)) {
                    throw new Fail(NICKNAME_TAKEN);
                }
            }
        }
        try {
            for (Map.Entry<String, JsonElement> e : attr.entrySet()) {
                if (EDITABLE.contains(e.getKey())) {
                    Field f = Person.class.getDeclaredField(e.getKey());
                    f.set(r.user, gson.fromJson(e.getValue(), f.getGenericType()));
                }
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new Fail(BAD_REQUEST);
        }
    }

    private Object userChatToken(Req r) {
        return RongIMClient.tokenOf(r.user.userId);
    }

    /**
     * The media config, left out when the app already holds its version (made from its content);
     * its quick top-up (balance.android) names the store id of the Google Play product of its
     * localProductId (the app reads that id as a number).
     */
    private Object staticConfig(Req r) {
        JsonObject config = mediaConfig.deepCopy();
        JsonObject quick = config.getAsJsonObject("data").getAsJsonObject("balance").getAsJsonObject("android");
        for (JsonObject p : products.getOrDefault("1", new ArrayList<>())) {
            if (p.get("localProductId").equals(quick.get("localProductId"))) {
                quick.add("productId", p.get("paymentProductId"));
            }
        }
        config.addProperty("version", Integer.toHexString(config.get("data").hashCode()));
        JsonObject data = new JsonObject();
        if (!config.get("version").getAsString().equals(r.param("app_media_config"))) {
            data.add("app_media_config", config);
        }
        return data;
    }

    // ---------------------------------------------------------------- calls

    private Call create(String callerId, String hostId, String sdt) {
        Person caller = person(callerId);
        Person host = users.get(hostId);
        if (host == null || host.isHost != 1 || host == caller || busy(hostId)) {
            throw new Fail(HOST_UNAVAILABLE);
        }
        if (caller.freeTime == 0 && caller.balance < host.extra.lp) {
            throw new Fail(INSUFFICIENT_BALANCE, caller.balance);
        }
        Call c = new Call();
        c.id = ++lastCallId;
        c.caller = callerId;
        c.host = hostId;
        c.sdt = sdt;
        calls.put(c.id, c);
        JsonObject data = new JsonObject();
        data.addProperty("cid", c.id);
        data.addProperty("sdt", sdt);
        data.add("user", view(caller, false));
        JsonObject wire = new JsonObject();
        wire.add("data", data);
        RongIMClient.deliverReceivedMessage(hostId, callerId, Conversation.ConversationType.PRIVATE, null,
                new CallMessage(wire.toString().getBytes(UTF_8)));
        return c;
    }

    private boolean busy(String userId) {
        for (Call c : calls.values()) {
            if (c.state <= TALKING && (userId.equals(c.caller) || userId.equals(c.host))) {
                return true;
            }
        }
        return false;
    }

    private Object cancel(Call c, String by) {
        expect(c, by.equals(c.caller) && c.state == DIALING);
        c.state = CANCELLED;
        c.ended = System.currentTimeMillis();
        send(c.host, c.caller, CMD_CANCEL, command(c));
        return null;
    }

    private Object accept(Call c, String by) {
        expect(c, by.equals(c.host) && c.state == DIALING);
        c.state = TALKING;
        c.started = System.currentTimeMillis();
        send(c.caller, c.host, CMD_ANSWER, command(c));
        charge(c);
        return null;
    }

    private Object refuse(Call c, String by) {
        expect(c, by.equals(c.host) && c.state == DIALING);
        c.state = REFUSED;
        c.ended = System.currentTimeMillis();
        send(c.caller, c.host, CMD_REJECT, command(c));
        return null;
    }

    private Object stop(Call c, String by) {
        expect(c, c.state <= TALKING && (c.caller.equals(by) || c.host.equals(by)));
        charge(c);
        if (c.state <= TALKING) {
            end(c, by, 1);
        }
        return null;
    }

    private Object keep(Req r) {
        Call c = callOf(r);
        expect(c, c.state <= TALKING);
        charge(c);
        return null;
    }

    /** Charges every started minute not charged yet; an unpaid minute ends the call (type 0). */
    private void charge(Call c) {
        Person caller = person(c.caller);
        Person host = person(c.host);
        while (c.state == TALKING && c.minutes * 60000L <= System.currentTimeMillis() - c.started) {
            int price = host.extra.lp * 4;
            if (c.minutes == 0 && caller.freeTime > 0) {
                caller.freeTime--;
            } else if (caller.balance < price) {
                end(c, null, 0);
                return;
            } else {
                caller.balance -= price;
                host.income += price;
                c.cost += price;
                send(c.caller, c.host, CMD_EXPENSE, change(c, price, caller.balance));
                send(c.host, c.caller, CMD_INCOME, change(c, price, host.income));
            }
            c.minutes++;
        }
    }

    /** Ends the call and tells each party but the one who ended it (both when by is null). */
    private void end(Call c, String by, int type) {
        c.state = ENDED;
        c.ended = System.currentTimeMillis();
        JsonObject data = command(c);
        data.addProperty("type", type);
        if (!c.caller.equals(by)) {
            send(c.caller, c.host, CMD_HANGUP, data.deepCopy());
        }
        if (!c.host.equals(by)) {
            send(c.host, c.caller, CMD_HANGUP, data.deepCopy());
        }
    }

    private Object receipt(Req r) {
        String msgId = r.param("msg_id");
        if (msgId == null || !r.user.userId.equals(pendingMessages.get(msgId))) {
            throw new Fail(BAD_REQUEST);
        }
        pendingMessages.remove(msgId);
        return null;
    }

    /** Relays an in-room command to tid, or to the other party when tid is empty or "0". */
    private Object clientCmd(Req r) {
        Call c = callOf(r);
        expect(c, c.state <= TALKING);
        String from = r.user.userId;
        String tid = r.param("tid");
        String to = tid == null || tid.isEmpty() || "0".equals(tid) ? (from.equals(c.caller) ? c.host : c.caller) : tid;
        expect(c, !to.equals(from) && (to.equals(c.caller) || to.equals(c.host)));
        JsonObject data = command(c);
        data.addProperty("tid", tid);
        data.addProperty("msg", r.param("msg"));
        return send(to, from, CMD_CLIENT, data);
    }

    private Call call(int callId) {
        Call c = calls.get(callId);
        if (c == null) {
            throw new Fail(NO_CALL);
        }
        return c;
    }

    /** The call named by the cid parameter, when the requesting user takes part in it. */
    private Call callOf(Req r) {
        Call c = call(r.intParam("cid"));
        expect(c, r.user.userId.equals(c.caller) || r.user.userId.equals(c.host));
        return c;
    }

    private static void expect(Call c, boolean condition) {
        if (!condition) {
            throw new Fail(NO_CALL);
        }
    }

    private static JsonObject command(Call c) {
        JsonObject data = new JsonObject();
        data.addProperty("cid", c.id);
        return data;
    }

    private static JsonObject change(Call c, int amount, int total) {
        JsonObject data = command(c);
        data.addProperty("n", amount);
        data.addProperty("tn", total);
        data.addProperty("t", System.currentTimeMillis());
        return data;
    }

    /** Delivers a command with a fresh msg_id, kept until con_msg_receipt; returns the msg_id. */
    private String send(String to, String from, int command, JsonObject data) {
        String msgId = String.valueOf(++lastMessageId);
        data.addProperty("msg_id", msgId);
        pendingMessages.put(msgId, to);
        RongIMClient.deliverReceivedMessage(to, from, Conversation.ConversationType.PRIVATE, null,
                CommandMessage.obtain(String.valueOf(command), data.toString()));
        return msgId;
    }

    // ---------------------------------------------------------------- user page, photo wall, follow

    /** host_info + uid: the user as hostView shows it. */
    private Object hostInfo(Req r) {
        return hostView(person(r.suffix), r.user);
    }

    /** photo_list/uid: the wall in order; the original only when free, the owner's or bought. */
    private Object photoList(Req r) {
        Person p = person(r.suffix.replaceFirst("^/", ""));
        List<JsonObject> list = new ArrayList<>();
        for (int id : p.wall) {
            list.add(photoView(wallPhotos.get(id), r.user));
        }
        return list;
    }

    /** JSON {idList[, p{s, o, p, i}]}: the wall becomes idList (own photos only), p inserted at the one-based i. */
    private Object photoUpdate(Req r) {
        JsonObject body = parse(r.body).getAsJsonObject();
        List<Integer> wall = new ArrayList<>();
        for (JsonElement e : body.getAsJsonArray("idList")) {
            Photo photo = wallPhotos.get(e.getAsInt());
            if (photo == null || !r.user.userId.equals(photo.owner) || wall.contains(photo.rid)) {
                throw new Fail(BAD_REQUEST);
            }
            wall.add(photo.rid);
        }
        JsonObject reply = new JsonObject();
        JsonObject added = body.getAsJsonObject("p");
        if (added != null) {
            int at = added.get("i").getAsInt() - 1;
            if (at < 0 || at > wall.size()) {
                throw new Fail(BAD_REQUEST);
            }
            Photo photo = newPhoto(r.user, added.get("s").getAsString(), added.get("o").getAsString(),
                    added.get("p").getAsInt());
            wall.add(at, photo.rid);
            reply.add("p", photoView(photo, r.user));
        }
        if (wall.isEmpty()) {
            throw new Fail(BAD_REQUEST);
        }
        r.user.wall = wall;
        setHead(r.user);
        reply.add("list", gson.toJsonTree(wall));
        return reply;
    }

    /**
     * rid (a wall photo, mid -1, or one sent in chat): charges the buyer the photo's price, credits the
     * owner and answers the unlocked photo; the owner of a chat photo is told by PurchaseMessage
     * {data:{rid, s, o, p, ic:1, mid}}.
     */
    private Object photoBuy(Req r) {
        Photo photo = wallPhotos.get(r.intParam("rid"));
        if (photo == null || photo.mid == null && !person(photo.owner).wall.contains(photo.rid)) {
            throw new Fail(PHOTO_ID_ILLEGAL);
        }
        if (photo.owner.equals(r.user.userId) || photo.buyers.contains(r.user.userId)) {
            throw new Fail(PHOTO_PURCHASED);
        }
        if (r.user.balance < photo.p) {
            throw new Fail(PHOTO_NO_FUNDS, r.user.balance);
        }
        r.user.balance -= photo.p;
        earn(person(photo.owner), "pbalance", photo.p);
        photo.buyers.add(r.user.userId);
        JsonObject data = photoView(photo, r.user);
        if (photo.mid != null) {
            JsonObject told = data.deepCopy();
            told.addProperty("mid", photo.mid);
            relay(r.user, Collections.singletonList(photo.owner), PurchaseMessage.obtain(wrap(told)));
        }
        return data;
    }

    /** hid, type 1 follow / 2 unfollow; only a host other than oneself. */
    private Object userFavorite(Req r) {
        Person host = person(r.param("hid"));
        String type = r.param("type");
        if (host.isHost != 1 || host == r.user || !"1".equals(type) && !"2".equals(type)) {
            throw new Fail(BAD_REQUEST);
        }
        if ("1".equals(type)) {
            follow(r.user.userId, host.userId);
        } else {
            followsOf(r.user.userId).remove(host.userId);
        }
        return null;
    }

    private Photo newPhoto(Person owner, String thumbnail, String origin, int price) {
        Photo photo = new Photo();
        photo.rid = ++lastPhotoId;
        photo.owner = owner.userId;
        photo.s = thumbnail;
        photo.o = origin;
        photo.p = price;
        wallPhotos.put(photo.rid, photo);
        return photo;
    }

    /** The first wall photo is the head photo (hp its thumbnail, pp its original). */
    private void setHead(Person p) {
        Photo head = wallPhotos.get(p.wall.get(0));
        p.headPic = head.s;
        p.posterPic = head.o;
    }

    private JsonObject photoView(Photo photo, Person viewer) {
        boolean open = viewer != null && (viewer.userId.equals(photo.owner) || photo.buyers.contains(viewer.userId));
        JsonObject o = gson.toJsonTree(photo).getAsJsonObject();
        o.addProperty("ic", open ? 1 : 0);
        if (!open && photo.p > 0) {
            o.remove("o");
        }
        return o;
    }

    // ---------------------------------------------------------------- photo upload

    /**
     * Keeps the file of the multipart part "pic" and answers the address it is served at
     * (GET /photo/<user>/<n>.<ext>).
     */
    private Object photoUpload(Req r) {
        int b = r.type == null ? -1 : r.type.indexOf("boundary=");
        if (b < 0) {
            throw new Fail(BAD_REQUEST);
        }
        String body = new String(r.raw, ISO_8859_1);
        for (String part : body.split(Pattern.quote("--" + r.type.substring(b + 9).replace("\"", "")))) {
            int head = part.indexOf("\r\n\r\n");
            if (head > 0 && part.substring(0, head).contains("name=\"pic\"; filename=\"") && part.endsWith("\r\n")) {
                String name = part.substring(0, head).replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                byte[] file = part.substring(head + 4, part.length() - 2).getBytes(ISO_8859_1);
                if (file.length == 0) {
                    break;
                }
                String key = "photo/" + r.user.userId + "/" + (photos.size() + 1) + name.replaceAll("^[^.]*", "");
                photos.put(key, file);
                return url(key);
            }
        }
        throw new Fail(BAD_REQUEST);
    }

    // ---------------------------------------------------------------- hosts, search and rank

    /**
     * The host turns online (0) or do-not-disturb (2); every user is told through command 200001
     * {hid, t, ct, mt = 1}.
     */
    public synchronized void setHostStatus(String hostId, int state) {
        Person h = person(hostId);
        if (h.isHost != 1 || (state != 0 && state != 2)) {
            throw new Fail(BAD_REQUEST);
        }
        h.extra.ot = state;
        for (String to : users.keySet()) {
            JsonObject data = new JsonObject();
            data.addProperty("hid", Long.parseLong(hostId));
            data.addProperty("t", state);
            data.addProperty("ct", System.currentTimeMillis());
            data.addProperty("mt", 1);
            send(to, SYSTEM_ID, CMD_HOST_STATUS, data);
        }
    }

    /** Applies a user_attr JSON to the user, as user_update does (a host sets its languages, country...). */
    public synchronized void updateUser(String userId, String userAttr) {
        Req r = new Req();
        r.user = person(userId);
        r.params.put("user_attr", userAttr);
        edit(r);
    }

    /** The host's state as host_list shows it: 0 online, 1 in a call, 2 do not disturb. */
    public synchronized int hostState(String hostId) {
        return hostView(person(hostId), null).getAsJsonObject("h").get("ot").getAsInt();
    }

    private Object hostList(Req r) {
        JsonArray list = new JsonArray();
        for (Person p : users.values()) {
            if (p.isHost == 1) {
                list.add(hostView(p, r.user));
            }
        }
        return list;
    }

    private Object hostStatus(Req r) {
        try {
            setHostStatus(r.user.userId, Integer.parseInt(r.suffix));
        } catch (NumberFormatException e) {
            throw new Fail(BAD_REQUEST);
        }
        return null;
    }

    /** The user whose id is the path suffix ({uid, nk, hp}), null when there is none. */
    private Object hostSearch(Req r) {
        Person p = users.get(r.suffix.trim());
        if (p == null || !p.inited) {
            return null;
        }
        JsonObject o = new JsonObject();
        o.addProperty("uid", p.userId);
        o.addProperty("nk", p.nickName);
        o.addProperty("hp", p.headPic);
        return o;
    }

    /**
     * Hosts by income from calls started in the last day (type 0) or week (type 1), highest first,
     * at most length of them; hosts without income there are left out.
     */
    private Object exRank(Req r) {
        int type = r.intParam("type");
        int length = r.intParam("length");
        if ((type != 0 && type != 1) || length < 1) {
            throw new Fail(BAD_REQUEST);
        }
        long since = System.currentTimeMillis() - (type == 0 ? 1 : 7) * 86400000L;
        final Map<String, Long> scores = new HashMap<>();
        for (Call c : calls.values()) {
            if (c.cost > 0 && c.started >= since) {
                Long old = scores.get(c.host);
                scores.put(c.host, (old == null ? 0 : old) + c.cost);
            }
        }
        List<String> ids = new ArrayList<>(scores.keySet());
        ids.sort((a, b) -> Long.compare(scores.get(b), scores.get(a)));
        return ranked(ids.subList(0, Math.min(length, ids.size())), scores);
    }

    /** The users in order with their scores, as the app's rank beans {users:[{userId, nickName, headPic, score}]}. */
    private JsonObject ranked(List<String> ids, Map<String, ? extends Number> scores) {
        JsonArray users = new JsonArray();
        for (String id : ids) {
            Person p = person(id);
            JsonObject o = new JsonObject();
            o.addProperty("userId", Long.parseLong(id));
            o.addProperty("nickName", p.nickName);
            o.addProperty("headPic", p.headPic);
            o.addProperty("score", scores.get(id));
            users.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("users", users);
        return data;
    }

    /**
     * A user with the short keys of the app's UserInfo and Host; a host with h {hid, lp, pop, ot,
     * followState}: state 1 while in a call, popularity = calls answered, followState 1 when the
     * viewer follows, 2 when not, 0 without a viewer.
     */
    private JsonObject hostView(Person p, Person viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", Long.parseLong(p.userId));
        o.addProperty("ud", p.userDesc);
        o.addProperty("nk", p.nickName);
        o.addProperty("b", p.birthday);
        o.addProperty("s", p.sex);
        o.addProperty("hp", p.headPic);
        o.addProperty("pp", p.posterPic);
        o.add("l", gson.toJsonTree(p.language));
        o.addProperty("x", p.gisX);
        o.addProperty("y", p.gisY);
        o.addProperty("c", p.country);
        o.addProperty("ct", p.isHost == 1 ? p.hostSince : p.created);
        o.addProperty("ls", p.localShield);
        if (p.isHost == 1) {
            int answered = 0;
            for (Call c : calls.values()) {
                if (p.userId.equals(c.host) && c.started > 0) {
                    answered++;
                }
            }
            JsonObject h = new JsonObject();
            h.addProperty("hid", Long.parseLong(p.userId));
            h.addProperty("lp", p.extra.lp);
            h.addProperty("pop", answered);
            h.addProperty("ot", busy(p.userId) ? 1 : p.extra.ot);
            h.addProperty("followState", viewer == null ? 0 : followsOf(viewer.userId).contains(p.userId) ? 1 : 2);
            o.add("h", h);
        }
        return o;
    }

    // ---------------------------------------------------------------- users and JSON

    private Person newPerson() {
        Person p = new Person();
        p.userId = String.valueOf(++lastUserId);
        users.put(p.userId, p);
        return p;
    }

    private Person person(String userId) {
        Person p = userId == null ? null : users.get(userId);
        if (p == null) {
            throw new Fail(BAD_REQUEST);
        }
        return p;
    }

    /** The user as the app's UserBean reads it; login key, balance and free time only for the user themself. */
    private JsonObject view(Person p, boolean self) {
        Calendar now = Calendar.getInstance();
        Calendar born = Calendar.getInstance();
        born.setTimeInMillis(p.birthday);
        int years = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        born.add(Calendar.YEAR, years);
        // Whole years: this year's birthday counts once it is reached.
        p.userAge = p.birthday == 0 ? 0 : born.after(now) ? years - 1 : years;
        JsonObject o = gson.toJsonTree(p).getAsJsonObject();
        if (self) {
            o.addProperty("loginKey", p.loginKey);
        } else {
            o.remove("balance");
            o.remove("freeTime");
        }
        return o;
    }

    private static JsonElement parse(String json) {
        try {
            return JsonParser.parseString(json);
        } catch (RuntimeException e) {
            throw new Fail(BAD_REQUEST);
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] photo = photo(path);
        if (photo != null) {
            exchange.sendResponseHeaders(200, photo.length);
            exchange.getResponseBody().write(photo);
            exchange.close();
            return;
        }
        String key = null;
        for (String k : endpoints.keySet()) {
            if (path.startsWith(k) && (key == null || k.length() > key.length())) {
                key = k;
            }
        }
        if (key == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        Req r = new Req();
        r.suffix = path.substring(key.length());
        readParams(exchange.getRequestURI().getRawQuery(), r.params);
        r.raw = readAll(exchange.getRequestBody());
        r.body = new String(r.raw, UTF_8);
        String type = r.type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            readParams(r.body, r.params);
        }
        BaseResponse<Object> response = answer(endpoints.get(key), r);
        boolean page = response.dataInfo instanceof Page;
        JsonObject envelope = gson.toJsonTree(response).getAsJsonObject();
        // the payment library reads the envelope's time as "timestamp"
        envelope.add("timestamp", envelope.get("timestmap"));
        byte[] reply = (page ? ((Page) response.dataInfo).html : gson.toJson(envelope)).getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", (page ? "text/html" : "application/json") + "; charset=utf-8");
        exchange.sendResponseHeaders(200, reply.length);
        exchange.getResponseBody().write(reply);
        exchange.close();
    }

    private void ipInfo(HttpExchange exchange) throws IOException {
        JsonObject data = new JsonObject();
        synchronized (this) {
            data.addProperty("ip", publicAddress != null ? publicAddress
                    : exchange.getRemoteAddress().getAddress().getHostAddress());
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.add("data", data);
        byte[] bytes = reply.toString().getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private synchronized byte[] photo(String path) {
        return photos.get(path);
    }

    private synchronized BaseResponse<Object> answer(Endpoint endpoint, Req r) {
        BaseResponse<Object> response = new BaseResponse<>();
        response.timestmap = System.currentTimeMillis();
        r.user = byKey.get(String.valueOf(r.param("token")));
        try {
            if (endpoint.needsUser && r.user == null) {
                throw new Fail(TOKEN_INVALID);
            }
            response.dataInfo = endpoint.handler.handle(r);
        } catch (Fail f) {
            response.code = f.code;
            response.dataInfo = f.data;
        }
        return response;
    }

    /** Splits on '&' and '?' (a second '?' may come from appending to a URL with common params). */
    private static void readParams(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("[&?]")) {
            int i = pair.indexOf('=');
            String name = decode(i < 0 ? pair : pair.substring(0, i));
            String value = i < 0 ? "" : decode(pair.substring(i + 1));
            String old = into.get(name);
            if (old == null || old.isEmpty()) {
                into.put(name, value);
            }
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- follows, fans, income, call history, web pages

    /** A reply served as plain HTML instead of the JSON envelope. */
    static class Page {
        final String html;

        Page(String html) {
            this.html = html;
        }
    }

    static final String[][] PAGES = {{"agreee", "Terms of Service"}, {"convention", "Community Convention"},
            {"customerservice", "Customer Service"}};

    /** Who each user follows, latest first (user_favorite adds to it). */
    private final Map<String, List<String>> follows = new HashMap<>();
    /** Calls each user has deleted from their own history. */
    private final Map<String, List<Integer>> deletedCalls = new HashMap<>();
    private final Map<String, Map<String, String>> hostApplications = new HashMap<>();

    /** The far-side user userId follows hostId (as user_favorite type 1 does). */
    public synchronized void follow(String userId, String hostId) {
        person(hostId);
        List<String> list = followsOf(person(userId).userId);
        list.remove(hostId);
        list.add(0, hostId);
    }

    /** The user's sex as set in their profile (1 male, 2 female). */
    public synchronized void setSex(String userId, int sex) {
        person(userId).sex = sex;
    }

    private List<String> followsOf(String userId) {
        List<String> list = follows.get(userId);
        if (list == null) {
            list = new ArrayList<>();
            follows.put(userId, list);
        }
        return list;
    }

    /** Page no (from 1) of the given size. */
    private static <T> List<T> page(Req r, List<T> all) {
        int no = r.intParam("no"), size = r.intParam("size");
        if (no < 1 || size < 1) {
            throw new Fail(BAD_REQUEST);
        }
        int from = Math.min(all.size(), (no - 1) * size);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    /** The users r.user follows, as the app's Follow {uid, name, pic}. */
    private Object userFavoriteRank(Req r) {
        JsonArray list = new JsonArray();
        for (String id : page(r, followsOf(r.user.userId))) {
            Person p = person(id);
            JsonObject o = new JsonObject();
            o.addProperty("uid", Long.parseLong(id));
            o.addProperty("name", p.nickName);
            o.addProperty("pic", p.headPic);
            list.add(o);
        }
        return list;
    }

    /** The users who follow r.user, most spent on calls to r.user first, as Fans {users}. */
    private Object exFansRank(Req r) {
        final Map<String, Integer> spent = new HashMap<>();
        for (Map.Entry<String, List<String>> e : follows.entrySet()) {
            if (e.getValue().contains(r.user.userId)) {
                spent.put(e.getKey(), 0);
            }
        }
        for (Call c : calls.values()) {
            if (c.host.equals(r.user.userId) && spent.containsKey(c.caller)) {
                spent.put(c.caller, spent.get(c.caller) + c.cost);
            }
        }
        List<String> fans = new ArrayList<>(spent.keySet());
        fans.sort((a, b) -> spent.get(b) - spent.get(a));
        return ranked(page(r, fans), spent);
    }

    /**
     * r.user's earnings per day (yyyyMMdd), latest day first, as IncomeBean: answered calls
     * (tbalance, onlineTime), gifts (gbalance) and photos (pbalance).
     */
    private Object exIncomeList(Req r) {
        Map<Integer, JsonObject> days = new TreeMap<>(Collections.reverseOrder());
        for (Call c : calls.values()) {
            if (c.host.equals(r.user.userId) && c.started > 0) {
                long end = c.ended > 0 ? c.ended : System.currentTimeMillis();
                JsonObject day = incomeDay(days, r.user, c.started);
                add(day, "onlineTime", (end - c.started) / 1000);
                add(day, "tbalance", c.cost);
            }
        }
        for (Earning e : earnings) {
            if (e.userId.equals(r.user.userId)) {
                add(incomeDay(days, r.user, e.time), e.key, e.amount);
            }
        }
        return page(r, new ArrayList<>(days.values()));
    }

    /** The IncomeBean of the day of time, made with nothing earned when there is none yet. */
    private static JsonObject incomeDay(Map<Integer, JsonObject> days, Person user, long time) {
        Calendar d = Calendar.getInstance();
        d.setTimeInMillis(time);
        int day = d.get(Calendar.YEAR) * 10000 + (d.get(Calendar.MONTH) + 1) * 100 + d.get(Calendar.DAY_OF_MONTH);
        JsonObject o = days.get(day);
        if (o == null) {
            o = new JsonObject();
            o.addProperty("day", day);
            o.addProperty("hostId", Long.parseLong(user.userId));
            for (String key : new String[]{"onlineTime", "tbalance", "gbalance", "pbalance"}) {
                o.addProperty(key, 0);
            }
            days.put(day, o);
        }
        return o;
    }

    private static void add(JsonObject o, String key, long amount) {
        o.addProperty(key, o.get(key).getAsLong() + amount);
    }

    /** Credits the user's income and keeps it for ex_income_list under key. */
    private void earn(Person user, String key, int amount) {
        user.income += amount;
        Earning e = new Earning();
        e.userId = user.userId;
        e.key = key;
        e.amount = amount;
        earnings.add(e);
    }

    /**
     * r.user's calls, latest first: made (type "") or, type "h", received as host; bid gives the
     * ones older than that call id, aid the ones newer; at most size.
     */
    private Object conList(Req r) {
        boolean asHost = "h".equals(r.param("type"));
        String bid = r.param("bid"), aid = r.param("aid");
        int before = bid == null || bid.isEmpty() ? Integer.MAX_VALUE : r.intParam("bid");
        int after = aid == null || aid.isEmpty() ? 0 : r.intParam("aid");
        List<Integer> deleted = deletedCalls.containsKey(r.user.userId) ? deletedCalls.get(r.user.userId)
                : new ArrayList<Integer>();
        JsonArray list = new JsonArray();
        List<Call> all = new ArrayList<>(calls.values());
        for (int i = all.size() - 1; i >= 0 && list.size() < r.intParam("size"); i--) {
            Call c = all.get(i);
            if (r.user.userId.equals(asHost ? c.host : c.caller) && c.id < before && c.id > after
                    && !deleted.contains(c.id)) {
                list.add(record(c));
            }
        }
        return list;
    }

    /** A call as the app's VideoRecordBean reads it. */
    private JsonObject record(Call c) {
        Person caller = person(c.caller), host = person(c.host);
        JsonObject o = new JsonObject();
        o.addProperty("ci", c.id);
        o.addProperty("cn", host.extra.lp);
        o.addProperty("cs", c.state);
        o.addProperty("ct", c.created);
        o.addProperty("st", c.started);
        o.addProperty("et", c.ended);
        o.addProperty("ic", c.started > 0 ? 1 : 0);
        o.addProperty("cts", c.minutes);
        o.addProperty("cb", c.cost);
        o.addProperty("ui", Long.parseLong(c.caller));
        o.addProperty("unn", caller.nickName);
        o.addProperty("uhp", caller.headPic);
        o.addProperty("hi", Long.parseLong(c.host));
        o.addProperty("hnn", host.nickName);
        o.addProperty("hhp", host.headPic);
        return o;
    }

    /** Removes a call from r.user's own history. */
    private Object conDelete(Req r) {
        Call c = callOf(r);
        List<Integer> deleted = deletedCalls.get(r.user.userId);
        if (deleted == null) {
            deleted = new ArrayList<>();
            deletedCalls.put(r.user.userId, deleted);
        }
        deleted.add(c.id);
        return null;
    }

    /**
     * static_html5_agreee, _convention, _customerservice: the page in language lg; _anchor: the
     * become-a-host form for the user of token, posting to the url parameter (host_apply).
     */
    private Object staticHtml5(Req r) {
        String lg = r.param("lg") == null || r.param("lg").isEmpty() ? "en" : r.param("lg");
        String body = null;
        if ("anchor".equals(r.suffix)) {
            r.user = byKey.get(String.valueOf(r.param("token")));
            if (r.user == null) {
                throw new Fail(TOKEN_INVALID);
            }
            body = "<h1>Become a host</h1><p>" + escape(r.user.nickName) + "</p><form method=\"post\" action=\""
                    + escape(r.param("url")) + "\"><input type=\"hidden\" name=\"token\" value=\""
                    + escape(r.user.loginKey) + "\"><textarea name=\"intro\"></textarea><input type=\"submit\"></form>";
        }
        for (String[] page : PAGES) {
            if (page[0].equals(r.suffix)) {
                body = "<h1>" + page[1] + "</h1>";
            }
        }
        if (body == null) {
            throw new Fail(BAD_REQUEST);
        }
        return new Page("<!DOCTYPE html><html lang=\"" + escape(lg) + "\"><head><meta charset=\"utf-8\"></head><body>"
                + body + "</body></html>");
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The anchor page's form: keeps r.user's application (its fields) for review. */
    private Object hostApply(Req r) {
        if (r.user.isHost == 1) {
            throw new Fail(BAD_REQUEST);
        }
        Map<String, String> form = new HashMap<>(r.params);
        form.remove("token");
        hostApplications.put(r.user.userId, form);
        return null;
    }

    // ---------------------------------------------------------------- recharge

    /** Puts a product on sale in a payment channel ("1" Google Play, "4" GPay, "5" PayPal, "paymentWall"). */
    public synchronized void addProduct(String channel, int localProductId, String sku, int money, int coins, int bonus) {
        JsonObject p = new JsonObject();
        p.addProperty("balance", coins);
        p.addProperty("currency", "USD");
        p.addProperty("localProductId", localProductId);
        p.addProperty("money", money);
        p.addProperty("paymentProductId", sku);
        p.addProperty("returnBalance", bonus);
        products.computeIfAbsent(channel, c -> new ArrayList<>()).add(p);
    }

    /** The orders made so far, in order: the Order's dataInfo with userId, type, couponCode, paid. */
    public synchronized List<JsonObject> orders() {
        List<JsonObject> copy = new ArrayList<>();
        for (JsonObject o : orders.values()) {
            copy.add(o.deepCopy());
        }
        return copy;
    }

    /** The products of each channel asked for (type). */
    private Object rechargeProductList(Req r) {
        JsonObject data = new JsonObject();
        List<JsonObject> list = products.get(r.param("type"));
        if (list != null) {
            JsonArray array = new JsonArray();
            list.forEach(array::add);
            data.add(r.param("type"), array);
        }
        return data;
    }

    /**
     * An unpaid order of a product of channel type; the first-recharge coupon gives the product's
     * bonus only while the user has no paid order of that product.
     */
    private Object rechargeCreateOrder(Req r) {
        JsonObject product = null;
        for (JsonObject p : products.getOrDefault(r.param("type"), new ArrayList<>())) {
            if (p.get("localProductId").getAsString().equals(r.param("localProductId"))) {
                product = p;
            }
        }
        if (product == null) {
            throw new Fail(BAD_REQUEST);
        }
        boolean first = "FIRST_RECHARGE".equals(r.param("couponCode"));
        for (JsonObject o : orders.values()) {
            first &= !(o.get("paid").getAsBoolean() && o.get("userId").getAsString().equals(r.user.userId)
                    && o.get("localProductId").equals(product.get("localProductId")));
        }
        JsonObject o = product.deepCopy();
        o.addProperty("orderId", ++lastOrderId);
        o.addProperty("rechargeSerialId", "RS" + UUID.randomUUID());
        o.addProperty("returnBalance", first ? product.get("returnBalance").getAsInt() : 0);
        o.addProperty("userId", r.user.userId);
        o.addProperty("type", r.param("type"));
        o.addProperty("couponCode", r.param("couponCode"));
        o.addProperty("paid", false);
        orders.put(o.get("rechargeSerialId").getAsString(), o);
        return o;
    }

    /**
     * Credits the order of recharge_serial_id once, for a purchase of its product whose token was
     * not used before. This stand-in holds no Google key: the signature is not checked here.
     */
    private Object rechargeGoogleIab(Req r) {
        JsonObject o = orders.get(String.valueOf(r.param("recharge_serial_id")));
        JsonElement data = parse(String.valueOf(r.param("purchase_data")));
        JsonObject purchase = data.isJsonObject() ? data.getAsJsonObject() : new JsonObject();
        if (o == null || !"1".equals(o.get("type").getAsString()) || !purchase.has("purchaseToken") || !purchase.has("orderId")
                || !o.get("paymentProductId").equals(purchase.get("productId"))) {
            throw new Fail(BAD_REQUEST);
        }
        for (JsonObject other : orders.values()) {
            if (other.get("paid").getAsBoolean() && (other == o || purchase.get("purchaseToken").equals(other.get("purchaseToken")))) {
                throw new Fail(PURCHASE_REPEAT);
            }
        }
        o.addProperty("paid", true);
        o.add("purchaseToken", purchase.get("purchaseToken"));
        Person p = person(o.get("userId").getAsString());
        p.balance += o.get("balance").getAsInt() + o.get("returnBalance").getAsInt();
        JsonObject current = new JsonObject();
        current.addProperty("userId", p.userId);
        current.addProperty("balance", p.balance);
        current.addProperty("returnBalance", 0);
        JsonObject reply = new JsonObject();
        reply.addProperty("purchaseId", purchase.get("orderId").getAsString());
        reply.add("current", current);
        return reply;
    }

    // ---------------------------------------------------------------- keep-alive, analytics and logs

    private Object userKeepAlive(Req r) {
        r.user.lastAlive = System.currentTimeMillis();
        return null;
    }

    /** Only the ck of the host's open check counts; it is used up. */
    private Object hostCheckAlive(Req r) {
        if (r.user.aliveCheck == null || !r.user.aliveCheck.equals(r.param("ck"))) {
            throw new Fail(BAD_REQUEST);
        }
        r.user.aliveCheck = null;
        r.user.lastAlive = System.currentTimeMillis();
        return null;
    }

    private Object appBatchRecord(Req r) {
        JsonElement data = parse(r.param("data"));
        if (!data.isJsonArray()) {
            throw new Fail(BAD_REQUEST);
        }
        JsonObject record = new JsonObject();
        record.addProperty("userId", r.user == null ? null : r.user.userId);
        record.add("data", data);
        for (String key : new String[]{"country", "dev", "osName", "language", "osVersion"}) {
            record.addProperty(key, r.param(key));
        }
        records.add(record);
        return null;
    }

    /** Whether the app should upload its media log (dataInfo true or false). */
    private Object userUpVlog(Req r) {
        boolean wanted = r.user.videoLogWanted;
        r.user.videoLogWanted = false;
        return wanted;
    }

    // ---------------------------------------------------------------- calls from the far side, gifts, in-call messages

    // A gift sent in a call costs its price from the sender's balance, is credited to the
    // receiver's income and is told to the receiver as command 100005; an in-call text is command
    // 110001. The far side acts through dial (with an sdk type), giveGift and sayInCall.

    /** The far-side user callerId dials hostId with the media engine (sdk type) sdt; returns the call id. */
    public synchronized int dial(String callerId, String hostId, String sdt) {
        return create(callerId, hostId, sdt).id;
    }

    /** The id of the user's latest call, 0 when none. */
    public synchronized int lastCallOf(String userId) {
        int id = 0;
        for (Call c : calls.values()) {
            if (userId.equals(c.caller) || userId.equals(c.host)) {
                id = c.id;
            }
        }
        return id;
    }

    /** dialing, talking, cancelled, refused or ended. */
    public synchronized String stateOf(int callId) {
        return new String[]{"dialing", "talking", "cancelled", "refused", "ended"}[call(callId).state];
    }

    /** A gift of the catalogue gift_query answers; returns its id. */
    public synchronized int seedGift(String giftPic, String giftRes, int giftPrice) {
        Gift g = new Gift();
        g.giftId = gifts.size() + 1;
        g.giftPic = giftPic;
        g.giftRes = giftRes;
        g.giftPrice = giftPrice;
        gifts.put(g.giftId, g);
        return g.giftId;
    }

    /** The far-side party fromId of the call sends one gift to the other party. */
    public synchronized void giveGift(int callId, String fromId, int giftId) {
        Call c = call(callId);
        sendGift(c, fromId, fromId.equals(c.caller) ? c.host : c.caller, gifts.get(giftId), 1);
    }

    /** The far-side party fromId of the call sends an in-call text (command 110001) to the other party. */
    public synchronized void sayInCall(int callId, String fromId, String text) {
        Call c = call(callId);
        expect(c, c.state == TALKING && (fromId.equals(c.caller) || fromId.equals(c.host)));
        JsonObject data = command(c);
        data.addProperty("msg", text);
        send(fromId.equals(c.caller) ? c.host : c.caller, fromId, CMD_TEXT, data);
    }

    /** Lets minutes of a talking call pass; the app's next con_keep or con_stop charges them. */
    public synchronized void passMinutes(int callId, int minutes) {
        call(callId).started -= minutes * 60000L;
    }

    private Object giftQuery(Req r) {
        return new ArrayList<>(gifts.values());
    }

    private Object giftSend(Req r) {
        Gift g = gifts.get(r.intParam("gid"));
        int num = r.intParam("num");
        if (g == null || num < 1) {
            throw new Fail(BAD_REQUEST);
        }
        return sendGift(call(r.intParam("cvid")), r.user.userId, r.param("tid"), g, num);
    }

    /** Takes the gifts' price from the sender, credits the receiver and tells it (command 100005). */
    private JsonObject sendGift(Call c, String from, String to, Gift g, int num) {
        expect(c, c.state == TALKING && (from.equals(c.caller) && to.equals(c.host) || from.equals(c.host) && to.equals(c.caller)));
        Person sender = person(from);
        Person receiver = person(to);
        int cost = g.giftPrice * num;
        if (sender.balance < cost) {
            throw new Fail(INSUFFICIENT_BALANCE, sender.balance);
        }
        sender.balance -= cost;
        earn(receiver, "gbalance", cost);
        long now = System.currentTimeMillis();
        JsonObject received = command(c);
        received.addProperty("gid", g.giftId);
        received.addProperty("nn", sender.nickName);
        received.addProperty("tonn", receiver.nickName);
        received.addProperty("gnum", num);
        received.addProperty("upic", g.giftPic);
        received.addProperty("gurl", g.giftRes);
        received.addProperty("time", now);
        send(to, from, CMD_GIFT, received);
        JsonObject sent = gson.toJsonTree(g).getAsJsonObject();
        sent.addProperty("sbe", cost);
        sent.addProperty("cbe", sender.balance);
        sent.addProperty("time", now);
        return sent;
    }

    // ---------------------------------------------------------------- chat messages

    /** The far-side user from sends a chat text to the user to, relayed as valuable_send_text relays it. */
    public synchronized void sendText(String from, String to, String text) {
        relay(person(from), Collections.singletonList(person(to).userId), TextMessage.obtain(text));
    }

    /** JSON {target:[uid] or [] (a host's mass message), content}: the text goes to each target's IM inbox. */
    private Object valuableSendText(Req r) {
        JsonObject body = parse(r.body).getAsJsonObject();
        JsonElement content = body.get("content");
        if (content == null || !content.isJsonPrimitive() || content.getAsString().isEmpty()) {
            throw new Fail(BAD_REQUEST);
        }
        relay(r.user, targets(r.user, body), TextMessage.obtain(content.getAsString()));
        return null;
    }

    /**
     * JSON {target, content:{s, o, p}, mid}: keeps the photo and relays it as PhotoMessage {data:{s, o, p, rid,
     * mid}}; a priced photo goes out without its original (o) until bought. Answers the resource id.
     */
    private Object valuableSendPhoto(Req r) {
        JsonObject body = parse(r.body).getAsJsonObject();
        List<String> to = targets(r.user, body);
        String crop, origin;
        int price, mid;
        try {
            JsonObject content = body.getAsJsonObject("content");
            crop = content.get("s").getAsString();
            origin = content.get("o").getAsString();
            price = content.get("p").getAsInt();
            mid = body.get("mid").getAsInt();
        } catch (RuntimeException e) {
            throw new Fail(BAD_REQUEST);
        }
        if (crop.isEmpty() || origin.isEmpty() || price < 0) {
            throw new Fail(BAD_REQUEST);
        }
        Photo photo = newPhoto(r.user, crop, origin, price);
        photo.mid = mid;
        JsonObject data = photoJson(photo, photo.p == 0);
        data.addProperty("mid", photo.mid);
        relay(r.user, to, PhotoMessage.obtain(wrap(data)));
        return photo.rid;
    }

    private static JsonObject photoJson(Photo photo, boolean withOrigin) {
        JsonObject data = new JsonObject();
        data.addProperty("rid", photo.rid);
        data.addProperty("s", photo.s);
        if (withOrigin) {
            data.addProperty("o", photo.o);
        }
        data.addProperty("p", photo.p);
        return data;
    }

    private static String wrap(JsonObject data) {
        JsonObject wire = new JsonObject();
        wire.add("data", data);
        return wire.toString();
    }

    /** The users of the target array; an empty one is a host's mass message, to every user who is not a host. */
    private List<String> targets(Person from, JsonObject body) {
        JsonElement target = body.get("target");
        if (target == null || !target.isJsonArray()) {
            throw new Fail(BAD_REQUEST);
        }
        List<String> to = new ArrayList<>();
        for (JsonElement id : target.getAsJsonArray()) {
            to.add(person(id.getAsString()).userId);
        }
        if (to.isEmpty()) {
            if (from.isHost != 1) {
                throw new Fail(BAD_REQUEST);
            }
            for (Person p : users.values()) {
                if (p.isHost != 1) {
                    to.add(p.userId);
                }
            }
        }
        return to;
    }

    /** Delivers the content to each user's IM inbox as a PRIVATE message from the sender. */
    private static void relay(Person from, List<String> to, MessageContent content) {
        for (String userId : to) {
            RongIMClient.deliverReceivedMessage(userId, from.userId, Conversation.ConversationType.PRIVATE, null,
                    content);
        }
    }
}
