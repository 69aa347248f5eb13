/*
 * Stand-in for the app's content/update server; serves the server config (XML), the picture
 * package's info (JSON), the picture package itself (with Range requests) and the upgrade info
 * (JSON). Plain JDK (com.sun.net.httpserver), bound to 127.0.0.1 only.
 *
 * Usage: java stubs.server.ContentServer [port] [package zip] [upgrade properties]
 *   port 0 takes any free port (default 8090); the zip defaults to stubs/animations.zip and the
 *   upgrade properties to stubs/upgrade.properties if present (relative to the working dir).
 *
 * BaseRequest puts "/key=value&key=value" after the URL's path, so the app asks for:
 *   GET /config/appid=..&pid=..&version=..&channel=..&configversion=..   -> XML
 *   GET /imgpackage/appid=..&pid=..&version=..&channel=..&w=..&h=..       -> JSON
 *   GET /upgrade/appid=..&pid=..&version=..&channel=..                     -> JSON
 *   GET /files/<package file name>  (Range: bytes=N- or bytes=N-M)        -> the zip
 * A normal "?key=value" query is read as well.
 */
package stubs.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class ContentServer {

	public static final int DEFAULT_PORT = 8090;
	public static final String DEFAULT_PACKAGE = "stubs/animations.zip";
	public static final String DEFAULT_UPGRADE = "stubs/upgrade.properties";

	private HttpServer server;
	private ExecutorService executor;
	private File packageZip;
	private File upgradeProps;
	private int configVersion = 1;
	private boolean verbose;
	/** File offset the package responses stop at until release() (-1: none). */
	private long holdAt = -1;
	/**
	 * endpoint name ("config", "imgpackage", "upgrade", "files") -> the last request's params;
	 * for "files" also its "Range" header, if any
	 */
	private Map<String, Map<String, String>> lastParams =
			Collections.synchronizedMap(new HashMap<String, Map<String, String>>());

	private ContentServer(File packageZip, File upgradeProps) {
		this.packageZip = packageZip;
		this.upgradeProps = upgradeProps;
	}

	/**
	 * Starts a server on 127.0.0.1. port 0 takes any free port; upgradeProps may be null (then
	 * /upgrade answers status 0). Both files are read again on every request.
	 */
	public static ContentServer start(int port, File packageZip, File upgradeProps) throws IOException {
		ContentServer cs = new ContentServer(packageZip, upgradeProps);
		InetSocketAddress addr = new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port);
		cs.server = HttpServer.create(addr, 0);
		cs.server.createContext("/", new RootHandler(cs));
		cs.executor = Executors.newCachedThreadPool(new DaemonThreadFactory());
		cs.server.setExecutor(cs.executor);
		cs.server.start();
		return cs;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** "http://127.0.0.1:PORT", without a trailing slash. */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** The configversion /config answers (1 unless set). */
	public void setConfigVersion(int configVersion) {
		this.configVersion = configVersion;
	}

	/**
	 * Package responses pause before sending the bytes from this file offset until release() (a
	 * download caught part way, for tests).
	 */
	public synchronized void holdAt(long offset) {
		holdAt = offset;
	}

	public synchronized void release() {
		holdAt = -1;
		notifyAll();
	}

	/** Waits while a hold stands at or before the offset; stop() interrupts the wait. */
	synchronized void awaitSend(long offset) throws IOException {
		while (holdAt >= 0 && offset >= holdAt) {
			try {
				wait();
			} catch (InterruptedException e) {
				throw new InterruptedIOException("stopped");
			}
		}
	}

	/** The parameters of the last request to an endpoint, or null if none came. */
	public Map<String, String> getLastParams(String endpoint) {
		return lastParams.get(endpoint);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		File zip = new File(args.length > 1 ? args[1] : DEFAULT_PACKAGE);
		File props = null;
		if (args.length > 2) {
			props = new File(args[2]);
		} else if (new File(DEFAULT_UPGRADE).isFile()) {
			props = new File(DEFAULT_UPGRADE);
		}
		ContentServer cs = start(port, zip, props);
		cs.verbose = true;
		System.out.println("ContentServer on " + cs.getBaseUrl());
		System.out.println("  package: " + zip.getAbsolutePath() + (zip.isFile() ? "" : " (missing)"));
		System.out.println("  upgrade: " + (props == null ? "(none)"
				: props.getAbsolutePath() + (props.isFile() ? "" : " (missing)")));
		System.out.println("  config url: " + cs.getBaseUrl() + "/config");
	}

	/** Answers every path; picks the endpoint by name. */
	static class RootHandler implements HttpHandler {
		final ContentServer owner;

		RootHandler(ContentServer owner) {
			this.owner = owner;
		}

		public void handle(HttpExchange ex) throws IOException {
			int code = 500;
			String path = ex.getRequestURI().getRawPath();
			try {
				String base = "http://" + owner.hostOf(ex);
				if (path.startsWith("/files/")) {
					Map<String, String> params = parseParams(null, ex.getRequestURI().getRawQuery());
					if (ex.getRequestHeaders().getFirst("Range") != null) {
						params.put("Range", ex.getRequestHeaders().getFirst("Range"));
					}
					owner.lastParams.put("files", params);
					code = owner.sendPackage(ex, decode(path.substring("/files/".length())));
				} else {
					String name = endpointOf(path);
					Map<String, String> params = parseParams(path, ex.getRequestURI().getRawQuery());
					owner.lastParams.put(name, params);
					if ("config".equals(name)) {
						code = send(ex, 200, "text/xml; charset=utf-8", owner.configXml(base));
					} else if ("imgpackage".equals(name)) {
						code = send(ex, 200, "application/json; charset=utf-8", owner.packageJson(base));
					} else if ("upgrade".equals(name)) {
						code = send(ex, 200, "application/json; charset=utf-8", owner.upgradeJson(base));
					} else {
						code = send(ex, 404, "text/plain; charset=utf-8", "not found: " + path);
					}
				}
			} catch (IOException e) {
				if (owner.verbose) {
					System.out.println("  " + e);
				}
			} finally {
				ex.close();
				if (owner.verbose) {
					System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + code);
				}
			}
		}
	}

	/** Keeps the pool from holding a JVM open (tests run the server in-process). */
	static class DaemonThreadFactory implements ThreadFactory {
		private int count;

		public synchronized Thread newThread(Runnable r) {
			Thread t = new Thread(r, "ContentServer-" + (++count));
			t.setDaemon(true);
			return t;
		}
	}

	String configXml(String base) throws IOException {
		long stamp = 0;
		if (packageZip.isFile()) {
			// 48 bits of the package's MD5: a different package gives a different stamp.
			stamp = Long.parseLong(md5Hex(packageZip).substring(0, 12), 16);
		}
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		sb.append("<config>");
		sb.append("<status>1</status>");
		sb.append("<configversion>").append(configVersion).append("</configversion>");
		sb.append("<imgpackage_stamp>").append(stamp).append("</imgpackage_stamp>");
		sb.append("<api_upgrade>").append(xml(base + "/upgrade")).append("</api_upgrade>");
		sb.append("<api_imgpackage>").append(xml(base + "/imgpackage")).append("</api_imgpackage>");
		sb.append("</config>\n");
		return sb.toString();
	}

	String packageJson(String base) throws IOException {
		if (!packageZip.isFile()) {
			return "{\"status\":\"0\",\"error\":" + json("没有可用的图片包") + "}";
		}
		return "{\"status\":\"1\""
				+ ",\"url\":" + json(base + "/files/" + urlPart(packageZip.getName()))
				+ ",\"filesize\":" + packageZip.length()
				+ ",\"hash\":" + json(md5Hex(packageZip))
				+ "}";
	}

	String upgradeJson(String base) throws IOException {
		Properties p = new Properties();
		int version = -1;
		if (upgradeProps != null && upgradeProps.isFile()) {
			InputStream in = new FileInputStream(upgradeProps);
			try {
				p.load(new InputStreamReader(in, "UTF-8"));
			} finally {
				in.close();
			}
			try {
				version = Integer.parseInt(p.getProperty("version", "").trim());
			} catch (NumberFormatException e) {
				version = -1;
			}
		}
		if (version < 0) {
			return "{\"status\":0,\"error\":" + json("暂无升级信息") + "}";
		}
		String url = p.getProperty("url", "").trim();
		if (url.startsWith("/")) {
			url = base + url;
		}
		int force = 0;
		try {
			force = Integer.parseInt(p.getProperty("is_force", "0").trim());
		} catch (NumberFormatException e) {
			force = 0;
		}
		return "{\"status\":1"
				+ ",\"version\":" + version
				+ ",\"content\":" + json(p.getProperty("content", ""))
				+ ",\"url\":" + json(url)
				+ ",\"is_force\":" + force
				+ "}";
	}

	/** The package, whole (200) or from a single "bytes=N-", "bytes=N-M" or "bytes=-N" (206). */
	int sendPackage(HttpExchange ex, String name) throws IOException {
		if (!packageZip.isFile() || !packageZip.getName().equals(name)) {
			return send(ex, 404, "text/plain; charset=utf-8", "not found: " + name);
		}
		long length = packageZip.length();
		long from = 0;
		long to = length - 1;
		int code = 200;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.trim().startsWith("bytes=") && range.indexOf(',') < 0) {
			String spec = range.trim().substring("bytes=".length()).trim();
			int dash = spec.indexOf('-');
			try {
				if (dash == 0) {
					long suffix = Long.parseLong(spec.substring(1).trim());
					from = Math.max(0, length - suffix);
				} else if (dash > 0) {
					from = Long.parseLong(spec.substring(0, dash).trim());
					String end = spec.substring(dash + 1).trim();
					if (end.length() > 0) {
						to = Math.min(Long.parseLong(end), length - 1);
					}
				}
				if (dash >= 0) {
					code = 206;
				}
			} catch (NumberFormatException e) {
				// A range it can't read is ignored: the whole file follows.
				from = 0;
				to = length - 1;
				code = 200;
			}
			if (code == 206 && (from >= length || from > to)) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
				ex.sendResponseHeaders(416, -1);
				return 416;
			}
		}
		long count = to - from + 1;
		ex.getResponseHeaders().set("Content-Type", "application/zip");
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (code == 206) {
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
		}
		if ("HEAD".equalsIgnoreCase(ex.getRequestMethod())) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(count));
			ex.sendResponseHeaders(code, -1);
			return code;
		}
		ex.sendResponseHeaders(code, count);
		RandomAccessFile raf = new RandomAccessFile(packageZip, "r");
		try {
			raf.seek(from);
			OutputStream out = ex.getResponseBody();
			byte[] buf = new byte[16 * 1024];
			while (count > 0) {
				awaitSend(raf.getFilePointer());
				int n = raf.read(buf, 0, (int) Math.min(buf.length, count));
				if (n < 0) {
					break;
				}
				out.write(buf, 0, n);
				count -= n;
			}
			out.flush();
		} finally {
			raf.close();
		}
		return code;
	}

	static int send(HttpExchange ex, int code, String type, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", type);
		if ("HEAD".equalsIgnoreCase(ex.getRequestMethod())) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
			ex.sendResponseHeaders(code, -1);
		} else {
			ex.sendResponseHeaders(code, bytes.length);
			OutputStream out = ex.getResponseBody();
			out.write(bytes);
			out.flush();
		}
		return code;
	}

	/** The Host the client used (e.g. "127.0.0.1:8090"), or the bound address. */
	String hostOf(HttpExchange ex) {
		String host = ex.getRequestHeaders().getFirst("Host");
		if (host != null && host.matches("[A-Za-z0-9.\\-]+(:[0-9]{1,5})?")) {
			return host;
		}
		return "127.0.0.1:" + getPort();
	}

	/** The last path segment without "=": "/config/appid=1&pid=2" gives "config". */
	static String endpointOf(String path) {
		String[] segments = path.split("/");
		for (int i = segments.length - 1; i >= 0; i--) {
			if (segments[i].length() > 0 && segments[i].indexOf('=') < 0) {
				return decode(segments[i]);
			}
		}
		return "";
	}

	/** key=value pairs from the path segments that hold "=" and from the query. */
	static Map<String, String> parseParams(String path, String query) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		StringBuilder all = new StringBuilder();
		if (path != null) {
			String[] segments = path.split("/");
			for (int i = 0; i < segments.length; i++) {
				if (segments[i].indexOf('=') >= 0) {
					all.append(segments[i]).append('&');
				}
			}
		}
		if (query != null) {
			all.append(query);
		}
		String[] pairs = all.toString().split("[&;]");
		for (int i = 0; i < pairs.length; i++) {
			int eq = pairs[i].indexOf('=');
			if (eq > 0) {
				params.put(decode(pairs[i].substring(0, eq)), decode(pairs[i].substring(eq + 1)));
			}
		}
		return params;
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	static String urlPart(String s) throws UnsupportedEncodingException {
		return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
	}

	static String md5Hex(File file) throws IOException {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e.toString());
		}
		InputStream in = new FileInputStream(file);
		try {
			byte[] buf = new byte[16 * 1024];
			int n;
			while ((n = in.read(buf)) > 0) {
				md.update(buf, 0, n);
			}
		} finally {
			in.close();
		}
		byte[] digest = md.digest();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < digest.length; i++) {
			sb.append(Character.forDigit((digest[i] >> 4) & 0xf, 16));
			sb.append(Character.forDigit(digest[i] & 0xf, 16));
		}
		return sb.toString();
	}

	/** A JSON string literal, quotes included. */
	static String json(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			case '\b': sb.append("\\b"); break;
			case '\f': sb.append("\\f"); break;
			default:
				if (c < 0x20 || c == '\u2028' || c == '\u2029') {
					String hex = Integer.toHexString(c);
					sb.append("\\u");
					for (int k = hex.length(); k < 4; k++) {
						sb.append('0');
					}
					sb.append(hex);
				} else {
					sb.append(c);
				}
			}
		}
		return sb.append('"').toString();
	}

	static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
