package server.platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the platform server (sign-in and billing) on 127.0.0.1. It speaks the SDK's wire
 * format: a request is a 64-byte header (session id, encrypt type, act id, checksum offset and
 * characters, app id) and a raw, gzip or AES body; a reply is Base64 of a 32-byte header (type,
 * status, checksum offset and characters) and an AES body. It holds its own RSA key pair and
 * answers SDK init (act 1) with a session id and the client's key, and an unknown access token with
 * header status 18; every other act goes to the
 * handler registered for it (register, or a class named in MODULES with a static
 * install(PlatformServer)). Payments stay unpaid unless a test's own call sets them.
 */
public class PlatformServer {

	/** A decoded request. */
	public static class Request {
		public int act;
		public int appId;
		public Session session;
		public JSONObject body;
	}

	/** One client session. data is free for handlers. */
	public static class Session {
		public final String id;
		public final byte[] key;
		public final Map<String, Object> data = new ConcurrentHashMap<String, Object>();

		Session(String id, byte[] key) {
			this.id = id;
			this.key = key;
		}
	}

	/** Thrown by a handler to answer with a header status instead of a body. */
	public static class HeaderStatus extends RuntimeException {
		final int status;

		public HeaderStatus(int status) {
			this.status = status;
		}
	}

	public interface Handler {
		/** Returns the reply JSON (with its ResultCode). */
		JSONObject handle(PlatformServer server, Request request) throws Exception;
	}

	/** Header statuses. */
	public static final int STATUS_OK = 0;
	public static final int STATUS_BAD_REQUEST = 1;
	public static final int STATUS_SESSION_INVALID = 2;
	public static final int STATUS_TOKEN_INVALID = 18;

	/** Handler classes of other parts, installed when present. */
	static final String[] MODULES = { "server.platform.AccountActs", "server.platform.PayActs" };

	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private final HttpServer http;
	private final KeyPair keyPair;
	private final Map<Integer, Handler> handlers = new ConcurrentHashMap<Integer, Handler>();
	private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
	/** Per act, how many requests came. */
	public final Map<Integer, Integer> requestCounts = new ConcurrentHashMap<Integer, Integer>();
	/** Free state for handlers (accounts, orders, tokens). */
	public final Map<String, Object> state = new ConcurrentHashMap<String, Object>();

	public int appId = Integer.getInteger("bdp.appid", 1001);
	public String appKey = System.getProperty("bdp.appkey", "zmxy-app-key");
	/** Offset of the server clock from this machine's, in milliseconds. */
	public long clockOffset;
	public String basicConfigVer = "1";
	public JSONObject configItems = new JSONObject();
	public JSONArray announcements = new JSONArray();
	/**
	 * Switches the SDK-init reply also carries (GuideUserToBaidu, the login pages' LoginTypes, ...);
	 * an SdkConfig here (sdk_RealNameAuth, sdk_bindPhoneFlag) gets the reply's sdk_baidu added.
	 */
	public JSONObject initSettings = new JSONObject();

	private PlatformServer(int port) throws Exception {
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(1024);
		keyPair = gen.generateKeyPair();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		// Each request on its own thread; answer() still takes them one at a time (a held reply waits on this).
		http.setExecutor(r -> {
			Thread t = new Thread(r);
			t.setDaemon(true);
			t.start();
		});
		installCore();
		for (String name : MODULES) {
			try {
				Class.forName(name).getMethod("install", PlatformServer.class).invoke(null, this);
			} catch (ClassNotFoundException e) {
				// that part is not built
			}
		}
	}

	/** Starts on the port (0 = any free one). */
	public static PlatformServer start(int port) throws Exception {
		PlatformServer server = new PlatformServer(port);
		server.http.start();
		return server;
	}

