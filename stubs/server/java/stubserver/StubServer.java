/*
 * Stand-in for the app's back end (which can't be had), written for this project from the app's
 * callers: a small working server on the JDK's com.sun.net.httpserver that keeps its state in
 * memory, seeded from stubs/server/seed.json.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Listens on 127.0.0.1 port 80 (http) and 443 (https). The host is ignored: a request is routed
 * on the last segment of its path, e.g. userphone!login.action, to one endpoint method; each
 * area of the app registers its endpoints in {@link #ROUTES} (see {@link AccountApi}). Replies
 * are {"returnFlag":200|400,"returnMsg":...,"data":...}. The session is the cookie JSESSIONID,
 * set for the whole ".example" domain so that every host name of the app shares it.
 *
 * Test hooks go over HTTP to 127.0.0.1, so they reach the running server from any class loader:
 * {@link #lastSmsCode(String)}, {@link #reset()}, {@link #approve(String)}, {@link #reject(String)},
 * {@link #answerNext(String, String)}, and the areas' own (MsgApi.replyFeedback, publishVersion).
 */
public class StubServer {
	public interface Endpoint {
		Map<String, Object> handle(Request r);
	}

	/** A refusal thrown from inside an endpoint; its reply is sent as it is. */
	public static class Fail extends RuntimeException {
		final Map<String, Object> reply;

		public Fail(Map<String, Object> reply) {
			super(String.valueOf(reply.get("returnMsg")));
			this.reply = reply;
		}
	}

	static final Map<String, Endpoint> ROUTES = new HashMap<>();
	static {
		AccountApi.register(ROUTES);
		AuthApi.register(ROUTES);
		MapApi.register(ROUTES);
		MsgApi.register(ROUTES);
		BookingApi.register(ROUTES);
		UseCarApi.register(ROUTES);
		BillApi.register(ROUTES);
		TravelApi.register(ROUTES);
		CreditApi.register(ROUTES);
		ContractApi.register(ROUTES);
	}

	private static final Object LOCK = new Object();
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
	private static final SecureRandom RANDOM = new SecureRandom();
	private static State state;
	private static HttpServer http;
	/** Replies set by {@link #answerNext}, by endpoint; each is sent once, instead of the endpoint's. */
	private static final Map<String, String> NEXT = new HashMap<>();

	/** Starts the server once per JVM; returns at once when it already answers on port 80. */
	public static synchronized void startOnce() {
		if (http != null || "stubserver".equals(callAdmin("ping"))) {
			return;
		}
		state = State.load(new File(dir(), "seed.json"));
		final IOException[] error = new IOException[1];
		// Started from a daemon thread so that the servers' own threads are daemons too.
		Thread starter = new Thread(new Runnable() {
			public void run() {
				try {
					startServers();
				} catch (IOException e) {
					error[0] = e;
				}
			}
		});
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		if (error[0] != null) {
			throw new IllegalStateException("stub server could not start on 127.0.0.1:80/443", error[0]);
		}
		System.out.println("[stubserver] listening on 127.0.0.1:80 and :443, data from " + dir());
	}

	/** The last SMS code "sent" to phone, or null. */
	public static String lastSmsCode(String phone) {
		String code = callAdmin("sms?phone=" + phone);
		return code == null || code.isEmpty() ? null : code;
	}

	/** The back office passes every document of the user (phone) that waits for review. */
	public static void approve(String phone) {
		callAdmin("approve?phone=" + phone);
	}

	/** The back office turns down every document of the user (phone) that waits for review. */
	public static void reject(String phone) {
		callAdmin("reject?phone=" + phone);
	}

	/** The ignition PIN the server loaded into the car of the order (see UseCarApi). */
	public static String carPin(String orderid) {
		return callAdmin("carPin?orderid=" + orderid);
	}

	/**
	 * The endpoint's next call (e.g. demand!calculateTime.action) is answered with body as it is,
	 * a reply the server itself never gives; an empty body answers HTTP 500, which the app reads
	 * as a failed request. Later calls get the endpoint's own reply again.
	 */
	public static void answerNext(String endpoint, String body) {
		callAdmin("answerNext?reply=" + endpoint + " " + body);
	}

	/** Forgets every change and session: the state is read again from seed.json. */
	public static void reset() {
		callAdmin("reset");
	}

	public static void main(String[] args) throws InterruptedException {
		startOnce();
		Thread.sleep(Long.MAX_VALUE);
	}

	static File dir() {
		return new File(System.getProperty("stubserver.dir", "stubs/server"));
	}

	/** Numbers read from seed.json are doubles, and params are text; anything else is 0. */
	static double number(Object o) {
		if (o instanceof Number) {
			return ((Number) o).doubleValue();
		}
		try {
			return Double.parseDouble(String.valueOf(o));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** A whole number (an id, a status) as number() reads it. */
	static int integer(Object o) {
		return (int) number(o);
	}

	public static Map<String, Object> ok(Object data) {
		return reply(200, "成功", data);
	}

	public static Map<String, Object> fail(String returnMsg, Object data) {
		return reply(400, returnMsg, data);
	}

	/** The data of a refusal the app handles by code: {"mesgCode":code,"mesg":mesg}. */
	public static Map<String, Object> mesg(String code, String mesg) {
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("mesgCode", code);
		data.put("mesg", mesg);
		return data;
	}

	static Map<String, Object> reply(int flag, String returnMsg, Object data) {
		Map<String, Object> reply = new LinkedHashMap<>();
		reply.put("returnFlag", flag);
		reply.put("returnMsg", returnMsg);
		reply.put("data", data);
		return reply;
	}

	private static void startServers() throws IOException {
		ExecutorService pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stubserver");
			t.setDaemon(true);
			return t;
		});
		HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		HttpsServer secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		secure.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		for (HttpServer s : new HttpServer[] { plain, secure }) {
			s.createContext("/", StubServer::exchange);
			s.setExecutor(pool);
			s.start();
		}
		http = plain;
	}

