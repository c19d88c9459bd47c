/*
 * Stand-in for the match's score API, which can't be had here: a small working replacement, not
 * the real service. It answers the app's form POSTs to login.php, getscore.php and setscore.php
 * (by the end of the path, so any host and base path reach it) with the JSON the app reads, and
 * serves the .png files beside the data file (the players' flags). Scores live in memory.
 *
 * Run: java stubs/ScoreServer.java PORT DATAFILE   (PORT 0 takes a free one; it prints the port)
 * It speaks HTTPS only, as an HTTPS proxy: the app reaches it through the JVM's
 * https.proxyHost=127.0.0.1 and https.proxyPort=PORT, and each CONNECT is passed to an HTTPS server
 * whose certificate is score.p12 beside the data file (password "scorestub"; it names the app's
 * hosts score.example, api.example and score-server.example). Clients trust that certificate.
 *
 * DATAFILE: tab-separated lines, # lines ignored:
 *   match   MATCHID
 *   user    USER  PASSWORD  CA_ID
 *   hole    MH_ID  MH_PAR  MH_TYPE
 *   player  CA_ID  PLID  SEQ  PL_COUNTRY  PL_CN_NAME  PL_EN_NAME  COUNTRY_IMG (- for none)
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ScoreServer {

	private static final String REFUSED = "{\"status\":\"400\"}";

	private static String match;
	private static Path folder;
	/** user: password, ca_id */
	private static final Map<String, String[]> users = new HashMap<>();
	/** mh_id, mh_par, mh_type */
	private static final List<String[]> holes = new ArrayList<>();
	/** ca_id, plid, seq, pl_country, pl_cn_name, pl_en_name, country_img */
	private static final List<String[]> players = new ArrayList<>();
	/** token: ca_id */
	private static final Map<String, String> tokens = new HashMap<>();
	/** plid: one score a hole, "" where none */
	private static final Map<String, String[]> scores = new HashMap<>();

	public static void main(String[] args) throws Exception {
		Path data = Paths.get(args[1]).toAbsolutePath();
		folder = data.getParent();
		for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
			String[] f = line.split("\t");
			if (line.startsWith("#") || f.length < 2) {
				continue;
			}
			switch (f[0]) {
			case "match":
				match = f[1];
				break;
			case "user":
				users.put(f[1], new String[] { f[2], f[3] });
				break;
			case "hole":
				holes.add(Arrays.copyOfRange(f, 1, 4));
				break;
			case "player":
				players.add(Arrays.copyOfRange(f, 1, 8));
				break;
			}
		}
		players.sort(Comparator.comparingInt(p -> Integer.parseInt(p[2])));
		for (String[] p : players) {
			String[] none = new String[holes.size()];
			Arrays.fill(none, "");
			scores.put(p[1], none);
		}
		char[] password = "scorestub".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(folder.resolve("score.p12"))) {
			keys.load(in, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/", ScoreServer::handle);
		server.start();
		ServerSocket proxy = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getByName("127.0.0.1"));
		System.out.println(proxy.getLocalPort());
		while (true) {
			Socket client = proxy.accept();
			new Thread(() -> tunnel(client, server.getAddress().getPort())).start();
		}
	}

	/** Answers a client's CONNECT, then passes its bytes to the HTTPS server and back until either side ends. */
	private static void tunnel(Socket client, int port) {
		try (Socket inner = new Socket("127.0.0.1", port); Socket outer = client) {
			InputStream in = outer.getInputStream();
			for (int last = 0, c = 0; last != 0x0d0a0d0a; last = last << 8 | c) {
				if ((c = in.read()) < 0) {
					return;
				}
			}
			outer.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			new Thread(() -> {
				try {
					in.transferTo(inner.getOutputStream());
					inner.shutdownOutput();
				} catch (IOException e) {
					// the other direction ends the tunnel
				}
			}).start();
			inner.getInputStream().transferTo(outer.getOutputStream());
		} catch (IOException e) {
			// a client that went away
		}
	}

	private static synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) {
				form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
			}
		}
		String json = null;
		if (path.endsWith("/login.php")) {
			json = login(form);
		} else if (path.endsWith("/getscore.php")) {
			json = getScore(form, "https://" + exchange.getRequestHeaders().getFirst("Host") + "/");
		} else if (path.endsWith("/setscore.php")) {
			json = setScore(form);
		}
		Path image = folder.resolve(path.substring(path.lastIndexOf('/') + 1));
		byte[] body = json != null ? json.getBytes(StandardCharsets.UTF_8)
				: path.endsWith(".png") && Files.isRegularFile(image) ? Files.readAllBytes(image) : null;
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.getResponseHeaders().set("Content-Type", json != null ? "application/json; charset=utf-8" : "image/png");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
		}
		exchange.close();
	}

	private static String login(Map<String, String> form) {
		String[] user = users.get(form.get("user"));
		if (!match.equals(form.get("matchid")) || user == null || !user[0].equals(form.get("pwd"))) {
			return REFUSED;
		}
		String token = UUID.randomUUID().toString();
		tokens.put(token, user[1]);
		List<String> list = new ArrayList<>();
		for (String[] h : holes) {
			list.add("{\"mh_id\":" + quote(h[0]) + ",\"mh_par\":" + quote(h[1]) + ",\"mh_type\":" + quote(h[2]) + "}");
		}
		return "{\"status\":\"200\",\"data\":{\"token\":" + quote(token) + ",\"ca_id\":" + quote(user[1])
				+ ",\"hole\":[" + String.join(",", list) + "]}}";
	}

	private static String getScore(Map<String, String> form, String imageBase) {
		if (!signedIn(form)) {
			return REFUSED;
		}
		List<String> list = new ArrayList<>();
		for (String[] p : players) {
			if (p[0].equals(form.get("ca_id"))) {
				List<String> score = new ArrayList<>();
				for (String s : scores.get(p[1])) {
					score.add(quote(s));
				}
				list.add("{\"plid\":" + quote(p[1]) + ",\"seq\":" + quote(p[2]) + ",\"pl_country\":" + quote(p[3])
						+ ",\"pl_cn_name\":" + quote(p[4]) + ",\"pl_en_name\":" + quote(p[5]) + ",\"country_img\":"
						+ quote("-".equals(p[6]) ? "" : imageBase + p[6]) + ",\"score\":[" + String.join(",", score) + "]}");
			}
		}
		return "{\"status\":\"200\",\"data\":{\"player\":[" + String.join(",", list) + "]}}";
	}

	private static String setScore(Map<String, String> form) {
		int hole = -1;
		for (int i = 0; i < holes.size(); i++) {
			if (holes.get(i)[0].equals(form.get("hole"))) {
				hole = i;
			}
		}
		for (String[] p : players) {
			if (signedIn(form) && hole >= 0 && form.get("score") != null && p[0].equals(form.get("ca_id"))
					&& p[1].equals(form.get("plid"))) {
				scores.get(p[1])[hole] = form.get("score");
				return "{\"status\":\"200\"}";
			}
		}
		return REFUSED;
	}

	/** The right match, and a token given to the group named by ca_id. */
	private static boolean signedIn(Map<String, String> form) {
		String group = tokens.get(form.get("token"));
		return match.equals(form.get("matchid")) && group != null && group.equals(form.get("ca_id"));
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