	public void stop() {
		http.stop(0);
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public String publicKey() {
		return Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
	}

	public void register(int act, Handler handler) {
		handlers.put(act, handler);
	}

	/** Forgets every session: the next request is told its session is invalid. */
	public void invalidateSessions() {
		sessions.clear();
	}

	public String serverTime() {
		return new SimpleDateFormat(TIME_FORMAT).format(new Date(System.currentTimeMillis() + clockOffset));
	}

	public static JSONObject result(int code, String text) throws Exception {
		return new JSONObject().put("ResultCode", String.valueOf(code)).put("Result", text);
	}

	private void installCore() {
		register(4, (s, r) -> {
			String token = r.body.optString("AccessToken");
			if (!token.isEmpty() && !s.state.containsKey("token:" + token)) {
				throw new HeaderStatus(STATUS_TOKEN_INVALID);
			}
			return result(0, "ok");
		});
		register(5, (s, r) -> {
			s.state.remove("token:" + r.body.optString("AccessToken"));
			return result(0, "ok");
		});
		register(6, (s, r) -> result(0, "ok").put("ConfigItems", s.configItems));
		register(9, (s, r) -> result(0, "ok").put("AnnounceList", s.announcements));
	}

	private void serve(HttpExchange ex) {
		try {
			byte[] reply;
			try {
				reply = answer(readAll(ex.getRequestBody()));
			} catch (Exception e) {
				reply = header(STATUS_BAD_REQUEST, 0, new byte[0]);
			}
			byte[] out = Base64.getEncoder().encode(reply);
			ex.sendResponseHeaders(200, out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		} catch (Exception e) {
			ex.close();
		}
	}

	/** The reply (before Base64) to a request packet. */
	synchronized byte[] answer(byte[] packet) throws Exception {
		if (packet.length < 64) {
			return header(STATUS_BAD_REQUEST, 0, new byte[0]);
		}
		ByteBuffer h = ByteBuffer.wrap(packet);
		String sessionId = new String(packet, 0, 32, StandardCharsets.US_ASCII);
		int type = packet[34];
		Request req = new Request();
		req.act = h.getShort(35);
		req.appId = h.getInt(42);
		requestCounts.merge(req.act, 1, Integer::sum);
		byte[] payload = new byte[packet.length - 64];
		System.arraycopy(packet, 64, payload, 0, payload.length);
		if (payload.length > 0) {
			int off = packet[37];
			String sum = hex(payload).substring(off, off + 4);
			if (!sum.equalsIgnoreCase(new String(packet, 38, 4, StandardCharsets.US_ASCII))) {
				return header(STATUS_BAD_REQUEST, 0, new byte[0]);
			}
		}
		if (req.act == 1) {
			req.body = new JSONObject(new String(payload, StandardCharsets.UTF_8));
			return init(req);
		}
		req.session = sessions.get(sessionId);
		if (req.session == null) {
			return header(STATUS_SESSION_INVALID, 0, new byte[0]);
		}
		byte[] json = type == 4 ? aes(Cipher.DECRYPT_MODE, req.session.key, payload)
				: type == 1 ? gunzip(payload) : payload;
		req.body = json.length == 0 ? new JSONObject() : new JSONObject(new String(json, StandardCharsets.UTF_8));
		Handler handler = handlers.get(req.act);
		JSONObject out;
		try {
			out = handler == null ? result(1, "unknown act " + req.act) : handler.handle(this, req);
		} catch (HeaderStatus e) {
			return header(e.status, 0, new byte[0]);
		}
		return header(STATUS_OK, 4, aes(Cipher.ENCRYPT_MODE, req.session.key,
				out.toString().getBytes(StandardCharsets.UTF_8)));
	}

	/** SDK init: opens the key sealed with the public key; a key it cannot open gets the public key. */
	private byte[] init(Request req) throws Exception {
		byte[] key = null;
		try {
			Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			rsa.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
			key = rsa.doFinal(Base64.getMimeDecoder().decode(req.body.optString("Sign")));
		} catch (Exception e) {
			// sealed with another key
		}
		if (key == null) {
			return header(STATUS_OK, 0, result(1002, "public key changed").put("PubKey", publicKey()).toString()
					.getBytes(StandardCharsets.UTF_8));
		}
		JSONObject out;
		String clientKey = new String(aes(Cipher.DECRYPT_MODE, key,
				Base64.getMimeDecoder().decode(req.body.optString("AppKey"))), StandardCharsets.UTF_8);
		if (req.appId != appId || !appKey.equals(clientKey)) {
			out = result(1001, "app not registered");
		} else {
			String id = UUID.randomUUID().toString().replace("-", "");
			sessions.put(id, new Session(id, key));
			out = result(0, "ok").put("SessionId", id).put("ServerTime", serverTime())
					.put("BackCallUrl", baseUrl() + "api").put("KeepAliveTime", "300000")
					.put("ConfigureVersion", new JSONObject().put("BasicConfigVer", basicConfigVer))
					.put("SdkConfig", (initSettings.has("SdkConfig") ? initSettings.getJSONObject("SdkConfig")
							: new JSONObject()).put("sdk_baidu",
							new JSONObject().put("appid", String.valueOf(appId)).put("appkey", appKey).put("tpl", "zmxy")));
			for (java.util.Iterator<String> k = initSettings.keys(); k.hasNext();) {
				String name = k.next();
				out.put(name, initSettings.get(name));
			}
		}
		return header(STATUS_OK, 4, aes(Cipher.ENCRYPT_MODE, key, out.toString().getBytes(StandardCharsets.UTF_8)));
	}

	/** A reply: 32-byte header then the payload. */
	public static byte[] header(int status, int type, byte[] payload) throws Exception {
		ByteBuffer b = ByteBuffer.allocate(32 + payload.length);
		b.put(0, (byte) type);
		b.putInt(3, status);
		if (payload.length > 0) {
			int off = new SecureRandom().nextInt(29);
			b.put(7, (byte) off);
			byte[] sum = hex(payload).substring(off, off + 4).getBytes(StandardCharsets.US_ASCII);
			for (int i = 0; i < 4; i++) {
				b.put(8 + i, sum[i]);
			}
		}
		b.position(32);
		b.put(payload);
		return b.array();
	}

	static String hex(byte[] data) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte x : MessageDigest.getInstance("MD5").digest(data)) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}

	static byte[] aes(int mode, byte[] key, byte[] data) throws Exception {
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		c.init(mode, new SecretKeySpec(key, "AES"));
		return c.doFinal(data);
	}

	private static byte[] gunzip(byte[] data) throws Exception {
		return readAll(new GZIPInputStream(new ByteArrayInputStream(data)));
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) != -1) {
			out.write(b, 0, n);
		}
		return out.toByteArray();
	}

	/** Runs the server on the port given (default 8650) until the process ends. */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8650;
		PlatformServer server = start(port);
		System.out.println("platform server on " + server.baseUrl() + " key " + server.publicKey());
	}
}