	private static SSLContext sslContext() throws IOException {
		try (InputStream in = new FileInputStream(new File(dir(), "server.jks"))) {
			char[] password = "changeit".toCharArray();
			KeyStore keys = KeyStore.getInstance("JKS");
			keys.load(in, password);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, password);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(kmf.getKeyManagers(), null, null);
			// One engine now sets up the JDK's TLS tables before Robolectric puts Conscrypt first
			// among the security providers (it can't read every curve of the JDK's tables).
			context.createSSLEngine();
			return context;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private static void exchange(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String name = path.substring(path.lastIndexOf('/') + 1);
			byte[] body = readAll(ex.getRequestBody());
			if (path.startsWith("/__stub/")) {
				Request r = new Request(ex, body, null, null);
				send(ex, 200, "text/plain", admin(name, r).getBytes(StandardCharsets.UTF_8));
			} else if (name.endsWith(".html") && new File(new File(dir(), "www"), name).isFile()) {
				send(ex, 200, "text/html;charset=UTF-8", Files.readAllBytes(new File(new File(dir(), "www"), name).toPath()));
			} else if (ROUTES.containsKey(name)) {
				String canned;
				synchronized (LOCK) {
					canned = NEXT.remove(name);
				}
				if (canned != null) {
					System.out.println("[stubserver] " + name + " -> as set: " + canned);
					send(ex, canned.isEmpty() ? 500 : 200, "application/json;charset=UTF-8", canned.getBytes(StandardCharsets.UTF_8));
					return;
				}
				Map<String, Object> reply;
				synchronized (LOCK) {
					Session session = session(ex);
					try {
						reply = ROUTES.get(name).handle(new Request(ex, body, state, session));
					} catch (Fail f) {
						reply = f.reply;
					}
					keep(ex, session);
				}
				System.out.println("[stubserver] " + name + " -> " + reply.get("returnFlag") + " " + reply.get("returnMsg"));
				send(ex, 200, "application/json;charset=UTF-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
			} else {
				System.out.println("[stubserver] no endpoint for " + path);
				send(ex, 404, "application/json;charset=UTF-8",
						GSON.toJson(reply(400, "no such endpoint: " + name, null)).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The session named by the JSESSIONID cookie, or a new one that {@link #keep} may store. */
	private static Session session(HttpExchange ex) {
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		if (cookie != null) {
			for (String part : cookie.split(";")) {
				String[] kv = part.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals("JSESSIONID") && state.sessions.containsKey(kv[1])) {
					return state.sessions.get(kv[1]);
				}
			}
		}
		return new Session(Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong()));
	}

	/**
	 * Like a servlet container, stores a new session and sends its cookie only once an endpoint
	 * put something in it. The cookie is for the whole ".example" domain.
	 */
	private static void keep(HttpExchange ex, Session s) {
		if (state.sessions.containsKey(s.id) || !s.used()) {
			return;
		}
		state.sessions.put(s.id, s);
		String host = ex.getRequestHeaders().getFirst("Host");
		host = host == null ? "" : host.replaceAll(":\\d+$", "");
		String domain = host.endsWith(".example") ? "; Domain=.example" : "";
		ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + s.id + domain + "; Path=/");
	}

	private static String admin(String name, Request r) {
		synchronized (LOCK) {
			if (name.equals("ping")) {
				return "stubserver";
			} else if (name.equals("reset")) {
				state = State.load(new File(dir(), "seed.json"));
				NEXT.clear();
				System.out.println("[stubserver] state reset from seed.json");
				return "ok";
			} else if (name.equals("sms")) {
				String code = state.smsCodes.get(r.param("phone"));
				return code == null ? "" : code;
			} else if (name.equals("replyFeedback") || name.equals("publishVersion")) {
				return MsgApi.admin(name, r, state);
			} else if (name.equals("approve") || name.equals("reject")) {
				return AuthApi.review(state, r.param("phone"), name.equals("approve") ? AuthApi.PASSED : AuthApi.FAILED);
			} else if (name.equals("carPin")) {
				return UseCarApi.admin(name, r, state);
			} else if (name.equals("answerNext")) {
				String reply = r.param("reply");
				NEXT.put(reply.substring(0, reply.indexOf(' ')), reply.substring(reply.indexOf(' ') + 1));
				return "ok";
			}
			return "";
		}
	}

	/** Calls an admin path of the running server (any class loader's); null when none answers. */
	static String callAdmin(String pathAndQuery) {
		try {
			int q = pathAndQuery.indexOf('=');
			if (q > 0) {
				pathAndQuery = pathAndQuery.substring(0, q + 1) + URLEncoder.encode(pathAndQuery.substring(q + 1), "UTF-8");
			}
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1/__stub/" + pathAndQuery).openConnection(Proxy.NO_PROXY);
			c.setConnectTimeout(2000);
			c.setReadTimeout(5000);
			try (InputStream in = c.getInputStream()) {
				return new String(readAll(in), StandardCharsets.UTF_8);
			} finally {
				c.disconnect();
			}
		} catch (IOException e) {
			return null;
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
