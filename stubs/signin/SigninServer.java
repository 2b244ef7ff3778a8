/*
 * Stand-in for the sign-in service, which cannot be had here: the Hessian IUserAuthHandler that
 * ApiEndpoints.URL names (http://203.0.113.20:1884/ClientOP/userAuth) and the agreement page
 * /ClientOP/protocol.html beside it. Hessian's HessianSkeleton on the JDK's com.sun.net.httpserver at
 * 127.0.0.1:1884, answering each method that ApiEndpoints names with a JSON string {"code", "msg", ...}
 * (code 0 = success) from an in-memory user list. Phones, codes and passwords arrive encrypted as
 * CryptoUtils does it (AES, key from the SHA-256 of the user key, hex), with the key from the
 * environment variable ENCRYPTLIB_USER_KEY, as the EncryptLib stand-in gives it to the app.
 * Each login and SMS login issues the phone a new key (encry_password in the reply); a login that
 * sends the phone in plain text is the SDK's stored-key login, and its password must be that key.
 * Verify codes are printed when issued. SMS login: the app sends its order string by SMS to
 * 1060000000; whoever sees that SMS (a test reading Robolectric's ShadowSmsManager) hands it over
 * with smsReceived(phone, text), and a later smsLogin with that order string logs that phone in.
 * Run it from the project root with target/classes and the Hessian and Jackson jars on the class path:
 * java -cp target/classes:target/test-classes:<jars> signin.SigninServer
 */
package signin;

import com.brinofen.op.ws.auth.IUserAuthHandler;
import com.caucho.hessian.server.HessianSkeleton;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.codehaus.jackson.map.ObjectMapper;

public class SigninServer implements IUserAuthHandler {
    private static final String KEY = "stubs.signin.server";
    private static final String SERVICE_PATH = "/ClientOP/userAuth";
    private static final String PROTOCOL_PATH = "/ClientOP/protocol.html";

    /** phone -> password ("" for a phone that only ever logged in by SMS). */
    private final Map<String, String> users = new ConcurrentHashMap<>();
    /** phone -> the key issued at its last login. */
    private final Map<String, String> keys = new ConcurrentHashMap<>();
    /** phone -> the last verify code issued to it. */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    /** SMS text (the app's order string) -> the phone that sent it. */
    private final Map<String, String> smsOrders = new ConcurrentHashMap<>();
    private final Map<String, Boolean> visitors = new ConcurrentHashMap<>();
    private final AtomicInteger visitorCount = new AtomicInteger();
    private final Random random = new Random();
    private final ObjectMapper mapper = new ObjectMapper();
    private final String userKey;
    private final HttpServer server;
    private final ExecutorService executor;

