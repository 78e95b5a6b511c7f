// STAND-IN for the LanveZo backend (the REST server the app calls under /ServerLanveZo/v1, /AppServer/v1, /Server/v1,
// /ServerApp/v1 and /api/v1), which cannot be had here, and plain stand-ins for Google's token and userinfo services.
// Written from the app's own calls and handlers (../shared/gaps/server_api.md); it is not the real server's code.
// In memory, nothing seeded: tests make their data through the endpoints. Routes on the endpoint name, whatever the
// host and the prefix; answers HTTP 200 with {returncode, returnmessage, object}; texts are kept as received (URL-encoded).
// Rules picked here, where the app's data says no more:
//  - friend = trusted friend = every other user, except one blocked by or blocking the user (a small network: the wall
//    shows the posts of the user and of all users not blocked; getRanking ranks the viewed user's friends).
//  - ranking score = 2 per post + 3 per love + 2 per like - 1 per dislike received on the friend's posts.
//  - a user is online for 10 minutes after check or after a request made as that user (wall, comments, posts, ...).
//  - comments are listed oldest first; posts, notifications ("-1" when none) and last posts newest first.
//  - who-reacted list: listLDL?uuid_item=&type=&ldl=1|2|3 (or code=98952|45644|31244) -> users, "-1" when none.
// Google: POST https://accounts.google.com/o/oauth2/token, account=<e-mail> (query or form; optional given_name,
// family_name, gender, birthday fix the profile) -> {"access_token"}; GET https://www.googleapis.com/oauth2/v1/userinfo
// ?access_token= -> {id, email, verified_email, name, given_name, family_name, picture, locale[, gender, birthday]}
// (names from the e-mail's local part, mario.rossi -> Mario Rossi); picture = .../oauth2/v1/picture/<id>.png, a PNG.
// Reaching it: the app keeps its fixed addresses; pointJvmHere() sets http.proxyHost/http.proxyPort to this server and,
// for the Google https calls, https.proxyHost/https.proxyPort (a raw CONNECT listener serving TLS with a self-signed
// certificate for accounts.google.com and www.googleapis.com) and javax.net.ssl.trustStore. A JVM caches its default
// SSLContext once created, so call pointJvmHere() before the first HTTPS use (it also sets HttpsURLConnection's default
// socket factory, which covers connections opened after it).
// Start: java -cp <test classpath> stub.LanveZoServer [port]   (default 8080; 0 = a free port)
package stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Answers the app's LanveZo and Google calls from in-memory maps. Requests arrive either through
 * the JDK HttpServer, acting as a plain HTTP proxy, or through acceptTunnels, which takes CONNECT
 * requests and speaks TLS as the named host. Both paths make the same dispatch call. It finds the
 * first path segment that names an endpoint, merges the query and form parameters, and runs handle
 * while holding the server's monitor, so the maps are touched by one request at a time. makeKeys
 * builds the key and trust stores once per JVM, and every instance shares the SSLContexts made
 * from them. start must run before port(), httpsPort() or pointJvmHere(), which read its sockets.
 */
public class LanveZoServer {

	static final int PAGE = 10;
	static final long ONLINE_MS = 10 * 60 * 1000L;
	static final String STORE_PASS = "lanvezo";
	static final Set<String> ENDPOINTS = new HashSet<>(Arrays.asList("check", "User", "getUser", "getOnline",
			"getTrustedFriends", "profileImagePic", "wall", "managementItemPost", "getPost", "getLastPosts", "getRanking",
			"modifyLDL", "listLDL", "listComment", "managementItemComment", "listNotifications", "managementNotification",
			"searchUser", "getBadUsers", "managementBadUser", "deleteUser", "multimediaFile", "multimediaFilePic",
			"token", "userinfo", "picture"));

	static class User {
		String uuid, email, pwd, firstName = "", lastName = "", sex = "", dataBirth = "", dataRegistration = "",
				avatar = "", md5 = "", idLanguage = "1", idRegisteredFrom = "";
	}

	/** A post (post == null) or a comment (post = the post's id). type: "" none, "1" image, "3" audio. */
	static class Item {
		String id, post, author, text = "", type = "", mime = "", date;
		byte[] media;
	}

	static class Notif {
		String id, to, actor, post, postAuthor, key, status = "0", date, message;
	}

	/** One request: base = scheme://host/prefix, name = endpoint, args = the path segments after it. */
	static class Req {
		String base, name;
		List<String> args;
		Map<String, String> p = new HashMap<>();
		boolean query;
	}

