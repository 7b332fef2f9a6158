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
 * public methods: seedUser, seedHost, makeHost, setBalance, dial, answerCall, refuseCall,
 * cancelCall, hangUp, checkHostAlive. Refused actions throw Fail with the code an endpoint would
 * answer.
 *
 * Codes besides 0 and 99 are this stand-in's own, in the app's ranges: 1000001 bad request,
 * 2000002 profile not completed (user_self), 2000013 nickname taken, 4000001 host unavailable,
 * 4000002 no such call or not in a state for this, 4000005 insufficient balance (dataInfo =
 * balance). Calls cost the host's price (extra.lp) per started minute, the caller's first minute
 * comes from freeTime when there is any; charges are made when a call is answered and on each
 * con_keep or con_stop, an unpaid minute ends the call (hang-up type 0).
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class LollyServer {

    public static final int OK = 0;
    public static final int TOKEN_INVALID = 99;
    public static final int BAD_REQUEST = 1000001;
    public static final int PROFILE_INCOMPLETE = 2000002;
    public static final int NICKNAME_TAKEN = 2000013;
    public static final int HOST_UNAVAILABLE = 4000001;
    public static final int NO_CALL = 4000002;
    public static final int INSUFFICIENT_BALANCE = 4000005;

    // command ids (CommandMessage name), see SignalingChannel, KeepAliveService, FSSignalingClient
    static final int CMD_HANGUP = 100001, CMD_ANSWER = 100002, CMD_REJECT = 100003, CMD_CANCEL = 100006,
            CMD_CLIENT = 100007, CMD_CHECK_ALIVE = 200002, CMD_INCOME = 300001, CMD_EXPENSE = 300002;
    static final String SYSTEM_ID = "0";
    static final String[] CALL_KEYS = {"con_create", "con_cancel", "con_accept", "con_refuse", "con_stop",
            "con_keep", "con_msg_receipt"};
    static final List<String> EDITABLE = Arrays.asList("nickName", "birthday", "sex", "headPic", "posterPic",
            "language", "gisX", "gisY", "country", "userDesc", "localShield", "appLanguage");
    static final String MEDIA_CONFIG = "{version:'1',data:{PIConfig:{groupId:'lolly',ndSelect:26,rsPort:80,"
            + "pisPort:81,applog:84},video:{minBrPercent:50,maxBrPercent:120,minFps:10,maxDelayThreshold:3000,"
            + "timeout:20000,width:640,height:360,fps:20,bitrate:500}}}";
    static final int DIALING = 0, TALKING = 1, CANCELLED = 2, REFUSED = 3, ENDED = 4;
    static final Charset UTF_8 = Charset.forName("UTF-8");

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
        String suffix;
        String body = "";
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
        transient boolean inited;
        transient int income;
        transient long lastAlive;
    }

    static class Extra {
        int lp, pop, ot;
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
    private final Map<Integer, Call> calls = new LinkedHashMap<>();
    private final Map<String, String> pendingMessages = new HashMap<>();
    private final List<JsonObject> records = new ArrayList<>();
    private final JsonObject mediaConfig = JsonParser.parseString(MEDIA_CONFIG).getAsJsonObject();
    private int lastUserId = 100000, lastCallId, lastMessageId;

    public LollyServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        on("global/nav", false, this::nav);
        on("login_third", false, this::loginThird);
        on("user_self", true, this::userSelf);
        on("user_init", true, this::userInit);
        on("user_update", true, this::userUpdate);
        on("user_chat_token", true, r -> RongIMClient.tokenOf(r.user.userId));
        on("user_keep_alive", true, this::keepAlive);
        on("host_check_alive", true, this::hostCheckAlive);
        on("static_config", false, this::staticConfig);
        on("app_batch_record", false, this::batchRecord);
        on("con_create", true, r -> create(r.user.userId, r.param("hid"), r.param("sdt")).id);
        on("con_cancel", true, r -> cancel(callOf(r), r.user.userId));
        on("con_accept", true, r -> accept(callOf(r), r.user.userId));
        on("con_refuse", true, r -> refuse(callOf(r), r.user.userId));
        on("con_stop", true, r -> stop(callOf(r), r.user.userId));
        on("con_keep", true, this::keep);
        on("con_msg_receipt", true, this::receipt);
        on("con_client_cmd", true, this::clientCmd);
        on("valuable_send_text", true, this::valuableSendText);
        on("valuable_send_photo", true, this::valuableSendPhoto);
        on("photo_upload", true, this::photoUpload);
        on("photo_buy", true, this::photoBuy);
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

    // ---------------------------------------------------------------- far side

    /** A user with a completed profile. */
    public synchronized String seedUser(String nickName, int balance) {
        Person p = newPerson();
        p.nickName = nickName;
        p.balance = balance;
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
    }

    /** Lets the user sign in with a third-party token (login_third's register_type and third_data). */
    public synchronized void linkThird(String userId, String registerType, String thirdData) {
        Person p = person(userId);
        p.thirdId = registerType + ":" + thirdData;
        byThird.put(p.thirdId, p);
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

    public synchronized List<JsonObject> records() {
        return new ArrayList<>(records);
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
        byKey.remove(p.loginKey);
        p.loginKey = UUID.randomUUID().toString();
        byKey.put(p.loginKey, p);
        return view(p, true);
    }

    private Object userSelf(Req r) {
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

    private Object keepAlive(Req r) {
        r.user.lastAlive = System.currentTimeMillis();
        return null;
    }

    private Object hostCheckAlive(Req r) {
        if (r.user.aliveCheck == null || !r.user.aliveCheck.equals(r.param("ck"))) {
            throw new Fail(BAD_REQUEST);
        }
        r.user.aliveCheck = null;
        r.user.lastAlive = System.currentTimeMillis();
        return null;
    }

    /** The media config, left out when the app already holds its version. */
    private Object staticConfig(Req r) {
        JsonObject data = new JsonObject();
        if (!mediaConfig.get("version").getAsString().equals(r.param("app_media_config"))) {
            data.add("app_media_config", mediaConfig);
        }
        return data;
    }

    private Object batchRecord(Req r) {
        JsonObject record = new JsonObject();
        record.addProperty("userId", r.user == null ? null : r.user.userId);
        record.add("data", parse(r.param("data")).getAsJsonArray());
        for (String key : new String[]{"country", "dev", "osName", "language", "osVersion"}) {
            record.addProperty(key, r.param(key));
        }
        records.add(record);
        return null;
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
            int price = host.extra.lp;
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
        Calendar born = Calendar.getInstance();
        born.setTimeInMillis(p.birthday);
        p.userAge = p.birthday == 0 ? 0 : Calendar.getInstance().get(Calendar.YEAR) - born.get(Calendar.YEAR);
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
        r.body = new String(readAll(exchange.getRequestBody()), UTF_8);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            readParams(r.body, r.params);
        }
        byte[] reply = gson.toJson(answer(endpoints.get(key), r)).getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, reply.length);
        exchange.getResponseBody().write(reply);
        exchange.close();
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

    // ---------------------------------------------------------------- chat messages

    /** Codes PurchaseService names: no such photo, bought already, balance too low (dataInfo = balance). */
    public static final int PHOTO_UNKNOWN = 5000002, PHOTO_BOUGHT = 5000003, PHOTO_FUNDS = 5000004;

    /** A photo sent in chat (valuable_send_photo); rid is its resource id, mid the sender's local message id. */
    static class ChatPhoto {
        int rid, price, mid;
        String owner, crop, origin;
        final List<String> buyers = new ArrayList<>();
    }

    private final Map<Integer, ChatPhoto> chatPhotos = new HashMap<>();
    private int lastPhotoId, lastUploadId;

    public synchronized int balanceOf(String userId) {
        return person(userId).balance;
    }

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
        ChatPhoto photo = new ChatPhoto();
        try {
            JsonObject content = body.getAsJsonObject("content");
            photo.crop = content.get("s").getAsString();
            photo.origin = content.get("o").getAsString();
            photo.price = content.get("p").getAsInt();
            photo.mid = body.get("mid").getAsInt();
        } catch (RuntimeException e) {
            throw new Fail(BAD_REQUEST);
        }
        if (photo.crop.isEmpty() || photo.origin.isEmpty() || photo.price < 0) {
            throw new Fail(BAD_REQUEST);
        }
        photo.rid = ++lastPhotoId;
        photo.owner = r.user.userId;
        chatPhotos.put(photo.rid, photo);
        JsonObject data = photoJson(photo, photo.price == 0);
        data.addProperty("mid", photo.mid);
        relay(r.user, to, PhotoMessage.obtain(wrap(data)));
        return photo.rid;
    }

    /** Multipart pic=<file>; answers the stored picture's path. */
    private Object photoUpload(Req r) {
        if (!r.body.contains("name=\"pic\"")) {
            throw new Fail(BAD_REQUEST);
        }
        return "pic/" + r.user.userId + "/" + (++lastUploadId) + ".jpg";
    }

    /**
     * rid, mid: charges the price to the buyer (refused when the balance is lower), credits the owner and tells
     * the owner by PurchaseMessage {data:{s, o, p, rid, mid, ic:1}}; answers Photo {rid, s, o, p, ic}.
     */
    private Object photoBuy(Req r) {
        ChatPhoto photo = chatPhotos.get(r.intParam("rid"));
        if (photo == null) {
            throw new Fail(PHOTO_UNKNOWN);
        }
        if (photo.owner.equals(r.user.userId) || photo.buyers.contains(r.user.userId)) {
            throw new Fail(PHOTO_BOUGHT);
        }
        if (r.user.balance < photo.price) {
            throw new Fail(PHOTO_FUNDS, r.user.balance);
        }
        r.user.balance -= photo.price;
        person(photo.owner).income += photo.price;
        photo.buyers.add(r.user.userId);
        JsonObject data = photoJson(photo, true);
        data.addProperty("mid", photo.mid);
        data.addProperty("ic", 1);
        relay(r.user, Collections.singletonList(photo.owner), PurchaseMessage.obtain(wrap(data)));
        data.remove("mid");
        return data;
    }

    private static JsonObject photoJson(ChatPhoto photo, boolean withOrigin) {
        JsonObject data = new JsonObject();
        data.addProperty("rid", photo.rid);
        data.addProperty("s", photo.crop);
        if (withOrigin) {
            data.addProperty("o", photo.origin);
        }
        data.addProperty("p", photo.price);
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