    private SigninServer() throws IOException {
        String key = System.getenv("ENCRYPTLIB_USER_KEY");
        userKey = key != null ? key : "";
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 1884), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "signin");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        HessianSkeleton skeleton = new HessianSkeleton(this, IUserAuthHandler.class);
        server.createContext(SERVICE_PATH, exchange -> {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                skeleton.invoke(exchange.getRequestBody(), out);
            } catch (Exception e) {
                e.printStackTrace();
                reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                return;
            }
            reply(exchange, 200, "x-application/hessian", out.toByteArray());
        });
        server.createContext(PROTOCOL_PATH, exchange -> reply(exchange, 200, "text/html; charset=utf-8",
                ("<html><head><title>使用协议</title></head><body><h3>使用协议</h3>"
                        + "<p>本页由登录服务的替身提供。</p></body></html>").getBytes(StandardCharsets.UTF_8)));
    }

    public static SigninServer start() {
        Object old = System.getProperties().get(KEY);
        if (old instanceof HttpServer) {
            ((HttpServer) old).stop(0);
        }
        try {
            SigninServer signin = new SigninServer();
            signin.server.start();
            System.getProperties().put(KEY, signin.server);
            return signin;
        } catch (IOException e) {
            throw new IllegalStateException("sign-in stand-in cannot start", e);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        System.getProperties().remove(KEY, server);
    }

    /** The last verify code issued to the phone, or null. */
    public String verifyCode(String phone) {
        return codes.get(phone);
    }

    /** Hands over an SMS that the phone sent to the service's number. */
    public void smsReceived(String phone, String text) {
        smsOrders.put(text, phone);
    }

    public static void main(String[] args) {
        start();
        System.out.println("sign-in stand-in on http://127.0.0.1:1884" + SERVICE_PATH);
    }

    @Override
    public String execute(String method, Map<String, String> map) {
        @SuppressWarnings({"rawtypes", "unchecked"})
        Map<String, Object> params = (Map) map;
        try {
            switch (method) {
                case "syncTime":
                    return answer(0, "ok", "currentTimeMillis", System.currentTimeMillis());
                case "autoLogin":
                    return answer(1, "无法识别本机号码，请用手机号登录");
                case "login":
                    return login(params);
                case "smsLogin":
                    return smsLogin(params);
                case "anonymousLogin":
                    return anonymousLogin(params);
                case "getVerifyCode":
                    return getVerifyCode(params);
                case "resetPassword":
                    return checkCode(text(params, "mobile_num"), text(params, "verify_code"))
                            ? answer(0, "验证码正确") : answer(6, "验证码错误");
                case "register":
                    return register(params);
                case "bindPhone":
                    return bindPhone(params);
                case "changePassword":
                    return changePassword(params);
                default:
                    return answer(9, "未知的方法：" + method);
            }
        } catch (IllegalArgumentException e) {
            return answer(7, "参数错误");
        }
    }

    private String login(Map<String, Object> params) {
        String phone = text(params, "mobile_num");
        boolean byKey = phone != null && phone.matches("1\\d{10}");
        String password = byKey ? text(params, "password") : decrypt(params, "password");
        if (!byKey) {
            phone = decrypt(params, "mobile_num");
        }
        String stored = phone == null ? null : byKey ? keys.get(phone) : users.get(phone);
        if (stored == null || stored.isEmpty() || !stored.equals(password)) {
            return answer(2, "手机号或密码错误");
        }
        return loggedIn(phone);
    }

    private String loggedIn(String phone) {
        String key = String.format("%016x", random.nextLong());
        keys.put(phone, key);
        return answer(0, "登录成功", "mobile_num", phone, "encry_password", key);
    }

    private String smsLogin(Map<String, Object> params) {
        String order = text(params, "order");
        String phone = order != null ? smsOrders.remove(order) : null;
        if (phone == null) {
            return answer(3, "还没有收到您的短信，请稍后再试");
        }
        users.putIfAbsent(phone, "");
        return loggedIn(phone);
    }

    private String anonymousLogin(Map<String, Object> params) {
        String id = text(params, "anonymous_id");
        if (id == null || !visitors.containsKey(id)) {
            id = "visitor" + visitorCount.incrementAndGet();
            visitors.put(id, Boolean.TRUE);
        }
        return answer(0, "游客登录成功", "anonymous_id", id);
    }

    private String getVerifyCode(Map<String, Object> params) {
        String phone = decrypt(params, "mobile_num");
        int type = params.get("type") instanceof Number ? ((Number) params.get("type")).intValue() : 0;
        if (phone == null || !phone.matches("1\\d{10}")) {
            return answer(7, "手机号码不正确");
        }
        if (type == 2 && hasPassword(phone)) {
            return answer(4, "该手机号已注册");
        }
        if (type == 3 && !users.containsKey(phone)) {
            return answer(5, "该手机号未注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("sign-in stand-in: verify code " + code + " for " + phone);
        return answer(0, "验证码已发送");
    }

    private String register(Map<String, Object> params) {
        String phone = decrypt(params, "mobile_num");
        String password = decrypt(params, "password");
        if (!checkCode(phone, decrypt(params, "verify_code"))) {
            return answer(6, "验证码错误");
        }
        if (hasPassword(phone)) {
            return answer(4, "该手机号已注册");
        }
        users.put(phone, password);
        return answer(0, "注册成功");
    }

    /** Binds the phone to the password given with a valid verify code (sets it anew for a known phone). */
    private String bindPhone(Map<String, Object> params) {
        String phone = decrypt(params, "mobile_num");
        String password = text(params, "password");
        if (!checkCode(phone, decrypt(params, "verify_code"))) {
            return answer(6, "验证码错误");
        }
        if (password == null || password.length() < 6) {
            return answer(7, "密码不能少于6位");
        }
        users.put(phone, password);
        return answer(0, "密码设置成功");
    }

    private String changePassword(Map<String, Object> params) {
        String phone = decrypt(params, "mobile_num");
        String oldPassword = decrypt(params, "old_password");
        String newPassword = decrypt(params, "new_password");
        String stored = users.get(phone);
        if (stored == null || stored.isEmpty() || !stored.equals(oldPassword)) {
            return answer(2, "原密码错误");
        }
        if (newPassword == null || newPassword.length() < 6) {
            return answer(7, "密码不能少于6位");
        }
        users.put(phone, newPassword);
        return answer(0, "密码修改成功");
    }

    private boolean hasPassword(String phone) {
        String stored = users.get(phone);
        return stored != null && !stored.isEmpty();
    }

    private boolean checkCode(String phone, String code) {
        return phone != null && code != null && code.equals(codes.get(phone));
    }

    private static String text(Map<String, Object> params, String name) {
        Object value = params.get(name);
        return value != null ? value.toString() : null;
    }

    /** The value decrypted with the user key (CryptoUtils' cipher); IllegalArgumentException when it is not. */
    private String decrypt(Map<String, Object> params, String name) {
        String hex = text(params, name);
        if (hex == null) {
            return null;
        }
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(userKey.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(hash, 16), "AES"));
            byte[] data = new byte[hex.length() / 2];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException(name + " is not encrypted with the user key", e);
        }
    }

    private String answer(int code, String msg, Object... fields) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("code", code);
        json.put("msg", msg);
        for (int i = 0; i + 1 < fields.length; i += 2) {
            json.put((String) fields[i], fields[i + 1]);
        }
        try {
            return mapper.writeValueAsString(json);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