	static class Res {
		int status = 200;
		String type = "application/json; charset=UTF-8";
		byte[] body = new byte[0];
	}

	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, Item> items = new LinkedHashMap<>();					// oldest first
	final Map<String, Map<String, String>> reactions = new HashMap<>();		// item -> user -> "1" like, "2" dislike, "3" love
	final List<Notif> notifs = new ArrayList<>();
	final Map<String, Set<String>> blocks = new HashMap<>();				// user -> users he blocked
	final Map<String, Long> lastSeen = new HashMap<>();
	final Map<String, String> tokens = new HashMap<>();					// Google access token -> account
	final Map<String, Map<String, String>> googleAccounts = new LinkedHashMap<>();	// account -> profile fields given at token time
	final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

	HttpServer http;
	ServerSocket tls;
	ExecutorService pool;
	// One certificate per JVM: the default SSLContext, once made, keeps trusting the first one.
	static KeyStore keys, trusted;
	static File trustStore;
	static SSLContext serverTls, clientTls;
	static String tlsFor;

	public static void main(String[] args) throws Exception {
		LanveZoServer server = new LanveZoServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("LanveZo stand-in: http proxy 127.0.0.1:" + server.port() + ", https proxy 127.0.0.1:" + server.httpsPort()
				+ ", trust store " + trustStore + " (PKCS12, password " + STORE_PASS + ")");
	}

