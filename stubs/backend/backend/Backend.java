package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's servers (the *.example hosts, which the test JVM maps to 127.0.0.1 through
 * stubs/backend/hosts). One JDK HttpServer on 127.0.0.1:80 and one HttpsServer on 127.0.0.1:443
 * (certificate server.p12) share one dispatcher: "/index.php?m=api&c=..&a=.." on any host goes to
 * the mall ({@link MallApi}), every other path on appapi.example to the app's API ({@link AppApi});
 * what none of them answers may be a file or page that {@link DrawerApi#serve} gives (avatars, QR
 * code pictures, the invite page).
 * State lives in memory ({@link State}), seeded from seed.json on the class path.
 * <p>
 * Robolectric loads this class once per sandbox, so the running servers are also registered in the
 * system properties: a start() from another sandbox stops them and starts its own, with its own state;
 * a later start() from the first sandbox takes the ports back, keeping that sandbox's state.
 */
public final class Backend {

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

	private static final String RUNNING = "backend.servers";
	private static final String PASSWORD = "changeit";

	private static HttpServer[] servers;
	private static State state;
	private static ExecutorService executor;

	private Backend() {
	}

	/** Starts the servers unless this class already runs them; safe to call before every test. */
	public static synchronized void start() {
		if (servers != null && servers[0] != null) {
			System.getProperties().put(RUNNING, servers);
			return;
		}
		Object other = System.getProperties().get(RUNNING);
		if (other instanceof HttpServer[]) {
			halt((HttpServer[]) other);
		}
		try {
			if (state == null) {
				state = new State();
			}
			final AppApi app = new AppApi(state);
			final MallApi mall = new MallApi(state);
			final DrawerApi drawer = new DrawerApi(state, app);
			HttpHandler handler = new HttpHandler() {
				@Override
				public void handle(HttpExchange x) throws IOException {
					dispatch(x, app, mall, drawer);
				}
			};
			executor = Executors.newCachedThreadPool(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "backend");
					t.setDaemon(true);
					return t;
				}
			});
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(tls()));
			for (HttpServer s : new HttpServer[]{http, https}) {
				s.createContext("/", handler);
				s.setExecutor(executor);
				s.start();
			}
			servers = new HttpServer[]{http, https};
			System.getProperties().put(RUNNING, servers);
		} catch (Exception e) {
			throw new IllegalStateException("the servers' stand-in could not start", e);
		}
	}

	/** Stops the servers if this class runs them; the state is kept for a later start(). */
	public static synchronized void stop() {
		if (servers == null) {
			return;
		}
		halt(servers);
		if (System.getProperties().get(RUNNING) == servers) {
			System.getProperties().remove(RUNNING);
		}
		executor.shutdown();
		servers = null;
	}

	/** Stops the servers of any sandbox and marks them stopped (null entries) for their owner. */
	private static void halt(HttpServer[] running) {
		for (int i = 0; i < running.length; i++) {
			if (running[i] != null) {
				running[i].stop(0);
				running[i] = null;
			}
		}
	}

	/** The state behind the running servers (started if needed). */
	public static State state() {
		start();
		return state;
	}

	/** The latest SMS/voice code the stand-in made for this phone, or null (no SMS can be sent here). */
	public static String captcha(String phone) {
		return state().captcha(phone);
	}

	private static SSLContext tls() throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		InputStream in = State.resource("server.p12");
		try {
			ks.load(in, PASSWORD.toCharArray());
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASSWORD.toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	private static void dispatch(HttpExchange x, AppApi app, MallApi mall, DrawerApi drawer) throws IOException {
		int status = 200;
		String body;
		DrawerApi.Served served = null;
		try {
			Req req = Req.read(x);
			synchronized (state) {
				if (req.path.equals("/index.php") && "api".equals(req.query.get("m"))) {
					body = mall.handle(req);
				} else if (req.host.equals("appapi.example") && req.path.startsWith("/h5/")) {
					body = AccountApi.page(state, req);
				} else if (req.host.equals("appapi.example")) {
					body = app.handle(req);
				} else {
					body = null;
				}
				if (body == null && (served = drawer.serve(req)) != null) {
					body = "";
				}
				if (body == null && (served = CourierApi.serve(state, req)) != null) {
					body = "";
				}
			}
			if (body == null) {
				status = 404;
				body = "no such endpoint: " + req.host + req.path;
			}
			System.out.println("[backend] " + x.getRequestMethod() + " " + req.host + x.getRequestURI() + " -> " + status);
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = String.valueOf(e);
		}
		byte[] bytes = served != null ? served.bytes : body.getBytes("UTF-8");
		x.getResponseHeaders().set("Content-Type", served != null ? served.type
				: body.startsWith("<!DOCTYPE") ? "text/html; charset=UTF-8"
				: status == 200 ? "application/json; charset=UTF-8" : "text/plain; charset=UTF-8");
		x.sendResponseHeaders(status, bytes.length);
		OutputStream out = x.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
