/*
 * Stand-in for the course and licence server (http://www.course-data.example/Download/), which
 * can't be had here. It is not the real server: a small http server on loopback for runs and tests.
 *
 *   java stubs/CourseServer.java PORT DATA_DIR
 *
 * PORT 0 picks a free port. It prints its base address (for the system property gcore.server),
 * then one line per request. Under /Download/ it answers:
 * - files of DATA_DIR/Download, with a Content-Length (GCoreUtils.DownloadTextFile and
 *   DownloadBinaryFile refuse a body without one); a missing file is a 404 with a body;
 *   Course_V30/ClubListAsia.dat is an empty list: the download menu's area list fetches it
 *   first and takes a failure as a network failure;
 * - Notice/ClubNotice/a_club_notice.php?date=: the sponsor ids whose <id>.txt lie in
 *   DATA_DIR/Download/Notice/ClubNotice;
 * - Android/Demo/a_demo_check.php?id=, a_demo_register.php?id=&country=,
 *   a_demo_update_phone.php?id=&p=: registration; it remembers registered ids while it runs and
 *   the check answers "deviceNO:" for an unknown id;
 * - Android/Coupon/*.php: a licence server that always refuses. a_coupon_check answers
 *   "deviceNO:" (no licence), a_coupon_valid answers that the coupon is bound to another device,
 *   a_coupon_register and a_coupon_update are accepted and change nothing.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class CourseServer {

	// The device id a_coupon_valid names as the coupon's owner; it is never this device's id.
	static final String OTHER_DEVICE = "feedfacecafebeef000000000000001";

	static final Set<String> demoIds = ConcurrentHashMap.newKeySet();
	static File root;

	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			System.err.println("usage: java stubs/CourseServer.java PORT DATA_DIR");
			System.exit(2);
		}
		HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("CourseServer http://127.0.0.1:" + server.getAddress().getPort() + "/Download/");
		System.out.flush();
	}

	static HttpServer start(int port, File dataDir) throws IOException {
		root = new File(dataDir, "Download").getCanonicalFile();
		if (!root.isDirectory())
			throw new IOException("no folder " + root);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/Download/", CourseServer::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server;
	}

	static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring("/Download/".length());
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			if (!ex.getRequestMethod().equals("GET"))
				send(ex, 405, "method not allowed\r\n");
			else if (path.endsWith(".php"))
				php(ex, path, q);
			else
				file(ex, path);
		} catch (RuntimeException e) {
			send(ex, 500, e + "\r\n");
		} finally {
			ex.close();
		}
	}

	static void php(HttpExchange ex, String path, Map<String, String> q) throws IOException {
		switch (path) {
		case "Notice/ClubNotice/a_club_notice.php":
			if (need(ex, q, "date"))
				send(ex, 200, String.join(" ", sponsors()) + "\r\n");
			break;
		case "Android/Demo/a_demo_check.php":
			if (need(ex, q, "id"))
				send(ex, 200, demoIds.contains(q.get("id")) ? "deviceOK: " + q.get("id") + "\r\n" : "deviceNO:\r\n");
			break;
		case "Android/Demo/a_demo_register.php":
			if (need(ex, q, "id", "country")) {
				demoIds.add(q.get("id"));
				send(ex, 200, "registered: " + q.get("id") + "\r\n");
			}
			break;
		case "Android/Demo/a_demo_update_phone.php":
			if (need(ex, q, "id", "p"))
				send(ex, 200, "updated: " + q.get("id") + "\r\n");
			break;
		case "Android/Coupon/a_coupon_check.php":
			if (need(ex, q, "id"))
				send(ex, 200, "deviceNO:\r\n");
			break;
		case "Android/Coupon/a_coupon_valid.php":
			if (need(ex, q, "coupon"))
				send(ex, 200, "deviceID: " + OTHER_DEVICE + "\r\n");
			break;
		case "Android/Coupon/a_coupon_register.php":
			if (need(ex, q, "id", "count", "country", "coupon"))
				send(ex, 200, "accepted:\r\n");
			break;
		case "Android/Coupon/a_coupon_update.php":
			if (need(ex, q, "id", "down"))
				send(ex, 200, "accepted:\r\n");
			break;
		default:
			send(ex, 404, "not found\r\n");
		}
	}

	static String[] sponsors() {
		String[] txt = new File(root, "Notice/ClubNotice").list((d, n) -> n.endsWith(".txt"));
		if (txt == null)
			return new String[0];
		Arrays.sort(txt);
		for (int i = 0; i < txt.length; i++)
			txt[i] = txt[i].substring(0, txt[i].length() - 4);
		return txt;
	}

	static void file(HttpExchange ex, String path) throws IOException {
		File f = new File(root, path).getCanonicalFile();
		if (!f.toPath().startsWith(root.toPath()) || !f.isFile()) {
			send(ex, 404, "not found\r\n");
			return;
		}
		byte[] body = Files.readAllBytes(f.toPath());
		ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
		send(ex, 200, body);
	}

	static boolean need(HttpExchange ex, Map<String, String> q, String... names) throws IOException {
		for (String n : names) {
			if (q.get(n) == null || q.get(n).isEmpty()) {
				send(ex, 400, "missing " + n + "\r\n");
				return false;
			}
		}
		return true;
	}

	// The app does not encode its values, so they are kept raw.
	static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null) {
			for (String p : raw.split("&")) {
				int i = p.indexOf('=');
				if (i > 0)
					q.put(p.substring(0, i), p.substring(i + 1));
			}
		}
		return q;
	}

	static void send(HttpExchange ex, int code, String text) throws IOException {
		if (!ex.getResponseHeaders().containsKey("Content-Type"))
			ex.getResponseHeaders().set("Content-Type", "text/plain; charset=us-ascii");
		send(ex, code, text.getBytes(StandardCharsets.US_ASCII));
	}

	// Always a fixed length, so the Content-Length header is sent.
	static void send(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
		System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + code + " " + body.length);
	}
}