	public LanveZoServer start(int port) throws Exception {
		makeKeys();
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "lanvezo-stub");
			t.setDaemon(true);
			return t;
		});
		InetAddress local = InetAddress.getByName("127.0.0.1");
		http = HttpServer.create(new InetSocketAddress(local, port), 50);
		http.createContext("/", this::serveHttp);
		http.setExecutor(pool);
		http.start();
		tls = new ServerSocket(0, 50, local);
		pool.execute(this::acceptTunnels);
		return this;
	}

	public void stop() {
		if (http != null) http.stop(0);
		try {
			if (tls != null) tls.close();
		} catch (IOException ignored) { }
		if (pool != null) pool.shutdownNow();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The CONNECT (https proxy) listener's port. */
	public int httpsPort() {
		return tls.getLocalPort();
	}

	/** Points this JVM's HTTP and HTTPS traffic at the stand-in; call before the first HTTPS use. */
	public void pointJvmHere() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(httpsPort()));
		System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASS);
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		HttpsURLConnection.setDefaultSSLSocketFactory(CLIENT);
	}

	static synchronized void makeKeys() throws Exception {
		if (keys != null) return;
		File dir = Files.createTempDirectory("lanvezo-stub").toFile();
		File file = new File(dir, "server.p12");
		File keytool = new File(System.getProperty("java.home"), "bin/keytool");
		Process p = new ProcessBuilder(keytool.canExecute() ? keytool.getPath() : "keytool", "-genkeypair", "-alias", "stub",
				"-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=www.googleapis.com",
				"-ext", "SAN=dns:www.googleapis.com,dns:accounts.google.com", "-keystore", file.getPath(),
				"-storetype", "PKCS12", "-storepass", STORE_PASS, "-keypass", STORE_PASS).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
		KeyStore key = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(file)) {
			key.load(in, STORE_PASS.toCharArray());
		}
		KeyStore trust = KeyStore.getInstance("PKCS12");
		trust.load(null, null);
		trust.setCertificateEntry("stub", key.getCertificate("stub"));
		File trustFile = new File(dir, "trust.p12");
		try (OutputStream o = new FileOutputStream(trustFile)) {
			trust.store(o, STORE_PASS.toCharArray());
		}
		trusted = trust;
		trustStore = trustFile;
		keys = key;
	}

	/** TLS for the security providers in force now, made again when the first one changes: Robolectric puts
	 *  Conscrypt first for each test, and the JDK's own TLS fails under it. */
	static synchronized SSLContext tls(boolean server) throws Exception {
		String first = Security.getProviders()[0].getName();
		if (!first.equals(tlsFor)) {
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, STORE_PASS.toCharArray());
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(trusted);
			serverTls = SSLContext.getInstance("TLS");
			serverTls.init(kmf.getKeyManagers(), null, null);
			clientTls = SSLContext.getInstance("TLS");
			clientTls.init(null, tmf.getTrustManagers(), null);
			tlsFor = first;
		}
		return server ? serverTls : clientTls;
	}

	/** HttpsURLConnection's default factory after pointJvmHere(): the client side of tls(). */
	static final SSLSocketFactory CLIENT = new SSLSocketFactory() {
		SSLSocketFactory f() {
			try {
				return tls(false).getSocketFactory();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		public String[] getDefaultCipherSuites() { return f().getDefaultCipherSuites(); }
		public String[] getSupportedCipherSuites() { return f().getSupportedCipherSuites(); }
		public Socket createSocket() throws IOException { return f().createSocket(); }
		public Socket createSocket(Socket s, String host, int port, boolean close) throws IOException { return f().createSocket(s, host, port, close); }
		public Socket createSocket(String host, int port) throws IOException { return f().createSocket(host, port); }
		public Socket createSocket(String host, int port, InetAddress local, int localPort) throws IOException { return f().createSocket(host, port, local, localPort); }
		public Socket createSocket(InetAddress host, int port) throws IOException { return f().createSocket(host, port); }
		public Socket createSocket(InetAddress host, int port, InetAddress local, int localPort) throws IOException { return f().createSocket(host, port, local, localPort); }
	};

	// ---------------------------------------------------------------- transport

	void serveHttp(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();	// absolute for proxy-form requests
			String host = uri.getRawAuthority() != null ? uri.getRawAuthority() : ex.getRequestHeaders().getFirst("Host");
			Res res = dispatch("http", host, uri.getRawPath(), uri.getRawQuery(), ex.getRequestBody().readAllBytes(),
					ex.getRequestHeaders().getFirst("Content-Type"));
			ex.getResponseHeaders().set("Content-Type", res.type);
			ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
			ex.getResponseBody().write(res.body);
		} finally {
			ex.close();
		}
	}

	void acceptTunnels() {
		while (!tls.isClosed()) {
			try {
				Socket s = tls.accept();
				pool.execute(() -> tunnel(s));
			} catch (Exception e) {
				return;
			}
		}
	}

	/** CONNECT host:443 -> 200, then TLS as that host, one plain HTTP/1.1 request, Connection: close. */
	void tunnel(Socket raw) {
		try (raw) {
			InputStream in = raw.getInputStream();
			String[] connect = readLine(in).split(" ");
			while (!readLine(in).isEmpty()) { }
			OutputStream out = raw.getOutputStream();
			if (!connect[0].equals("CONNECT") || connect.length < 2) {
				out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes());
				return;
			}
			out.write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes());
			out.flush();
			String host = connect[1].replaceFirst(":\\d+$", "");
			try (SSLSocket s = (SSLSocket) tls(true).getSocketFactory().createSocket(raw, host, 443, true)) {
				s.setUseClientMode(false);
				InputStream sin = s.getInputStream();
				String[] line = readLine(sin).split(" ");
				Map<String, String> h = new HashMap<>();
				for (String l; !(l = readLine(sin)).isEmpty(); ) {
					int c = l.indexOf(':');
					if (c > 0) h.put(l.substring(0, c).trim().toLowerCase(), l.substring(c + 1).trim());
				}
				byte[] body = sin.readNBytes(Integer.parseInt(h.getOrDefault("content-length", "0")));
				URI uri = URI.create(line[1]);
				Res res = dispatch("https", h.getOrDefault("host", host), uri.getRawPath(), uri.getRawQuery(), body, h.get("content-type"));
				OutputStream so = s.getOutputStream();
				so.write(("HTTP/1.1 " + res.status + (res.status == 200 ? " OK" : " Error") + "\r\nContent-Type: " + res.type
						+ "\r\nContent-Length: " + res.body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
				so.write(res.body);
				so.flush();
			}
		} catch (Exception e) {
			System.err.println("lanvezo-stub tunnel: " + e);
		}
	}

	static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c; (c = in.read()) != -1 && c != '\n'; ) if (c != '\r') b.write(c);
		return b.toString(StandardCharsets.UTF_8);
	}

	Res dispatch(String scheme, String host, String rawPath, String rawQuery, byte[] body, String contentType) {
		String[] seg = (rawPath == null ? "" : rawPath).split("/");
		int i = 0;
		while (i < seg.length && !ENDPOINTS.contains(seg[i])) i++;
		if (i == seg.length) return env("-1", "ENDPOINT SCONOSCIUTO", null);
		Req r = new Req();
		r.base = scheme + "://" + host + String.join("/", Arrays.copyOfRange(seg, 0, i));
		r.name = seg[i];
		r.args = Arrays.asList(seg).subList(i + 1, seg.length);
		r.query = rawQuery != null;
		parse(rawQuery, r.p);
		if (body.length > 0 && (contentType == null || contentType.contains("x-www-form-urlencoded")))
			parse(new String(body, StandardCharsets.UTF_8), r.p);
		try {
			synchronized (this) {
				return handle(r);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return env("-1", "ERRORE: " + e, null);
		}
	}

	static void parse(String raw, Map<String, String> into) {
		if (raw == null || raw.isEmpty()) return;
		for (String pair : raw.split("&")) {
			int e = pair.indexOf('=');
			into.put(decode(e < 0 ? pair : pair.substring(0, e)), e < 0 ? "" : decode(pair.substring(e + 1)));
		}
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	// ---------------------------------------------------------------- endpoints

	Res handle(Req r) throws Exception {
		Map<String, String> p = r.p;
		String self = p.getOrDefault("uuid", "");
		User me = users.get(self);
		switch (r.name) {
			case "check": {
				User u = byEmail(p.get("name"));
				if (u == null || !u.pwd.equals(p.get("pwd"))) return env("-1", "CREDENZIALI NON VALIDE", null);
				lastSeen.put(u.uuid, System.currentTimeMillis());
				Map<String, Object> o = userJson(u, r.base);
				o.put("loggedOn", true);
				return env("0", "OK", o);
			}
			case "User": {
				boolean register = self.isEmpty() || self.equals("1");
				User u = me;
				if (register) {
					String email = p.getOrDefault("name", "").trim();
					if (email.isEmpty() || byEmail(email) != null) return env("-1", email.isEmpty() ? "NOME MANCANTE" : "UTENTE GIA' REGISTRATO", null);
					u = new User();
					u.uuid = UUID.randomUUID().toString();
					u.email = email;
					u.pwd = p.getOrDefault("pwd", "");
					u.dataRegistration = day(p.getOrDefault("DateRegistration", ""));
					if (u.dataRegistration.isEmpty()) u.dataRegistration = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
					users.put(u.uuid, u);
				} else {
					if (u == null || !owns(u, p)) return env("-1", "UTENTE NON TROVATO", null);
					if (!p.getOrDefault("pwd", "").isEmpty()) u.pwd = p.get("pwd");
					seen(u);
				}
				u.firstName = p.getOrDefault("FirstName", u.firstName);
				u.lastName = p.getOrDefault("LastName", u.lastName);
				u.sex = p.getOrDefault("Sex", u.sex);
				if (!p.getOrDefault("DateBirth", "").isEmpty()) u.dataBirth = day(p.get("DateBirth"));
				u.idLanguage = p.getOrDefault("IdLanguage", u.idLanguage);
				u.idRegisteredFrom = p.getOrDefault("IdRegisteredFrom", u.idRegisteredFrom);
				String pic = p.getOrDefault("ProfilePicImg", "");
				if (!pic.isEmpty()) {
					u.avatar = pic;
					u.md5 = p.getOrDefault("Md5ProfileImage", "").isEmpty() ? md5(pic) : p.get("Md5ProfileImage");
				}
				return env("0", register ? "RECORD INSERITO" : "RECORD MODIFICATO", userJson(u, r.base));
			}
			case "getUser":
				return me == null ? env("-1", "UTENTE NON TROVATO", null) : env("0", "OK", userJson(me, r.base));
			case "getOnline":
				return env("0", "OK", m("uuid", self, "isOnline", lastSeen.getOrDefault(self, 0L) + ONLINE_MS > System.currentTimeMillis()));
			case "getTrustedFriends":
				return me == null ? env("-1", "UTENTE NON TROVATO", new ArrayList<>()) : env("0", "OK", friends(self));
			case "profileImagePic": {
				User u = users.get(r.args.isEmpty() ? "" : r.args.get(0));
				if (r.query) return u == null || u.avatar.isEmpty() ? notFound() : bytes(Base64.getMimeDecoder().decode(u.avatar), null);
				return env(u == null ? "-1" : "0", u == null ? "UTENTE NON TROVATO" : "OK", m("uuid", u == null ? "" : u.uuid,
						"image", u == null ? "" : u.avatar, "md5ProfileImage", u == null ? "" : u.md5));
			}
			case "wall": {
				if (me == null) return env("-1", "UTENTE NON TROVATO", new ArrayList<>());
				seen(me);
				Set<String> authors = new HashSet<>(friends(self));
				authors.add(self);
				List<Object> list = new ArrayList<>();
				for (Item it : newestFirst()) if (it.post == null && authors.contains(it.author)) list.add(wallObj(it, self, r.base));
				return page(list, p.get("page"), "NESSUN ALTRO POST");
			}
			case "getPost": {
				Item it = items.get(p.getOrDefault("uuid_post", ""));
				if (it == null || it.post != null) return env("-1", "POST GIA' CANCELLATO", new ArrayList<>());
				return env("0", "OK", Collections.singletonList(wallObj(it, p.getOrDefault("viewerUuid", self), r.base)));
			}
			case "getLastPosts": {
				String viewed = p.getOrDefault("viewerUuid", self);
				List<Object> list = new ArrayList<>();
				for (Item it : newestFirst())
					if (it.post == null && it.author.equals(viewed) && list.size() < PAGE) list.add(wallObj(it, self, r.base));
				return env("0", "OK", list);
			}
			case "getRanking": {
				String viewed = p.getOrDefault("viewerUuid", self);
				if (!users.containsKey(viewed)) return env("-1", "UTENTE NON TROVATO", new ArrayList<>());
				List<Map<String, Object>> list = new ArrayList<>();
				for (String f : friends(viewed)) {
					int score = 0;
					for (Item it : items.values())
						if (it.post == null && it.author.equals(f))
							score += 2 + 3 * count(it.id, "3") + 2 * count(it.id, "1") - count(it.id, "2");
					Map<String, Object> o = brief(users.get(f), r.base);
					o.put("score", score);
					list.add(o);
				}
				list.sort((a, b) -> (Integer) b.get("score") - (Integer) a.get("score"));
				return env("0", "OK", list);
			}
			case "managementItemPost":
			case "managementItemComment":
				return manageItem(r, me, r.name.equals("managementItemPost"));
			case "modifyLDL": {
				Item it = items.get(p.getOrDefault("uuid_item", ""));
				if (it == null || me == null || !owns(me, p)) return env("-1", it == null ? "RECORD NON TROVATO" : "UTENTE NON VALIDO", null);
				String code = "1".equals(p.get("like")) ? "1" : "1".equals(p.get("dislike")) ? "2" : "1".equals(p.get("love")) ? "3" : null;
				if (code == null) return env("-1", "REAZIONE MANCANTE", null);
				seen(me);
				Map<String, String> mine = reactions.computeIfAbsent(it.id, k -> new LinkedHashMap<>());
				if (code.equals(mine.remove(self))) code = "0";
				else mine.put(self, code);
				return env("0", "RECORD MODIFICATO", m("id_post", it.id, "love", String.valueOf(count(it.id, "3")),
						"like", String.valueOf(count(it.id, "1")), "dislike", String.valueOf(count(it.id, "2")), "mLDL", code));
			}
			case "listLDL": {
				String code = p.getOrDefault("ldl", "");
				code = "31244".equals(p.get("code")) ? "3" : "98952".equals(p.get("code")) ? "1" : "45644".equals(p.get("code")) ? "2" : code;
				List<Object> list = new ArrayList<>();
				for (Map.Entry<String, String> e : reactions.getOrDefault(p.getOrDefault("uuid_item", ""), Collections.emptyMap()).entrySet())
					if (e.getValue().equals(code)) list.add(brief(users.get(e.getKey()), r.base));
				return list.isEmpty() ? env("-1", "NESSUNA REAZIONE", list) : env("0", "OK", list);
			}
			case "listComment": {
				if (me != null) seen(me);
				String post = p.getOrDefault("uuid_post", "");
				List<Object> list = new ArrayList<>();
				for (Item it : items.values()) if (post.equals(it.post)) list.add(commentObj(it, self, r.base));
				return page(list, p.get("page"), "NESSUN COMMENTO");
			}
			case "listNotifications": {
				if (me == null) return env("-1", "UTENTE NON TROVATO", new ArrayList<>());
				seen(me);
				List<Object> list = new ArrayList<>();
				for (int i = notifs.size() - 1; i >= 0; i--) if (notifs.get(i).to.equals(self)) list.add(notifObj(notifs.get(i), r.base));
				return list.isEmpty() ? env("-1", "NESSUNA NOTIFICA", list) : env("0", "OK", list);
			}
			case "managementNotification":
				for (Notif n : notifs)
					if (n.id.equals(p.get("uuidNotification"))) {
						n.status = "1";
						return env("0", "NOTIFICA LETTA", null);
					}
				return env("-1", "NOTIFICA NON TROVATA", null);
			case "searchUser": {
				String q = p.getOrDefault("q", "").trim().toLowerCase();
				List<Object> list = new ArrayList<>();
				if (!q.isEmpty())
					for (User u : users.values())
						if ((u.firstName + " " + u.lastName).toLowerCase().contains(q) || (u.lastName + " " + u.firstName).toLowerCase().contains(q))
							list.add(brief(u, r.base));
				return page(list, p.get("page"), "NESSUN RISULTATO");
			}
			case "getBadUsers":
				return me == null ? env("-1", "UTENTE NON TROVATO", new ArrayList<>())
						: env("0", "OK", new ArrayList<>(blocks.getOrDefault(self, Collections.emptySet())));
			case "managementBadUser": {
				String bad = p.getOrDefault("uuid_bad", "");
				if (me == null || !owns(me, p) || !users.containsKey(bad) || bad.equals(self)) return env("-1", "UTENTE NON VALIDO", null);
				Set<String> mine = blocks.computeIfAbsent(self, k -> new LinkedHashSet<>());
				if (mine.remove(bad)) return env("0", "UTENTE SBLOCCATO", null);
				mine.add(bad);
				return env("0", "UTENTE BLOCCATO", null);
			}
			case "deleteUser": {
				if (me == null || !me.email.equalsIgnoreCase(p.getOrDefault("name", "")) || !me.pwd.equals(p.get("password")))
					return env("-1", "CREDENZIALI NON VALIDE", null);
				for (Item it : new ArrayList<>(items.values())) if (it.author.equals(self)) removeItem(it);
				for (Map<String, String> m : reactions.values()) m.remove(self);
				blocks.remove(self);
				for (Set<String> s : blocks.values()) s.remove(self);
				notifs.removeIf(n -> n.to.equals(self) || n.actor.equals(self));
				lastSeen.remove(self);
				users.remove(self);
				return env("0", "RECORD CANCELLATO", null);
			}
			case "multimediaFile":
			case "multimediaFilePic": {
				Item it = items.get(r.args.isEmpty() ? "" : r.args.get(0));
				boolean json = r.name.equals("multimediaFilePic") && r.args.size() > 1 && r.args.get(1).equals("3");
				if (json)
					return env(it == null || it.media == null ? "-1" : "0", "OK", m("uuid", r.args.get(0),
							"image", it == null || it.media == null ? "" : Base64.getEncoder().encodeToString(it.media)));
				return it == null || it.media == null ? notFound() : bytes(it.media, it.mime);
			}
			// Google stand-ins (plain JSON, not the LanveZo envelope)
			case "token": {
				// Unlike Google's token endpoint, which needs a grant type, a code or refresh
				// token and client credentials, this one takes any non-empty account and checks no
				// password or client. A repeated call for the same account keeps its earlier
				// profile fields unless they are sent again.
				String account = p.getOrDefault("account", "").trim();
				if (account.isEmpty()) return raw(400, m("error", "invalid_request"));
				Map<String, String> profile = googleAccounts.computeIfAbsent(account, k -> new HashMap<>());
				for (String k : new String[]{"given_name", "family_name", "gender", "birthday"}) if (p.containsKey(k)) profile.put(k, p.get(k));
				// Each call mints a fresh random token, and earlier ones stay in tokens for good:
				// the expires_in of 3600 is reported but never enforced, whereas Google's tokens
				// stop working once they expire.
				String token = "ya29." + UUID.randomUUID();
				tokens.put(token, account);
				return raw(200, m("access_token", token, "token_type", "Bearer", "expires_in", 3600));
			}
			case "userinfo": {
				String account = tokens.get(p.getOrDefault("access_token", ""));
				if (account == null) return raw(401, m("error", m("code", 401, "message", "Invalid Credentials")));
				String[] names = account.replaceFirst("@.*", "").split("[._\\-]+", 2);
				Map<String, String> given = googleAccounts.get(account);
				// The id is not a Google account number but the first 20 hex digits of the MD5 of
				// the lower-cased account, so it stays the same for an account across tokens and
				// runs. verified_email is always true and locale is always "it", whatever the
				// account.
				Map<String, Object> o = m("id", googleId(account), "email", account, "verified_email", true,
						"given_name", given.getOrDefault("given_name", capital(names[0])),
						"family_name", given.getOrDefault("family_name", names.length > 1 ? capital(names[1]) : ""),
						"picture", r.base + "/picture/" + googleId(account) + ".png", "locale", "it");
				o.put("name", (o.get("given_name") + " " + o.get("family_name")).trim());
				if (given.containsKey("gender")) o.put("gender", given.get("gender"));
				if (given.containsKey("birthday")) o.put("birthday", given.get("birthday"));
				return raw(200, o);
			}
			case "picture": {
				String id = r.args.isEmpty() ? "" : r.args.get(0).replaceFirst("\\.png$", "");
				// Google serves the account's own photo. This gives a 96x96 PNG of one colour, the
				// low 24 bits of the account's hashCode. The account is found by comparing the
				// requested id with googleId of every account that has asked for a token, so an
				// account never given a token gets 404.
				for (String account : googleAccounts.keySet())
					if (googleId(account).equals(id)) {
						BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
						for (int x = 0; x < 96; x++) for (int y = 0; y < 96; y++) img.setRGB(x, y, account.hashCode() & 0xFFFFFF);
						ByteArrayOutputStream png = new ByteArrayOutputStream();
						ImageIO.write(img, "png", png);
						return bytes(png.toByteArray(), "image/png");
					}
				return notFound();
			}
			default:
				return env("-1", "ENDPOINT SCONOSCIUTO", null);
		}
	}

	/** managementItemPost / managementItemComment: insert (uuid_post / uuid_comment "0"), event EDIT or REMOVE. */
	Res manageItem(Req r, User me, boolean isPost) {
		Map<String, String> p = r.p;
		if (me == null || !owns(me, p)) return env("-1", "UTENTE NON VALIDO", null);
		seen(me);
		String event = p.getOrDefault("event", "");
		Item it = items.get(p.getOrDefault(isPost ? "uuid_post" : "uuid_comment", "0"));
		if (!event.equals("REMOVE") && !event.equals("EDIT") && it == null) {
			it = new Item();
			if (!isPost) {
				Item post = items.get(p.getOrDefault("uuid_post", ""));
				if (post == null || post.post != null) return env("-1", "POST NON TROVATO", null);
				it.post = post.id;
			}
			it.id = UUID.randomUUID().toString();
			it.author = me.uuid;
			it.text = p.getOrDefault("text", "");
			setMedia(it, p.getOrDefault("tipo", ""), p.getOrDefault("image", ""));
			if (it.text.isEmpty() && it.media == null) return env("-1", "TESTO VUOTO", null);
			it.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S").format(new Date());
			items.put(it.id, it);
			if (!isPost) notifyComment(it);
			return env("0", "RECORD INSERITO", isPost ? wallObj(it, me.uuid, r.base) : commentObj(it, me.uuid, r.base));
		}
		if (it == null || (it.post == null) != isPost || !it.author.equals(me.uuid)) return env("-1", "RECORD NON TROVATO", null);
		if (event.equals("REMOVE")) {
			removeItem(it);
			return env("0", "RECORD CANCELLATO", null);
		}
		if (p.containsKey("text")) it.text = p.get("text");
		if (!p.getOrDefault("image", "").isEmpty()) setMedia(it, p.getOrDefault("tipo", ""), p.get("image"));
		else if ("".equals(p.get("multimedia"))) setMedia(it, "", "");	// the attachment was taken away
		return env("0", "RECORD MODIFICATO", isPost ? wallObj(it, me.uuid, r.base) : commentObj(it, me.uuid, r.base));
	}

	/** new_comment for the post's author, new_reply for the others who commented on it before. */
	void notifyComment(Item c) {
		Item post = items.get(c.post);
		Set<String> told = new HashSet<>(Collections.singletonList(c.author));
		if (told.add(post.author)) notify(post.author, c, post, "new_comment");
		for (Item o : new ArrayList<>(items.values())) if (post.id.equals(o.post) && told.add(o.author)) notify(o.author, c, post, "new_reply");
	}

	void notify(String to, Item c, Item post, String key) {
		Notif n = new Notif();
		n.id = UUID.randomUUID().toString();
		n.to = to;
		n.actor = c.author;
		n.post = post.id;
		n.postAuthor = post.author;
		n.key = key;
		n.date = c.date;
		n.message = c.text;
		notifs.add(n);
	}

	void setMedia(Item it, String tipo, String image) {
		it.type = "";
		it.mime = "";
		it.media = null;
		if (image.isEmpty() || !(tipo.equals("1") || tipo.equals("3"))) return;
		if (tipo.equals("3") && image.contains(";")) {
			it.mime = image.substring(0, image.indexOf(';'));
			image = image.substring(image.indexOf(';') + 1);
		}
		it.media = Base64.getMimeDecoder().decode(image);
		it.type = tipo;
	}

	void removeItem(Item it) {
		items.remove(it.id);
		reactions.remove(it.id);
		if (it.post == null)
			for (Item c : new ArrayList<>(items.values())) if (it.id.equals(c.post)) removeItem(c);
	}

	// ---------------------------------------------------------------- data helpers

	User byEmail(String email) {
		for (User u : users.values()) if (u.email.equalsIgnoreCase(email == null ? "" : email.trim())) return u;
		return null;
	}

	/** name, where sent, must be the user's e-mail. */
	static boolean owns(User u, Map<String, String> p) {
		return !p.containsKey("name") || u.email.equalsIgnoreCase(p.get("name").trim());
	}

	void seen(User u) {
		lastSeen.put(u.uuid, System.currentTimeMillis());
	}

	/** Every other user, but not one blocked by or blocking the user. */
	List<String> friends(String uuid) {
		List<String> list = new ArrayList<>();
		for (String o : users.keySet())
			if (!o.equals(uuid) && !blocks.getOrDefault(uuid, Collections.emptySet()).contains(o)
					&& !blocks.getOrDefault(o, Collections.emptySet()).contains(uuid)) list.add(o);
		return list;
	}

	List<Item> newestFirst() {
		List<Item> list = new ArrayList<>(items.values());
		Collections.reverse(list);
		return list;
	}

	int count(String item, String code) {
		int n = 0;
		for (String c : reactions.getOrDefault(item, Collections.emptyMap()).values()) if (c.equals(code)) n++;
		return n;
	}

	String mine(String item, String user) {
		return reactions.getOrDefault(item, Collections.emptyMap()).getOrDefault(user, "0");
	}

	String avatarUrl(User u, String base) {
		return u.avatar.isEmpty() ? "" : base + "/profileImagePic/" + u.uuid;
	}

	static String mediaUrl(Item it, String base) {
		return it.type.equals("1") ? base + "/multimediaFilePic/" + it.id + "/1" : it.type.equals("3") ? base + "/multimediaFile/" + it.id + "/3" : "";
	}

	Map<String, Object> userJson(User u, String base) {
		Long seen = lastSeen.get(u.uuid);
		return m("uuid", u.uuid, "email", u.email, "passwd", "", "dateLastAccess", seen == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S").format(new Date(seen)),
				"firstName", u.firstName, "lastName", u.lastName, "sex", u.sex, "dataBirth", u.dataBirth, "dataRegistration", u.dataRegistration,
				"profileImageB64", "", "profilePicImg", avatarUrl(u, base), "md5ProfileImage", u.md5, "idLanguage", u.idLanguage,
				"idRegisteredFrom", u.idRegisteredFrom);
	}

	Map<String, Object> brief(User u, String base) {
		return m("uuid", u.uuid, "firstName", u.firstName, "lastName", u.lastName, "profileImage", avatarUrl(u, base), "md5ProfileImage", u.md5);
	}

	Map<String, Object> wallObj(Item it, String viewer, String base) {
		int comments = 0;
		for (Item c : items.values()) if (it.id.equals(c.post)) comments++;
		Map<String, Object> o = brief(users.get(it.author), base);
		o.put("post", m("uuid", it.author, "uuid_wall", it.id, "like", String.valueOf(count(it.id, "1")), "dislike", String.valueOf(count(it.id, "2")),
				"love", String.valueOf(count(it.id, "3")), "message", it.text, "nComment", String.valueOf(comments), "mLDL", mine(it.id, viewer),
				"multimedia", mediaUrl(it, base), "multimedia_type", it.type, "date", it.date));
		return o;
	}

	Map<String, Object> commentObj(Item it, String viewer, String base) {
		Map<String, Object> o = brief(users.get(it.author), base);
		o.putAll(m("uuid_comment", it.id, "uuid_post", it.post, "profileImageMd5", o.get("md5ProfileImage"), "message", it.text, "date", it.date,
				"like", String.valueOf(count(it.id, "1")), "dislike", String.valueOf(count(it.id, "2")), "love", String.valueOf(count(it.id, "3")),
				"mLDL", mine(it.id, viewer), "multimedia", mediaUrl(it, base), "multimedia_type", it.type));
		return o;
	}

	Map<String, Object> notifObj(Notif n, String base) {
		Map<String, Object> o = brief(users.get(n.actor), base);
		o.putAll(m("uuidNotification", n.id, "postUuid", n.post, "postAuthorUuid", n.postAuthor, "collapseKey", n.key, "collapse_key", n.key,
				"status", n.status, "date", n.date, "message", n.message));
		return o;
	}

	// ---------------------------------------------------------------- answers

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> o = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	Res env(String code, String message, Object object) {
		Map<String, Object> o = m("returncode", code, "returnmessage", message);
		if (object != null) o.put("object", object);
		return raw(200, o);
	}

	Res raw(int status, Object json) {
		Res r = new Res();
		r.status = status;
		r.body = gson.toJson(json).getBytes(StandardCharsets.UTF_8);
		return r;
	}

	/** Pages of 10 (page 1 first); "-1" past the end. */
	Res page(List<Object> list, String page, String none) {
		int n;
		try {
			n = Math.max(1, Integer.parseInt(page == null ? "1" : page.trim()));
		} catch (NumberFormatException e) {
			n = 1;
		}
		int from = (n - 1) * PAGE;
		if (from >= list.size()) return env("-1", none, new ArrayList<>());
		return env("0", "OK", list.subList(from, Math.min(list.size(), from + PAGE)));
	}

	static Res bytes(byte[] data, String type) {
		Res r = new Res();
		boolean png = data.length > 3 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G';
		r.type = type != null && !type.isEmpty() ? type : png ? "image/png" : "image/jpeg";
		r.body = data;
		return r;
	}

	static Res notFound() {
		Res r = new Res();
		r.status = 404;
		r.type = "text/plain";
		return r;
	}

	/** yyyy-MM-dd from epoch milliseconds (as ProfileActivity sends) or from a text that starts with the date. */
	static String day(String s) {
		s = s.trim();
		if (s.matches("-?\\d{5,}")) return new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(s)));
		return s.matches("\\d{4}-\\d{2}-\\d{2}.*") ? s.substring(0, 10) : s;
	}

	static String md5(String s) throws Exception {
		StringBuilder b = new StringBuilder();
		for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
		return b.toString();
	}

	static String googleId(String account) throws Exception {
		return md5(account.toLowerCase()).substring(0, 20);
	}

	static String capital(String s) {
		return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
	}
}
